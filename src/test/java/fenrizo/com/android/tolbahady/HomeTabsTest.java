/*
 * Covers the four Business tabs of MainActivity against the test server. The checks are: the row
 * order of Nearest, Newest and Top Deals; paging on reaching the end until an empty page; pull to
 * refresh; ad slots in each tab's list; failed page and ads requests; a delayed ads reply; a
 * missing location fix; and the mbloading refresh drawable's frame loop. Each test starts from the
 * app launched in launch(), and opens tabs by clicking the TabLayout tab and waiting for its
 * RecyclerView. Rows live in static fields of the fragment classes. In them a null row is an ad
 * slot and a row with an empty busid is the loading row.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import fenrizo.com.android.tolbahady.Fragment.Featured;
import fenrizo.com.android.tolbahady.Fragment.HappyHours;
import fenrizo.com.android.tolbahady.Fragment.Nearest;
import fenrizo.com.android.tolbahady.Fragment.Newest;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.model.FeaturedList;

/** The Business tabs: Nearest, Newest and Top Deals in their orders, paging, pull to refresh; Featured's ad slots; each tab with failed requests, late or failed ads and an ad spacing of 1; the circles refresh drawable. */
@Config(qualifiers = "w400dp-h1200dp")
public class HomeTabsTest extends AppTestBase {
    /**
     * Launched anew before each test and used by every helper that looks up views.
     */
    private MainActivity main;

    @Before
    public void launch() {
        main = launchApp();
    }

    @Test
    public void eachTabListsTheRowsInItsOwnOrder() {
        // Orders of the seed as seen from the device: nearest by distance, newest by newest offer date, topDeals by rating.
        int[] tabs = {1, 2, 3};
        // Parallel arrays: entry t gives the tab index, its list id and the id of its name view.
        int[] lists = {R.id.recycler_view_nearest, R.id.recycler_view_newest, R.id.recycler_view_topdeal};
        int[] names = {R.id.nearbusinessName, R.id.newbusinessName, R.id.topbusinessName};
        String[][] expected = {
                {"Maple Leaf Diner", "Starlight Cinema", "Sakura Sushi Bar"},
                {"Maple Leaf Diner", "Pinball Palace", "Harbour Fresh Market"},
                {"Kensington Spice House", "Fresh Cuts Barbers", "Fresh Cuts Barbers"}};
        // Only the first three attached names are compared, and at least three must be attached.
        for (int t = 0; t < tabs.length; t++) {
            RecyclerView list = openTab(tabs[t], lists[t]);
            List<String> shown = shownNames(list, names[t]);
            assertTrue("tab " + tabs[t] + " shows " + shown, shown.size() >= 3);
            assertEquals("tab " + tabs[t], Arrays.asList(expected[t]), shown.subList(0, 3));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyOne() {
        RecyclerView list = openTab(1, R.id.recycler_view_nearest);
        // The first page holds 10 businesses; the second brings the total to 17.
        assertEquals("page 0 holds 10 businesses", 10, businesses(Nearest.businessListNearestF).size());
        scrollToEnd(list);
        waitFor("the second page", () -> businesses(Nearest.businessListNearestF).size() == 17);
        // A TreeSet drops duplicates, so a size of 17 shows no location came twice across the two
        // pages.
        TreeSet<String> locids = new TreeSet<>(businesses(Nearest.businessListNearestF));
        assertEquals("all 17 locations, each once", 17, locids.size());
        // At the end again: the third page is empty, so its loading row goes and a notice shows.
        scrollToEnd(list);
        // One toast means the empty page was asked for and answered once.
        waitFor("the empty page's notice", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("No Deals Available", ShadowToast.getTextOfLatestToast());
        int size = Nearest.businessListNearestF.size();
        // The last entry must be a business and not a leftover loading row.
        assertEquals("the loading row is gone, Ottawa (locid 3) is last", "3", Nearest.businessListNearestF.get(size - 1).getLocid());
        scrollToEnd(list);
        View last = list.getLayoutManager().findViewByPosition(size - 1);
        assertEquals("150 Elgin St Ottawa ON", ((TextView) last.findViewById(R.id.nearbusinessAddress)).getText().toString());
        // No further page is asked for: scrolling to the end adds no loading row and shows no notice.
        list.scrollToPosition(0);
        scrollToEnd(list);
        // The size from before, with no added loading row, and still one toast show that no
        // further page was requested.
        assertEquals("no loading row added again", size, Nearest.businessListNearestF.size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pullingTheListDownReloadsItFromPageZero() {
        RecyclerView list = openTab(1, R.id.recycler_view_nearest);
        PullRefreshLayout pull = main.findViewById(R.id.near_refresh);
        // The refresh layout must be enabled at the top of the list for the drag to start a
        // refresh.
        assertTrue(pull.isEnabled());
        pullDown(pull);
        // While refreshing, the list sits lower to make room for the spinner; its top back at 0
        // marks the refresh as ended.
        assertTrue("the list moves down for the spinner", list.getTop() > 0);
        waitFor("the reloaded list back in place", () -> list.getTop() == 0);
        // The page and the ads may come back in either order; the list is built once both have.
        waitFor("page 0 again, with its ad slots", () -> list.getAdapter().getItemCount() == 15 && list.getChildCount() > 2);
        assertEquals(Arrays.asList("Maple Leaf Diner", "Starlight Cinema", "Sakura Sushi Bar"),
                shownNames(list, R.id.nearbusinessName).subList(0, 3));
    }

    @Test
    public void theCirclesDrawableRedrawsWhileRefreshingAndStopsAfter() {
        openTab(1, R.id.recycler_view_nearest);
        PullRefreshLayout pull = main.findViewById(R.id.near_refresh);
        // Frames come at vsync times, so that idling ends while the circles loop.
        ShadowChoreographer.setPaused(true);
        // The circles drawable is built by hand and installed on the layout, so its redraws can be
        // counted.
        mbloading circles = new mbloading(main, pull);
        pull.setRefreshDrawable(circles);
        int[] redraws = {0};
        // Each invalidation counts as one redrawn frame; the scheduling calls are ignored.
        Drawable.Callback counter = new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { redraws[0]++; }
            public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        };
        circles.setCallback(counter);
        pull.setRefreshing(true);
        // More than ten redraws shows the loop is running while refreshing.
        waitFor("frames redrawn while refreshing", () -> redraws[0] > 10);
        pull.setRefreshing(false);
        // The count is reset after stopping. 120 idles of 50 ms, six seconds in all, must then
        // pass without one redraw.
        redraws[0] = 0;
        for (int frame = 0; frame < 120; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertFalse(circles.isRunning());
        assertEquals("no frames after stop()", 0, redraws[0]);
        Reference.reachabilityFence(counter); // the drawable holds its callback weakly
    }

    @Test
    public void featuredPutsAnAdSlotAtZeroAndEveryNthPosition() {
        RecyclerView list = main.findViewById(R.id.recycler_view_featured);
        waitFor("featured rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The spacing is read from the fragment's static field, which the ads reply sets to 3.
        int n = Featured.adListCountF;
        assertEquals("ads_start_place of the backend", 3, n);
        List<FeaturedList> rows = Featured.businessListFeatured;
        assertEquals("10 businesses and 5 slots", 15, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // With n = 3 and 15 rows, i % 3 == 0 puts slots at 0, 3, 6, 9 and 12, leaving ten
            // businesses.
            assertEquals("slot at " + i, i % n == 0, rows.get(i) == null);
        }
        waitFor("rows laid out", () -> list.getChildCount() > 0);
        // A non-empty title in slot 0's view shows that an ad arrived and was bound there.
        assertTrue("an ad shows in slot 0", ((TextView) list.getChildAt(0).findViewById(R.id.ad_title)).getText().length() > 0);
    }

    /**
     * Both arrays are indexed by tab, 0 Featured to 3 Top Deals, the same order rowsOf uses.
     */
    private static final int[] LISTS = {R.id.recycler_view_featured, R.id.recycler_view_nearest, R.id.recycler_view_newest, R.id.recycler_view_topdeal};
    private static final int[] PULLS = {R.id.swipe_container, R.id.near_refresh, R.id.new_refresh, R.id.happy_refresh};

    @Test
    public void anAdSpacingOfOnePutsASlotBeforeEachBusiness() {
        for (int t = 0; t < LISTS.length; t++) {
            RecyclerView list = openTab(t, LISTS[t]);
            List<FeaturedList> rows = rowsOf(t);
            // As if the ads reply had said "ads_start_place": "1"; each new page is spaced again with it.
            Featured.adListCountF = Nearest.adListCountNear = Newest.adListCountNew = HappyHours.adListCountTop = 1;
            scrollToEnd(list);
            waitFor("tab " + t + " page 2", () -> businesses(rows).size() == 17);
            // With a spacing of 1 every business follows its own slot: 17 businesses make 34 rows,
            // with the slots at every even index.
            assertEquals(34, rows.size());
            for (int i = 0; i < rows.size(); i++) {
                assertEquals("tab " + t + " slot at " + i, i % 2 == 0, rows.get(i) == null);
            }
        }
    }

    @Test
    public void aFailedPageRequestEndsLoadingAndPagingGoesOnAfterwards() {
        // While this path is in server.failing the server fails the page request; removing it lets
        // requests succeed again.
        String page = "/responders/NearbyResponder.php";
        openTab(0, LISTS[0]);
        for (int t = 0; t < LISTS.length; t++) {
            server.failing.add(page);
            ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(t).view.performClick();
            // After the first tab, switching shows a dialog that must close before the list is
            // used.
            if (t > 0) {
                waitFor("tab " + t + ": the overlay closes", () -> !ShadowDialog.getLatestDialog().isShowing());
            }
            RecyclerView list = main.findViewById(LISTS[t]);
            // The current adapter is kept so that a successful reload can be recognised by its new
            // adapter.
            RecyclerView.Adapter<?> before = list.getAdapter();
            pullDown(main.findViewById(PULLS[t]));
            // A failed pull must still end the refresh, bringing the list's top back to 0.
            waitFor("tab " + t + ": the spinner stops", () -> list.getTop() == 0);
            server.failing.remove(page);
            pullDown(main.findViewById(PULLS[t]));
            waitFor("tab " + t + " rows", () -> list.getAdapter() != before && list.getChildCount() > 2);
            List<FeaturedList> rows = rowsOf(t);
            // Paging while the page request fails: the loading row must be removed, so the last
            // row has a busid again.
            server.failing.add(page);
            scrollToEnd(list);
            waitFor("tab " + t + ": the loading row goes", () -> !rows.get(rows.size() - 1).getBusid().isEmpty());
            server.failing.remove(page);
            list.scrollToPosition(0);
            // Once no layout is pending, the scroll has been applied.
            waitFor("back at the top", () -> !list.isLayoutRequested());
            scrollToEnd(list);
            // After the failure paging goes on, and the second page brings the count to 17.
            waitFor("tab " + t + " page 2", () -> businesses(rows).size() == 17);
            // After a failed pull the old rows stay, and no page is asked for until a pull succeeds.
            server.failing.add(page);
            list.scrollToPosition(0);
            waitFor("back at the top", () -> !list.isLayoutRequested());
            pullDown(main.findViewById(PULLS[t]));
            waitFor("tab " + t + ": the spinner stops again", () -> list.getTop() == 0);
            scrollToEnd(list);
            // This is checked at once, without waiting: the failed pull left no page to ask for,
            // so no loading row was appended.
            assertFalse("tab " + t + ": no loading row", rows.get(rows.size() - 1).getBusid().isEmpty());
        }
    }

    @Test
    public void eachTabListsItsRowsWhenTheAdsRequestFails() {
        RecyclerView featured = openTab(0, R.id.recycler_view_featured);
        RecyclerView.Adapter<?> before = featured.getAdapter();
        // Waits until the interstitial list has entries before the ads requests start failing.
        waitFor("no interstitial request open", () -> Featured.interstitialAdsList.size() > 0);
        server.failing.add("/ads");
        // As on a new start after one that showed an interstitial: none has arrived, no ad spacing is known.
        CommonFunc.addSeenInterstital(1, app);
        Featured.adShown = false;
        Featured.interstitialAdsList.clear();
        Nearest.adListCountNear = Newest.adListCountNew = HappyHours.adListCountTop = 0;
        // Featured is pulled with ads failing; its rows must still come back in a new adapter.
        pullDown(main.findViewById(R.id.swipe_container));
        waitFor("featured rows again", () -> featured.getAdapter() != before && featured.getChildCount() > 2);
        // Each other tab must still reach more than two attached rows without any ads reply.
        openTab(1, R.id.recycler_view_nearest);
        openTab(2, R.id.recycler_view_newest);
        openTab(3, R.id.recycler_view_topdeal);
    }

    @Test
    public void scrollingWhileARefreshWaitsForItsAdsKeepsTheListWhole() {
        for (int t = 0; t < LISTS.length; t++) {
            RecyclerView list = openTab(t, LISTS[t]);
            List<FeaturedList> rows = rowsOf(t);
            // Each refresh's ads reply is held back two seconds, so the page arrives first.
            server.delays.put("/ads", 2000L);
            pullDown(main.findViewById(PULLS[t]));
            // First the page shows without slots. A large scroll during the wait must not add the
            // page twice: it ends at 15 rows including its slots.
            waitFor("tab " + t + ": the page before the ads", () -> !rows.contains(null));
            list.scrollBy(0, 5000);
            waitFor("tab " + t + ": the ad slots back", () -> rows.contains(null) && list.getChildCount() > 2);
            assertEquals("tab " + t + ": page 0 once, with its 5 ad slots", 15, rows.size());
            // Cleared so that the next tab starts with no delay.
            server.delays.clear();
        }
    }

    @Test
    public void pullingFeaturedWithoutALocationFixStopsTheSpinner() {
        RecyclerView list = openTab(0, R.id.recycler_view_featured);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing every provider's last known location leaves the Featured refresh with no fix,
        // yet the spinner must still stop.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        pullDown(main.findViewById(R.id.swipe_container));
        waitFor("the spinner stops", () -> list.getTop() == 0);
    }

    private RecyclerView openTab(int index, int listId) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(index).view.performClick();
        // The tab's list is not in the view tree until the tab opens, so it is found first and its
        // rows waited for after.
        waitFor("tab " + index + " open", () -> main.findViewById(listId) != null);
        RecyclerView list = main.findViewById(listId);
        waitFor("tab " + index + " rows", () -> list.getAdapter() != null && list.getChildCount() > 2);
        return list;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last adapter position, the one whose showing asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("scrolled", () -> !list.isLayoutRequested());
    }

    /** Drags the list down past the refresh threshold and lets go. */
    private static void pullDown(PullRefreshLayout pull) {
        // Distances are in dp scaled by density, so the drag covers the same distance on any
        // screen.
        float density = pull.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f, y = 50 * density;
        // Down at 50dp, moves of 20dp and 200dp, and up at 200dp, each event stamped with the same
        // time t.
        for (Object[] step : new Object[][]{{MotionEvent.ACTION_DOWN, 0f}, {MotionEvent.ACTION_MOVE, 20 * density},
                {MotionEvent.ACTION_MOVE, 200 * density}, {MotionEvent.ACTION_UP, 200 * density}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], x, y + (float) step[1], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The static list behind tab t (0 Featured, 1 Nearest, 2 Newest, 3 Top Deals). */
    private static List<FeaturedList> rowsOf(int t) {
        // Tab 3 and any other index fall through to HappyHours' list.
        return t == 0 ? Featured.businessListFeatured : t == 1 ? Nearest.businessListNearestF : t == 2 ? Newest.businessListNewestF : HappyHours.businessListTopF;
    }

    /** Location ids of the businesses in a tab's list (ad slots and the loading row left out). */
    private static List<String> businesses(List<FeaturedList> rows) {
        List<String> ids = new ArrayList<>();
        for (FeaturedList row : rows) {
            // Null rows (ad slots) and rows with an empty busid (the loading row) are left out.
            if (row != null && !row.getBusid().isEmpty()) {
                ids.add(row.getLocid());
            }
        }
        return ids;
    }

    private static List<String> shownNames(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the name view, such as ad slots or the loading row, are skipped.
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
