/*
 * Runs a paged search screen. A query from the text field, the go button, voice recognition or the
 * launching intent goes through getData, which asks ApiHelper for results. onDataReady then fills
 * the results list that SearchAdapter shows in a grid. initializePage, page, isLoading and
 * requestCount are shared between these paths: a new search sets initializePage so the list is
 * cleared and paging restarts, while the scroll listener fetches searchResult.nextURL once the
 * user nears the end. Scrolling the outer NestedScrollView slides the search bar away or back, and
 * a fourth straight attempt offers a retry dialog instead of loading.
 */
package com.obvelin.tv.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SearchAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.models.search.SearchResult;
import com.obvelin.tv.utils.NetworkUtils;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.Design;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements RequestListener<SearchResult> {
    /**
     * Request code that ties the speech recognizer's reply in onActivityResult to
     * startVoiceRecognitionActivity.
     */
    private static final int REQUEST_CODE = 1234;
    SearchAdapter adapter;
    EditText searchInput;
    RecyclerView recycler;
    ProgressBar progressBar;
    View go, voiceInput;

    GridLayoutManager layoutManager;
    /**
     * True when the next getData starts a new search, so page goes back to 1 and results is
     * emptied; the scroll listener sets it false so the next page is appended.
     */
    boolean initializePage;
    String cacheKey;


    /**
     * Page number handed to ApiHelper.LoadData; it is 1 until the first fresh web page arrives,
     * when onDataReady raises it to 2, and later pages are reached through nextURL rather than by
     * raising it further.
     */
    int page = 1;
    SearchResult searchResult;
    /**
     * How close to the end the last visible item must be before more is fetched: with 20 items, a
     * last visible position of 16 gives 20 <= 16 + 4, so the next page loads.
     */
    int visibleThreshold = 4;
    /**
     * Handed to SearchAdapter, so it is changed in place and followed by notifyDataSetChanged
     * instead of being replaced.
     */
    List<SearchItem> results = new ArrayList<>();
    int requestCount = 0;
    private View searchBar;
    boolean isSearchBarHide = false;
    int lastVisibleItem;
    int totalItemCount;
    /**
     * Starts true so the scroll listener cannot page before the first results arrive; getData sets
     * it true and onDataReady clears it only when a page has items.
     */
    private boolean isLoading = true;

    public void forceRTLIfSupported() {
        if (getResources().getBoolean(R.bool.is_rtl)) {
            getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.RTL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to this request code is used; the first recognized phrase
        // becomes the query and starts a fresh search.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (Utils.exists(thingsYouSaid)) {
                searchInput.setText(thingsYouSaid.get(0));
                initializePage = true;
                getData(searchInput.getText().toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startVoiceRecognitionActivity() {
        // A voice search is a new attempt, so the retry count starts over.
        requestCount = 0;

        try {
            Intent voiceRecognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceRecognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceRecognitionIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.search_with_voice));
            startActivityForResult(voiceRecognitionIntent, REQUEST_CODE);
        } catch (Exception e) {
            // Starting the recognizer throws when no app handles speech recognition; the voice
            // button is then hidden so it is not offered again.
            voiceInput.setVisibility(View.GONE);
        }
    }

    private void animateSearchBar(final boolean hide) {
        // The condition equals isSearchBarHide != hide, so the bar animates only when its state
        // changes, not on every scroll event.
        if ((!isSearchBarHide || !hide) && (isSearchBarHide || hide)) {
            isSearchBarHide = hide;
            // Hiding slides the bar up by two of its own heights; 0 returns it to its laid-out
            // position.
            int moveY = hide ? -(2 * searchBar.getHeight()) : 0;
            searchBar.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Publishes this activity as the app-wide current activity that other screens use for
        // dialogs, broadcasts and toasts.
        MyApp.ACTIVITY = this;
        findViewById(R.id.back_button).setOnClickListener(view -> {
            finish();
        });

        forceRTLIfSupported();

        recycler = findViewById(R.id.recycler);
        searchInput = findViewById(R.id.search_input);
        searchInput.requestFocus();
        voiceInput = findViewById(R.id.voice_input);
        progressBar = findViewById(R.id.progress_bar);
        go = findViewById(R.id.go);
        searchBar = findViewById(R.id.search_bar);

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
        nestedScrollView.setNestedScrollingEnabled(true);
        // The recycler does not scroll on its own, so the outer NestedScrollView scrolls the whole
        // page and its scroll deltas drive the search bar.
        recycler.setNestedScrollingEnabled(false);
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Scrolling up shows the bar and scrolling down hides it; equal offsets change
            // nothing.
            if (scrollY < oldScrollY) {
                animateSearchBar(false);
            }

            if (scrollY > oldScrollY) {
                animateSearchBar(true);
            }

        });
        //Custom Font
        final Typeface customFont = Typeface.createFromAsset(getAssets(), "normal.ttf");
        searchInput.setTypeface(customFont);

        // Must run before any getData below, because onDataReady notifies the adapter created
        // here.
        setupRecyclerView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String query = null;
        Intent intent = getIntent();
        setupOnClickListeners();

        // A "q" extra wins over the query of a SEARCH_ACTION intent; when neither gives a query
        // that Utils.exists accepts, the screen just waits for input.
        if (getIntent().hasExtra("q")) {

            query = getIntent().getStringExtra("q");
        } else if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }

        if (Utils.exists(query)) {
            initializePage = true;
            getData(query);
        }
    }

    private void setupRecyclerView() {
        layoutManager = Utils.generateGridLayout(this, new Design("list"));
        adapter = new SearchAdapter(results);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read on every scroll so the threshold check below uses current counts.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Paging needs no load in flight and a nextURL from the last result; that URL is
                // passed to getData as the query with initializePage false, so the new page is
                // appended.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (searchResult != null && Utils.exists(searchResult.nextURL)) {
                        initializePage = false;
                        getData(searchResult.nextURL);
                    }
                }
            }
        });
    }


    @Override
    public void getData(final String query) {
        // Post-increment lets calls with count 0, 1 and 2 run. The fourth shows a retry dialog
        // whose button resets the count and repeats the same query. A page that arrives resets
        // the count in onDataReady.
        if (requestCount++ > 2) {
            Utils.ShowSheetDialog(this, R.string.failed_to_connect, R.string.fa_plug, true, view -> {
                requestCount = 0;
                getData(query);
            }, R.string.retry, R.string.fa_refresh);
        } else {
            // A new search empties the list right away, before the request returns.
            if (initializePage) {
                page = 1;
                if (Utils.exists(results))
                    results.removeAll(results);
            }

            isLoading = true;
            // Whatever string arrives, a typed query or a nextURL, goes through getSearchLink and
            // also keys the cache as "s_" plus that string.
            String link = ApiHelper.getSearchLink(query);
            cacheKey = "s_" + query;
            // The anonymous TypeToken subclass captures the SearchResult type so Gson can parse
            // the reply into it.
            ApiHelper.LoadData(link,
                    cacheKey,
                    page,
                    this,
                    LoadMode.ONLY_WEB,
                    new TypeToken<SearchResult>() {
                    }.getType());
        }


    }

    private void setupOnClickListeners() {
        searchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Every user-started search resets the retry count so earlier failures do not count
            // against it.
            requestCount = 0;

            // IME_NULL (the Enter key) and the field's search action search. Every path returns
            // false, so the event is not consumed.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Without a network no request is made; only a notice is shown.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Utils.ShowSheetDialog(this, R.string.no_internet, R.string.fa_chain_broken, false, null, R.string.fa_ban, R.string.fa_ban);
                } else {
                    if (searchInput.getText().toString().isEmpty()) {
                        return false;
                    }

                    initializePage = true;
                    getData(searchInput.getText().toString());
                    return false;
                }
            }

            return false;
        });

        go.setOnClickListener(view -> {
            requestCount = 0;

            // An empty field is ignored and starts no request.
            if (searchInput.getText().toString().isEmpty()) {
                return;
            }

            initializePage = true;
            getData(searchInput.getText().toString());
        });

        voiceInput.setOnClickListener(view -> {
            startVoiceRecognitionActivity();
        });


    }

    @Override
    public void onDataReady(List<SearchResult> data, boolean isFromCache) {
        requestCount = 0;
        // A null or empty data throws at get(0) and is swallowed by the catch, leaving the
        // list unchanged.
        try {
            searchResult = data.get(0);

            if (Utils.exists(searchResult.SearchItems)) {
                // On the first fresh web page, older results are cleared and page moves to 2.
                // Cached and later pages are appended. Each page shown allows scroll paging again.
                if (page == 1 && !isFromCache) {
                    results.removeAll(results);
                    page++;
                }


                results.addAll(searchResult.SearchItems);
                isLoading = false;
                adapter.notifyDataSetChanged();
                // Once results show, the toolbar is hidden and the keyboard put away; the focus
                // check is needed because hideSoftInputFromWindow takes the focused view's window
                // token.
                findViewById(R.id.toolbar).setVisibility(View.GONE);

                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            } else {
                // The notice appears only for an empty first fresh page; an empty cached or later
                // page is passed over silently.
                if (page == 1 && !isFromCache) {
                    Utils.ShowSheetDialog(this, R.string.no_result_found, R.string.fa_circle_thin, false, null, R.string.fa_ban, R.string.fa_ban);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onResultEmpty() {
        // Shows the same notice as an empty first page in onDataReady.
        Utils.ShowSheetDialog(this, R.string.no_result_found, R.string.fa_circle_thin, false, null, R.string.fa_ban, R.string.fa_ban);
    }

    @Override
    public void onNoNewData() {

    }

}
