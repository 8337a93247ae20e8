/*
 * Serializable holder that pairs a post ID and title with a YouTube video ID and two image URLs,
 * one for the item and one for its playlist.
 */
package com.obvelin.tv.models.post;

import java.io.Serializable;

public class YouTubeItem implements Serializable {

    public String postId;
    public String title;
    public String imageUrl;
    public String playlistImageUrl;
    public String youTubeId;

    /**
     * The argument order differs from the field order: youTubeId comes before playlistImageUrl.
     */
    public YouTubeItem(String postId, String title, String imageUrl, String youTubeId, String playlistImageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.playlistImageUrl = playlistImageUrl;
        this.postId = postId;
        this.youTubeId = youTubeId;
    }
}
