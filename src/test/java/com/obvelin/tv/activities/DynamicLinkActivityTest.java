/*
 * Starts DynamicLinkActivity with a "deep_link" extra and checks what it does with the server's
 * answer: it starts PostDetailsActivity or SplashScreenActivity and finishes, shows a PageFragment
 * or PostListFragment in its frame, or shows the empty result. Expected content is read from the
 * server and compared through MainActivityTest's helpers. One test checks that the manifest routes
 * site links here. The last test swaps in a PostListFragment with chosen arguments to test lists
 * that start with posts.
 */
package com.obvelin.tv.activities;

import static com.obvelin.tv.activities.MainActivityTest.allPostTitles;
import static com.obvelin.tv.activities.MainActivityTest.assertStarted;
import static com.obvelin.tv.activities.MainActivityTest.content;
import static com.obvelin.tv.activities.MainActivityTest.postCount;
import static com.obvelin.tv.activities.MainActivityTest.postTitles;
import static com.obvelin.tv.activities.MainActivityTest.serverWidgets;
import static com.obvelin.tv.activities.MainActivityTest.titles;
import static com.obvelin.tv.activities.MainActivityTest.widgetTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.PostListFragment;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deep links as the splash hands them on (the "deep_link" extra, the link's path), resolved on the
 * stand-in server's deeplink endpoint.
 */
public class DynamicLinkActivityTest extends AppTestBase {

    @Test
    public void aPostsLinkOpensThatPostsDetails() {
        // The post path resolves to a post, which the activity passes whole as the serializable
        // "post" extra before it finishes.
        DynamicLinkActivity link = open("/ar/news/101");
        Intent details = assertStarted(PostDetailsActivity.class);
        assertEquals("101", ((Post) details.getSerializableExtra("post")).PublicId);
        assertTrue(link.isFinishing());
    }

    @Test
    public void aPageWithSeveralWidgetsShowsThemInAPageFragment() {
        DynamicLinkActivity link = open("/ar/home");
        // Loading is asynchronous, so the test polls until the fragment is a PageFragment and its
        // widget titles match the server's home section in order.
        List<String> home = titles(serverWidgets("posts?section=home"));
        waitFor("the page's widgets", () -> content(link) instanceof PageFragment
                && widgetTitles(content(link)).equals(home));
    }

    @Test
    public void aPageWithOneWidgetShowsItsPostListPagedThroughTheLoadMoreLink() {
        DynamicLinkActivity link = open("/ar/news");
        List<String> all = allPostTitles(serverWidgets("posts?section=news").get(0));
        waitFor("the post list", () -> content(link) instanceof PostListFragment && content(link).getView() != null);
        View list = content(link).getView();
        // The section has one widget, so its list is shown alone; the wait ends only once every
        // load-more page has been appended.
        waitFor("every page of the list", () -> postCount(list) == all.size());
        idle(200);
        assertEquals(all, postTitles(list));
    }

    @Test
    public void theSitesHomePageAndUnknownLinksGoBackToTheSplash() {
        String site = "https://www." + RuntimeEnvironment.getApplication().getString(R.string.website_home);
        DynamicLinkActivity home = open(site + "/");
        assertStarted(SplashScreenActivity.class);
        assertTrue(home.isFinishing());

        // isHomePageRequest is true for the bare site address; a query string, a path, another
        // host or a lone "/" all give false.
        assertTrue(home.isHomePageRequest(site));
        assertFalse(home.isHomePageRequest(site + "/?utm_source=share"));
        assertFalse(home.isHomePageRequest(site + "/ar/news"));
        assertFalse(home.isHomePageRequest("https://other.example.org/"));
        assertFalse(home.isHomePageRequest("/"));

        DynamicLinkActivity unknown = open("/ar/nothing-here");
        assertStarted(SplashScreenActivity.class);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void anEmptyAnswerShowsTheEmptyResultWithGoHome() {
        // the server answers 404 with no body
        Constants.API_BASE = server.contentBase() + "missing/";
        DynamicLinkActivity link = open("/ar/news/101");
        View empty = link.findViewById(R.id.result_empty_layout);
        waitFor("the empty result", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, link.findViewById(R.id.progress_bar).getVisibility());

        link.findViewById(R.id.gohome_layout).performClick();
        assertStarted(SplashScreenActivity.class);
        assertTrue(link.isFinishing());
    }

    @Test
    public void aLinkToTheSiteResolvesToThisActivity() {
        String site = RuntimeEnvironment.getApplication().getString(R.string.website_home);
        // Each scheme is tried with CATEGORY_BROWSABLE, as a browser sends the link, and the
        // package manager must pick DynamicLinkActivity from the manifest.
        for (String scheme : new String[]{"http", "https"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + site + "/news/101"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            assertEquals(DynamicLinkActivity.class.getName(), found.activityInfo.name);
        }
    }

    @Test
    public void aListStartedWithPostsKeepsThemOnAnEmptyPageAndARefreshReplacesThem() throws Exception {
        List<Post> first = Collections.singletonList(serverPost("105"));
        // a load-more link past the last page answers an empty list
        View ended = postList("posts?widget=w-news-all&page=9", first);
        // This list starts with post 105 and then loads the news section, so it should hold the
        // news plus that one post; the list built above keeps its single post because page 9
        // brings nothing.
        View list = postList("posts?section=news", first);
        List<String> news = allPostTitles(serverWidgets("posts?section=news").get(0));
        waitFor("the news after the first post", () -> postCount(list) == news.size() + 1);

        // The swipe is simulated by calling the layout's listener directly; the refresh reloads
        // from the url and drops the preloaded post.
        refreshListener(list.findViewById(R.id.activity_main_swipe_refresh_layout)).onRefresh();
        waitFor("only the news", () -> postCount(list) == news.size());
        idle(200);
        assertEquals(news, postTitles(list));
        assertEquals(1, postCount(ended));
    }

    private DynamicLinkActivity open(String link) {
        return start(DynamicLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DynamicLinkActivity.class).putExtra("deep_link", link));
    }

    /** The deep link's post list, replaced by one started with these posts and load-more link. */
    private View postList(String url, List<Post> posts) {
        DynamicLinkActivity link = open("/ar/news");
        waitFor("the post list", () -> content(link) instanceof PostListFragment);
        // The arguments of the fragment the link opened are copied so their other keys stay, then
        // url and posts are overridden; posts go in as an ArrayList because putSerializable needs
        // a Serializable.
        Bundle args = new Bundle(content(link).getArguments());
        args.putString("url", url);
        args.putSerializable("posts", new ArrayList<>(posts));
        PostListFragment list = new PostListFragment();
        list.setArguments(args);
        // commitNow creates the fragment's view at once, so getView below does not return null.
        link.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, list).commitNow();
        return list.getView();
    }
}
