package com.obvelin.tv.models.search;

/**
 * One search hit. isPostDetails hits open the post details by PostId.
 */
public class SearchItem {
    public String Title;
    public String PostId;
    public String ImageUrl;
    public boolean isPostDetails;
}
