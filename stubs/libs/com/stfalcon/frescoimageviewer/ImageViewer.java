// Stand-in for the full-screen image viewer library (not served): a full-screen pager of images loaded with Picasso.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A full-screen dialog with one page per item, opened at the start position, with the overlay
 * view drawn over the pages. Back closes it.
 */
public class ImageViewer<T> {

    /**
     * Turns an item into the URL of its image.
     */
    public interface Formatter<T> {
        String format(T t);
    }

    private final Builder<T> builder;

    private ImageViewer(Builder<T> builder) {
        this.builder = builder;
    }

    /**
     * Without a formatter an item is its own URL (its toString). An empty URL loads nothing.
     */
    private String urlOf(int position) {
        T item = builder.items.get(position);
        String url = builder.formatter != null ? builder.formatter.format(item) : item == null ? null : item.toString();
        return url == null || url.isEmpty() ? null : url;
    }

    public void show() {
        Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Each page here is a plain ImageView fitted to the screen and loaded through
                // Picasso, with no pinch zoom, unlike the library, whose pages can be zoomed.
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Picasso.get().load(urlOf(position)).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.startPosition, false);

        FrameLayout root = new FrameLayout(context);
        root.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(builder.overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Only Back closes this dialog in this stub; the library's viewer also closes when an
        // image is swiped up or down.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> items;
        private Formatter<T> formatter;
        private int startPosition;
        private View overlayView;

        public Builder(Context context, List<T> items) {
            this.context = context;
            this.items = new ArrayList<>(items);
        }

        public Builder(Context context, T[] items) {
            this(context, Arrays.asList(items));
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder<T> setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder<T> setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public void show() {
            new ImageViewer<>(this).show();
        }
    }
}
