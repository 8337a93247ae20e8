/*
 * Drives SearchActivity through its "q" extra, the search field, the go button, the editor action
 * and the voice button, and compares the titles in its recycler with pages fetched from the server
 * and parsed with Gson. The progress bar's visibility is the only loading signal, so waitFor polls
 * the adapter count together with it until a page has been handled. Sheets for no result, no
 * internet and failed connection are read through shownSheet. Retries are driven by calling
 * getData directly.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.models.search.SearchResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search against the stand-in server, whose pages hold two results each: "رحلة في التاريخ" has
 * three hits (two pages), "في" nine (five pages), "مصر" five (three pages), "حكايات" two (one page).
 */
public class SearchActivityTest extends AppTestBase {

    @Test
    public void queryShowsTwoResultsThenTheNextPageAndATapOpensThePost() throws IOException {
        // Fetched before the activity starts, so the expected order is the server's own, and the
        // size check confirms the two-per-page split the later counts rely on.
        List<String> firstPage = serverTitles("search?q=" + encode("رحلة في التاريخ"));
        assertEquals(2, firstPage.size());

        SearchActivity search = startWithQuery("رحلة في التاريخ");

        // Two waits: the first page gives 2 rows, and the automatic request for page 2 adds its
        // single hit for 3 rows with the progress bar hidden.
        waitFor("the first page", () -> search.adapter.getItemCount() >= 2);
        // the grid shows everything, so reaching its end right away asks for the next page
        waitFor("the next page", () -> search.adapter.getItemCount() == 3 && !loading(search));
        List<String> expected = new ArrayList<>(firstPage);
        expected.addAll(serverTitles("search?q=" + encode("رحلة في التاريخ") + "&page=2"));
        // List equality checks order too, so page 2 must follow page 1 without duplicates.
        assertEquals(expected, shownTitles(search));
        assertEquals(View.GONE, search.findViewById(R.id.toolbar).getVisibility());

        RecyclerView recycler = search.findViewById(R.id.recycler);
        // Child 2 is the third row, the one hit from page 2, and results.get(2) must line up with
        // that row for the postid extra to match.
        recycler.getChildAt(2).performClick();
        Intent details = nextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(search.results.get(2).PostId, details.getStringExtra("postid"));
    }

    @Test
    public void pagingFollowsNextUrlToTheEndAndTheSearchKeyStartsOver() throws IOException {
        SearchActivity search = startWithQuery("في");
        // Nine rows come from 2+2+2+2+1 over five pages.
        waitFor("all five pages", () -> search.adapter.getItemCount() == 9 && !loading(search));
        // After 200 ms with the last page handled, a visible progress bar would mean a sixth
        // request was sent.
        idle(200);
        assertFalse("a page past the last was asked for", loading(search));
        // Reaching the end is not reported through a sheet.
        assertNull(shownSheet());
        List<String> expected = serverTitles("search?q=" + encode("في"));
        for (int page = 2; page <= 5; page++)
            expected.addAll(serverTitles("search?q=" + encode("في") + "&page=" + page));
        assertEquals(expected, shownTitles(search));

        type(search, "حكايات");
        ((EditText) search.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the new results", () -> !loading(search) && search.adapter.getItemCount() == 2);
        assertEquals(serverTitles("search?q=" + encode("حكايات")), shownTitles(search));
    }

    @Test
    public void emptyFieldSearchesNothing() {
        SearchActivity search = start(SearchActivity.class);

        // Neither the go button nor Enter sends a request for an empty field, so the progress bar
        // stays hidden.
        search.findViewById(R.id.go).performClick();
        assertFalse(loading(search));
        pressEnter(search);
        assertFalse(loading(search));
        idle(100);
        assertEquals(0, search.adapter.getItemCount());
        // No sheet appears for an empty field either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void queryWithoutHitsShowsNoResultSheet() {
        SearchActivity search = startWithQuery("كلمةغيرموجودة");

        // The sheet's text must equal the no_result_found string.
        waitFor("the no-result sheet", () -> search.getString(R.string.no_result_found).equals(shownSheet()));
        assertEquals(0, search.adapter.getItemCount());
    }

    @Test
    public void enterWithoutNetworkShowsNoInternetSheet() {
        SearchActivity search = start(SearchActivity.class);
        // Going offline before Enter means the check runs before any request, so the sheet is read
        // at once without waiting.
        goOffline();

        type(search, "مصر");
        pressEnter(search);

        assertEquals(search.getString(R.string.no_internet), shownSheet());
        assertFalse(loading(search));
    }

    @Test
    public void fourthTryInARowShowsRetrySheetWhoseButtonSearchesAgain() {
        SearchActivity search = startWithQuery("حكايات");
        waitFor("the results", () -> !loading(search) && search.adapter.getItemCount() == 2);

        // a failed try comes back through getData, as GetCallbackHelper does after a timeout
        search.getData("حكايات");
        search.getData("حكايات");
        search.getData("حكايات");
        assertNull(shownSheet());
        search.getData("حكايات");
        assertEquals(search.getString(R.string.failed_to_connect), shownSheet());

        // Waiting for the tries to end first means the loading check after the click reflects the
        // retry's own request.
        waitFor("the tries to end", () -> !loading(search));
        // gohome_layout is the sheet's retry button.
        ShadowDialog.getLatestDialog().findViewById(R.id.gohome_layout).performClick();
        assertTrue("retry sent nothing", loading(search));
        waitFor("the results again", () -> !loading(search));
        assertEquals(2, search.adapter.getItemCount());
    }

    @Test
    public void voiceInputStartsANewSearchForWhatTheRecogniserHeardAndHidesWithoutOne() throws IOException {
        SearchActivity search = start(SearchActivity.class);
        type(search, "مصر");
        search.findViewById(R.id.go).performClick();
        waitFor("the typed search", () -> !loading(search) && search.adapter.getItemCount() == 5);
        search.findViewById(R.id.voice_input).performClick();

        // The voice button asks for speech recognition for a result; the test answers with
        // RESULT_OK and one heard phrase in EXTRA_RESULTS.
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("حكايات");
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        waitFor("the results", () -> !loading(search) && search.adapter.getItemCount() == 2);
        // The heard phrase replaces the field's text and its search replaces the five typed
        // results with two.
        assertEquals("حكايات", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        assertEquals(serverTitles("search?q=" + encode("حكايات")), shownTitles(search));

        // With activity checking on, the recognizer intent resolves to no activity, and the button
        // is then hidden.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        search.findViewById(R.id.voice_input).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.voice_input).getVisibility());
    }

    private SearchActivity startWithQuery(String query) {
        return start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("q", query));
    }

    /**
     * Sets the text only, so no search starts until go or an editor action.
     */
    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_input)).setText(text);
    }

    /**
     * IME_NULL is the action code a hardware Enter key sends, unlike the IME_ACTION_SEARCH used in
     * the paging test.
     */
    private static void pressEnter(SearchActivity search) {
        ((EditText) search.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_NULL);
    }

    /** A request is under way from when LoadData sends it until its answer is handled. */
    private static boolean loading(SearchActivity search) {
        return search.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads only the rows laid out as children, in display order, which covers every result as
     * long as the grid shows them all.
     */
    private static List<String> shownTitles(SearchActivity search) {
        RecyclerView recycler = search.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static List<String> serverTitles(String path) throws IOException {
        // Parses one server page into SearchResult and keeps the order of SearchItems.
        SearchResult page = new Gson().fromJson(get(server.contentBase() + path), SearchResult.class);
        List<String> titles = new ArrayList<>();
        for (SearchItem item : page.SearchItems)
            titles.add(item.Title);
        return titles;
    }
}
