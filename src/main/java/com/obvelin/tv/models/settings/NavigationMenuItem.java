/*
 * Describes one navigation menu entry that may nest further entries in SubMenus. It classifies
 * itself by case-sensitive substring tests on Url, or by its Icon for the home entry.
 */
package com.obvelin.tv.models.settings;

import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class NavigationMenuItem implements Serializable {

    public int level;
    public String Title;
    public String Url;
    public int Order;
    public String Icon;
    public String Style;
    public boolean IsSpecial;

    public int fragmentIndex;

    public List<NavigationMenuItem> SubMenus;

    /**
     * Default level is 2 and fragmentIndex is -1. The four-argument constructor calls this(), so
     * both defaults hold there too.
     */
    public NavigationMenuItem() {
        level = 2;
        fragmentIndex = -1;
    }

    public NavigationMenuItem(String title, String url, int order, String icon) {
        this();
        Title = title;
        Url = url;
        Order = order;
        Icon = icon;
    }

    /**
     * Substring tests can overlap: a Url such as "posts/settings" passes both isPosts and
     * isSettings. A null Url fails every Url test.
     */
    public boolean isPosts() {
        return Url != null && Url.contains("posts");
    }

    public boolean isSettings() {
        return Url != null && Url.contains("settings");
    }

    public boolean isSearch() {
        return Url != null && Url.contains("search");
    }

    public boolean isFavorites() {
        // Matches only a capital-F "Favorite", so a lowercase "favorites" Url does not match.
        return Url != null && Url.contains("Favorite");
    }

    public boolean isHome() {
        // Unlike the Url tests, the Icon is compared to "home" ignoring case.
        return Utils.exists(Icon) && Icon.equalsIgnoreCase("home");
    }

    public boolean isFullMenu(){
        return Url != null && Url.contains("m-full");
    }

}
