/*
 * Turns a style key from Styles into the settings a post list needs: the LayoutType, the item
 * layout resource to inflate, the column count and whether items sit tight. The constructor sets
 * all of these from one switch, and isGrid() then answers from the chosen LayoutType.
 */
package com.obvelin.tv.widgets;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.utils.Utils;

import static com.obvelin.tv.widgets.Styles.CAROUSEL;
import static com.obvelin.tv.widgets.Styles.GRID;
import static com.obvelin.tv.widgets.Styles.LIST;
import static com.obvelin.tv.widgets.Styles.ROW;
import static com.obvelin.tv.widgets.Styles.ROW_TIGHT;
import static com.obvelin.tv.widgets.Styles.SLIDE;

public class Design {
    public int numColumns;
    public int layout_used;
    public int direction = RecyclerView.VERTICAL;
    public boolean isSchedule = false;
    public boolean isGrid = false;
    public boolean isTight = false;
    public LayoutType layoutType;


    /**
     * A style that Utils.exists rejects is treated as LIST. Java string switches match exactly and
     * case-sensitively, so an unknown key or "Row" takes the default GRID branch.
     */
    public Design(String style) {
        style = Utils.exists(style) ? style : LIST;
        // The column count starts from the activity's grid column value, and only LIST and GRID
        // add one. A base of 3 gives 4 columns for those two styles, while every other style keeps
        // 3.
        this.numColumns = Utils.getGridColumns(MyApp.ACTIVITY);
        switch (style) {
            case ROW:
                this.layoutType = LayoutType.HorizontalList;
                this.layout_used = R.layout.post_grid_item;
                break;
            case SLIDE:
                this.layoutType = LayoutType.VerticalGrid;
                this.layout_used = R.layout.post_item_slide;
                break;
            case CAROUSEL:
                this.layoutType = LayoutType.HorizontalCarousel;
                this.layout_used = R.layout.post_grid_item;
                this.isTight = true;

                break;
            case LIST:
                this.layoutType = LayoutType.VerticalGrid;
                this.layout_used = R.layout.post_item;
                this.numColumns++;

                break;
            case ROW_TIGHT:
                this.layoutType = LayoutType.HorizontalList;
                this.layout_used = R.layout.post_item_big;
                this.isTight = true;

                break;
            case GRID:
            default:
                this.layoutType = LayoutType.VerticalGrid;
                this.layout_used = R.layout.post_grid_item2;
                this.numColumns++;

                break;
        }
    }


    /**
     * True for SLIDE, LIST, GRID and unmatched styles, which all choose VerticalGrid. ROW,
     * ROW_TIGHT and CAROUSEL give false.
     */
    public boolean isGrid() {
        return this.layoutType == LayoutType.VerticalGrid || this.layoutType == LayoutType.HorizontalGrid;
    }
}
