/*
 * Fills a navigation drawer's sub-menu with items drawn in one small menu layout, colored with a
 * color resource chosen by the caller, and outlines the selected item in white. The selection is a
 * static position shared across adapters. A tap closes the drawer at once; 250 ms later, if the
 * item has a url or sub-menus, it asks MainActivity to navigate there, marks the item as selected
 * and redraws all rows. Clicks cast the given activity to MainActivity, so it has to be one.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubNavigationMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    /**
     * Holds a copy of the given items, so later changes to the caller's list do not show here.
     */
    private List<NavigationMenuItem> dataset = new ArrayList<>();
    private Activity context;
    private int colorId = R.color.colorPrimary;
    /**
     * Index of the selected item. It is static, so every instance shares it and it outlives a
     * recreated adapter. Because it is only an index, it can match an unrelated item in another
     * menu.
     */
    public static int current_position;

    public SubNavigationMenuAdapter(List<NavigationMenuItem> list, Activity context, int colorId) {
        initialize(list, context);
        this.colorId = colorId;
    }

    private void initialize(List<NavigationMenuItem> list, Activity context) {
        // With a null or empty list, the adapter stays empty and the context stays null; the click
        // handler checks for that null.
        if (list == null || list.isEmpty())
            return;

        dataset.addAll(list);
        this.context = context;
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a layout resource id (always menu_item_small here), so it can be
        // inflated directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        NavigationMenuItem item = dataset.get(position);
        holder.title.setText(item.Title);

        // The item's Icon is looked up as a resource id, and the text of that string resource is
        // shown in the icon view.
        int resourceId = MyApp.getIconResId(item.Icon);
        // An icon that resolves to no resource leaves the icon text empty.
        if (resourceId > 0)
            holder.icon.setText(context.getString(resourceId));
        else
            holder.icon.setText("");

        ((CardView) holder.textBackground).setCardBackgroundColor(context.getResources().getColor(colorId));
        holder.icon.setTextColor(context.getResources().getColor(colorId));
        ((CardView) holder.iconBackground).setCardBackgroundColor(context.getResources().getColor(colorId));

        // Only the selected row gets white outer backgrounds, which frame its colored inner cards.
        if (position == current_position) {
            ((CardView) holder.iconOuterBackground).setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
            ((CardView) holder.textOuterBackground).setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
        } else {
            ((CardView) holder.iconOuterBackground).setCardBackgroundColor(context.getResources().getColor(colorId));
            ((CardView) holder.textOuterBackground).setCardBackgroundColor(context.getResources().getColor(colorId));
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context == null) {
                    return;
                }
                // closeDrawer below runs right away, and the navigation check follows 250 ms later
                // on this thread's looper.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Items with neither a url nor sub-menus do nothing after the drawer
                        // closes, and the selection stays as it was.
                        if (Utils.exists(item.Url) || Utils.exists(item.SubMenus)) {
                            // Tapping the item that is already selected only closes the drawer
                            // again, without navigating.
                            if (current_position == position) {
                                ((MainActivity) context).closeDrawer();
                                return;
                            }
                            ((MainActivity) context).navigateToMenuItem(item, true);
                            current_position = position;
                            // Redraws every row so that the old and the new selected rows swap
                            // outline colors.
                            notifyDataSetChanged();
                        }
                    }
                }, 250);
                ((MainActivity) context).closeDrawer();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.menu_item_small;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

}
