/*
 * A TabLayout that rebuilds its tabs from the pager adapter's page titles and sets the bundled
 * normal.ttf font on each tab's text. setupWithViewPager and setTabsFromPagerAdapter both remove
 * the existing tabs, add one tab per page, and then reach into the tab strip to style each new
 * text view.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvelin.tv.MyApp;

public class TabLayoutWithFont extends TabLayout {
    /**
     * Loaded from the assets of MyApp.ACTIVITY when the view is created, so that activity must
     * already be set by then.
     */
    Typeface typeface =Typeface.createFromAsset(MyApp.ACTIVITY.getAssets(), "normal.ttf");
    public TabLayoutWithFont(Context context) {
        super(context);
    }

    public TabLayoutWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // The superclass links the pager first; the tabs it created are then cleared and rebuilt.
        // The pager must already have an adapter.
        super.setupWithViewPager(viewPager);
        if (typeface != null) {
            this.removeAllTabs();

            ViewGroup mainView = (ViewGroup)getChildAt(0);
            ViewGroup tabView;
            AppCompatTextView tabTextView;

            PagerAdapter adapter = viewPager.getAdapter();
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                Tab tab = this.newTab().setText(adapter.getPageTitle(i));
                this.addTab(tab);
                // Child 0 is taken as the tab strip, and child 1 of each tab view as its text
                // view. The casts depend on that view order.
                tabView = (ViewGroup) mainView.getChildAt(i);
                tabTextView = (AppCompatTextView)tabView.getChildAt(1);

                tabTextView.setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void setTabsFromPagerAdapter(@NonNull PagerAdapter adapter) {
        this.removeAllTabs();

        ViewGroup mainView = (ViewGroup)getChildAt(0);
        ViewGroup tabView;
        AppCompatTextView tabTextView;

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            Tab tab = this.newTab().setText(adapter.getPageTitle(i));
            this.addTab(tab);
            tabView = (ViewGroup) mainView.getChildAt(i);
            tabTextView = (AppCompatTextView) tabView.getChildAt(1);
            // Unlike setupWithViewPager, this method passes no explicit NORMAL style.
            tabTextView.setTypeface(typeface);
        }
    }
}
