/*
 * Exercises the Favorites tab against the test server. A favourite is added with DealList's heart
 * and then listed. It is removed by its minus after a long press. The list must stay intact on
 * return from DealList or from another tab. A scroll test checks that recycled rows show their own
 * business, and a plain test checks CommonFunc's favourite list. MainActivity's lifecycle is
 * driven by hand through mainController, so it is stopped beneath DealList and later restarted
 * with DealList's result. favouriteRow both finds the single Maple Leaf Diner row and asserts its
 * texts.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.api.ApiUrl;

/** The Favorites tab: this device's favourites from the server, removal by the minus, and a favourite's DealList returning. */
@Config(qualifiers = "w400dp-h3000dp")
public class FavoritesTest extends AppTestBase {

    @Test
    public void favoritesListsServerFavouriteAndMinusRemovesIt() throws Exception {
        MainActivity main = launchWithDinerFavourite();
        // The heart's add has reached the server as location 1.
        assertEquals("[1]", serverFavs());
        View row = favouriteRow(main);
        // The long press reveals the minus. Clicking it must hide the row and empty both the local
        // list and the server's list.
        row.performLongClick();
        View minus = row.findViewById(R.id.fav_minus);
        assertTrue(shown(minus));
        minus.performClick();
        waitFor("row hidden", () -> row.getVisibility() == View.GONE);
        assertEquals("[]", CommonFunc.getFavList(app).toString());
        assertEquals("[]", serverFavs());
    }

    /** A favourite's DealList coming back with rateDone "false" no longer crashes Favorites. */
    @Test
    public void favouriteDealListReturningWithoutRatingKeepsTheList() throws Exception {
        MainActivity main = launchWithDinerFavourite();
        // Tapping the favourite row starts Maple Leaf Diner's DealList, which is then built over
        // main.
        favouriteRow(main).performClick();
        DealList deals = coverWithDealList(main);
        backToMain(main, deals);
        // Coming back without a rating, DealList's result carries rateDone "false". The list must
        // still hold exactly one row afterwards.
        assertEquals("false", shadowOf(deals).getResultIntent().getStringExtra("rateDone"));
        waitFor("list kept", () -> favouriteRow(main) != null);
        RecyclerView list = main.findViewById(R.id.fav_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Back from another tab, Favorites lists each favourite once, not once per visit. */
    @Test
    public void favoritesBackFromAnotherTabListsEachFavouriteOnce() {
        MainActivity main = launchWithDinerFavourite();
        // The other tab replaces the favourites list in the view tree, so its absence marks the
        // switch.
        main.findViewById(R.id.nav_active).performClick();
        waitFor("the Active Deal tab", () -> main.findViewById(R.id.fav_recycler) == null);
        main.onBackPressed();
        waitFor("favourite rows", () -> favouriteRow(main) != null);
        RecyclerView list = main.findViewById(R.id.fav_recycler);
        // One item, not two, shows that returning did not append the favourite again.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Rows scrolled into the place of a removed or a long-pressed row show their own business, shown and with no minus. */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void rowsScrolledIntoPlaceShowTheirOwnBusiness() throws Exception {
        // Eight favourites are posted straight to the server's fav endpoint with this device's id,
        // without going through the heart.
        for (String locid : new String[]{"1", "4", "6", "7", "9", "12", "15", "17"}) {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiUrl.stagingUrl + ApiUrl.fav).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("actionMode=insertFav&locationID=" + locid + "&sUUID=" + CommonFunc.getDeviceID(app)).getBytes(StandardCharsets.UTF_8));
            // Getting the input stream completes each request before the app is launched.
            c.getInputStream().close();
        }
        MainActivity main = launchApp();
        main.findViewById(R.id.nav_favorites).performClick();
        waitFor("favourite rows", () -> shown(main.findViewById(R.id.fav_recycler)));
        RecyclerView list = main.findViewById(R.id.fav_recycler);
        waitFor("rows laid out", () -> list.getChildCount() > 1);
        // Row 0 is only long-pressed and keeps its minus; row 1 is long-pressed and then removed.
        View pressed = list.getChildAt(0), removed = list.getChildAt(1);
        String pressedAddress = text(pressed, R.id.fav_add), removedAddress = text(removed, R.id.fav_add);
        pressed.performLongClick();
        removed.performLongClick();
        removed.findViewById(R.id.fav_minus).performClick();
        // The wait also covers the end of the removal animation, so the scrolls below see settled
        // positions.
        waitFor("the row removed", () -> removed.getVisibility() == View.GONE && !list.isAnimating());
        // Scrolls to the end and back in 100-pixel steps. At each step every attached row must
        // belong to a remaining business and be visible. It may show the minus only if it is the
        // long-pressed row.
        for (int direction : new int[]{1, -1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, direction * 100);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    String address = text(row, R.id.fav_add);
                    assertNotEquals(removedAddress, address);
                    assertTrue(address + " shown", row.getVisibility() == View.VISIBLE);
                    assertTrue(address + " without the minus", address.equals(pressedAddress) || !shown(row.findViewById(R.id.fav_minus)));
                }
            }
        }
    }

    @Test
    public void favouriteListKeepsIdsUniqueAndDeletes() {
        // There is no list before the first add.
        assertNull(CommonFunc.getFavList(app));
        CommonFunc.addFav(7, app);
        CommonFunc.addFav(3, app);
        CommonFunc.addFav(7, app);
        assertEquals("[7,3]", CommonFunc.getFavList(app).toString());
        // Deleting an id that is not in the list leaves it unchanged.
        CommonFunc.delFav(9, app);
        assertEquals("[7,3]", CommonFunc.getFavList(app).toString());
        CommonFunc.delFav(7, app);
        assertEquals("[3]", CommonFunc.getFavList(app).toString());
    }

    /** Launches the app, adds Maple Leaf Diner (location 1) with DealList's heart, and opens the Favorites tab. */
    private MainActivity launchWithDinerFavourite() {
        MainActivity main = launchApp();
        RecyclerView featured = main.findViewById(R.id.recycler_view_featured);
        waitFor("Maple Leaf Diner row", () -> row(featured, R.id.businessAddress, "220 Yonge St Toronto ON") != null);
        row(featured, R.id.businessAddress, "220 Yonge St Toronto ON").performClick();
        DealList deals = coverWithDealList(main);
        // One heart click adds location 1; the popup it opens is then closed with its close
        // button.
        deals.findViewById(R.id.set_fav).performClick();
        waitFor("favourite popup", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.close) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        backToMain(main, deals);
        main.findViewById(R.id.nav_favorites).performClick();
        waitFor("favourite rows", () -> favouriteRow(main) != null);
        return main;
    }

    /** Builds the DealList main started and stops main beneath it, as the framework does; waits for the deals. */
    private DealList coverWithDealList(MainActivity main) {
        DealList deals = nextScreen(main, DealList.class);
        // Pause comes before stop, the same order the framework uses.
        mainController.pause().stop();
        RecyclerView dealRows = deals.findViewById(R.id.dealRecycler);
        waitFor("deal rows", () -> dealRows.isShown() && dealRows.getChildCount() == 3);
        return deals;
    }

    /**
     * Back in DealList as the user presses it; main restarts, receives DealList's result and resumes, in the
     * framework's order (resuming also ends the exit transition that held main's layout).
     */
    private void backToMain(MainActivity main, DealList deals) {
        deals.onBackPressed();
        mainController.restart();
        // The result goes in between restart and resume, together with the intent DealList was
        // started with.
        shadowOf(main).receiveResult(deals.getIntent(), shadowOf(deals).getResultCode(), shadowOf(deals).getResultIntent());
        mainController.resume();
    }

    /** The shown Favorites row of Maple Leaf Diner, checked to be the only row. */
    private static View favouriteRow(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.fav_recycler);
        // Returns null instead of failing while the list is absent, hidden or empty, so waitFor
        // can keep polling it.
        if (list == null || !list.isShown() || list.getChildCount() == 0) {
            return null;
        }
        // A second attached row fails at once, so a duplicate counts as an error rather than as
        // not yet loaded.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Maple Leaf Diner", text(row, R.id.fav_busname));
        assertEquals("220 Yonge St Toronto ON", text(row, R.id.fav_add));
        return row;
    }

    private static String text(View in, int id) {
        View v = in.findViewById(id);
        // A missing or non-text view reads as "".
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }
}
