package com.obvelin.tv.widgets.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

/**
 * Texts shown for the tracks of the player.
 */
public class PlayerUtility {

    /**
     * Joins what is known of the track, e.g. "1280x720, 2.50Mbit". A track with none of these
     * is named by the last part of its URL.
     */
    public static String buildTrackName(Format format) {
        StringBuilder name = new StringBuilder();
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            name.append(format.width).append('x').append(format.height);
        }
        if (format.bitrate != Format.NO_VALUE) {
            appendPart(name, String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f));
        }
        if (name.length() == 0 && format.id != null) {
            String lastSegment = Uri.parse(format.id).getLastPathSegment();
            name.append(lastSegment != null ? lastSegment : format.id);
        }
        return name.toString();
    }

    private static void appendPart(StringBuilder name, String part) {
        if (name.length() > 0) {
            name.append(", ");
        }
        name.append(part);
    }
}
