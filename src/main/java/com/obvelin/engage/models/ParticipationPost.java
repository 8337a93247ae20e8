package com.obvelin.engage.models;

import com.obvelin.tv.helpers.CacheHelper;

/**
 * Body of a participation submission; Gson turns the field names into the JSON keys.
 */
public class ParticipationPost {
    public int ChannelId;
    public String[] MediaItems;
    public String Title;
    public String Summary;
    public String PostId;

    /**
     * Remembers that the user has taken part in the post with this public id.
     */
    public static void saveParticipation(String publicId) {
        CacheHelper.setBoolean("participation_" + publicId, true);
    }
}
