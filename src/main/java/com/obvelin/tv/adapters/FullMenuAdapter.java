/*
 * Binds navigation menu items to rows of a full-screen menu, choosing the row layout by whether an
 * item has submenus. A click waits 250 ms, then, for an item with a Url or SubMenus, records it as
 * selected_item, asks MainActivity to navigate to it and rebinds all rows.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FullMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    private List<NavigationMenuItem> dataset = new ArrayList<>();
    private Activity context;
    private String[] backgrounds;
    public NavigationMenuItem selected_item;


    public FullMenuAdapter(List<NavigationMenuItem> dataset, Activity context) {

        initialize(dataset, context);
        backgrounds = context.getResources().getStringArray(R.array.nav_backgrounds);
    }

    /**
     * Null or empty input leaves the adapter empty and context null. Otherwise items are appended,
     * so a second call adds them after the first set, and selected_item becomes the first item of
     * the given list.
     */
    public void initialize(List<NavigationMenuItem> dataset, Activity context) {

        if (dataset == null || dataset.isEmpty()) {
            return;
        }

        this.dataset.addAll(dataset);
        this.context = context;

        selected_item = dataset.get(0);
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new MenuItemViewHolder(layout);
    }

    @Override
    public int getItemViewType(int position) {

        // The layout id itself serves as the view type, letting onCreateViewHolder inflate it
        // directly; items whose SubMenus exist get menu_item_full and all others
        // menu_item_full_sub.
        return Utils.exists(dataset.get(position).SubMenus)
                ? R.layout.menu_item_full
                : R.layout.menu_item_full_sub;

    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {

        NavigationMenuItem item = dataset.get(position);
        holder.title.setText(item.Title);

        int resId = MyApp.getIconResId(item.Icon);
        // When no icon id resolves, the icon text is left empty.
        if (resId > 0) {
            holder.icon.setText(context.getString(resId));
        } else {
            holder.icon.setText("");
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //context is only set when the adapter was initialized with items
                if (context == null) { return; }

                // Items with neither a Url nor SubMenus do nothing when clicked. The context is
                // cast to MainActivity, so the adapter must be hosted by one.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (Utils.exists(item.Url) || Utils.exists(item.SubMenus))
                                {
                                    selected_item = item;
                                    ((MainActivity) context).navigateToMenuItem(item, false);
                                    notifyDataSetChanged();
                                }
                            }
                        }, 250);

            }
        });
    }

    @Override
    public int getItemCount() {
        return Utils.exists(dataset) ? dataset.size() : 0;
    }

}
