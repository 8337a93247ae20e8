/*
 * Represents one screen widget with its posts, terms, view options, optional ad and post. It adds
 * helpers for dark mode, the title fallback and the big-slider style. Relation's constructor
 * copies several of these fields.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class Widget implements Serializable {

    public String Id;
    public String Type;
    public String Title;
    public String Display;
    public String Style;
    public String Direction;
    public String Content;
    public String LoadMoreLink;
    public String MoreLinkPageTitle;
    public String MoreLink;
    public String Location;
    public int Order;
    public List<Post> Posts;
    public List<Term> Terms;
    public ViewOptions ViewOptions;
    public OctipulseAd Ad;
    public Post Post;

    /**
     * A widget without ViewOptions counts as light.
     */
    public boolean isDark() {
        return ViewOptions != null && ViewOptions.getColor() == ColorType.Dark;
    }

    public String getTitle(){
        // Prefers Title, then Display, and returns "" rather than null when neither exists.
        return Utils.exists(Title) ? Title : (Utils.exists(Display) ? Display : "");
    }

    public boolean isBigSlider(){
        // Requires the exact style "slider_big", ignoring case.
        return Utils.exists(Style) && Style.equalsIgnoreCase("slider_big");
    }

}
