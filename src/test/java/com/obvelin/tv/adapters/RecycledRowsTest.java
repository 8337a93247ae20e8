/*
 * Tests that adapters reset every part of a row when one holder is bound again for a different
 * item. Each test creates a holder itself and calls onBindViewHolder on it with one item after
 * another, the way RecyclerView reuses rows. The cases are post rows, details metas, the details
 * body web view and its YouTube link handling, and search results. Each test first brings up a
 * real activity, because it needs a parent RecyclerView and a context.
 */
package com.obvelin.tv.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SearchActivity;
import com.obvelin.tv.adapters.viewholders.MetaViewHolder;
import com.obvelin.tv.adapters.viewholders.MiniPostViewHolder;
import com.obvelin.tv.adapters.viewholders.SearchResultViewHolder;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.models.search.SearchResult;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Rows that a list binds again for another item, as RecyclerView does when it recycles them: post
 * rows, details metas and sub posts, search results.
 */
public class RecycledRowsTest extends AppTestBase {

    /**
     * Binds a bare post, then the full post 101, then the bare post again, so fields hidden by one
     * bind must come back on the next and shown ones must go.
     */
    @Test
    public void aPostRowBoundAgainShowsTheNewPostsSummaryTermBadgeLocationAndImage() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        // Waits until the home screen has a RecyclerView, which serves as the parent for
        // onCreateViewHolder.
        waitFor("the home lists", () -> find(main.findViewById(R.id.frame_layout), RecyclerView.class) != null);
        // This post has only an id and a title: no summary, term, urgent badge, location or image.
        Post plain = new Gson().fromJson("{\"PublicId\":\"900\",\"Title\":\"plain\"}", Post.class);
        // the layout of "row_tight" widgets, which has every part of a post row
        PostsAdapter adapter = new PostsAdapter(Arrays.asList(serverPost("101"), plain), R.layout.post_item_big,
                main, false, false, new ViewOptions());
        MiniPostViewHolder row = adapter.onCreateViewHolder(find(main.findViewById(R.id.frame_layout), RecyclerView.class), 0);

        adapter.onBindViewHolder(row, 1);
        // Binding post 101 after the bare post must make content, main term and urgent visible
        // again.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.content.getVisibility());
        assertEquals(View.VISIBLE, row.mainTerm.getVisibility());
        assertEquals(View.VISIBLE, row.urgent.getVisibility());

        Drawable picture = new ColorDrawable();
        // A marker drawable. If it is still there after the bare post is bound, the row would be
        // showing the previous post's image.
        row.image.setImageDrawable(picture);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.urgent.getVisibility());
        assertEquals(View.GONE, row.metaLocation.getVisibility());
        // The bare post has no image, yet binding it must still replace whatever image the row
        // held.
        assertNotSame(picture, row.image.getDrawable());
    }

    /**
     * Binds the "map" meta, then post 101's first meta. Title and content must be visible again
     * after the second bind.
     */
    @Test
    public void detailsMetasAndSubPostsShowTheirOwnEntryAndYouTubeLinksPlayTheVideo() throws IOException {
        cacheServerSettings();
        PostDetailsActivity details = openDetails("101");
        Meta map = new Gson().fromJson("{\"Key\":\"map\",\"Value\":\"31.2,29.9\",\"Icon\":\"fa_map\"}", Meta.class);
        MetaAdapter metas = new MetaAdapter(Arrays.asList(map, details.post.Metas.get(0)));
        MetaViewHolder meta = metas.onCreateViewHolder(details.findViewById(R.id.meta_recycler), 0);
        metas.onBindViewHolder(meta, 0);
        metas.onBindViewHolder(meta, 1);
        assertEquals(View.VISIBLE, meta.itemView.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, meta.itemView.findViewById(R.id.content).getVisibility());

        // empty self-closing paragraphs in the body
        Post post = serverPost("102");
        // Two empty self-closing paragraphs in a row. The body loaded into the web view should
        // keep only one, giving "<p>one</p><p/><p>two</p>".
        post.Content = "<p>one</p><p/><p/><p>two</p>";
        Widget widget = new Widget();
        widget.Style = "details";
        widget.Posts = Collections.singletonList(post);
        // A "details" widget with this one post is handed in as if the server had returned it,
        // which rebuilds the sub post list that holds the body.
        details.onDataReady(Collections.singletonList(widget), false);
        waitFor("the body", () -> webOf(details) != null
                && shadowOf(webOf(details)).getLastLoadDataWithBaseURL().data.contains("<p>one</p><p/><p>two</p>"));
        WebView body = webOf(details);

        // With the YouTube service reported available, YouTube links go to the standalone player
        // instead of loading in the page.
        YouTubeApiServiceUtil.setServiceAvailable(true);
        WebViewClient client = shadowOf(body).getWebViewClient();
        // A short link with a time and a watch link with a list: the client consumes both (returns
        // true) and passes only the id abc123, without the t or list values.
        for (String link : Arrays.asList("https://youtu.be/abc123?t=5", "https://www.youtube.com/watch?v=abc123&list=x")) {
            assertTrue(link, client.shouldOverrideUrlLoading(body, link));
            assertEquals("abc123", nextStartedActivity().getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
        }
    }

    @Test
    public void aSearchResultBoundAgainWithoutAnImageOpensItsOwnPost() throws IOException {
        SearchActivity search = start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("q", "مصر"));
        RecyclerView recycler = search.findViewById(R.id.recycler);
        waitFor("the results", () -> recycler.getChildCount() > 0);
        // The same search is fetched from the test server, so the items are a separate copy from
        // the ones in the screen's own list.
        List<SearchItem> items = new Gson().fromJson(get(server.contentBase() + "search?q=" + encode("مصر")),
                SearchResult.class).SearchItems;
        // The second result has no image, which is the case a rebind must clear.
        items.get(1).ImageUrl = null;
        SearchAdapter adapter = new SearchAdapter(items);
        SearchResultViewHolder row = adapter.onCreateViewHolder(recycler, 0);

        adapter.onBindViewHolder(row, 0);
        ImageView image = row.itemView.findViewById(R.id.image);
        Drawable picture = new ColorDrawable();
        image.setImageDrawable(picture);
        adapter.onBindViewHolder(row, 1);
        // The marker drawable must be gone after binding the result that has no image.
        assertNotSame(picture, image.getDrawable());
        // a tap on the image goes to the row
        assertFalse(image.isClickable());
        row.itemView.performClick();
        // The row's click must open the post of the item bound last (index 1), not the first.
        assertEquals(items.get(1).PostId, nextStartedActivity().getStringExtra("postid"));
    }

    /**
     * Returns the body web view of the first row in the sub post list under subposts_frame, or
     * null while that list is missing or empty. This lets waitFor keep polling until the body
     * exists.
     */
    private static WebView webOf(PostDetailsActivity details) {
        RecyclerView parts = find(details.findViewById(R.id.subposts_frame), RecyclerView.class);
        return parts == null || parts.getChildCount() == 0 ? null : parts.getChildAt(0).findViewById(R.id.web_content);
    }
}
