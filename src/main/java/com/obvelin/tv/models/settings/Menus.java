/*
 * Groups three navigation menu lists: main, top and full.
 */
package com.obvelin.tv.models.settings;

import java.util.List;

public class Menus {
    public List<NavigationMenuItem> MainMenu;
    public List<NavigationMenuItem> TopMenu;
    public List<NavigationMenuItem> FullMenu;
}
