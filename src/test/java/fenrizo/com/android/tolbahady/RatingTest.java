/*
 * Opens the rating screen twice from the navigation bar and once directly with from=deal. Two
 * stars lead to a mailto intent for the app's address and store no rating. Five stars lead to the
 * app's store page and store the rating. Submitting from a deal with no star chosen shows a toast
 * and keeps the screen open. The low rating is checked first, because its assertFalse on the
 * stored rating would fail once the five-star submit has recorded one.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.activity.Rating;

/** The rating screen from the bar (store page or feedback mail) and from a deal. */
public class RatingTest extends AppTestBase {

    @Test
    public void starsChooseStoreOrMailAndDealAsksForAStar() {
        MainActivity main = launchApp();

        Rating low = rateFromBar(main);
        low.findViewById(R.id.second_star).performClick();
        low.findViewById(R.id.submit_rating).performClick();
        Intent mail = shadowOf(low).getNextStartedActivity();
        // Either action is accepted, so the check depends only on the data being a mailto URI to
        // app_email.
        assertTrue(Intent.ACTION_VIEW.equals(mail.getAction()) || Intent.ACTION_SENDTO.equals(mail.getAction()));
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.app_email), mail.getData().getSchemeSpecificPart());
        assertTrue(low.isFinishing());
        assertFalse("a low rating is not recorded", CommonFunc.getRating(app));

        Rating high = rateFromBar(main);
        high.findViewById(R.id.five_star).performClick();
        high.findViewById(R.id.submit_rating).performClick();
        Intent store = shadowOf(high).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getData().toString());
        assertTrue(CommonFunc.getRating(app));

        // The screen is built directly instead of from the bar so that the from=deal extra can be
        // set; no star is clicked before submitting.
        Rating fromDeal = Robolectric.buildActivity(Rating.class,
                new Intent(app, Rating.class).putExtra("from", "deal")).setup().get();
        fromDeal.findViewById(R.id.submit_rating).performClick();
        assertEquals("Select rating", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fromDeal).getNextStartedActivity());
        assertFalse(fromDeal.isFinishing());
    }

    private static Rating rateFromBar(MainActivity main) {
        main.findViewById(R.id.nav_rate).performClick();
        return nextScreen(main, Rating.class);
    }
}
