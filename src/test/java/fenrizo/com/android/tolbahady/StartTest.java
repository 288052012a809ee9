/*
 * Launches the app and checks that the device location reaches both CommonFunc and
 * MainActivity.mainlangitude. It then waits for the Featured list to hold more than three items,
 * and expects an ad title in the first row and a known business name among the attached rows.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;

/** The start: Splash opens MainActivity, which stores the location and shows the Featured tab. */
@Config(qualifiers = "w400dp-h3000dp")
public class StartTest extends AppTestBase {
    @Test
    public void splashOpensFeaturedListFromTheBackend() {
        MainActivity main = launchApp();
        assertEquals(DEVICE_LAT, CommonFunc.getLatitude(main), 1e-9);
        assertEquals(DEVICE_LON, MainActivity.mainlangitude, 1e-9);
        RecyclerView list = main.findViewById(R.id.recycler_view_featured);
        waitFor("featured rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.businessName);
            // Rows without a businessName view are skipped, and only the attached children are
            // read.
            if (name != null) {
                seen.append(name.getText()).append('\n');
            }
        }
        // The collected names are printed and are also the failure message below, so a failing run
        // shows what the list held.
        System.out.println("Featured shows:\n" + seen);
        TextView ad = list.getChildAt(0).findViewById(R.id.ad_title);
        assertTrue("an ad slot leads the list", ad != null && ad.getText().length() > 0);
        assertTrue(seen.toString(), seen.toString().contains("Starlight Cinema"));
    }
}
