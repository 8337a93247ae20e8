package com.obvelin.tv.models.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A received push. postid holds a post id or one of the codes "0", "-1", "-2", "-3"; version is
 * the app version an update prompt refers to.
 */
public class PushMessage {
    public String postid;
    public int version;
    public String title;
    public String body;

    /**
     * A version that is present but not a number throws JSONException.
     */
    public PushMessage(JSONObject data, String title, String body) throws JSONException {
        this.postid = data.has("postid") ? data.getString("postid") : null;
        this.version = data.has("version") ? data.getInt("version") : 0;
        this.title = title;
        this.body = body;
    }
}
