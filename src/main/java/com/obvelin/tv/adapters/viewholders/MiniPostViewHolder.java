/*
 * Binds a Post into one list row whose layout may lack any of these views, since findViewById
 * leaves a missing view's field null, so views are tested before use. setValues is the general
 * path. It stores the post, picks colors and an icon from the post type or main media, loads the
 * cover with Picasso, and wires share, term and parent-post clicks. setSchedule is a separate path
 * for schedule entries. It reads start time, end time, weekdays and item type from the metas and
 * highlights the entry that is running now. setValues reads viewOptions.getColor() without a null
 * check, so viewOptions must be set before binding a layout that has a title.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.widgets.FavoriteButton;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class MiniPostViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set only by setValues; setSchedule takes its post as a parameter and leaves this field
     * unchanged.
     */
    public Post post;
    /**
     * Optional styling. A non-empty itembackground overrides the row background in both binding
     * paths, and in setValues its color type decides the title color.
     */
    public ViewOptions viewOptions;

    public TextView title;
    public FavoriteButton favoriteButton;
    public TextView content;
    public TextView upRelative;
    //views
    public View contentLayout;
    public View progressBar;
    public TextView postDate;
    public ImageView upRelativeImage;
    public TextView runType;
    public TextView metaLocation;
    public TextView viewCount;
    public TextView mainTerm;
    public ImageView image;
    public View details;
    public View playNow;
    public TextView playNowText;
    public View share;
    public View metaLocationIcon;
    public View urgent;
    public View mainLayout;
    public View parentLayout;

    /**
     * Static, so one value is shared by every holder; setSchedule overwrites it on each call and
     * reads it only within that same call.
     */
    static boolean isNow;

    public MiniPostViewHolder(final View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        favoriteButton = itemView.findViewById(R.id.favorite_button);
        upRelative = itemView.findViewById(R.id.up_relative);

        contentLayout = itemView.findViewById(R.id.content_layout);
        progressBar = itemView.findViewById(R.id.progress_bar);
        postDate = itemView.findViewById(R.id.post_date);
        upRelativeImage = itemView.findViewById(R.id.up_relative_image);
        content = itemView.findViewById(R.id.content);
        runType = itemView.findViewById(R.id.run_type);
        metaLocation = itemView.findViewById(R.id.meta_location);
        viewCount = itemView.findViewById(R.id.view_count);
        mainTerm = itemView.findViewById(R.id.main_term);
        image = itemView.findViewById(R.id.image);
        details = itemView.findViewById(R.id.details);
        playNow = itemView.findViewById(R.id.play_now);
        playNowText = itemView.findViewById(R.id.play_now_text);
        share = itemView.findViewById(R.id.share);
        metaLocationIcon = itemView.findViewById(R.id.meta_location_icon);
        urgent = itemView.findViewById(R.id.urgent);

        mainLayout = itemView.findViewById(R.id.main_layout);
        parentLayout = itemView.findViewById(R.id.parent_layout);
    }

    /**
     * titleText must be non-null because it is trimmed.
     */
    public void setTitle(String titleText) {
        if (title != null)
            title.setText(titleText.trim());
    }

    /**
     * Replaces the date text, for example the one setValues takes from getDisplayDate; does
     * nothing when the layout has no post date view.
     */
    public void setDate(String datestring) {
        if (postDate != null) {
            postDate.setText(datestring);
        }
    }

    /**
     * Shrinks the row to row_tight_width. getDimension returns pixels for the current density,
     * truncated here to an int. This needs MyApp.ACTIVITY and layout params already present on
     * mainLayout.
     */
    public void setTight() {
        if (mainLayout != null) {
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            int width = (int) MyApp.ACTIVITY.getResources().getDimension(R.dimen.row_tight_width);
            params.width = width;
            mainLayout.setLayoutParams(params);
        }
    }

    /**
     * A missing meta leaves its value empty; with no "starttime" meta, for example, the content
     * shows nothing. If a key repeats, the last value wins.
     */
    public void setSchedule(Post post, Context context) {
        // Without metas nothing is bound, and the row keeps whatever an earlier binding set.
        if (post.Metas == null || post.Metas.isEmpty()) return;
        String startTime = "";
        String endTime = "";
        String dow = "";
        String itemType = "";
        for (Meta meta : post.Metas) {
            // Keys are compared case-sensitively, and meta.Key must be non-null.
            if (meta.Key.equals("starttime"))
                startTime = meta.Value;
            else if (meta.Key.equals("dow"))
                dow = meta.Value;
            else if (meta.Key.equals("itemtype"))
                itemType = meta.Value;
            else if (meta.Key.equals("endtime"))
                endTime = meta.Value;
        }
        // Calendar.getInstance uses the device's default time zone and locale, so the weekday is
        // the local one.
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is matched as a substring, so dow
        // "135" matches Sunday, Tuesday and Thursday. An empty dow never matches.
        isNow = dow.contains(calendar.get(Calendar.DAY_OF_WEEK) + "") && Utils.isNow(startTime, endTime);

        // The itembackground color is applied last, so it replaces the colorPrimary highlight of a
        // running entry. For example, itembackground "#222222" gives the row that color whether or
        // not it is running. Color.parseColor throws IllegalArgumentException for a string it
        // cannot parse.
        if (mainLayout != null) {
            if (isNow) {
                mainLayout.setBackgroundColor(mainLayout.getResources().getColor(R.color.colorPrimary));
            } else {
                mainLayout.setBackground(null);
            }
            if (viewOptions != null && Utils.exists(viewOptions.itembackground))
                mainLayout.setBackgroundColor(Color.parseColor(viewOptions.itembackground));
        }

        // runType is made visible on each call. A running entry shows the schedule_now string in
        // the toolbar_title color; any other entry shows its itemtype meta, which is empty if
        // absent.
        if (runType != null) {
            runType.setVisibility(View.VISIBLE);
            if (isNow) {
                runType.setTextColor(context.getResources().getColor(R.color.toolbar_title));
                runType.setText(context.getResources().getString(R.string.schedule_now));
            } else {
                runType.setTextColor(context.getResources().getColor(R.color.text_secondary));
                runType.setText(itemType);
            }
        }

        // While the entry is running, title and content switch to toolbar_title, matching runType.
        // post.Title must be non-null because it is trimmed.
        if (title != null) {
            title.setText(post.Title.trim());
            title.setTextColor(title.getResources().getColor(isNow ? R.color.toolbar_title : R.color.text_primary));
        }
        if (content != null) {
            content.setVisibility(View.VISIBLE);
            // Shows the starttime meta value exactly as stored, with no formatting.
            content.setText(startTime);
            content.setTextColor(content.getResources().getColor(isNow ? R.color.toolbar_title : R.color.text_secondary));
        }

        // details must be a TextView, since it is cast to show the calendar icon string.
        if (details != null) {
            ((TextView) details).setText(context.getResources().getString(R.string.fa_calendar_plus_o));
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * The listeners below read the field post, not newPost, so a click acts on whatever post the
     * holder holds at click time.
     */
    public void setValues(final Post newPost, final Context context) {
        this.post = newPost;

        // Computed once and reused for the icon, the play-now view and its visibility.
        final Media mainMedia = post.getMainMedia();

        // Initialized on each bind with the newly bound post.
        if (favoriteButton != null)
            favoriteButton.initialize(post, MyApp.ACTIVITY);

        if (mainLayout != null) {
            //pretty simple color change
            if (viewOptions != null && Utils.exists(viewOptions.itembackground)) {
                // A CardView draws its own card background, so its card color is set; any other
                // view gets setBackgroundColor.
                if (mainLayout instanceof CardView)
                    ((CardView) mainLayout).setCardBackgroundColor(Color.parseColor(viewOptions.itembackground));
                else
                    mainLayout.setBackgroundColor(Color.parseColor(viewOptions.itembackground));
            }
        }

        // An infograph post type takes precedence over media. Even a post with a main media gets
        // the pie chart icon and is not given the pulse animation here. The code comparison
        // ignores case, so "Infograph" also matches; PostType.Code must be non-null.
        if (post.PostType != null && post.PostType.Code.equalsIgnoreCase("infograph")) {
            if (contentLayout != null)
                contentLayout.setBackgroundColor(context.getResources().getColor(R.color.infograph_background_color));
            if (title != null)
                title.setTextColor(context.getResources().getColor(R.color.infograph_text_color));
            if (playNowText != null) {
                playNowText.setText(context.getResources().getString(R.string.fa_pie_chart));
                playNowText.setBackgroundColor(context.getResources().getColor(R.color.infograph_background_color));
                playNowText.setVisibility(View.VISIBLE);
            }
        } else if (mainMedia != null) {
            // Only a video main media recolors the content background and title; other media types
            // keep their colors but still get the media icon below. mainMedia.type must be
            // non-null.
            if (mainMedia.type.equalsIgnoreCase("video")) {
                if (contentLayout != null) {
                    contentLayout.setBackgroundColor(context.getResources().getColor(R.color.video_background_color));
                    title.setTextColor(context.getResources().getColor(R.color.video_text_color));
                }
                if (playNowText != null)
                    playNowText.setBackgroundColor(context.getResources().getColor(R.color.video_background_color));
            }
            if (playNowText != null) {
                playNowText.setText(MediaHelper.generateMediaIcon(mainMedia));
                playNowText.setVisibility(View.VISIBLE);
                AnimationHelper.pulseHeart(playNowText, 1.08f, 600, Animation.INFINITE);
            }
        } else {
            // A post with neither an infograph type nor a main media hides the icon.
            if (playNowText != null)
                playNowText.setVisibility(View.GONE);
        }

        if (content != null) {
            // An empty summary hides the view; a summary shows it again.
            if (!Utils.exists(post.Summary))
                content.setVisibility(View.GONE);
            else {
                content.setVisibility(View.VISIBLE);
                content.setText(post.Summary);
            }
        }

        //POST DATE
        if (postDate != null) {
            postDate.setVisibility(View.VISIBLE);
            postDate.setText(post.getDisplayDate());
        }

        //PLAY NOW
        if (playNow != null) {
            // playNow depends only on mainMedia, so unlike playNowText it stays hidden for an
            // infograph post without media.
            if (mainMedia != null) {
                playNow.setVisibility(View.VISIBLE);
            } else {
                playNow.setVisibility(View.GONE);
            }
        }

        if (image != null) {

            // setTransitionName exists only from API 21 (Lollipop). The name is "img" plus
            // PublicId, for example "img42" for PublicId 42, which gives a shared-element
            // transition a per-post name to match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                image.setTransitionName("img" + post.PublicId);
            }
            // A post without a cover image shows the placeholder, not the previous post's image.
            Picasso.get().cancelRequest(image);
            image.setImageResource(R.drawable.no_image);
            // A null cover or an empty URL keeps the placeholder set above; a failed load also
            // falls back to no_image.
            if (MediaHelper.getCoverImage(post, viewOptions) != null) {
                String imageUrl = MediaHelper.generateImageURL(MediaHelper.getCoverImage(post, viewOptions), 90, 500, viewOptions);
                if (Utils.exists(imageUrl)) {
                    Picasso.get().load(imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
                }
            }
        }

        if (title != null) {

            title.setText(post.Title.trim());
            // Only a Dark color type changes the title color here; other types leave whatever
            // color an earlier step or binding set. viewOptions must be non-null at this point.
            if (viewOptions.getColor() == ColorType.Dark)
                title.setTextColor(MyApp.ACTIVITY.getResources().getColor(R.color.text_color_dark));

            // Returning false leaves the long click unconsumed, so the framework still runs any
            // other long-click handling such as a context menu. This listener and the share button
            // both share the post title and getSharableLink.
            title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MyApp.shareContent(context, post.Title, post.getSharableLink());
                    return false;
                }
            });
        }

        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApp.shareContent(context, post.Title, post.getSharableLink());
                }
            });
        }

        // Both location views are hidden first so a recycled row does not keep an earlier post's
        // location, but they are reset only when both views exist.
        if (metaLocation != null && metaLocationIcon != null) {
            metaLocation.setVisibility(View.GONE);
            metaLocationIcon.setVisibility(View.GONE);
        }
        if (Utils.exists(post.Metas)) {
            if (metaLocation != null && metaLocationIcon != null) {
                String location = "";
                // The last "location" meta with a non-null value wins. An empty result leaves the
                // location views hidden.
                for (Meta meta : post.Metas) {
                    if (meta.Value != null && meta.Key.equals("location")) {
                        location = meta.Value;
                    }
                }
                if (!location.isEmpty()) {
                    metaLocation.setVisibility(View.VISIBLE);
                    metaLocation.setText(location);
                    metaLocationIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        // The term label requires a post type because the click handler builds its page path from
        // PostType.Name and PostType.Code; a post with no main term hides the label.
        if (post.PostType != null && mainTerm != null && Utils.exists(post.Terms)) {
            final Term t = post.getMainTerm();
            if (t != null) {
                mainTerm.setVisibility(View.VISIBLE);
                mainTerm.setText(t.name);
                mainTerm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApp.ACTIVITY == null) return;
                        // For example, PostType.Name "News", PostType.Code "article" and a term
                        // named "Sports" with code "sports" open a page titled "News: Sports" with
                        // path "posts?term=sports&type=article". When MyApp.ACTIVITY is null the
                        // click does nothing.
                        MyApp.loadPage(post.PostType.Name + ": " + t.name, "posts?term=" + t.code + "&type=" + post.PostType.Code, "");
                    }
                });
            } else {
                mainTerm.setVisibility(View.GONE);
            }
        } else {
            if (mainTerm != null) {
                mainTerm.setVisibility(View.GONE);
            }
        }

        // Hidden first so a recycled row drops an earlier post's mark. It is shown again only for
        // a term whose code equals "urgent" case-sensitively; the loop skips terms without a code
        // and stops at the first match.
        if (urgent != null)
            urgent.setVisibility(View.GONE);
        if (Utils.exists(post.Terms) && urgent != null) {
            for (Term term : post.Terms) {
                if (!Utils.exists(term.code))
                    continue;
                if (term.code.equals("urgent")) {
                    urgent.setVisibility(View.VISIBLE);
                    urgent.setBackgroundColor(context.getResources().getColor(R.color.list_tiny_urgent));
                    break;
                }
            }
        }

        // Only the first post of the first relative group is used as the parent. Both the parent
        // title and the parent image open that post's details through MyApp.ACTIVITY.
        if (Utils.exists(post.Relatives) && Utils.exists(post.Relatives.get(0).Posts)) {
            final Post parent = post.Relatives.get(0).Posts.get(0);
            if (upRelative != null) {
                upRelative.setText(parent.Title);
                upRelative.setOnClickListener(view -> parent.startPostDetails(MyApp.ACTIVITY));
            }

            if (upRelativeImage != null) {
                upRelativeImage.setVisibility(View.VISIBLE);
                String parentImageUrl = MediaHelper.generateImageURL(parent.getCoverImage(), 90, 100, viewOptions);
                if (Utils.exists(parentImageUrl)) {
                    Picasso.get().load(parentImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(upRelativeImage);
                }
                upRelativeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parent.startPostDetails(MyApp.ACTIVITY);
                    }
                });
            }
        }
    }
}
