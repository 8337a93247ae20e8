package com.obvelin.tv.widgets;

import static org.junit.Assert.assertEquals;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LayoutType;

import org.junit.Test;

/** The widget styles of a page and the layout type, item layout, columns and tightness each gets. */
public class DesignTest extends AppTestBase {

    @Test
    public void eachStyleMapsToItsLayout() {
        // without an activity the screen-based column count is 1
        check("list", LayoutType.VerticalGrid, R.layout.post_item, 2, false);
        check("grid", LayoutType.VerticalGrid, R.layout.post_grid_item2, 2, false);
        check("row", LayoutType.HorizontalList, R.layout.post_grid_item, 1, false);
        check("row_tight", LayoutType.HorizontalList, R.layout.post_item_big, 1, true);
        check("slide", LayoutType.VerticalGrid, R.layout.post_item_slide, 1, false);
        check("carousel", LayoutType.HorizontalCarousel, R.layout.post_grid_item, 1, true);
        // no style is a list, an unknown one a grid
        check("", LayoutType.VerticalGrid, R.layout.post_item, 2, false);
        check(null, LayoutType.VerticalGrid, R.layout.post_item, 2, false);
        check("list_big", LayoutType.VerticalGrid, R.layout.post_grid_item2, 2, false);
    }

    private static void check(String style, LayoutType type, int layout, int columns, boolean tight) {
        Design design = new Design(style);
        assertEquals(style, type, design.layoutType);
        assertEquals(style, layout, design.layout_used);
        assertEquals(style, columns, design.numColumns);
        assertEquals(style, tight, design.isTight);
    }
}
