package com.obvelin.tv.widgets.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * One slide of the post slider: the post's banner, with its logo over it when there is one.
 */
public class GallerySlideView extends BaseSliderView {
    /**
     * The banner view of the last getView, used as the shared element when the slide opens its
     * post.
     */
    public ImageView image;
    private ImageView logo;
    private String bannerUrl;
    private String logoUrl;
    private View.OnClickListener clickListener;

    /**
     * The banner always fills the slide, cropping what overflows; centerCrop is not read.
     */
    public GallerySlideView(Context context, String bannerUrl, String logoUrl, boolean centerCrop) {
        super(context);
        this.bannerUrl = bannerUrl;
        this.logoUrl = logoUrl;
    }

    @Override
    public View getView() {
        View slideView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_slide, null);
        image = slideView.findViewById(R.id.image);
        logo = slideView.findViewById(R.id.logo);

        // Matches the transition name the details screen gives its image, "img" + PublicId.
        if (getBundle() != null && getBundle().getSerializable("post") instanceof Post)
            ViewCompat.setTransitionName(image, "img" + ((Post) getBundle().getSerializable("post")).PublicId);

        // Loaded here rather than through the slider's bindEventAndShow, whose Picasso calls
        // (Picasso.with, Callback.onError()) belong to an older Picasso than the app's.
        final View loadingBar = slideView.findViewById(R.id.loading_bar);
        if (Utils.exists(bannerUrl)) {
            Picasso.get().load(bannerUrl).placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image).fit().centerCrop().into(image, new Callback() {
                @Override
                public void onSuccess() {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        } else {
            image.setImageResource(R.drawable.no_image);
            loadingBar.setVisibility(View.GONE);
        }

        if (Utils.exists(logoUrl)) {
            logo.setVisibility(View.VISIBLE);
            Picasso.get().load(logoUrl).into(logo);
        } else {
            logo.setVisibility(View.GONE);
        }

        slideView.setOnClickListener(clickListener);
        return slideView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
