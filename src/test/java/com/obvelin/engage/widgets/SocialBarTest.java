/*
 * Tests the social bar on a post's details screen, the comments sheet, and the stand-alone
 * favourite and rating widgets against the Engage server for channel 7. Each test reads the post's
 * counts and the reader's favourites straight from the server, acts on the widgets, then waits
 * until server state and widget state agree. The stats and favourites helpers turn IOException
 * into UncheckedIOException so they can run inside waitFor lambdas. Signed-out taps must open the
 * sign-in sheet instead of calling the server.
 */
package com.obvelin.engage.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.fragments.CommentsFragment;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.DetailsTestBase;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * The social bar of a post's details (SocialBar over BaseSocialWidget), the comments sheet and the
 * stand-alone favourite and rating widgets, against the stand-in Engage server.
 */
public class SocialBarTest extends DetailsTestBase {

    /**
     * Engage ids of posts 101 and 105, used in direct server calls.
     */
    private static final String NEWS_101 = "0b5e7a9c-1010-4c1a-9e01-000000000101";
    private static final String VIDEO_105 = "0b5e7a9c-1010-4c1a-9e01-000000000105";

    @Test
    public void signedInReaderFavouritesRatesAndCommentsOnAPost() throws IOException {
        cacheServerSettings();
        User reader = signIn();
        // Clears any favourite left from an earlier run, so the heart starts unchecked and the
        // count rises by exactly one.
        engage("Favorites/Remove?channelId=7&postId=" + NEWS_101, reader.getHead());
        PostEngagement before = stats(NEWS_101, reader);
        PostDetailsActivity details = openDetails("101");
        SocialBar bar = details.findViewById(R.id.social_bar);
        TextView favourites = bar.findViewById(R.id.favorites_count);
        // The comment count arriving shows that the stats have loaded; the favourite count and
        // rating must then equal the server's numbers.
        waitFor("the post's stats", () -> textOf(bar, R.id.comments_count).equals("" + before.CommentCount));
        assertEquals("" + before.FavoriteCount, favourites.getText().toString());
        assertEquals("" + before.Rating, textOf(bar, R.id.rating));
        assertEquals("2 k", textOf(bar, R.id.view_count));

        // favourite and rate
        ShineButton heart = bar.findViewById(R.id.favorite_button);
        heart.performClick();
        // The heart is disabled while its request runs; the post being in the server list and the
        // heart enabled again mark the end.
        waitFor("the favourite on the server", () -> favourites(reader).contains(NEWS_101) && heart.isEnabled());
        assertTrue(UserFavorites.getInstance().isFavorite(details.post));
        assertEquals("" + (before.FavoriteCount + 1), favourites.getText().toString());
        // Picks a rating other than the current one: (int) UserRating % 5 + 1 maps 1→2, 2→3, 3→4,
        // 4→5 and 5→1, so the result is always 1 to 5.
        int stars = (int) before.UserRating % 5 + 1;
        bar.findViewById(R.id.icon_rating).performClick();
        ((android.widget.RatingBar) bar.findViewById(R.id.rating_bar)).setRating(stars);
        waitFor("the rating on the server", () -> stats(NEWS_101, reader).UserRating == stars);

        // opened again, the bar shows the reader's own rating and favourite; the favourite is taken back
        PostDetailsActivity again = openDetails("101");
        SocialBar bar2 = again.findViewById(R.id.social_bar);
        // A new details screen loads the reader's own rating and favourite state from the server.
        waitFor("the reader's rating", () -> ((android.widget.RatingBar) bar2.findViewById(R.id.rating_bar)).getRating() == stars);
        ShineButton heart2 = bar2.findViewById(R.id.favorite_button);
        assertTrue(heart2.isChecked());
        heart2.performClick();
        waitFor("the favourite removed", () -> !favourites(reader).contains(NEWS_101) && heart2.isEnabled());
        assertFalse(UserFavorites.getInstance().isFavorite(again.post));
        // Taking the favourite back returns the count to its starting value.
        assertEquals("" + before.FavoriteCount, textOf(bar2, R.id.favorites_count));

        // the comments sheet lists the comments, and a sent comment shows at once
        bar2.findViewById(R.id.icon_comment).performClick();
        Dialog sheet = commentsSheet(again);
        RecyclerView list = sheet.findViewById(R.id.comments_recycler);
        // Waiting for a known comment shows that the list has loaded; its size must then equal the
        // server's count.
        waitFor("the comments", () -> findText(list, "تغطية ممتازة، شكراً لكم.") != null);
        assertEquals(before.CommentCount, list.getAdapter().getItemCount());
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("متابعة & رائعة");
        sheet.findViewById(R.id.submit_comment).performClick();
        waitFor("the sent comment", () -> list.getAdapter().getItemCount() == before.CommentCount + 1);
        // The server's listing must hold the sent text with its ampersand intact.
        assertTrue(get(server.engageBase() + "Comments/List?channelId=7&size=100&postId=" + NEWS_101).contains("متابعة & رائعة"));
    }

    @Test
    public void signedOutTapsAskToSignInAndARefusedCommentCanBeSentAgain() throws IOException {
        cacheServerSettings();
        PostDetailsActivity details = openDetails("105");
        SocialBar bar = details.findViewById(R.id.social_bar);
        // Signed out, the rating card ends up hidden, which marks the stats as loaded.
        waitFor("the post's stats", () -> bar.findViewById(R.id.rating_card).getVisibility() == View.GONE);

        ShineButton heart = bar.findViewById(R.id.favorite_button);
        heart.performClick();
        // A signed-out tap shows the sheet at once and leaves the heart unchecked; the sheet's
        // button starts LoginActivity.
        assertEquals(text(R.string.user_not_logged_in), shownSheet());
        assertFalse(heart.isChecked());
        latestSheet().findViewById(R.id.gohome_layout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        bar.findViewById(R.id.icon_rating).performClick();
        assertEquals(text(R.string.user_not_logged_in), shownSheet());
        latestSheet().dismiss();

        // a post without comments says so; sending one asks to sign in
        bar.findViewById(R.id.icon_comment).performClick();
        Dialog sheet = commentsSheet(details);
        waitFor("no comments", () -> sheet.findViewById(R.id.no_comments).getVisibility() == View.VISIBLE);
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("سؤال");
        sheet.findViewById(R.id.submit_comment).performClick();
        assertEquals(text(R.string.user_not_logged_in), shownSheet());

        // a comment the server refuses (a key it no longer knows) can be edited and sent again
        latestSheet().dismiss();
        // The stored user now has a key the server rejects. After the refusal the progress bar
        // hides and both field and button are enabled again, so the comment can be edited and sent
        // again.
        User stale = signIn();
        stale.Key = "stale";
        stale.saveUser();
        sheet.findViewById(R.id.submit_comment).performClick();
        waitFor("the answer", () -> sheet.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(sheet.findViewById(R.id.comment_text).isEnabled());
        assertTrue(sheet.findViewById(R.id.submit_comment).isEnabled());
    }

    @Test
    public void favoriteButtonAndRatingBarActOnTheServerToo() throws IOException {
        cacheServerSettings();
        User reader = signIn();
        // a favourite from before, stored the way LoginActivity stores the list it gets at sign-in
        engage("Favorites/Add?channelId=7&postId=" + VIDEO_105, reader.getHead());
        // The GetList answer is wrapped in UserFavorites and saved, so the widget sees the post as
        // a favourite.
        new UserFavorites(engage("Favorites/GetList?channelId=7&userid=" + reader.Id, Map.of())).saveFavorites();
        PostDetailsActivity host = openDetails("105");

        // Built directly with the details activity as host; the heart starts checked from the
        // saved list.
        FavoriteButton favorite = new FavoriteButton(host);
        favorite.initialize(host.post, host);
        ShineButton heart = favorite.findViewById(R.id.favorite_button);
        assertTrue(heart.isChecked());
        heart.performClick();
        waitFor("the favourite removed", () -> !favourites(reader).contains(VIDEO_105) && heart.isEnabled());
        assertFalse(UserFavorites.getInstance().isFavorite(host.post));
        heart.performClick();
        waitFor("the favourite added", () -> favourites(reader).contains(VIDEO_105) && heart.isEnabled());
        assertTrue(UserFavorites.getInstance().isFavorite(host.post));

        // This is the app's RatingBar widget, not Android's; its progress bar hides once the
        // post's stats have loaded.
        RatingBar rating = new RatingBar(host);
        rating.initialize(host.post, host);
        View progress = rating.findViewById(R.id.progress_bar);
        waitFor("the post's stats", () -> progress.getVisibility() == View.GONE);
        int stars = (int) stats(VIDEO_105, reader).UserRating % 5 + 1;
        ((ScaleRatingBar) rating.findViewById(R.id.rating_bar)).setRating(stars);
        waitFor("the rating on the server", () -> stats(VIDEO_105, reader).UserRating == stars);
    }

    // ---- helpers

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Dialog commentsSheet(PostDetailsActivity details) {
        CommentsFragment[] shown = new CommentsFragment[1];
        // Same scan as shownForm in the participation test: waitFor repeats it until a comments
        // sheet with its dialog exists.
        waitFor("the comments sheet", () -> {
            for (Fragment fragment : details.getSupportFragmentManager().getFragments())
                if (fragment instanceof CommentsFragment && ((CommentsFragment) fragment).getDialog() != null)
                    shown[0] = (CommentsFragment) fragment;
            return shown[0] != null;
        });
        return shown[0].getDialog();
    }

    private static PostEngagement stats(String guid, User user) {
        try {
            // Wrapped as unchecked so the call can be used inside waitFor lambdas.
            return new Gson().fromJson(engage("Posts/GetInfo?channelId=7&postId=" + guid, user.getHead()), PostEngagement.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String favourites(User user) {
        try {
            return engage("Favorites/GetList?channelId=7&userid=" + user.Id, Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
