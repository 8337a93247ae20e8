/*
 * Checks PostDetailsActivity through helpers from DetailsTestBase (openDetails, shownSheet,
 * latestSheet, pushedPost, find, findText, first). Some tests open a post from the home list or a
 * push intent and wait for the server's answer; others call onDataReady directly with widgets
 * built by widget, meta and participationWidget to check how the screen picks its post, widgets,
 * header, play button and participation limits. Settings are cached before any activity starts, as
 * MainActivity and the splash screen read them on creation.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MediaAdapter;
import com.obvelin.tv.fragments.SubPostsFragment;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Post details (PostDetailsActivity over BaseDetailsActivity) against the stand-in server: a post
 * opened from a list or by id, and the rules the screen is built by.
 */
public class PostDetailsActivityTest extends DetailsTestBase {

    /** Post 101 of the stand-in data: a news post with metas, terms, a related widget and an engage widget. */
    private static final String ELECTIONS = "انطلاق الانتخابات البلدية في مصر وسط إقبال كبير";

    @Test
    public void postTappedInAListShowsItsDetails() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        View home = main.getWindow().getDecorView();
        // The post is found by a clickable view showing its title anywhere in the window, so the
        // test does not depend on which widget lists it.
        waitFor("post 101 in the home list", () -> clickable(home, ELECTIONS) != null);
        clickable(home, ELECTIONS).performClick();

        PostDetailsActivity details = follow(PostDetailsActivity.class);
        assertEquals(ELECTIONS, textOf(details, R.id.title));
        // The WebView appears in subposts_frame only after the details arrive, which marks the
        // screen as fully loaded.
        waitFor("the details from the server", () -> find(details.findViewById(R.id.subposts_frame), WebView.class) != null);

        // "since" once, then PrettyTime's Arabic relative date with its "ago" word taken out
        String date = textOf(details, R.id.post_date), since = text(R.string.since);
        assertTrue(date, date.startsWith(since) && !date.substring(since.length()).contains(since.trim()) && !date.contains("مضت"));
        // The view count is shown with one trailing space.
        assertEquals("1520 ", textOf(details, R.id.view_count));
        assertEquals("فتحت مراكز الاقتراع أبوابها صباح اليوم في مختلف المحافظات لاستقبال الناخبين.", textOf(details, R.id.description));

        // metas, tags, body and related widgets
        assertEquals(View.VISIBLE, details.findViewById(R.id.meta_card).getVisibility());
        // Post 101 has two metas, each shown as one row of meta_recycler.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.meta_recycler)).getAdapter().getItemCount());
        assertNotNull(findText(details.findViewById(R.id.meta_recycler), "القاهرة"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.terms_layout).getVisibility());
        assertNotNull(findText(details.findViewById(R.id.terms_recycler), "انتخابات"));
        WebView body = find(details.findViewById(R.id.subposts_frame), WebView.class);
        // The body HTML is read from the last loadDataWithBaseURL call on the WebView's shadow.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("فتحت مراكز الاقتراع أبوابها في الثامنة صباحاً"));
        ViewGroup related = details.findViewById(R.id.template_wrapper);
        // The related widget is the only child of template_wrapper.
        assertEquals(1, related.getChildCount());
        assertNotNull(findText(related, "أخبار ذات صلة"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.social_bar).getVisibility());
        // Post 101 is an image post, so the play button stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.play_now).getVisibility());

        // the main term opens its listing
        details.findViewById(R.id.main_term).performClick();
        Intent listing = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), listing.getComponent().getClassName());
        // The listing is opened as a MainActivity with the term's link in the "url" extra.
        assertEquals("posts?term=politics&type=news", listing.getStringExtra("url"));

        // share
        details.findViewById(R.id.share).performClick();
        // Share starts a chooser; the text is inside the wrapped EXTRA_INTENT.
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the content base with "api/" replaced by "s/101", so a base ending in "api/"
        // gives one ending in "s/101".
        assertEquals(ELECTIONS + "\n" + server.contentBase().replace("api/", "s/101"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailsWidgetReplacesThePostAndEmptyWidgetsAreDropped() throws IOException {
        cacheServerSettings();
        PostDetailsActivity activity = openDetails("102");
        Post replacement = serverPost("103");
        Widget details = widget("Details_Big", replacement);
        Widget empty = widget("list");
        Widget engage = widget("engage");
        engage.Content = "شاركنا رأيك";
        Widget list = widget("row", serverPost("104"));

        // The order is empty, details, engage, list; the details widget supplies the post and is
        // removed, and so is the widget without posts.
        activity.onDataReady(Arrays.asList(empty, details, engage, list), false);

        // The details widget's Post instance itself becomes activity.post.
        assertSame(replacement, activity.post);
        // The remaining widgets keep their original order.
        assertEquals(Arrays.asList(engage, list), activity.widgets);
        assertEquals(replacement.Title, textOf(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.social_bar).getVisibility());
    }

    @Test
    public void playButtonShowsForPlayableMediaOrAPlaylistAndTheHeaderNeedsAnImage() throws IOException {
        cacheServerSettings();
        // a video post: the button plays its main media
        PostDetailsActivity video = openDetails("105");
        assertEquals(View.VISIBLE, video.findViewById(R.id.play_now).getVisibility());
        video.findViewById(R.id.play_now).performClick();
        // The started intent's "url" extra carries the id of the post's main video.
        assertTrue(nextStartedActivity().getStringExtra("url").contains("Xk3vQ9pLm2A"));

        // a programme whose episodes come as a playlist widget: the button plays the episodes
        PostDetailsActivity programme = openDetails("109");
        assertEquals(View.VISIBLE, programme.findViewById(R.id.play_now).getVisibility());
        programme.findViewById(R.id.play_now).performClick();
        assertEquals(YouTubeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // an image post keeps the header without a button; a post without media loses the header
        PostDetailsActivity news = openDetails("101");
        assertEquals(View.GONE, news.findViewById(R.id.play_now).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.header_image).getVisibility());
        Post withoutMedia = serverPost("102");
        // With Medias null, both header_image and buttons_layout are hidden.
        withoutMedia.Medias = null;
        news.onDataReady(Arrays.asList(widget("details", withoutMedia)), false);
        assertEquals(View.GONE, news.findViewById(R.id.header_image).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.buttons_layout).getVisibility());
    }

    @Test
    public void participationLimitsComeFromTheMetasAndSignInIsAskedFirst() throws IOException {
        cacheServerSettings();
        PostDetailsActivity activity = openDetails("112");
        View participate = activity.findViewById(R.id.participate_button);
        assertEquals(View.VISIBLE, participate.getVisibility());
        Bundle limits = activity.fragment.getArguments();
        // Post 112's metas give two images and one video; the fragment also gets the post's public
        // id.
        assertEquals(2, limits.getInt("image_count"));
        assertEquals(1, limits.getInt("video_count"));
        assertEquals("112", limits.getString("publicid"));

        // signed out, the button asks to sign in and the sheet leads to LoginActivity
        participate.performClick();
        // Signed out, the button shows a sheet with the not-logged-in text instead of the
        // participation form.
        assertEquals(text(R.string.user_not_logged_in), shownSheet());
        latestSheet().findViewById(R.id.gohome_layout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // a count that does not parse keeps its default; after the end date the button is hidden
        Post ended = serverPost("112");
        // "two" does not parse, so image_count keeps 1, while VideoCount 3 replaces the earlier 1.
        ended.Metas = Arrays.asList(meta("ImageCount", "two"), meta("VideoCount", "3"), meta("EndDate", "2020-01-31 11:00"));
        activity.onDataReady(Arrays.asList(widget("details", ended), participationWidget()), false);
        assertEquals(1, activity.fragment.getArguments().getInt("image_count"));
        assertEquals(3, activity.fragment.getArguments().getInt("video_count"));
        // An EndDate in the past hides the button.
        assertEquals(View.GONE, participate.getVisibility());

        // an end date at noon ends at noon; a post without metas keeps the defaults
        ended.Metas = Arrays.asList(meta("EndDate", "2020-01-31 12:30"));
        activity.onDataReady(Arrays.asList(widget("details", ended), participationWidget()), false);
        // Formatting participationEndDate back with the same pattern shows the parsed date keeps
        // hour 12 and minute 30.
        assertEquals("2020-01-31 12:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(activity.participationEndDate));
        ended.Metas = null;
        activity.onDataReady(Arrays.asList(widget("details", ended), participationWidget()), false);
        // With Metas null, video_count falls to 0 and the button shows again.
        assertEquals(0, activity.fragment.getArguments().getInt("video_count"));
        assertEquals(View.VISIBLE, participate.getVisibility());
    }

    @Test
    public void notificationOpensThePostById() throws IOException {
        cacheServerSettings();
        // The stand-in has no media/images/105.jpg, so the request for the cover ends as a failure.
        List<String> requestedImages = new CopyOnWriteArrayList<>();
        // Picasso's listener is called for loads that fail, so every failed image request is
        // recorded; the list is thread-safe because the listener need not run on the test thread.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .listener((picasso, uri, error) -> requestedImages.add(uri.toString())).build());
        // A push intent carries only "postid" and a title, and goes through the splash screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("postid", "105").putExtra("title", "تقرير");
        start(SplashScreenActivity.class, push);

        PostDetailsActivity details = follow(PostDetailsActivity.class);
        // Without a "post" extra the screen must load the post by id, so post stays null until the
        // answer arrives.
        assertFalse(details.getIntent().hasExtra("post"));
        waitFor("post 105", () -> details.post != null);
        assertEquals("105", details.post.PublicId);
        assertEquals("تقرير مصور: كيف تصنع القهوة العربية التقليدية", textOf(details, R.id.title));
        String cover = MediaHelper.generateImageURL(details.post.getCoverImage());
        // The cover URL is built the same way the screen builds it, and its failed load proves it
        // was requested.
        waitFor("the cover image", () -> requestedImages.contains(cover));
    }

    @Test
    public void unknownPostShowsNoPostFoundSharesNothingAndCloses() throws IOException {
        cacheServerSettings();
        // Id 999 is not known to the server.
        PostDetailsActivity details = start(PostDetailsActivity.class, pushedPost("999"));

        waitFor("the no-post sheet", () -> text(R.string.no_post_found).equals(shownSheet()));
        details.findViewById(R.id.share).performClick();
        // With no post loaded, share starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor("the screen to close", details::isFinishing);
    }

    @Test
    public void subPostsShowTheBodyAndEachGallery() throws IOException {
        cacheServerSettings();
        PostDetailsActivity gallery = openDetails("104");
        RecyclerView parts = find(gallery.findViewById(R.id.subposts_frame), RecyclerView.class);
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.subposts_frame) instanceof SubPostsFragment);
        // The parts are laid out after the server answers, so the test waits for all three.
        waitFor("the three parts", () -> parts.getChildCount() == 3);

        // the body with the post's gallery, a titled part with two pictures, a part with text only
        assertEquals(3, galleryOf(parts.getChildAt(0)).getAdapter().getItemCount());
        assertTrue(htmlOf(parts.getChildAt(0)).contains("امتدت فعاليات المهرجان"));
        assertEquals(2, galleryOf(parts.getChildAt(1)).getAdapter().getItemCount());
        assertTrue(galleryOf(parts.getChildAt(1)).getAdapter() instanceof MediaAdapter);
        assertTrue(htmlOf(parts.getChildAt(1)).contains("لقطات من اليوم الأول"));
        // A part with no media hides its gallery view.
        assertEquals(View.GONE, parts.getChildAt(2).findViewById(R.id.gallery).getVisibility());
        assertTrue(htmlOf(parts.getChildAt(2)).contains("الجمعة: عروض موسيقية"));
        // Parts after the first carry only their own text, not the post's body.
        assertFalse(htmlOf(parts.getChildAt(2)).contains("امتدت فعاليات المهرجان"));
    }

    // ---- helpers

    private static String textOf(PostDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String htmlOf(View part) {
        // The HTML last loaded into the part's web_content WebView.
        return shadowOf((WebView) part.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
    }

    private static RecyclerView galleryOf(View part) {
        // The gallery view wraps a RecyclerView, found inside it by type.
        return find(part.findViewById(R.id.gallery), RecyclerView.class);
    }

    /** A view showing the text that reacts to taps. */
    private static View clickable(View root, String text) {
        // contentEquals compares against any CharSequence, and requiring click listeners skips
        // plain labels with the same text.
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners());
    }

    private static Widget widget(String style, Post... posts) {
        Widget widget = new Widget();
        widget.Style = style;
        // Without posts, Posts is null rather than an empty list, which is how the empty widgets
        // here are built.
        widget.Posts = posts.length == 0 ? null : new ArrayList<>(Arrays.asList(posts));
        return widget;
    }

    private static Widget participationWidget() {
        Widget widget = widget("participation");
        // Content is the text the participation widget shows.
        widget.Content = "أرسل مشاركتك الآن";
        return widget;
    }

    private static Meta meta(String key, String value) {
        // Builds a Meta with only Key and Value set, as the participation rules read.
        Meta meta = new Meta();
        meta.Key = key;
        meta.Value = value;
        return meta;
    }
}
