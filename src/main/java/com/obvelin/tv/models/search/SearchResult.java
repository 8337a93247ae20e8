package com.obvelin.tv.models.search;

import java.util.List;

/**
 * One page of search hits. nextURL, when present, is the query for the following page.
 */
public class SearchResult {
    public List<SearchItem> SearchItems;
    public String nextURL;
}
