package fenrizo.com.android.tolbahady;

import static fenrizo.com.android.tolbahady.DealViewTest.dialogWith;
import static fenrizo.com.android.tolbahady.DealViewTest.openDeal;
import static fenrizo.com.android.tolbahady.DealViewTest.steal;
import static fenrizo.com.android.tolbahady.DealViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;

/** The Active Deal tab: its shortcuts to the home tabs, the deal stolen in DealView, its countdown by the server clock, redeeming it. */
@Config(qualifiers = "w400dp-h3000dp")
public class ActiveDealsTest extends AppTestBase {

    /** With no stolen deal, the Nearest icon opens Business on Nearest with its tab selected, so the Featured tab still leads back. */
    @Test
    public void nearestIconOpensItsTabAndFeaturedTabLeadsBack() {
        MainActivity main = launchApp();
        main.findViewById(R.id.nav_active).performClick();
        waitFor("the shortcut icons", () -> shown(main.findViewById(R.id.near_deals)));
        main.findViewById(R.id.near_deals).performClick();
        waitFor("Business", () -> main.findViewById(R.id.pager) != null);
        ViewPager pager = main.findViewById(R.id.pager);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());

        tabs.getTabAt(0).view.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void activeDealCountsDownByTheServerClockAndRedeems() throws Exception {
        // The user comes back 2 h 30 min after the steal (as the server's clock tells it).
        MainActivity main = launchWithBreakfastStolenAgo(TimeUnit.MINUTES.toMillis(150));

        main.findViewById(R.id.nav_active).performClick();
        waitFor("the active deal", () -> shown(main.findViewById(R.id.redeem_bg)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Breakfast for Two", text(main, R.id.deal_name));
        assertEquals("21:29", text(main, R.id.hours) + ":" + text(main, R.id.minutes));

        main.findViewById(R.id.redeem_bg).performClick();
        dialogWith(R.id.clear_previous_deal).findViewById(R.id.clear_previous_deal).performClick();
        TextView code = main.findViewById(R.id.code_redeem);
        waitFor("the code", () -> shown(code) && code.getText().length() > 0);
        assertEquals(CommonFunc.getCoupnCode(main), code.getText().toString());
        assertTrue(CommonFunc.getCouponDeal(main));
        assertFalse(CommonFunc.getStealDeal(main));
    }

    /** Leaving the tab, or redeeming, stops the countdowns it leaves: no tenths digit ticks on, and none ends later to close the app or change the screen. */
    @Test
    public void leavingTheActiveDealStopsItsCountdowns() throws Exception {
        // Five minutes of the day to redeem are left.
        MainActivity main = launchWithBreakfastStolenAgo(TimeUnit.HOURS.toMillis(24) - TimeUnit.MINUTES.toMillis(5));

        main.findViewById(R.id.nav_active).performClick();
        waitFor("the active deal", () -> shown(main.findViewById(R.id.redeem_bg)));
        TextView stealTenths = main.findViewById(R.id.millis);
        main.findViewById(R.id.featured_deals).performClick();
        assertStopped(stealTenths);
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertFalse("the app stays open", main.isFinishing());

        main.findViewById(R.id.nav_active).performClick();
        waitFor("the active deal again", () -> shown(main.findViewById(R.id.redeem_bg)));
        stealTenths = main.findViewById(R.id.millis);
        main.findViewById(R.id.redeem_bg).performClick();
        dialogWith(R.id.clear_previous_deal).findViewById(R.id.clear_previous_deal).performClick();
        waitFor("the code", () -> shown(main.findViewById(R.id.code_redeem)));
        assertStopped(stealTenths);
        TextView codeTenths = main.findViewById(R.id.millis_code);
        main.findViewById(R.id.nav_favorites).performClick();
        assertStopped(codeTenths);
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertNotNull("Favorites stays", main.findViewById(R.id.fav_recycler));
    }

    /** 1.15 statute miles from the business is too far; refreshing GPS at 1.05 miles lets the deal redeem. */
    @Test
    public void redeemNeedsToBeWithinOnePointOneMiles() {
        setLocation(43.6725, DEVICE_LON);
        MainActivity main = launchApp();
        steal(openDeal(main, "220 Yonge St Toronto ON", "Breakfast for Two"), R.id.steal_first_deal);
        main.findViewById(R.id.nav_active).performClick();
        waitFor("the active deal", () -> shown(main.findViewById(R.id.redeem_bg)));

        main.findViewById(R.id.redeem_bg).performClick();
        Dialog far = dialogWith(R.id.refresh_gps);
        assertNotNull(far);
        assertNull(dialogWith(R.id.clear_previous_deal));

        setLocation(43.6711, DEVICE_LON);
        far.findViewById(R.id.refresh_gps).performClick();
        assertEquals(43.6711, CommonFunc.getLatitude(main), 1e-9);
        main.findViewById(R.id.redeem_bg).performClick();
        assertNotNull(dialogWith(R.id.clear_previous_deal));
        assertNull(dialogWith(R.id.refresh_gps));
    }

    /** Launches the app and steals Breakfast for Two, as if this long ago by the server's clock. */
    private MainActivity launchWithBreakfastStolenAgo(long ago) throws Exception {
        MainActivity main = launchApp();
        steal(openDeal(main, "220 Yonge St Toronto ON", "Breakfast for Two"), R.id.steal_first_deal);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CommonFunc.setStealTime(main, f.format(f.parse(CommonFunc.getStealTime(main)).getTime() - ago));
        return main;
    }

    private static void assertStopped(TextView tenths) {
        String digit = tenths.getText().toString();
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals("the tenths digit stands still", digit, tenths.getText().toString());
    }
}
