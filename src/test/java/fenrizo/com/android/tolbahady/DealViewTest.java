/*
 * Walks DealView through its states as a deal row opens it. These are: stealing a deal through its
 * confirm popup, redeeming near the business to reveal the code, rating it, the GPS popup when far
 * away, expiry of a code redeemed earlier, and clocks that stop once the screen is destroyed. The
 * static helpers chain from a Featured row to a deal's confirm popup and are shared with
 * ActiveDealsTest. Each step is checked by reading back what CommonFunc stores: coupon and
 * location ids, the code, the redeem time and the ratings.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.activity.DealView;
import fenrizo.com.android.tolbahady.activity.MainActivity;

/** DealView as a deal row opens it: steal (code, countdown), redeem near the business, rate; far away, the GPS popup; an old code expires and leaving stops the clocks. */
@Config(qualifiers = "w400dp-h3000dp")
public class DealViewTest extends AppTestBase {

    @Test
    public void stealRedeemAndRateNearTheBusiness() {
        DealList list = openDealList(launchApp(), "220 Yonge St Toronto ON");
        DealView deal = openDealRow(list, "Breakfast for Two");
        TextView code = deal.findViewById(R.id.code_redeem);
        steal(deal, R.id.steal_first_deal);
        // Two seconds on the main looper let the countdown tick before its hours and minutes are
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("101", CommonFunc.getCouponID(deal));
        assertEquals("1", CommonFunc.getLocationID(deal));
        assertTrue(CommonFunc.getStealDeal(deal));
        assertEquals("23:59", text(deal, R.id.hours) + ":" + text(deal, R.id.minutes));
        assertTrue(shown(deal.findViewById(R.id.redeem_bg)));
        // Stealing alone shows the redeem panel but not the code; the code appears only after
        // redeeming.
        assertFalse(shown(code));

        deal.findViewById(R.id.redeem_bg).performClick();
        // The redeem popup confirms with the same button id, clear_previous_deal, that the
        // clear-the-held-deal steal popup uses.
        dialogWith(R.id.clear_previous_deal).findViewById(R.id.clear_previous_deal).performClick();
        waitFor("the code", () -> shown(code) && code.getText().length() > 0);
        // The shown code must match the one stored for the steal.
        assertEquals(CommonFunc.getCoupnCode(deal), code.getText().toString());
        assertTrue(CommonFunc.getCouponDeal(deal));

        TextView rated = deal.findViewById(R.id.rate_deal);
        assertFalse("RATED".equals(rated.getText().toString()));
        deal.findViewById(R.id.open_rate).performClick();
        Dialog rate = dialogWith(R.id.submit_rating);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rate.findViewById(R.id.four_star).performClick();
        rate.findViewById(R.id.submit_rating).performClick();
        waitFor("RATED", () -> "RATED".equals(rated.getText().toString()));
        // The stored rating is "101@4@1": coupon 101, the four-star tap, and location 1, matching
        // the ids checked after the steal.
        assertEquals("101@4@1", CommonFunc.getRatings(deal).optString(0));

        // The code was redeemed on an earlier day, at a later time of day than now: it has expired.
        CommonFunc.setRedeemTime(deal, new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        // A fresh screen is opened so it reads the changed redeem time. It must offer stealing
        // again and hide the coupon.
        DealView again = openDealRow(list, "Breakfast for Two");
        assertFalse(shown(again.findViewById(R.id.coupon_bg)));
        assertTrue(shown(again.findViewById(R.id.steal_deal_bg)));
    }

    /** Leaving the screen stops its clocks: a redeemed code's and a stolen deal's. */
    @Test
    public void leavingTheScreenStopsItsCountdowns() {
        DealList list = openDealList(launchApp(), "220 Yonge St Toronto ON");
        // Controllers are kept instead of bare activities so that both screens can be paused,
        // stopped and destroyed.
        ActivityController<DealView> redeemed = openDealScreen(list, "Breakfast for Two");
        steal(redeemed.get(), R.id.steal_first_deal);
        redeemed.get().findViewById(R.id.redeem_bg).performClick();
        dialogWith(R.id.clear_previous_deal).findViewById(R.id.clear_previous_deal).performClick();
        waitFor("the code", () -> shown(redeemed.get().findViewById(R.id.code_redeem)));
        ActivityController<DealView> stolen = openDealScreen(list, "Free Coffee");
        // A deal is already held from the first screen, so the second steal asks to clear it.
        steal(stolen.get(), R.id.clear_previous_deal);
        // The digits are captured right before the destroy calls. The following 1150 ms is more
        // than a second, so any clock still running would change a seconds or millis text.
        String clocks = clocks(redeemed.get(), stolen.get());
        redeemed.pause().stop().destroy();
        stolen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1150, TimeUnit.MILLISECONDS);
        assertEquals(clocks, clocks(redeemed.get(), stolen.get()));
    }

    @Test
    public void farFromTheBusinessTheGpsPopupShowsInsteadOfRedeeming() {
        // Far from the business, tapping redeem must open the refresh_gps popup and no redeem
        // confirmation.
        DealView deal = openDeal(launchApp(), "150 Elgin St Ottawa ON", "Ottawa Opening Special");
        steal(deal, R.id.steal_first_deal);
        deal.findViewById(R.id.redeem_bg).performClick();
        assertNotNull(dialogWith(R.id.refresh_gps));
        assertNull(dialogWith(R.id.clear_previous_deal));
    }

    /** steal_it asks first-time, last-chance, or clear-the-held-deal, and a second steal replaces the first. */
    @Test
    public void stealPopupFollowsHeldDealAndLastChance() {
        DealList list = openDealList(launchApp(), "220 Yonge St Toronto ON");
        // The last-chance banner's AnimationSet never ends, and Robolectric's running Choreographer
        // would advance the clock frame after frame inside idle(): from here frames run only as
        // waitFor advances the clock.
        ShadowChoreographer.setPaused(true);
        DealView last = openDealRow(list, "Milkshake Madness");
        // The last-chance popup confirms with steal_deal, unlike the first-time popup's
        // steal_first_deal.
        steal(last, R.id.steal_deal);
        assertEquals("103", CommonFunc.getCouponID(last));
        String first = CommonFunc.getCoupnCode(last);
        DealView other = openDealRow(list, "Free Coffee");
        // Stealing another deal replaces the held one: coupon 103 and its code give way to 102 and
        // a different code.
        steal(other, R.id.clear_previous_deal);
        assertEquals("102", CommonFunc.getCouponID(other));
        assertFalse(first.equals(CommonFunc.getCoupnCode(other)));
    }

    @Test
    public void ratingStringsReplaceTheSameKey() {
        // Runs on the application context alone, with no screen; there are no ratings before the
        // first add.
        assertNull(CommonFunc.getRatings(app));
        CommonFunc.addRatingString("101@3@1", app);
        CommonFunc.addRatingString("102@5@1", app);
        // Adding an identical string again changes neither the list nor its order.
        CommonFunc.addRatingString("101@3@1", app);
        assertEquals("[\"101@3@1\",\"102@5@1\"]", CommonFunc.getRatings(app).toString());
        // Same coupon and location with a new star count: the old entry goes and the new one is
        // appended, so it now follows 102.
        CommonFunc.addRatingString("101@1@1", app);
        assertEquals("[\"102@5@1\",\"101@1@1\"]", CommonFunc.getRatings(app).toString());
    }

    // ---- the way there, shared with ActiveDealsTest ----

    /** Taps the Featured row with this address, then the deal row with this title. */
    static DealView openDeal(MainActivity main, String address, String dealTitle) {
        return openDealRow(openDealList(main, address), dealTitle);
    }

    static DealView openDealRow(DealList list, String dealTitle) {
        return openDealScreen(list, dealTitle).get();
    }

    /** Taps the deal row with this title and builds the DealView it starts, to move it through its lifecycle. */
    static ActivityController<DealView> openDealScreen(DealList list, String dealTitle) {
        RecyclerView deals = list.findViewById(R.id.dealRecycler);
        // The row may not be bound yet, so it is waited for and then looked up again to be tapped.
        waitFor("the deal " + dealTitle, () -> row(deals, R.id.title, dealTitle) != null);
        row(deals, R.id.title, dealTitle).findViewById(R.id.deal_open).performClick();
        // The intent DealList started is taken from its shadow and used to build and set up the
        // DealView, since the next activity does not start by itself.
        ActivityController<DealView> screen = Robolectric.buildActivity(DealView.class, shadowOf(list).getNextStartedActivity()).setup();
        DealView deal = screen.get();
        assertEquals(dealTitle, text(deal, R.id.deal_name));
        // A remaining count or "UNLIMITED" in count_remain marks the deal's details as loaded.
        waitFor("the deal's remaining count", () -> text(deal, R.id.count_remain).contains("emaining")
                || text(deal, R.id.count_remain).contains("UNLIMITED"));
        return screen;
    }

    /** steal_it, then the button of the confirm popup that must appear. */
    static void steal(DealView deal, int button) {
        deal.findViewById(R.id.steal_it).performClick();
        // The popup is found by the button it must carry, so a different kind of popup fails the
        // assert below.
        Dialog popup = dialogWith(button);
        assertNotNull("the popup with " + deal.getResources().getResourceEntryName(button), popup);
        popup.findViewById(button).performClick();
        // The steal counts as done once the redeem panel shows.
        waitFor("the steal", () -> shown(deal.findViewById(R.id.redeem_bg)));
    }

    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans the shown dialogs from newest to oldest and returns the latest one that is still
        // showing and contains the id. Dismissed ones are skipped, and null means none matched.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static String clocks(DealView redeemed, DealView stolen) {
        // Joins the running digits of both screens into one string, so a single comparison catches
        // a tick on either.
        return text(redeemed, R.id.millis) + text(redeemed, R.id.millis_code) + text(redeemed, R.id.seconds_code)
                + text(stolen, R.id.millis) + text(stolen, R.id.seconds);
    }

    static String text(Activity a, int id) {
        // Casts directly, so a missing view or a non-TextView throws, unlike the lenient text
        // helpers of the other tests.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
