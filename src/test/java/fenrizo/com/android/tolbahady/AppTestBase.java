/*
 * Before each Robolectric test, gives it a fresh local backend, a fixed device identity, granted
 * location permissions and a known position, and stops the backend after the test. Tests call
 * launchApp to go from Splash to MainActivity. They call waitFor to pump the main looper while
 * backend answers arrive on other threads, and nextScreen, openDealList and row to follow taps
 * into new screens. ApiUrl.stagingUrl is static, so a value a test sets there stays until the next
 * startBackend overwrites it.
 */
package fenrizo.com.android.tolbahady;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.activity.Splash;
import fenrizo.com.android.tolbahady.api.ApiUrl;

/** Starts the replacement backend, grants location and puts the device in Toronto. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final double DEVICE_LAT = 43.6532, DEVICE_LON = -79.3832;
    protected BackendServer server;
    /** The MainActivity launchApp() started, to move it through the lifecycle the framework gives it. */
    protected ActivityController<MainActivity> mainController;
    protected Application app;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        // The URL is built only after the server has started, from the port the running server
        // reports, so the app's requests reach this test's server.
        ApiUrl.stagingUrl = "http://localhost:" + server.port() + "/";
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1ce");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(DEVICE_LAT, DEVICE_LON);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Enables both the GPS and network providers and gives each the same last known fix, stamped
     * with the current time, so whichever provider the app asks returns this point.
     */
    protected void setLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, location);
        }
    }

    /** Idles the main looper until the condition holds (the backend answers on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Runs up to 1500 rounds, each advancing the main looper by 50 ms and then sleeping 20 ms
        // of real time: at most 75 s of looper time and about 30 s of sleeping before the timeout.
        // The condition is checked after idling, so even one that is already true costs one round.
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Idling the looper does not run the backend's threads; this real pause lets their
                // answers arrive.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the app as a user does: Splash, then the MainActivity it opens after 4 s. */
    protected MainActivity launchApp() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances looper time by the 4 s, so Splash's delayed start has run before its Intent is
        // read below.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from Splash's own Intent keeps any extras it put there. The controller is kept
        // for later lifecycle steps.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    /** Builds the screen that the activity started last, from the Intent it started. */
    protected static <T extends Activity> T nextScreen(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static boolean shown(View view) {
        // isShown is true only if the view and all its ancestors are visible and attached to a
        // window; null counts as not shown.
        return view != null && view.isShown();
    }

    /** The locids the backend's favServer lists for this device, as a JSON array text. */
    protected String serverFavs() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrl.stagingUrl + ApiUrl.favServer).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form body written below.
        c.setDoOutput(true);
        c.getOutputStream().write(("Latitude=" + DEVICE_LAT + "&Longitude=" + DEVICE_LON + "&sUUID=" + CommonFunc.getDeviceID(app)).getBytes(StandardCharsets.UTF_8));
        JSONArray rows = new JSONArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray ids = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            // Only the locid of each row is kept, so rows for locations 1 and 6 give the text
            // [1,6].
            ids.put(rows.getJSONObject(i).getInt("locid"));
        }
        return ids.toString();
    }

    /** Taps the Featured row with this address and builds the DealList it starts. */
    protected static DealList openDealList(MainActivity main, String address) {
        RecyclerView rows = main.findViewById(R.id.recycler_view_featured);
        waitFor("the row of " + address, () -> row(rows, R.id.businessAddress, address) != null);
        row(rows, R.id.businessAddress, address).performClick();
        return nextScreen(main, DealList.class);
    }

    /** The shown row of the list whose text view textId reads text, or null. */
    protected static View row(RecyclerView list, int textId, String text) {
        // Only rows currently attached as children are searched, so a row scrolled out of view is
        // not found; the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
