/*
 * Searches once with the button and once with the keyboard's search action. It checks the matching
 * rows, the no-match toast and that the loading popups close, then reopens Search and expects both
 * texts in the previous-searches list, oldest first. The second test calls CommonFunc's
 * stored-search list directly: a repeated text is kept once, and only 21 entries are stored.
 */
package fenrizo.com.android.tolbahady;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.activity.Search;

/** Search lists the matches, remembers the text, and tells of no match; and the stored-search rules. */
@Config(qualifiers = "w400dp-h3000dp")
public class SearchTest extends AppTestBase {
    @Test
    public void searchListsMatchesRemembersTextAndTellsOfNoMatch() {
        MainActivity main = launchApp();
        main.findViewById(R.id.nav_search).performClick();
        Search search = nextScreen(main, Search.class);
        EditText text = search.findViewById(R.id.search_text);
        text.setText("Sushi");
        search.findViewById(R.id.search_button).performClick();
        RecyclerView list = search.findViewById(R.id.search_recycler);
        // The wait ends only when every adapter item has an attached view, which the 3000dp-tall
        // screen from @Config allows, so the loop below reads every row.
        waitFor("search rows", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.search_busname)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.search_add)).getText());
        }
        // The whole list is compared, so both the order and the count of rows matter.
        assertEquals(Arrays.asList("Sakura Sushi Bar | 330 Dundas St W Toronto ON",
                "Sakura Sushi Bar | 12 Front St E Toronto ON"), rows);
        assertFalse("previous searches give way to the results", shown(search.findViewById(R.id.previoius_list)));

        text.setText("zzqx");
        // Goes through the editor-action path instead of the search button, so both ways of
        // starting a search are covered.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no-match toast", () -> "No results found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the first search's rows are gone", 0, list.getChildCount());
        // Moves the main looper 1100 ms ahead, so a popup dismissal posted within that time runs
        // before the dialogs are checked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs whose base context is this Search screen are checked, so dialogs other
            // screens left open earlier in the run are ignored.
            assertFalse("both loading popups close", d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == search);
        }

        main.findViewById(R.id.nav_search).performClick();
        // A fresh Search screen reads the stored texts into previoius_list, so this checks what
        // the two searches above saved.
        ListAdapter previous = ((ListView) nextScreen(main, Search.class).findViewById(R.id.previoius_list)).getAdapter();
        assertEquals(2, previous.getCount());
        assertEquals("Sushi", previous.getItem(0));
        assertEquals("zzqx", previous.getItem(1));
    }

    @Test
    public void storedSearchesAreDistinctAndCappedAt21() throws JSONException {
        // Before any search is stored, getSearches gives null rather than an empty array.
        assertNull(CommonFunc.getSearches(app));
        CommonFunc.addSearchString("pizza", app);
        CommonFunc.addSearchString("pizza", app);
        assertEquals("[\"pizza\"]", CommonFunc.getSearches(app).toString());
        // Adds s2 to s22, which is 21 strings, for 22 distinct texts with pizza. Counting pizza as
        // the first, s21 lands at index 20.
        for (int i = 2; i <= 22; i++) {
            CommonFunc.addSearchString("s" + i, app);
        }
        // The check is length > 20, so the 21st string is still stored and the 22nd is dropped.
        JSONArray stored = CommonFunc.getSearches(app);
        assertEquals(21, stored.length());
        assertEquals("pizza", stored.getString(0));
        assertEquals("s21", stored.getString(20));
    }
}
