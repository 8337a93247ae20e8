/*
 * Gson-mapped post model that answers display questions from its raw fields: which media is the
 * cover, main, banner, logo or gallery item, which terms are main or tags, how its date reads, and
 * which VAST ads apply. Several getters change shared state. The cover choice is cached in a
 * field, getMainMedia writes post fields into the chosen Media, getMetas removes the map entry
 * from Metas, and ad lists are shuffled in place. startPostDetails opens the details screen
 * through MyApp.ACTIVITY and passes the post itself as a serializable extra.
 */
package com.obvelin.tv.models.post;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class Post implements Serializable {
    /**
     * Cache for getCoverImage. Once set it is not chosen again, even if Medias changes.
     */
    private Media coverImage = null;
    @SerializedName("widgetTitle")
    public String Label;
    @SerializedName("PublicId")
    public String PublicId;
    @SerializedName("Shares")
    public int Shares;
    @SerializedName("Views")
    public int Views;
    @SerializedName("Title")
    public String Title;
    @SerializedName("Summary")
    public String Summary;
    @SerializedName("Content")
    public String Content;
    @SerializedName("PostDate")
    public String PostDate;
    @SerializedName("DisplayDate")
    public String DisplayDate;
    @SerializedName("PublicUrl")
    public String PublicUrl;
    @SerializedName("ShortLink")
    public String Shortlink;
    @SerializedName("PostType")
    public PostType PostType;
    @SerializedName("Medias")
    public List<Media> Medias;
    @SerializedName("Metas")
    public List<Meta> Metas;
    @SerializedName("PostAds")
    public List<OctipulseAd> ads;
    @SerializedName("Guid")
    public String guid;

    /**
     * Related widgets. The first post of the first widget is treated as the parent post.
     */
    public List<Widget> Relatives;
    @SerializedName("SubPosts")
    public List<Post> SubPosts;
    @SerializedName("Terms")
    public List<Term> Terms;

    /**
     * Cached parent ID. An empty result is looked up again on the next call, because only a value
     * failing Utils.exists triggers the lookup.
     */
    private String parentId;

    public String getParentId() {
        if (!Utils.exists(parentId)) {
            parentId = Utils.exists(Relatives) && Utils.exists(Relatives.get(0).Posts) ?
                    Relatives.get(0).Posts.get(0).PublicId : "";
        }
        return parentId;
    }

    public String getSharableLink() {
        return Utils.exists(Shortlink) ? Shortlink : PublicUrl;
    }

    /**
     * Shuffles ads in place, then keeps only the VAST ones, so the returned order is random.
     * Returns null when there are no ads, but an empty list when ads exist and none is VAST.
     */
    public List<OctipulseAd> getVastAds() {
        if (Utils.exists(ads)) {
            List<OctipulseAd> result = new ArrayList<>();
            Collections.shuffle(ads);
            for (OctipulseAd ad : ads) {
                if (ad.getType() == AdsType.VAST) {
                    result.add(ad);
                }
            }
            return result;
        }
        return null;
    }

    public Meta getMapMeta() {
        if (Utils.exists(Metas)) {
            for (Meta meta : Metas) {
                if (meta.Key.toLowerCase().equals("map")) {
                    return meta;
                }
            }
        }
        return null;
    }

    public boolean isVideo() {
        // getMainMedia runs twice here, so its field stamping and ad shuffle happen twice per
        // call.
        return getMainMedia() != null && getMainMedia().isVideo();
    }

    public boolean isInfograph() {
        return PostType != null && PostType.Code != null && PostType.Code.equalsIgnoreCase("infograph");
    }

    public String getPostTypeName() {
        return PostType != null ? PostType.Name : "";
    }

    public String getPostTypeCode() {
        return PostType != null ? PostType.Code : "";
    }

    /**
     * Removes the map entry from Metas itself. After that, getMapMeta returns null and the list no
     * longer holds the entry, and each call removes at most one map entry.
     */
    public List<Meta> getMetas() {
        if (getMapMeta() != null) {
            Metas.remove(getMapMeta());
        }
        return Metas;
    }

    /**
     * Parses PostDate in the form yyyy-MM-dd'T'HH:mm:ss as GMT. Input that is null or cannot be
     * parsed yields the current time instead of an error.
     */
    public Date getPostDate() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(PostDate);
        } catch (Exception e) {
            return new Date();
        }
    }

    public String getDisplayDate() {
        try {
            String locale = MyApp.ACTIVITY.getResources().getString(R.string.locale);
            // The since prefix is added to PrettyTime's relative phrase in the locale named by the
            // locale resource. The chained replacements apply only to the PrettyTime text, because
            // the method calls bind before the concatenation.
            String str = MyApp.ACTIVITY.getResources().getString(R.string.since) + new PrettyTime(new Locale(locale)).format(getPostDate())
                    .replace(" مضت", "")
                    .replace("1  دقيقة", " دقيقة")
                    .replace("1 يوم", "يوم")
                    .replace("1 ساعة", "ساعة")
                    .replace("1 أشهر", "شهر")
                    .replace("2 أشهر", "شهرين")
                    .replace(" 1 أسبوع", "أسبوع")
                    .replace("2 أسبوع", "أسبوعين")
                    .replace("2 أسابيع", "أسبوعين")
                    .replace("1 سنة", "سنة")
                    .replace("2 سنوات", "سنتين")
                    .replace("2 ساعات", "ساعتين")
                    .replace("2 ايام", "يومين")
                    .replace("2 دقائق", "دقيقتين");
            // A result containing this fixed phrase is shown as an empty date. Any exception
            // earlier, such as a null MyApp.ACTIVITY, falls back to the raw DisplayDate.
            if (str.contains("بعد لحظات")) {
                return "";
            } else {
                return str;
            }
        } catch (Exception e) {
            return DisplayDate;
        }
    }

    /**
     * Returns the first term flagged isMain, in list order, or null.
     */
    public Term getMainTerm() {
        if (Utils.exists(Terms)) {
            for (Term term : Terms) {
                if (term.isMain) {
                    return term;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when Terms fails Utils.exists. Otherwise it returns a list, possibly empty, of
     * the terms whose taxonomy is tags.
     */
    public List<Term> getTags() {
        if (Utils.exists(Terms)) {
            List<Term> tags = new ArrayList<>();
            for (Term term : Terms) {
                if (Utils.exists(term.taxonomy) && term.taxonomy.equals("tags")) {
                    tags.add(term);
                }
            }
            return tags;
        }
        return null;
    }

    public String getThumbnail() {
        if (getCoverImage() != null) {
            return getCoverImage().thumbnail;
        }
        return "";
    }

    public String getCoverImageCrop() {
        if (getCoverImage() != null) {
            return getCoverImage().getCoverImageCrop();
        }
        return "";
    }

    public String getParentCoverImageCrop() {
        // Checks only that the first related post has Medias, then takes that post's own cover
        // choice.
        if (Utils.exists(Relatives) && Utils.exists(Relatives.get(0).Posts) && Utils.exists(Relatives.get(0).Posts.get(0).Medias)) {
            return Relatives.get(0).Posts.get(0).getCoverImage().getCoverImageCrop();
        }
        return "";
    }

    /**
     * The first media placed cover wins at once. Otherwise the last one placed main is kept, and
     * otherwise the first media in the list. For example, placements [null, main, banner, main]
     * pick the fourth, and [main, cover] picks cover. Any exception is printed and yields null.
     */
    public Media getCoverImage() {
        if (Medias == null) {
            return null;
        }
        try {
            if (coverImage == null) {
                for (Media media : Medias) {
                    if (media.Placement == null) {
                        continue;
                    }
                    if (media.Placement.equals("cover")) {
                        coverImage = media;
                        break;
                    }
                    if (media.Placement.equals("main")) {
                        coverImage = media;
                    }
                }
                if (coverImage == null && Utils.exists(Medias)) {
                    coverImage = Medias.get(0);
                }
            }

            // An image cover without a thumbnail gets its mediaUrl copied into thumbnail, which
            // changes the shared Media object.
            if(coverImage != null && coverImage.type.equalsIgnoreCase("image") && !Utils.exists(coverImage.thumbnail)) {
                coverImage.thumbnail = coverImage.mediaUrl;
            }

            return coverImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A banner media gets a URL from MediaHelper.generateImageURL with the arguments 90 and 800.
     * Otherwise the cover crop is used. Returns null, not "", when Medias is null.
     */
    public String getBannerImage() {
        if (Medias == null) {
            return null;
        }
        for (Media media : Medias) {
            if (media.Placement != null && media.Placement.equals("banner")) {
                return MediaHelper.generateImageURL(media, 90, 800);
            }
        }
        return getCoverImageCrop();
    }

    public String getLogoImage() {
        if (Medias == null) {
            return "";
        }
        for (Media media : Medias) {
            if (media.Placement != null && media.Placement.equals("logo")) {
                return media.getCoverImageCrop();
            }
        }
        return "";
    }

    public void startPostDetails(Activity activity, ImageView postImageView, ViewOptions viewOptions) {
        // Without a PublicId nothing happens. The ID "0" opens a list page through MyApp.loadPage
        // with PublicUrl instead of the details screen.
        if (!Utils.exists(PublicId)) {
            return;
        }
        if (PublicId.equals("0")) {
            MyApp.loadPage(Title, PublicUrl, "list");
            return;
        }

        // The activity argument is used only as the Intent context; launching goes through
        // MyApp.ACTIVITY. The action type defaults to DETAILS when viewOptions is null.
        Intent intent = new Intent(activity, PostDetailsActivity.class)
                .putExtra("post", this)
                .putExtra("action_type", viewOptions != null ? viewOptions.getActionType() : ActionType.DETAILS);
        // The shared-element animation runs only when an image view is given and the resource flag
        // is on. It uses the transition name "img" plus PublicId.
        if (postImageView != null && MyApp.ACTIVITY.getResources().getBoolean(R.bool.post_details_transition_animation)) {
            Pair<View, String> pair = Pair.create(postImageView, "img" + PublicId);
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(MyApp.ACTIVITY, pair);
            MyApp.ACTIVITY.startActivity(intent, compat.toBundle());
            // Passing zero for both animations turns off the default window animation, leaving
            // only the shared-element transition.
            MyApp.ACTIVITY.overridePendingTransition(0, 0);
        } else {
            MyApp.ACTIVITY.startActivity(intent);
        }
    }

    public void startPostDetails(Activity activity) {
        startPostDetails(activity, null, null);
    }

    public List<Media> getGallery() {
        if (!Utils.exists(Medias)) {
            return null;
        }
        List<Media> gallery = new ArrayList<>();
        for (Media media : Medias) {
            // Besides gallery, any placement that is a substring of topbottomleftright matches,
            // such as top or left, but also fragments like ttom.
            if (Utils.exists(media.Placement) && (media.Placement.equals("gallery")
                    || "topbottomleftright".contains(media.Placement))) {
                gallery.add(media);
            }
        }
        return gallery;
    }

    public boolean isPage() {
        return PostType != null && PostType.Code != null && PostType.Code.equalsIgnoreCase("pages");
    }

    /**
     * Returns the first media placed main, unlike getCoverImage, which keeps the last. On every
     * call it stamps that media with this post's title, link, summary, ID, cover crop and VAST
     * ads. Returns null when there is no such media or an exception is caught.
     */
    public Media getMainMedia() {
        try {
            if (!Utils.exists(Medias)) {
                return null;
            }
            for (Media media : Medias) {
                if (media != null && Utils.exists(media.Placement) && media.Placement.equals("main")) {
                    media.Caption = Title;
                    media.PostPublicURL = getSharableLink();
                    media.Description = Summary;
                    media.postID = PublicId;
                    media.Title = Title;
                    media.postThumbnail = getCoverImageCrop();
                    media.vastAds = getVastAds();
                    return media;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
