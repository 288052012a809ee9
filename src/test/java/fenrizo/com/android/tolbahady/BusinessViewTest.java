/*
 * Opens the Maple Leaf Diner DealList from the Featured tab and checks that its header leads to a
 * BusinessView filled from the backend. It then checks that the profile's links start a web screen
 * and a map screen, and that the profile's loading popup closes even when the request cannot
 * connect.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.BusinessView;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.activity.WebViewActivity;
import fenrizo.com.android.tolbahady.api.ApiUrl;

/** BusinessView from a DealList's header; its popup closes on failure. */
@Config(qualifiers = "w400dp-h3000dp")
public class BusinessViewTest extends AppTestBase {

    @Test
    public void profileShowsBackendDataAndOpensWebsiteAndMap() {
        DealList deals = openDinerDealList();
        deals.findViewById(R.id.business_data).performClick();
        BusinessView profile = nextScreen(deals, BusinessView.class);
        // Taken right after the screen is built, so this is the loading popup BusinessView shows
        // while it fetches the profile.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("profile", () -> shown(profile.findViewById(R.id.business_d)));
        assertEquals("All-day breakfast, burgers and milkshakes since 1987.",
                ((TextView) profile.findViewById(R.id.business_desc)).getText().toString());
        waitFor("loading popup closed", () -> !loading.isShowing());

        profile.findViewById(R.id.website).performClick();
        WebViewActivity web = nextScreen(profile, WebViewActivity.class);
        String url = "https://www.example.com/mapleleafdiner";
        assertEquals(url, web.getIntent().getStringExtra("webUrl"));
        // Checks both that the URL travels in the webUrl extra and that the WebView actually loads
        // it.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        profile.findViewById(R.id.facebook_link).performClick();
        assertEquals("a link without a scheme opens over http", "http://www.facebook.com/example.mapleleafdiner",
                shadowOf(profile).getNextStartedActivity().getStringExtra("webUrl"));

        profile.findViewById(R.id.location_business).performClick();
        Intent map = shadowOf(profile).getNextStartedActivity();
        assertEquals(BusinessLocation.class.getName(), map.getComponent().getClassName());
        // The coordinates travel to the map screen as String extras, not doubles.
        assertEquals("43.6559", map.getStringExtra("lat"));
        assertEquals("-79.3832", map.getStringExtra("lon"));
    }

    @Test
    public void failedProfileRequestClosesItsLoadingPopup() throws Exception {
        DealList deals = openDinerDealList();
        // Binding port 0 picks a free port. Closing the socket at the end of the try leaves
        // nothing listening there, so the profile request that follows fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            // The URL is changed only after the deal list has loaded, so just the profile request
            // is affected.
            ApiUrl.stagingUrl = "http://localhost:" + socket.getLocalPort() + "/";
        }
        deals.findViewById(R.id.card_one).performClick();
        BusinessView profile = nextScreen(deals, BusinessView.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("loading popup closed after the failure", () -> !loading.isShowing());
        // After the failure, the profile body never becomes visible.
        assertFalse(shown(profile.findViewById(R.id.business_d)));
    }

    /** Opens Maple Leaf Diner's DealList by clicking its Featured row, and waits for its deals. */
    private DealList openDinerDealList() {
        DealList deals = openDealList(launchApp(), "220 Yonge St Toronto ON");
        // This is the popup DealList shows while loading its deals; waiting for it to close means
        // the list is ready to click.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("deal list loaded", () -> !loading.isShowing());
        return deals;
    }
}
