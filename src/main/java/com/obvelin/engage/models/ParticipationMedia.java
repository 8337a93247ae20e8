package com.obvelin.engage.models;

import android.net.Uri;

/**
 * A file picked for a participation: the picked Uri for display, its file path for the upload
 * and its MIME type.
 */
public class ParticipationMedia {
    public Uri displayUri;
    public String fullPath;
    public String mediaType;

    public ParticipationMedia(Uri displayUri, String fullPath, String mediaType) {
        this.displayUri = displayUri;
        this.fullPath = fullPath;
        this.mediaType = mediaType;
    }
}
