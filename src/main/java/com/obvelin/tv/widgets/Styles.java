/*
 * Holds the string keys that name list styles, plus a helper that compares two keys while ignoring
 * case. Design switches on several of these keys.
 */
package com.obvelin.tv.widgets;

import com.obvelin.tv.utils.Utils;

public class Styles {
    public static final String DETAILS = "details";
    public static final String LIST_TINY = "list_tiny";
    public static final String ROW_TINY = "row_tiny";
    public static final String ROW_BIG = "row_big";
    public static final String ROW_TIGHT = "row_tight";
    public static final String ROW = "row";
    public static final String SLIDE = "slide";
    public static final String SLIDE_TIGHT = "slide_tight";
    public static final String META_GRID = "meta_grid";
    public static final String CAROUSEL = "carousel";
    public static final String GRID = "grid";
    public static final String LIVE_SLIDE = "live_slide";
    public static final String LIST = "list";
    public static final String SLIDER_TINY="slider_tiny";
    public static final String SLIDER_BIG = "slider_big";
    public static final String LIST_BIG = "list_big";
    public static final String SCHEDULE = "schedule";
    public static final String PLAYLIST ="playlist";
    public static final String Menu = "menu";
    public static final String ENGAGE = "engage";
    public static final String PARTICIPATION = "participation";
    /**
     * These two keys hold mixed-case values, but isEqual still matches them against any casing.
     */
    public static final String KRYPTONZ_TRENDING = "KryptonzTrending";
    public static final String KRYPTONZ_RECOMMENDATION = "KryptonzRecommendation";

    /**
     * When Utils.exists rejects value1, it counts as LIST. Case is ignored on both sides, so
     * isEqual("Row", "ROW") is true. value2 gets no fallback and must be non-null.
     */
    public static boolean isEqual(String value1, String value2) {
        value1 = Utils.exists(value1) ? value1 : LIST;
        return value1.toLowerCase().equals(value2.toLowerCase());
    }
}
