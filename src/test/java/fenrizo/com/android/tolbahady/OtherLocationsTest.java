/*
 * Walks the app from the start screen through the categories tab and the Eat tile to the first
 * row's DealList, then follows its other-locations link to OtherLocations. It checks the extras
 * passed on, the branch cards, and the DealList a branch card opens. The second test makes the
 * /otherLocations request fail and checks that the loading popup closes and a toast appears. Each
 * step works on the screen the step before returned, so the steps must run in this order. Views
 * that fill after a network reply are read only after a waitFor.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenrizo.com.android.tolbahady.activity.CateogoriesList;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.activity.OtherLocations;
import fenrizo.com.android.tolbahady.model.OtherLocationsModel;

/** DealList's other-locations link lists the business's other branches; a card opens its DealList; a failed request. */
@Config(qualifiers = "w400dp-h3000dp")
public class OtherLocationsTest extends AppTestBase {
    @Test
    public void otherLocationsListsTheOtherBranchesAndOpensTheirDeals() {
        // The Eat tile's nearest row is location 1 of business 1.
        MainActivity main = launchApp();
        main.findViewById(R.id.nav_categories).performClick();
        waitFor("categories tiles", () -> shown(main.findViewById(R.id.eat_cat)));
        main.findViewById(R.id.eat_cat).performClick();
        CateogoriesList eat = nextScreen(main, CateogoriesList.class);
        RecyclerView rows = eat.findViewById(R.id.category_recycler);
        waitFor("eat rows", () -> rows.getChildCount() > 0);
        // Clicks the card inside the first row; the next line expects this to start DealList.
        rows.getChildAt(0).findViewById(R.id.feat_card_one).performClick();
        DealList deals = nextScreen(eat, DealList.class);
        assertEquals("1", deals.getBusinessData().getLocid());
        waitFor("other locations link", () -> shown(deals.findViewById(R.id.other_loc)));
        deals.findViewById(R.id.other_loc).performClick();
        OtherLocations other = nextScreen(deals, OtherLocations.class);
        // OtherLocations gets the current location id as the LocationID extra, the same locid the
        // DealList was opened with.
        assertEquals("1", other.getIntent().getStringExtra("LocationID"));
        RecyclerView list = other.findViewById(R.id.location_recycler);
        // The adapter is checked for null before the children are counted, because the wait may
        // poll before the list is filled.
        waitFor("other branches", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("55 Spadina Ave Toronto", card(list));
        // After the scroll, the test expects the second branch to be the first attached child, and
        // it waits until that card's address shows it.
        list.scrollToPosition(1);
        waitFor("second card", () -> list.getChildCount() > 0 && card(list).startsWith("150"));
        assertEquals("Maple Leaf Diner", ((TextView) list.getChildAt(0).findViewById(R.id.location_business)).getText().toString());
        assertEquals("150 Elgin St Ottawa", card(list));

        // The branch card starts a DealList whose intent marks where it came from and carries the
        // branch as an OtherLocationsModel, here with locid 3.
        list.getChildAt(0).findViewById(R.id.other_loc_card).performClick();
        DealList branch = nextScreen(other, DealList.class);
        assertEquals("otherLocations", branch.getIntent().getStringExtra("from"));
        assertEquals("3", ((OtherLocationsModel) branch.getIntent().getSerializableExtra("businessDataOtherLoc")).getLocid());
        RecyclerView branchDeals = branch.findViewById(R.id.dealRecycler);
        waitFor("branch deals", () -> branchDeals.getChildCount() > 0);
        // The wait needs at least one attached row, but the count is checked on the adapter, not
        // on the attached children.
        assertEquals(1, branchDeals.getAdapter().getItemCount());
    }

    @Test
    public void failedRequestClosesTheLoadingPopupAndTellsTheUser() {
        DealList deals = openDealList(launchApp(), "220 Yonge St Toronto ON");
        waitFor("other locations link", () -> shown(deals.findViewById(R.id.other_loc)));
        // The path is marked as failing only after the link is shown, so the requests that loaded
        // the DealList are not affected; only the other-locations request gets the error.
        server.failing.add("/otherLocations");
        deals.findViewById(R.id.other_loc).performClick();
        nextScreen(deals, OtherLocations.class);
        // The popup is captured right after OtherLocations starts, so the wait below keeps
        // checking that same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("loading popup closed after the failure", () -> !loading.isShowing());
        assertEquals("We are facing some issues try later.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the address of the first attached card, which is not always adapter position 0 once
     * the list has scrolled.
     */
    private static String card(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.location_business_add)).getText().toString();
    }
}
