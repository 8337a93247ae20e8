/*
 * Builds two kinds of media strips inside a LinearLayout. loadGallery shows a list of Media as a
 * grid of thumbnails, and touching one opens an image viewer at that index. loadPosts fills a
 * slider with one slide per Post, and clicking a slide opens that post's details. Both methods
 * inflate their own layout and append it as a child, so each call adds another view rather than
 * replacing the previous one.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MediaAdapter;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.interfaces.onItemClickListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.gallery.GallerySlideView;

import java.util.List;

public class GalleryLayout extends LinearLayout {
    Context context;
    View mainLayout;
    SliderLayout sliderShow;
    /**
     * Slide interval that setDuration receives, used only when there are two or more posts.
     */
    int SLIDER_DURATION = 8000;
    /**
     * Holds the last list given to loadPosts, and is set only after the list passes the existence
     * check.
     */
    List<Post> posts;

    int SHOW_DELAY = 800;

    /**
     * Every constructor keeps the context, which loadPosts uses to build slides and getString uses
     * to read resources.
     */
    public GalleryLayout(Context context) {
        super(context);
        this.context = context;
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void loadGallery(final List<Media> medias) {
        if (!Utils.exists(medias)) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final RecyclerView mediaLayout = (RecyclerView) inflater.inflate(R.layout.gallery_images, null);

        mediaLayout.setAdapter(new MediaAdapter(medias));

        // The column count equals the item count, capped at four. For example, 3 items give 3
        // columns and 7 items give 4 columns, with the remaining items wrapping onto further rows.
        mediaLayout.setLayoutManager(new GridLayoutManager(MyApp.ACTIVITY,(Utils.exists(medias)&& medias.size()<5? medias.size():4)));
        mediaLayout.getAdapter().notifyDataSetChanged();


        // CustomTouchListener reports the touched adapter position. That index and the whole list
        // go to the viewer so it opens on the touched image.
        mediaLayout.addOnItemTouchListener(new CustomTouchListener(MyApp.ACTIVITY, new onItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                MediaHelper.startImageViewerGallery(medias, position);
            }
        }));

        mediaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.addView(mediaLayout);

    }

    public void loadPosts(final List<Post> posts) {
        if (!Utils.exists(posts)) {
            return;
        }

        this.posts = posts;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = inflater.inflate(R.layout.gallery, null);

        this.addView(mainLayout);

        sliderShow = this.mainLayout.findViewById(R.id.media_slider);
        // The slider stays hidden while slides are added and is shown once all of them are in.
        sliderShow.setVisibility(View.GONE);


        for (final Post post : posts) {
            final GallerySlideView slide = new GallerySlideView(context, post.getBannerImage(), post.getLogoImage(), true);

            // Each slide gets its own bundle, which carries its post under the key "post".
            slide.bundle(new Bundle());

            slide.getBundle().putSerializable("post", post);

            slide.setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   post.startPostDetails(MyApp.ACTIVITY,slide.image,null);
                }
            });

            sliderShow.addSlider(slide);
        }

        sliderShow.setVisibility(View.VISIBLE);

        // With a single post, the slider stops cycling, hides its pager indicator and uses a
        // transformer whose onTransform does nothing, so no page animation runs.
        if (posts.size() == 1) {
            sliderShow.stopAutoCycle();
            sliderShow.getPagerIndicator().setVisibility(View.GONE);
            sliderShow.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        } else {
            // Two or more posts get the default transformer, a top-centred preset indicator, the
            // description animation, the SLIDER_DURATION interval and the layout's
            // custom_indicator.
            sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
            sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);

            sliderShow.setCustomAnimation(new DescriptionAnimation());
            sliderShow.setDuration(SLIDER_DURATION);
            sliderShow.setCustomIndicator(mainLayout.findViewById(R.id.custom_indicator));
        }
    }

    /**
     * Returns an empty string when no context is held, and otherwise the resource text for id.
     */
    public String getString(int id) {
        if (context == null) return "";
        return context.getResources().getString(id);
    }
}
