/*
 * Shows the app's full navigation menu as one flat list. The view is inflated and built only on
 * the first onCreateView, and later calls return the same layout. createView reads the menu from
 * the initialized configs, flattens it with normalizeMenu, and hands it to FullMenuAdapter inside
 * a NestedScrollView.
 */
package com.obvelin.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.FullMenuAdapter;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FullMenuFragment extends Fragment {
    NestedScrollView mainLayout;
    RecyclerView recyclerView;
    FullMenuAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    protected List<NavigationMenuItem> dataset;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mainLayout == null)
            createView(inflater.inflate(R.layout.fragment_full_menu, container, false));
         return mainLayout;
    }

    /**
     * Flattens one level: each item is followed by its direct submenus, so [A with A1 and A2, B]
     * becomes [A, A1, A2, B]. Submenus of submenus are not added, and the input must not be null.
     */
    public List<NavigationMenuItem> normalizeMenu(List<NavigationMenuItem> fullMenu) {
       List<NavigationMenuItem> menusList = new ArrayList<>();
        for (NavigationMenuItem item : fullMenu) {
            menusList.add(item);
            if(!Utils.exists(item.SubMenus))
                continue;
            for (NavigationMenuItem subMenu: item.SubMenus) {
                menusList.add(subMenu);
            }
        }
        return menusList;
    }

    public void createView(View view) {
        mainLayout = (NestedScrollView) view;
        mainLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        recyclerView = mainLayout.findViewById(R.id.recycler);
        // When the configs hold no full menu, dataset keeps its previous value, which is null on
        // the first build. The adapter receives that value.
        if(MyApp.InitializeConfigs() != null && MyApp.InitializeConfigs().Menus != null && Utils.exists(MyApp.InitializeConfigs().Menus.FullMenu)){
            dataset                                =   normalizeMenu(MyApp.InitializeConfigs().Menus.FullMenu);
        }
        adapter = new FullMenuAdapter(dataset, MyApp.ACTIVITY);
        recyclerView = mainLayout.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(MyApp.ACTIVITY);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the enclosing NestedScrollView does all the scrolling for the
        // list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
