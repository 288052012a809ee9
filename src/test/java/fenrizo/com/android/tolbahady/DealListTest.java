/*
 * Drives DealList as it opens from a Featured row of the launched app, backed by the test server.
 * It reads the header and the three deal rows. It then toggles the favourite heart twice, checking
 * both the local favourite list and the server's list after each click. Finally it follows the
 * apply-now row into ApplyNow. Both tests start through openDinerDeals, which returns only once
 * exactly three deal rows are attached.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import fenrizo.com.android.tolbahady.activity.ApplyNow;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.DealList;

/** DealList opened from a Featured row: header, deals, the favourite heart, and the apply-now row. */
@Config(qualifiers = "w400dp-h3000dp")
public class DealListTest extends AppTestBase {

    @Test
    public void featuredRowOpensDealsAndHeartAddsThenRemovesFavourite() throws Exception {
        DealList deals = openDinerDeals();
        assertEquals("Maple Leaf Diner", text(deals, R.id.business_name));
        assertEquals("220 Yonge St Toronto ON", text(deals, R.id.business_add));
        assertEquals("0.30 km", text(deals, R.id.business_distance));
        RecyclerView rows = deals.findViewById(R.id.dealRecycler);
        StringBuilder seen = new StringBuilder();
        // Only attached children are read; the class's tall screen qualifier gives room for all
        // three rows at once.
        for (int i = 0; i < rows.getChildCount(); i++) {
            seen.append(text(rows.getChildAt(i), R.id.title)).append('/').append(text(rows.getChildAt(i), R.id.offer)).append('\n');
        }
        assertEquals("Breakfast for Two/2 breakfasts for $15\nFree Coffee/Free coffee with any meal\n"
                + "Milkshake Madness/50% off milkshakes\n", seen.toString());

        ToggleButton heart = deals.findViewById(R.id.set_fav);
        assertFalse(heart.isChecked());
        heart.performClick();
        // The add is checked only once the popup carrying cancel_favpop shows. Location 1 must
        // then be in the local list and on the server.
        waitFor("favourite popup", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.cancel_favpop) != null;
        });
        assertTrue(CommonFunc.getFavList(app).toString(), has(CommonFunc.getFavList(app), 1));
        assertEquals("[1]", serverFavs());

        // The second click must uncheck the heart and empty both lists. The local removal is
        // waited for before the server is asked.
        heart.performClick();
        waitFor("local favourite removed", () -> !has(CommonFunc.getFavList(app), 1));
        assertFalse(heart.isChecked());
        assertEquals("[]", serverFavs());
    }

    @Test
    public void hiringBusinessShowsApplyRowThatOpensApplyNow() {
        DealList deals = openDinerDeals();
        assertTrue("apply row shown for a hiring business", shown(deals.findViewById(R.id.applynow_lay)));
        deals.findViewById(R.id.apply_now).performClick();
        ApplyNow apply = nextScreen(deals, ApplyNow.class);
        assertEquals("Maple Leaf Diner", text(apply, R.id.apply_busname));
        assertEquals("Hiring now: line cooks and servers, full and part time. Apply in person or by e-mail.",
                text(apply, R.id.apply_desc));
    }

    /** Launches the app and taps the Featured row of Maple Leaf Diner's location 1, then waits for its deals. */
    private DealList openDinerDeals() {
        DealList deals = openDealList(launchApp(), "220 Yonge St Toronto ON");
        RecyclerView rows = deals.findViewById(R.id.dealRecycler);
        // Waiting for exactly three rows keeps the reads below from seeing a list that is still
        // filling.
        waitFor("deal rows", () -> rows.isShown() && rows.getChildCount() == 3);
        return deals;
    }

    private static String text(Object in, int id) {
        // Accepts either a View or an Activity; any other object fails the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        // A missing or non-text view reads as "", so a wrong id shows up as an assertion mismatch
        // rather than a crash.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static boolean has(JSONArray ids, int id) {
        // A null array counts as empty, so has is false when no favourite list was ever stored.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }
}
