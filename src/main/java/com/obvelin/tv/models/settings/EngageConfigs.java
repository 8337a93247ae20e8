package com.obvelin.tv.models.settings;

/**
 * Engage (login, comments, favorites, participation) settings. Sizes are in bytes; the extension
 * lists are plain text checked with contains, e.g. "jpg,png".
 */
public class EngageConfigs {
    public String APIURL;
    public int ChannelID;
    public boolean HasLogin;
    public long MaxImageSize;
    public long MaxVideoSize;
    public String ImageExtensions;
    public String VideoExtensions;
}
