/*
 * Launches the app, opens the Categories tab, taps the Shop tile and checks the CateogoriesList it
 * starts. The test covers the category id sent as its cat extra, the heading, and each row's name
 * and address in order.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenrizo.com.android.tolbahady.activity.CateogoriesList;
import fenrizo.com.android.tolbahady.activity.MainActivity;

/** A category tile opens CateogoriesList with that category's businesses. */
@Config(qualifiers = "w400dp-h3000dp")
public class CategoriesTest extends AppTestBase {
    @Test
    public void shopTileListsTheShopBusinesses() {
        MainActivity main = launchApp();
        main.findViewById(R.id.nav_categories).performClick();
        waitFor("categories tiles", () -> shown(main.findViewById(R.id.shop_cat)));
        main.findViewById(R.id.shop_cat).performClick();
        CateogoriesList shop = nextScreen(main, CateogoriesList.class);
        // The category id travels as the String "2", not as an int.
        assertEquals("2", shop.getIntent().getStringExtra("cat"));
        assertEquals("Shop", ((TextView) shop.findViewById(R.id.catName)).getText().toString());
        RecyclerView list = shop.findViewById(R.id.category_recycler);
        // Waits until every adapter item has a laid-out child, so the row loop below sees the
        // whole list; the tall test screen leaves room for all of them.
        waitFor("shop rows", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes "name | address", so one list comparison checks both order and
            // content.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.businessName)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.businessAddress)).getText());
        }
        // Category 2 (Shop) holds business 3 (location 6) and business 4 (locations 7, 8), nearest first.
        assertEquals(Arrays.asList("Page Turner Books | 88 Church St Toronto ON",
                "Queen West Threads | 600 Queen St W Toronto ON",
                "Page Turner Books | 401 Bloor St W Toronto ON"), rows);
    }
}
