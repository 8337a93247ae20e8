/*
 * Turns a list of widgets into pager pages, one per widget, each titled with its widget's title.
 * Each page is built on demand, either as a SubPostsFragment or as a PostListFragment, and gets
 * all its input through an arguments bundle built from the widget.
 */
package com.obvelin.tv.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvelin.tv.fragments.PostListFragment;
import com.obvelin.tv.fragments.SubPostsFragment;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the widgets in the reverse of the order the caller gave, and getItem, getCount and
     * getPageTitle all index this reversed list.
     */
    public List<Widget> widgets;

    public SectionsPagerAdapter(FragmentManager fm, List<Widget> widgets) {
        super(fm);
        this.widgets = widgets;
        // Collections.reverse reorders the caller's list in place, so the caller sees the reversed
        // order too. The list must not be null.
        Collections.reverse(this.widgets);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null only without widgets, when getCount is 0.
        Fragment fragment = null;
        if (Utils.exists(widgets)) {
            Bundle bundle = new Bundle();
            Widget widget = widgets.get(position);
            // Any style containing "details", in any case, shows the first post's sub-posts
            // instead of a post list. A widget without posts gets a list that loads its MoreLink.
            if (widget.Style.toLowerCase().contains("details") && Utils.exists(widget.Posts)) {
                fragment = new SubPostsFragment();

                // The first post's summary and gallery become a billboard post with an empty
                // title, placed at index 0 of its sub-posts so the page opens with it.
                Post post = widget.Posts.get(0);
                Post billBoard = new Post();
                billBoard.Title = "";
                billBoard.Content = post.Summary;
                billBoard.Summary = post.Summary;
                billBoard.Medias = post.getGallery();
                // Sub-posts are created when they are absent, so the billboard always has a list
                // to go into.
                if (!Utils.exists(post.SubPosts))
                    post.SubPosts = new ArrayList<>();
                post.SubPosts.add(0, billBoard);

                // The cast needs the list's runtime type to be Serializable, which the ArrayList
                // created above is.
                bundle.putSerializable("subposts", (Serializable) post.SubPosts);
            } else {
                fragment = new PostListFragment();
                bundle.putString("url", widget.MoreLink);
                // The flag shows whether the widget had posts, and the same posts list is also
                // passed under "posts".
                bundle.putBoolean("load_initial_posts", Utils.exists(widget.Posts));
                bundle.putBoolean("hide_splitter", true);
                bundle.putString("screenName", widget.getTitle());
                bundle.putString("initial_style", widget.Style);
                bundle.putSerializable("view_options", widget.ViewOptions);
                bundle.putSerializable("posts", (Serializable) widget.Posts);
                bundle.putSerializable("widget_ads", widget.Ad);
            }

            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (!Utils.exists(widgets))
            return 0;
        return widgets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!Utils.exists(widgets))
            return "";
        // The position has to lie inside the list; apart from the existence test, no bounds are
        // checked.
        return widgets.get(position).getTitle();
    }
}
