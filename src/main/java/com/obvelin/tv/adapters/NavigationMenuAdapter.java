/*
 * Binds navigation drawer items and draws the row at the static current_position with its own
 * layout, an alternate icon background and the selected colors. A click may bounce the row, plays
 * a sound, records a launch with RateApp and closes the drawer. 250 ms later it navigates through
 * MainActivity when the item has a Url or SubMenus. Because current_position is static, every
 * instance of this adapter shares the same highlighted row.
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
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.SoundEffect;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.RateApp;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    List<NavigationMenuItem> dataset = new ArrayList<>();
    Activity context;
    String[] backgrounds;
    private String[] backgrounds_alt;
    /**
     * Position of the highlighted row, shared by all instances and set only after a click
     * navigates; it starts at 0, the first item.
     */
    public static int current_position = 0;
    public NavigationMenuItem selected_item;

    public NavigationMenuAdapter(List<NavigationMenuItem> dataset, Activity context) {

        initialize(dataset, context);
        backgrounds = context.getResources().getStringArray(R.array.nav_backgrounds);
        backgrounds_alt = context.getResources().getStringArray(R.array.nav_backgrounds_alt);
    }

    /**
     * Null or empty input leaves the adapter empty and context null, so clicks are ignored;
     * otherwise items are appended and selected_item becomes the first one.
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

        // Returning a layout id as the view type makes the selected row inflate
        // menu_item_selected, and notifyDataSetChanged after a click recreates rows with the
        // matching layout.
        return position == current_position
                ? R.layout.menu_item_selected
                : R.layout.menu_item;
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {

        NavigationMenuItem item = dataset.get(position);
        holder.title.setText(item.Title);

        //set icon background
        if (holder.iconBackground != null && backgrounds != null && backgrounds.length > 0)
        {
            // Backgrounds cycle through the arrays by position: position 7 with 5 names uses index
            // 2, and the selected row draws from backgrounds_alt the same way.
            String backgroundName = position == current_position
                    ? backgrounds_alt[position % backgrounds_alt.length]
                    : backgrounds[position % backgrounds.length];

            // The drawable is looked up by name, and a non-positive id leaves the current
            // background.
            int backgroundId = MyApp.getResId(backgroundName, "drawable");
            if (backgroundId > 0) {
                holder.iconBackground.setBackground(context.getResources().getDrawable(backgroundId));
            }
        }

        //set icon
        int resId = MyApp.getIconResId(item.Icon);
        if (resId > 0)
        {
            holder.icon.setText(context.getString(resId));
        }
        else
        {
            holder.icon.setText("");
        }

        if (position == current_position) {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_text_color_selected));
            holder.icon.setTextColor(context.getResources().getColor(R.color.nav_text_color_selected));
            holder.icon.setBackground(context.getResources().getDrawable(R.drawable.circle_background));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_text_color));
            holder.icon.setTextColor(context.getResources().getColor(R.color.nav_text_color));
            // Views are reused, so unselected rows clear any circle background left from an
            // earlier selected binding.
            holder.icon.setBackgroundResource(0);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //context is only set when the adapter was initialized with items
                if (context == null) { return; }

                if (context.getResources().getBoolean(R.bool.animate_button_click))
                {
                    AnimationHelper.bounceView(context,holder.mainLayout);
                }

                SoundEffect.playSound(MyApp.ACTIVITY);

                // The drawer closes right away, while navigation runs 250 ms later. Tapping the
                // already selected item only closes the drawer. current_position changes after
                // navigateToMenuItem is called.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {

                                // Items with neither a Url nor SubMenus only get the drawer
                                // closed.
                                if (Utils.exists(item.Url) || Utils.exists(item.SubMenus))
                                {
                                    if (current_position == position)
                                    {
                                        ((MainActivity) context).closeDrawer();
                                        return;
                                    }

                                    selected_item = item;

                                    ((MainActivity) context).navigateToMenuItem(item, false);
                                    current_position = position;
                                    notifyDataSetChanged();

                                }
                            }
                        }, 250);

                // Both run at click time, before the delayed navigation.
                RateApp.app_launched(context);
                ((MainActivity) context).closeDrawer();

            }
        });

    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

}
