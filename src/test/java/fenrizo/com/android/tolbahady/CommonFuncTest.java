/*
 * Checks two list rules that CommonFunc keeps in shared preferences, using Robolectric's
 * application context. The first is the seen-interstitial ids: each is recorded once, and a reset
 * gives an empty list. The second is the migration of old favourites. An encoded, Java-serialized
 * list is written under "favorites" in "MyPref", storePreviousFav runs, and the new favourite list
 * is read back. Each test builds its preferences step by step, so the order of calls inside a test
 * matters.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import fenrizo.com.android.tolbahady.activity.CommonFunc;

/** Rules kept in CommonFunc: the seen-interstitial list and the old-favourites migration. */
@RunWith(RobolectricTestRunner.class)
public class CommonFuncTest {
    /**
     * Both tests read and write preferences through this one application context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void seenInterstitialsAreRecordedOnceAndResetToAnEmptyList() {
        // Before anything is added the list is absent (null), which differs from the empty list a
        // reset gives.
        assertNull(CommonFunc.getInterstitalist(ctx));
        CommonFunc.addSeenInterstital(21, ctx);
        CommonFunc.addSeenInterstital(22, ctx);
        // Adding 21 again leaves [21,22]: a repeat is dropped and the first insertion order is
        // kept.
        CommonFunc.addSeenInterstital(21, ctx);
        assertEquals("[21,22]", CommonFunc.getInterstitalist(ctx).toString());
        CommonFunc.initializeInterstital(ctx);
        assertEquals("reset gives an empty list, not none", 0, CommonFunc.getInterstitalist(ctx).length());
        CommonFunc.addSeenInterstital(22, ctx);
        assertEquals("[22]", CommonFunc.getInterstitalist(ctx).toString());
    }

    @Test
    public void oldFavouritesMoveIntoTheNewListOnce() throws Exception {
        // 7 is already a new favourite, so the migration must skip it: old [3,7,12] merged into
        // [7] gives [7,3,12].
        CommonFunc.addFav(7, ctx);
        oldFavourites(encode(new ArrayList<>(Arrays.asList(3, 7, 12))));
        CommonFunc.storePreviousFav(ctx);
        assertEquals("[7,3,12]", CommonFunc.getFavList(ctx).toString());
        // The old value is still stored, so a second run must not append 3 and 12 again.
        CommonFunc.storePreviousFav(ctx);
        assertEquals("a second run adds nothing", "[7,3,12]", CommonFunc.getFavList(ctx).toString());

        // Text that is not letter pairs, and an empty string, must leave the list as it was rather
        // than throw.
        oldFavourites("not-letter-pairs!");
        CommonFunc.storePreviousFav(ctx);
        oldFavourites("");
        CommonFunc.storePreviousFav(ctx);
        assertEquals("unreadable or empty old values change nothing", "[7,3,12]",
                CommonFunc.getFavList(ctx).toString());
    }

    private void oldFavourites(String value) {
        // commit() writes synchronously, so the value is stored before storePreviousFav reads it.
        ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("favorites", value).commit();
    }

    /** The old app's format: the Java-serialized list, each byte as two letters 'a'..'p' (high nibble first). */
    private static String encode(Object list) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        }
        StringBuilder s = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Byte 0xAC (-84) gives (b >> 4) & 0xF = 10, which is 'k', and b & 0xF = 12, which is
            // 'm', so the pair is "km". The mask is needed because shifting a negative byte
            // sign-extends.
            s.append((char) ('a' + ((b >> 4) & 0xF))).append((char) ('a' + (b & 0xF)));
        }
        return s.toString();
    }
}
