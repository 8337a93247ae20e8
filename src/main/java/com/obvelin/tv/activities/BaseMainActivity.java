/*
 * Builds the app's main screen around a menu read from the app config. The top action buttons, the
 * main navigation list and a horizontal sub-menu strip all funnel into navigateToMenuItem. That
 * method creates content fragments once, caches them in the fragments list by each item's
 * fragmentIndex, and shows them in the frame or as a dialog. onCreate must run in its order: load
 * the menu items, inflate the layout and bind views, then open the home item or the item described
 * by intent extras. Scroll broadcasts hide or reveal the toolbar and the bottom navigation between
 * onResume and onPause. The selected positions are static fields on the adapters, shared with
 * them.
 */
package com.obvelin.tv.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.joanzapata.iconify.IconDrawable;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.adapters.SubNavigationMenuAdapter;
import com.obvelin.tv.fragments.FullMenuFragment;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Suppresses the lint warning about an activity class that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseMainActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView title;
    /**
     * Colour resource ids picked in turn by menu position in getToolbarColor; while this is null
     * or empty, every position gets colorPrimary.
     */
    protected int[] backgrounds;
    /**
     * Static and read from a resource in onCreate; when false, animateNavigation does nothing and
     * the main list scrolls vertically.
     */
    public static boolean isBottomNavigation;

    protected View submenuWrapper;
    protected RecyclerView navigationRecycler;
    protected RecyclerView subNavRecycler;
    protected View navigationWrapper;
    protected View searchBar;
    protected View backButton;
    protected MenuItem searchMenuItem;

    /**
     * Broadcast actions matched by the receivers below; scroll down hides the bars and scroll up
     * shows them.
     */
    public static String SCROLL_DOWN_RECEIVER = "club.example.app.scroll_down_receiver";
    public static String SCROLL_TOP_RECEIVER = "club.example.app.scroll_top_receiver";
    public static String SCROLL_UP_RECEIVER = "club.example.app.scroll_up_receiver";

    protected DrawerLayout drawer;

    protected SubNavigationMenuAdapter subNavAdapter;
    protected NavigationMenuAdapter navAdapter;

    /**
     * Cache of created content fragments; NavigationMenuItem.fragmentIndex indexes into it, so
     * entries are only appended here, never removed.
     */
    protected List<Fragment> fragments;

    protected List<NavigationMenuItem> navigationMenuItems;
    protected List<NavigationMenuItem> topMenu;

    /**
     * Requested ad size, 300 by 250; a failed load shrinks the height to 0 and hides the view.
     */
    protected int adWidth = 300;
    protected int adHeight = 250;
    /**
     * Static flag set on any failed ad load and never cleared in this class.
     */
    public static boolean FAILED_ADS;
    /**
     * Index of the item flagged as home; back navigation returns to it.
     */
    protected int initialNavigationIndex = 0;
    protected boolean isFromMain = true;

    protected PublisherAdView mPublisherAdView = null;
    protected boolean hideNavigationIfNotMain = true;
    protected View topPadding;

    protected List<NavigationMenuItem> subNavItems = new ArrayList<>();

    /**
     * Current hidden state of each bar, so an animation starts only when the state changes.
     */
    protected boolean isNavigationHide = false;
    protected boolean isSearchBarHide = false;

    /**
     * Resets the fragment cache and rebuilds the menu list; runs in onCreate before any view
     * exists.
     */
    protected void initializeFragments() {
        fragments = new ArrayList<>();
        getNavigationMenuItems();
    }

    public void onSearchClicked(View item) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void startSettings(View item) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFragments();
        isBottomNavigation = getResources().getBoolean(R.bool.navigation_is_bottom);
        MyApp.ACTIVITY = this;
        MyApp.initialize(this);
        // The layout must be set before initializeViews, because findViewById returns null without
        // it, and the toolbar must be bound before setupStatusBar hands it to setSupportActionBar.
        setContentView(R.layout.activity_main);
        initializeViews();
        MyApp.InitializeConfigs();
        forceRTLIfSupported();
        setupStatusBar();
        setupNavigationMenu();
        // The extra defaults to true; false opens an item built from other extras instead of the
        // home item.
        loadNavigationMenu(getIntent().getBooleanExtra("loadDefaultItem", true));
        // Clears the action bar's own title; the page title stays in the toolbar_title view.
        super.setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_notifications:
                this.startSettings(null);
                break;
            case R.id.action_search:
                this.onSearchClicked(null);
                break;
            default:
                break;
        }

        // Returns the superclass result, so the items handled above are not reported as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp.ACTIVITY = this;
        try {
            // Registration errors are swallowed, so a failure leaves the bars without
            // scroll-driven hiding.
            registerScrollReceiver();
        } catch (Exception ignored) { }
    }

    @Override
    protected void onPause() {
        try {
            // Unregistering a receiver that is not registered throws; because all three calls
            // share one try, the first failure skips the rest.
            unregisterReceiver(scrollDownReceiver);
            unregisterReceiver(scrollTopReceiver);
            unregisterReceiver(scrollUpReceiver);
        }catch (Exception ignored){}
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back handling has three levels: close the open drawer; if already on the home item and
        // the first sub item, do the default back; otherwise reset both shared positions, reopen
        // home and bring both bars back.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (NavigationMenuAdapter.current_position == initialNavigationIndex && SubNavigationMenuAdapter.current_position==0) {
                super.onBackPressed();
                isFromMain = true;
            } else {
                NavigationMenuAdapter.current_position = initialNavigationIndex;
                SubNavigationMenuAdapter.current_position = 0;
                loadFirstMenuItem(navigationMenuItems);
                animateNavigation(false);
                animateSearchBar(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The first item of the inflated menu is kept as the search item.
        searchMenuItem = menu.getItem(0);
        loadExtraActionButtons(menu);
        return true;
    }

    protected void initializeViews() {
        searchBar = findViewById(R.id.main_toolbar);
        backButton = findViewById(R.id.back_button);
        submenuWrapper = findViewById(R.id.submenu_wrapper);
        subNavRecycler = findViewById(R.id.submenu_navigation);
        navigationWrapper = findViewById(R.id.navigation_wrapper);
        navigationRecycler = findViewById(R.id.main_navigation);
        title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);

        // The on-screen back button runs the same logic as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected void adaptToolbarBackground(int position) {
        // A negative position leaves colours unchanged; navigateToMenuItem passes -1 for an item
        // that is not in the main list.
        if (position < 0)
            return;
        int color = getToolbarColor(position);
        submenuWrapper.setBackgroundColor(getResources().getColor(color));
        toolbar.setBackgroundColor(getResources().getColor(color));
        Utils.setSystemBarColor(this, color);
    }

    protected int getToolbarColor(int position) {
        // Example: with 3 background colours, position 4 gets backgrounds[4 % 3], which is
        // backgrounds[1].
        if (subNavRecycler == null || toolbar == null || backgrounds == null || backgrounds.length <= 0 || position < 0)
            return R.color.colorPrimary;
        return backgrounds[position % backgrounds.length];
    }

    public void closeDrawer() {
        if (drawer != null) drawer.closeDrawer(GravityCompat.START);
    }

    private void registerScrollReceiver() {
        registerReceiver(scrollDownReceiver, new IntentFilter(SCROLL_DOWN_RECEIVER));
        registerReceiver(scrollTopReceiver, new IntentFilter(SCROLL_TOP_RECEIVER));
        registerReceiver(scrollUpReceiver, new IntentFilter(SCROLL_UP_RECEIVER));
    }

    private BroadcastReceiver scrollUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            animateNavigation(false);
            animateSearchBar(false);
        }
    };

    private BroadcastReceiver scrollDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            animateNavigation(true);
            animateSearchBar(true);
        }
    };

    private BroadcastReceiver scrollTopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public void setupNavigationMenu() {
        drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            // The toggle links the drawer to the toolbar's drawer icon; syncState makes the icon
            // match whether the drawer is currently open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            };
            drawer.setDrawerListener(toggle);
            toggle.syncState();
        }
    }

    protected void animateNavigation(boolean hide) {
        if(!isBottomNavigation)
            return;
        if(navigationWrapper == null)
            return;
        // Returns early when the requested state equals the current one, so repeated scroll
        // broadcasts do not restart the animation.
        if((isNavigationHide&&hide)||(!isNavigationHide&&!hide))
            return;
        isNavigationHide = hide;
        // Hiding moves the bar down by twice its own height, and 0 puts it back. Example: a height
        // of 56 gives an offset of 112.
        int offSet = hide?navigationWrapper.getHeight()*2:0;
        navigationWrapper.animate().translationY(offSet).setStartDelay(100).setDuration(300).start();
    }

    protected void animateSearchBar(boolean hide) {
        if((isSearchBarHide&&hide)||(!isSearchBarHide&&!hide))
            return;
        isSearchBarHide = hide;
        // A negative offset moves the bar up, and the sub-menu strip moves half as far. Example: a
        // height of 56 moves the search bar to -112 and the strip to -56.
        int offSet = hide?-searchBar.getHeight()*2:0;
        submenuWrapper.animate().translationY(offSet/2).setStartDelay(80).setDuration(250).start();
        searchBar.animate().translationY(offSet).setStartDelay(100).setDuration(300).start();
    }

    public void setupStatusBar() {
        // The status bar starts in the primary colour; adaptToolbarBackground recolours it per
        // menu position later.
        Utils.setSystemBarColor(this,R.color.colorPrimary);
        setSupportActionBar(toolbar);
    }

    public void forceRTLIfSupported()
    {
        if (getResources().getBoolean(R.bool.is_rtl))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void switchContent(Fragment fragment, String title) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.up_from_bottom, R.anim.zoom_out);
            // Replace removes the fragment already in the frame. Nothing is added to the back
            // stack, so back presses go through onBackPressed above rather than popping fragments.
            transaction.replace(R.id.frame_layout, fragment, fragment.toString());
            transaction.commit();
            // This runs only if the commit did not throw, for example after the state was saved;
            // on an exception the trace is printed and the title keeps its old text.
            setTitle(title);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the toolbar_title view, not the activity title that onCreate clears.
     */
    protected void setTitle(String _title) {
        title.setText(_title);
    }

    /**
     * Opens the first item flagged as home, or else the item at index 0. When no item is home,
     * initialNavigationIndex and the shared position keep their previous values.
     */
    protected void loadFirstMenuItem(List<NavigationMenuItem> navigationMenuItems) {
        if (Utils.exists(navigationMenuItems)) {
            NavigationMenuItem firstMenuItem = navigationMenuItems.get(0);
            for (int i = 0; i < navigationMenuItems.size(); i++)
            {
                NavigationMenuItem item = navigationMenuItems.get(i);
                if(item.isHome())
                {
                    initialNavigationIndex = i;
                    NavigationMenuAdapter.current_position = i;
                    firstMenuItem = item;
                    break;
                }
            }

            navigateToMenuItem(firstMenuItem, false);
            if(drawer!=null)
            {
                // The drawer adapter is told the selection only when a drawer layout exists.
                navAdapter.selected_item = firstMenuItem;
                navAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadExtraActionButtons(final Menu menu) {
        // Each TopMenu entry from the config becomes an action button, and a null config or
        // missing menus leaves only the inflated items.
        topMenu = null;
        if (MyApp.InitializeConfigs() != null)
                if(MyApp.InitializeConfigs().Menus!=null)
                    topMenu = MyApp.InitializeConfigs().Menus.TopMenu;
        if (Utils.exists(topMenu)) {
            for (final NavigationMenuItem item : topMenu) {
                // The item id is the entry's list position plus 1000; for example, the third entry
                // gets 1002.
                int id = topMenu.indexOf(item) + 1000;
                // A title equal to "live" in any case reveals the inflated action_live item
                // instead of adding a new button.
                if (item.Title.toLowerCase().equals("live")) {
                    menu.findItem(R.id.action_live).setVisible(true);
                    menu.findItem(R.id.action_live).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            navigateToMenuItem(item, false);
                            // Sets the shared main position to -1, which matches no list index,
                            // because the opened page came from the toolbar and not from the main
                            // navigation.
                            NavigationMenuAdapter.current_position = -1;
                            navAdapter.notifyDataSetChanged();
                            // Returning false lets the menu system go on with its normal handling
                            // of the click.
                            return false;
                        }
                    });
                }
                else
                {
                    MenuItem actionButton = menu.add(0, id, 1, item.Title);
                    try
                    {
                        // The icon comes from the item's Icon name; if building it throws, the
                        // button stays in the overflow menu without an icon.
                        Drawable icon = new IconDrawable(this, item.Icon)
                                .colorRes(R.color.actionbar_icon)
                                .actionBarSize();
                        actionButton.setIcon(icon);
                        actionButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                    catch (Exception ex2)
                    {
                        actionButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }

                    actionButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            navigateToMenuItem(item, false);
                            NavigationMenuAdapter.current_position = -1;
                            navAdapter.notifyDataSetChanged();
                            return false;
                        }
                    });
                }
            }
        }
    }

    public void loadNavigationMenu(boolean loadFirstItem) {
        navAdapter = new NavigationMenuAdapter(this.navigationMenuItems, this);
        try {
            // The list scrolls horizontally for bottom navigation and vertically in the drawer;
            // layout manager errors are ignored.
            navigationRecycler.setLayoutManager(new LinearLayoutManager(this, isBottomNavigation?RecyclerView.HORIZONTAL:RecyclerView.VERTICAL, false));
        } catch (Exception ignored) { }
        navigationRecycler.setNestedScrollingEnabled(false);
        navigationRecycler.setAdapter(navAdapter);

        subNavRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        subNavRecycler.setNestedScrollingEnabled(false);
        if (loadFirstItem)
            loadFirstMenuItem(this.navigationMenuItems);
        // Builds a one-off item from the screenName, url and initial_style extras. It is not in
        // the main list, so its index is -1: the toolbar colour stays as it is and the back button
        // is shown.
        if(!loadFirstItem) {
            isFromMain = getIntent().getBooleanExtra("IS_FROM_MAIN",false);
            NavigationMenuItem item = new NavigationMenuItem();
            item.Title = getIntent().getStringExtra("screenName");
            item.Url = getIntent().getStringExtra("url");
            item.Style = getIntent().getStringExtra("initial_style");
            navigateToMenuItem(item, false);
        }
    }

    protected void getNavigationMenuItems() {
        // A new list on every call; it stays empty when the config, its menus or the main menu is
        // missing.
        navigationMenuItems = new ArrayList<>();
        if(MyApp.InitializeConfigs()==null || MyApp.InitializeConfigs().Menus==null || !Utils.exists(MyApp.InitializeConfigs().Menus.MainMenu))
            return;
        navigationMenuItems.addAll(MyApp.InitializeConfigs().Menus.MainMenu);
        if(Utils.exists(MyApp.InitializeConfigs().Menus.FullMenu))
            navigationMenuItems.add(new NavigationMenuItem(getResources().getString(R.string.full_menu_title),"m-full",999,"fa_bars"));
        Collections.sort(navigationMenuItems, new Comparator<NavigationMenuItem>() {
            @Override
            public int compare(NavigationMenuItem lhs, NavigationMenuItem rhs) {
                // Subtracting the orders sorts ascending; for example, orders 3 and 1 give 2, so
                // the item with order 1 comes first.
                return lhs.Order - rhs.Order;
            }
        });

    }

    public void hideNavigation(NavigationMenuItem item) {
        try {
            // Bottom navigation stays visible only on the home item and only when there are at
            // least 2 items; every other page hides it.
            if(hideNavigationIfNotMain&& isBottomNavigation)
                navigationWrapper.setVisibility(navigationMenuItems.indexOf(item)==initialNavigationIndex&&navigationMenuItems.size()>=2?View.VISIBLE:View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void navigateToMenuItem(NavigationMenuItem item, boolean isSub) {
        // A favorites item opens the login screen and shows no content.
        if(item.isFavorites()){
            startActivity(new Intent(MyApp.ACTIVITY, LoginActivity.class));
            return;
        }

        Fragment contentFragment;
        Bundle args = Utils.toBundle(item);
        // This is -1 for any item that is not in the main list, such as sub items or items built
        // from intent extras.
        int mainIndex = navigationMenuItems.indexOf(item);
        subMenuInitialization(item,isSub,mainIndex);
        if(isSub) {
            if(subNavRecycler!=null)
                subNavRecycler.smoothScrollToPosition(this.subNavItems.indexOf(item) + 1);
        }
        else if(navigationRecycler!=null)
            navigationRecycler.getLayoutManager().scrollToPosition(mainIndex);
        // Rebuilds the menu list when the cache has no slot for the item's fragmentIndex.
        if(this.fragments.isEmpty() || this.fragments.size() <= item.fragmentIndex)
            getNavigationMenuItems();
        // This branch creates a fragment when none is cached for the item; otherwise the cached
        // one is reused below.
        if (this.fragments.isEmpty() || item.fragmentIndex == -1 || item.fragmentIndex >= this.fragments.size()) {
            if (Utils.exists(item.SubMenus)) {
                setupSubMenuNavigation(item, mainIndex);
                // For a parent with sub items, the first sub item's data is shown, and that sub
                // item takes the slot the new PageFragment fills.
                args = Utils.toBundle(item.SubMenus.get(0));
                item.SubMenus.get(0).fragmentIndex = this.fragments.size();
                contentFragment = new PageFragment();
            }
            else {
                if(item.isSearch())
                {
                    onSearchClicked(null);
                    return;
                }
                else if (item.isSettings()) {
                    contentFragment = new SettingsFragment();
                }else if (item.isFullMenu()) {
                    contentFragment = new FullMenuFragment();
                }else if(item.isPosts()){
                    contentFragment = new PageFragment();
                }
                else
                    return;
                // Assigned once a fragment is made, so the index equals the slot the add below
                // fills; search and unknown items claim no slot.
                item.fragmentIndex = this.fragments.size();
            }
            this.fragments.add(contentFragment);
        }
        else {
            // On reuse, a parent with sub items maps to its first sub item's cached fragment, not
            // its own fragmentIndex.
            contentFragment = this.fragments.get(Utils.exists(item.SubMenus)?item.SubMenus.get(0).fragmentIndex:item.fragmentIndex);
            if (Utils.exists(item.SubMenus))
                setupSubMenuNavigation(item, mainIndex);
        }
        // The arguments are replaced on every navigation, so a reused fragment gets the current
        // item's data.
        contentFragment.setArguments(args);
        if(item.IsSpecial)
        {
            // An item flagged IsSpecial must map to a DialogFragment; any other fragment type
            // fails this cast.
            DialogFragment fragment = (DialogFragment) contentFragment;
            fragment.show(getSupportFragmentManager().beginTransaction(), "");
            return;
        }
        switchContent(contentFragment,item.Title);
    }

    public void subMenuInitialization(NavigationMenuItem item, boolean isSub,int index) {
        hideNavigation(item);
        // The back button is hidden only on the home item.
        backButton.setVisibility(navigationMenuItems.indexOf(item) == initialNavigationIndex?View.GONE:View.VISIBLE);
        if(!isSub)
            adaptToolbarBackground(index);
        // The sub-menu strip is shown for sub navigation or for items that have children, and
        // hidden otherwise.
        submenuWrapper.setVisibility(isSub || Utils.exists(item.SubMenus)?View.VISIBLE:View.GONE);
    }

    public void setupSubMenuNavigation(NavigationMenuItem item,int index) {
        // The shared sub list is cleared and refilled with the parent's sub items, the sub
        // position is reset to the first entry, and a new adapter takes the parent's toolbar
        // colour.
        if(Utils.exists(subNavItems))
            subNavItems.clear();
        SubNavigationMenuAdapter.current_position = 0;
        subNavItems.addAll(item.SubMenus);
        subNavAdapter = new SubNavigationMenuAdapter(subNavItems, this,getToolbarColor(index));
        submenuWrapper.setVisibility(View.VISIBLE);
        subNavRecycler.setAdapter(subNavAdapter);
        subNavAdapter.notifyDataSetChanged();
    }

    protected void initializeAd(String adLocation) {
        // Each call creates a new ad view without attaching it to any layout; the caller must add
        // mPublisherAdView to the screen.
        mPublisherAdView = new PublisherAdView(this);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.setAdSizes(new AdSize(adWidth, adHeight));
        mPublisherAdView.setAdUnitId(adLocation);
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the shared flag is set, and the view collapses to height 0 and is
                // hidden.
                FAILED_ADS = true;
                mPublisherAdView.setAdSizes(new AdSize(adWidth,0));
                mPublisherAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                try{
                    // A successful load restores the full requested size after any earlier
                    // collapse.
                    mPublisherAdView.setAdSizes(new AdSize(adWidth, adHeight));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        mPublisherAdView.loadAd(adRequest);
    }

}
