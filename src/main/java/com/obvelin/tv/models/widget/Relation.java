/*
 * Groups posts with their display settings, filled field by field or copied from a Widget. getType
 * takes its type from Type or, failing that, from the first post's type code.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Relation implements Serializable {

    public List<Post> Posts;

    public String Type;
    public String Style;
    public String Display;
    public String LoadMoreLink;
    public String MoreLink;
    public ViewOptions viewOptions;
    public String MoreLinkPageTitle;
    public String Direction;
    public Post Post;

    public Relation() {

    }

    /**
     * A null widget leaves every field null. Display takes the widget's Title, not its Display.
     * Type, Direction and Post are not copied.
     */
    public Relation(Widget widget) {
        if (widget != null) {
            this.MoreLink = widget.MoreLink;
            this.LoadMoreLink = widget.LoadMoreLink;
            this.Style = widget.Style;
            this.Display = widget.Title;
            // Falls back to Display, which holds the widget's Title.
            this.MoreLinkPageTitle = Utils.exists(widget.MoreLinkPageTitle) ? widget.MoreLinkPageTitle : Display;
            this.viewOptions = widget.ViewOptions;

            // Copies into a new list, so adding or removing posts here leaves the widget's list
            // unchanged. A null or empty widget list leaves Posts null.
            if (widget.Posts != null && widget.Posts.size() > 0) {
                Posts = new ArrayList<>();
                Posts.addAll(widget.Posts);
            }
        }
    }

    public String getType() {
        // Uses Type when Utils.exists accepts it, else the first post's PostType.Code, else ""
        // when there are no posts.
        return Utils.exists(Type)?Type:((Posts != null && Posts.size() > 0)?Posts.get(0).PostType.Code:"");
    }
}
