/*
 * Standalone favorite button: it looks up only the button and the progress view, and wires the
 * favorite click at construction, without loading stats.
 */
package com.obvelin.engage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.obvelin.tv.R;

public class FavoriteButton extends BaseSocialWidget {
    public FavoriteButton(Context context) {
        super(context);
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeViews() {
        inflateLayout(R.layout.widget_favorite);

        favoriteIcon = mainLayout.findViewById(R.id.favorite_button);
        // A null result is tolerated by the base listener.
        progressBar = mainLayout.findViewById(R.id.progress_bar);
        // favoriteCount is never assigned here, so the count updates in setFavorite are skipped.
        setupOnClickListeners();
    }

}
