/*
 * Every kind that Media.getMediaType can return; each one picks its own URL rule.
 */
package com.obvelin.tv.models.post;

public enum  MediaType {
    Image, Octivid, Stream, YouTube, DailyMotion, mp4, Soundcloud, WebStream, mp3
}
