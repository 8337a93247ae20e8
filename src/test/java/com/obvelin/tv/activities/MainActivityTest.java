/*
 * Drives MainActivity with the helpers inherited from AppTestBase (start, follow, waitFor, idle,
 * nextStartedActivity) and checks what it shows against what the server returns for the same
 * links. Each test caches a settings document with cacheServerSettings or cacheSettings before
 * calling start, and re-caches before a second start to change what the new activity sees. Pages
 * are compared as title lists: serverWidgets fetches and parses the server's answer, titles maps
 * it, and widgetTitles reads the same mapping out of the fragment in R.id.frame_layout. The static
 * helpers find views by ids such as widgets_container, recycler and title, and are package-visible
 * so other tests can reuse them.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.IconDrawable;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.fragments.LoginNavigationHeaderFragment;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.FullMenuFragment;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.widgets.GalleryLayout;
import com.obvelin.tv.widgets.WidgetView;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MainActivity against the stand-in server: the navigation menu from the cached settings, the
 * widget pages the server sends for its items, paging, the toolbar actions and back.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * Link of the home page, relative to server.contentBase(); the same string is passed to
     * serverWidgets to get the expected widgets.
     */
    private static final String HOME = "posts?section=home";

    @Test
    public void homeShowsTheServersWidgetsAnotherItemItsPageAndLoadMoreAppends() throws IOException {
        // Settings must be in the cache before start, because the activity builds its menu from
        // them when it is created.
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);

        List<Widget> home = serverWidgets(HOME);
        waitFor("the home page", () -> widgetTitles(content(main)).equals(titles(home)));
        // Takes the first widget whose LoadMoreLink is set; firstWithLoadMore throws an
        // AssertionError if the home page has none.
        Widget paged = firstWithLoadMore(home);
        WidgetView widget = findWidget(content(main), paged.Title);
        assertEquals(paged.Posts.size(), postCount(widget));
        widget.findViewById(R.id.load_more_button).performClick();
        // The next page is the first widget of the load-more answer, so with 5 posts shown and 5
        // on the next page the wait below expects 10.
        int more = serverWidgets(paged.LoadMoreLink).get(0).Posts.size();
        waitFor("the next page appended", () -> postCount(widget) == paged.Posts.size() + more);

        // Switching page through the top menu also sets the toolbar title to the tapped item's
        // title.
        tapMenuItem(main, "أخبار");
        List<Widget> news = serverWidgets("posts?section=news");
        waitFor("the news page", () -> widgetTitles(content(main)).equals(titles(news)));
        assertEquals("أخبار", toolbarTitle(main));
    }

    @Test
    public void menuIsSortedByOrderWithTheFullMenuEntryLastAndHomeLoadsFirst() throws IOException {
        // The raw configs JSON is fetched here, not parsed into models, so the Order values can be
        // rewritten before caching.
        JsonObject settings = JsonParser.parseString(get(server.contentBase() + "configs")).getAsJsonObject();
        JsonObject menus = settings.getAsJsonObject("Menus");
        JsonArray mainMenu = menus.getAsJsonArray("MainMenu");
        // reversed order: the home item (first in the data) comes last
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < mainMenu.size(); i++) {
            JsonObject item = mainMenu.get(i).getAsJsonObject();
            // Orders run downward: with three items, index 0 gets 3 and index 2 gets 1; inserting
            // each title at position 0 builds the same reversed list the ascending sort should
            // produce.
            item.addProperty("Order", mainMenu.size() - i);
            expected.add(0, item.get("Title").getAsString());
        }
        cacheSettings(settings);
        MainActivity main = start(MainActivity.class);

        // When Menus has a FullMenu entry, the activity appends one row titled with
        // R.string.full_menu_title after the sorted items.
        List<String> withFullMenu = new ArrayList<>(expected);
        withFullMenu.add(main.getString(R.string.full_menu_title));
        assertEquals(withFullMenu, menuTitles(main));
        // Even though the home item now sorts last, the first page loaded is still HOME, with its
        // title in the toolbar.
        waitFor("the home page", () -> widgetTitles(content(main)).equals(titles(serverWidgets(HOME))));
        assertEquals("الرئيسية", toolbarTitle(main));

        // Removing FullMenu and re-caching makes a freshly started activity list only the sorted
        // items.
        menus.remove("FullMenu");
        cacheSettings(settings);
        MainActivity withoutFullMenu = start(MainActivity.class);
        assertEquals(expected, menuTitles(withoutFullMenu));
    }

    @Test
    public void loadMoreFollowsEachPagesLinkUntilTheLastPage() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        Widget paged = firstWithLoadMore(serverWidgets(HOME));
        waitFor("the home page", () -> findWidget(content(main), paged.Title) != null);
        WidgetView widget = findWidget(content(main), paged.Title);

        // Collected from the server page by page, independently of the widget, as the full list
        // the widget should end with.
        List<String> all = allPostTitles(paged);
        View button = widget.findViewById(R.id.load_more_button);
        // Each pass clicks once and waits for the count to grow, so a click that appends nothing
        // makes the wait fail instead of looping forever.
        while (postCount(widget) < all.size()) {
            assertEquals(View.VISIBLE, button.getVisibility());
            int shown = postCount(widget);
            button.performClick();
            waitFor("a page appended", () -> postCount(widget) > shown);
        }
        // After the last page, whose LoadMoreLink is null, the button is hidden.
        waitFor("the button gone after the last page", () -> button.getVisibility() == View.GONE);
        // postTitles reads the recycler's attached child views, so this compares the rows that are
        // laid out.
        assertEquals(all, postTitles(widget));
    }

    @Test
    public void backFromAnotherPageReturnsHomeAndFromHomeLeaves() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        List<String> home = titles(serverWidgets(HOME));
        waitFor("the home page", () -> widgetTitles(content(main)).equals(home));

        tapMenuItem(main, "فيديو");
        waitFor("the videos page", () -> findWidget(content(main), "كل الفيديو") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());
        // Back from a page other than home reloads home and hides both the back button and the
        // submenu row, without finishing the activity.
        main.onBackPressed();
        waitFor("home again", () -> widgetTitles(content(main)).equals(home));
        assertEquals(View.GONE, main.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.submenu_wrapper).getVisibility());
        assertFalse(main.isFinishing());

        // Back while home is shown finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void submenusAndTheFullMenuListTheirItemsAndNavigate() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);

        tapMenuItem(main, "فيديو");
        // the first submenu's page, with the submenu row
        waitFor("the videos page", () -> findWidget(content(main), "كل الفيديو") != null);
        // The submenu row holds the chosen item's subitems; its first subitem's page is the one
        // loaded by the menu tap.
        RecyclerView submenu = main.findViewById(R.id.submenu_navigation);
        assertEquals(View.VISIBLE, main.findViewById(R.id.submenu_wrapper).getVisibility());
        assertEquals(Arrays.asList("كل الفيديو", "برامج", "بث مباشر"), rowTitles(submenu));
        tapRow(submenu, "برامج");
        waitFor("the programs page", () -> findWidget(content(main), "أحدث الحلقات") != null);

        // The full menu entry swaps a FullMenuFragment into the content frame instead of a widget
        // page.
        tapMenuItem(main, main.getString(R.string.full_menu_title));
        waitFor("the full menu", () -> content(main) instanceof FullMenuFragment);
        RecyclerView full = content(main).getView().findViewById(R.id.recycler);
        // Lets the fragment's rows lay out before rowTitles reads the attached children.
        idle(100);
        assertEquals(Arrays.asList("الرئيسية", "أخبار", "فيديو", "برامج", "بث مباشر", "بودكاست", "بحث", "الإعدادات"),
                rowTitles(full));
        // A row of the full menu navigates like a menu item and puts its title in the toolbar.
        tapRow(full, "بث مباشر");
        waitFor("the live page", () -> findWidget(content(main), "القنوات") != null);
        assertEquals("بث مباشر", toolbarTitle(main));
    }

    @Test
    public void toolbarActionsAndMenuItemsOpenTheirScreens() {
        // through the splash, which keeps the http "live" item out of the top menu
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
        // FIRST_RUN is set to false before the splash, which then moves on to MainActivity; follow
        // picks up that started activity.
        start(SplashScreenActivity.class);
        MainActivity main = follow(MainActivity.class);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        // Keeps the last toolbar item whose id is at least 1000, the range the activity uses for
        // items taken from the top menu.
        MenuItem search = null;
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getItemId() >= 1000)
                search = menu.getItem(i);
        assertEquals("بحث", search.getTitle().toString());
        assertTrue(search.getIcon() instanceof IconDrawable);
        menu.performIdentifierAction(search.getItemId(), 0);
        assertStarted(SearchActivity.class);

        // The live action loads the live page in place, titled "Live", rather than starting
        // another activity.
        assertTrue(menu.findItem(R.id.action_live).isVisible());
        menu.performIdentifierAction(R.id.action_live, 0);
        waitFor("the live page", () -> findWidget(content(main), "القنوات") != null);
        assertEquals("Live", toolbarTitle(main));

        menu.performIdentifierAction(R.id.action_search, 0);
        assertStarted(SearchActivity.class);
        // The notifications action starts SettingsActivity.
        menu.performIdentifierAction(R.id.action_notifications, 0);
        assertStarted(SettingsActivity.class);

        tapMenuItem(main, "الإعدادات");
        // The settings menu item shows SettingsFragment; the wait needs its recycler to hold
        // exactly three rows.
        waitFor("the topics", () -> content(main) instanceof SettingsFragment
                && ((RecyclerView) content(main).getView().findViewById(R.id.recycler)).getChildCount() == 3);
        // This menu item starts LoginActivity in this state, with no user cached.
        tapMenuItem(main, "المفضلة");
        assertStarted(LoginActivity.class);
    }

    @Test
    public void toolbarSearchOpensSearchAgainAfterAnotherPage() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // the top menu's "بحث" item: ids are 1000 + its index
        menu.performIdentifierAction(1001, 0);
        assertStarted(SearchActivity.class);
        // After another page is loaded, the same id still opens search, so the toolbar items
        // survive the page change.
        tapMenuItem(main, "أخبار");
        menu.performIdentifierAction(1001, 0);
        assertStarted(SearchActivity.class);
    }

    @Test
    public void moreLinkOpensItsPageInANewMainActivityWithItsTitleAndStyle() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        Widget latest = firstWithLoadMore(serverWidgets(HOME));
        waitFor("the home page", () -> findWidget(content(main), latest.Title) != null);

        // The widget's title_more view starts a new MainActivity, picked up by follow.
        findWidget(content(main), latest.Title).findViewById(R.id.title_more).performClick();
        MainActivity more = follow(MainActivity.class);
        // The new activity loads the widget's MoreLink and shows MoreLinkPageTitle and the
        // widget's Style as the fragment's initial_style argument.
        waitFor("the more page", () -> widgetTitles(content(more)).equals(titles(serverWidgets(latest.MoreLink))));
        assertEquals(latest.MoreLinkPageTitle, toolbarTitle(more));
        assertEquals(latest.Style, content(more).getArguments().getString("initial_style"));
        assertEquals(View.VISIBLE, more.findViewById(R.id.back_button).getVisibility());

        // a widget without a style opens its page with an empty one
        latest.Style = null;
        WidgetView noStyle = new WidgetView(more);
        noStyle.downloadAndLoad(latest, false);
        noStyle.findViewById(R.id.title_more).performClick();
        assertEquals("", assertStarted(MainActivity.class).getStringExtra("initial_style"));
    }

    @Test
    public void tappingAPostOpensItsDetailsOrPlaysItAsTheWidgetsActionSays() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        waitFor("the home page", () -> findWidget(content(main), "برامج") != null);

        // "details"
        tapFirstPost(findWidget(content(main), "آخر الأخبار"));
        Intent details = assertStarted(PostDetailsActivity.class);
        assertEquals("101", ((Post) details.getSerializableExtra("post")).PublicId);

        // "playseries": the programme's episodes (YouTube) play
        tapFirstPost(findWidget(content(main), "برامج"));
        assertStarted(YouTubeActivity.class);
    }

    @Test
    public void swipeReloadsThePageAndWithoutTheServerTheCachedPageShows() throws Exception {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        List<String> home = titles(serverWidgets(HOME));
        waitFor("the home page", () -> widgetTitles(content(main)).equals(home));

        // A reference to the second widget view before the refresh proves the page was rebuilt:
        // afterwards the titles match but the view is a different object.
        View before = widgetViews(content(main)).get(1);
        SwipeRefreshLayout swipe = content(main).getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        // Calls the swipe layout's refresh listener directly, as a swipe gesture would.
        refreshListener(swipe).onRefresh();
        waitFor("the page rebuilt", () -> widgetTitles(content(main)).equals(home)
                && widgetViews(content(main)).get(1) != before && !swipe.isRefreshing());

        // With API_BASE on a closed port, a new activity can only show the home page saved by the
        // earlier load.
        Constants.API_BASE = closedPortBase();
        MainActivity offline = start(MainActivity.class);
        waitFor("the cached home page", () -> widgetTitles(content(offline)).equals(home));
    }

    @Test
    public void drawerShowsTheSignInHeaderAndTheOrganisationsLinks() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        // Signed out, the drawer header is LoginNavigationHeaderFragment, shows sign_in and hides
        // the user controls.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.navigation_header_fragment)
                instanceof LoginNavigationHeaderFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_controls_group).getVisibility());
        for (int id : new int[]{R.id.facebook_icon, R.id.twitter_icon, R.id.youtube_icon, R.id.website_icon})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

        // A cached USER JSON makes a newly started activity show the user controls instead of
        // sign_in.
        CacheHelper.setString(Constants.USER, "{\"DisplayName\":\"قارئ تجريبي\",\"Id\":\"1001\"}");
        MainActivity signedIn = start(MainActivity.class);
        assertEquals(View.GONE, signedIn.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.user_controls_group).getVisibility());
    }

    // ---- helpers, shared with DynamicLinkActivityTest ----

    static void cacheSettings(JsonObject settings) {
        // The settings must be cached before start; FIRST_RUN false is set with them.
        CacheHelper.setString(Constants.CONFIGS_KEY, settings.toString());
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
    }

    /** The widgets the server answers for a page or load-more link. */
    static List<Widget> serverWidgets(String link) {
        // IOException becomes an AssertionError so lambdas passed to waitFor, which cannot throw
        // checked exceptions, can call this.
        try {
            return new Gson().fromJson(get(server.contentBase() + link), new TypeToken<List<Widget>>() {
            }.getType());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** As widgetTitles shows them: a big slider as "[gallery]", other widgets by title. */
    static List<String> titles(List<Widget> widgets) {
        // Uses the same "[gallery]" marker as widgetTitles, so the two lists can be compared with
        // equals.
        List<String> titles = new ArrayList<>();
        for (Widget widget : widgets)
            titles.add(widget.isBigSlider() ? "[gallery]" : widget.getTitle());
        return titles;
    }

    static Widget firstWithLoadMore(List<Widget> widgets) {
        for (Widget widget : widgets)
            if (widget.LoadMoreLink != null)
                return widget;
        throw new AssertionError("no widget with a load-more link");
    }

    /** The titles of the widget's posts on all its pages, following each LoadMoreLink. */
    static List<String> allPostTitles(Widget first) {
        List<String> all = new ArrayList<>();
        // Each next page is the first widget of the previous page's LoadMoreLink answer; the loop
        // ends on the page whose link is null, so three pages of 5 posts give 15 titles.
        for (Widget page = first; ; page = serverWidgets(page.LoadMoreLink).get(0)) {
            for (Post post : page.Posts)
                all.add(post.Title);
            if (page.LoadMoreLink == null)
                return all;
        }
    }

    static Fragment content(androidx.fragment.app.FragmentActivity activity) {
        // Returns null while no fragment is in R.id.frame_layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    static List<View> widgetViews(Fragment page) {
        List<View> views = new ArrayList<>();
        // An empty list is returned while the fragment, its view or the container is missing, so
        // polling before the page loads fails the comparison instead of throwing.
        if (page == null || page.getView() == null || page.getView().findViewById(R.id.widgets_container) == null)
            return views;
        ViewGroup container = page.getView().findViewById(R.id.widgets_container);
        for (int i = 0; i < container.getChildCount(); i++)
            views.add(container.getChildAt(i));
        return views;
    }

    static List<String> widgetTitles(Fragment page) {
        List<String> titles = new ArrayList<>();
        for (View view : widgetViews(page))
            titles.add(view instanceof GalleryLayout ? "[gallery]" : text(view, R.id.title));
        return titles;
    }

    /**
     * Returns the first WidgetView with that title, or null, which the waits use as "not loaded
     * yet".
     */
    static WidgetView findWidget(Fragment page, String title) {
        for (View view : widgetViews(page))
            if (view instanceof WidgetView && title.equals(text(view, R.id.title)))
                return (WidgetView) view;
        return null;
    }

    static int postCount(View list) {
        // Counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    static List<String> postTitles(View list) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            titles.add(text(recycler.getChildAt(i), R.id.title));
        return titles;
    }

    static void tapFirstPost(View list) {
        ((RecyclerView) list.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.parent_layout).performClick();
        idle(100);
    }

    static Intent assertStarted(Class<?> type) {
        // Returns the intent so callers can check its extras.
        Intent next = nextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String toolbarTitle(MainActivity main) {
        // Searches the whole window, as the title view is not in the content fragment.
        return text(main.getWindow().getDecorView(), R.id.toolbar_title);
    }

    private static List<String> menuTitles(MainActivity main) {
        RecyclerView navigation = main.findViewById(R.id.main_navigation);
        // The menu rows may be laid out after start returns, so this waits for at least one.
        waitFor("the menu", () -> navigation.getChildCount() > 0);
        return rowTitles(navigation);
    }

    private static List<String> rowTitles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            titles.add(text(rows.getChildAt(i), R.id.title));
        return titles;
    }

    /** Taps a row; the menus navigate 250 ms after the tap. */
    private static void tapRow(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), R.id.title))) {
                rows.getChildAt(i).performClick();
                // 300 ms covers the 250 ms delay before the menu navigates.
                idle(300);
                return;
            }
        }
        // The message lists the rows present to show which title was missing.
        throw new AssertionError("no row " + title + " in " + rowTitles(rows));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
