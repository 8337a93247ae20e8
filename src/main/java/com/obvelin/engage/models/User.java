package com.obvelin.engage.models;

import com.google.gson.Gson;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user, kept as Gson JSON under "user". Id and Key are the Engage account's, given
 * by the sign-in reply; SocialID and Token come from the social provider.
 */
public class User {
    public String Id;
    public String Key;
    public String DisplayName;
    public String PhotoURL;
    public String Email;
    public String Token;
    public String SocialID;

    public User() {
    }

    /**
     * Argument order (DisplayName, Email, PhotoURL, Token, Id, SocialID). The callers
     * (LoginActivity's onActivityResult for Google and handleTwitterSession, and FromJson for
     * Facebook) pass the email, or the Twitter handle, as the 2nd and the 5th value and the
     * provider's user id last, which registerUser sends as userid. The 5th is therefore the
     * provisional Id, replaced by the server's id in LoginActivity's socialLoginListener.
     */
    public User(String displayName, String email, String photoURL, String token, String id, String socialID) {
        DisplayName = displayName;
        Email = email;
        PhotoURL = photoURL;
        Token = token;
        Id = id;
        SocialID = socialID;
    }

    /**
     * Null when no user is stored, i.e. signed out.
     */
    public static User getCurrentUser() {
        String json = CacheHelper.getString(Constants.USER);
        if (!Utils.exists(json))
            return null;
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Builds a user from the Facebook Graph "me" object (id, name, email, picture.data.url), the
     * same way as the constructor. Null when there is no object or it has no id.
     */
    public static User FromJson(JSONObject object) {
        if (object == null)
            return null;
        try {
            String email = object.optString("email");
            String photo = "";
            JSONObject picture = object.optJSONObject("picture");
            if (picture != null && picture.optJSONObject("data") != null)
                photo = picture.getJSONObject("data").optString("url");
            return new User(object.optString("name"), email, photo, null, email, object.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveUser() {
        CacheHelper.setString(Constants.USER, new Gson().toJson(this, User.class));
    }

    /**
     * PhotoURL URL-encoded for use as a query value; "" when there is none.
     */
    public String getImageEncoded() {
        if (PhotoURL == null)
            return "";
        try {
            return URLEncoder.encode(PhotoURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return PhotoURL;
        }
    }

    /**
     * Headers that identify the user to the Engage endpoints (favorites, rating, stats). Entries
     * without a value are left out, since OkHttp rejects null header values.
     */
    public Map<String, String> getHead() {
        Map<String, String> header = new HashMap<>();
        put(header, "userid", Id);
        put(header, "key", Key);
        return header;
    }

    /**
     * getHead plus a JSON content type, for the comment POST.
     */
    public Map<String, String> getPostHead() {
        Map<String, String> header = getHead();
        header.put("content-type", "application/json; charset=utf-8");
        return header;
    }

    /**
     * Headers for the participation server (media upload and submission): getHead plus the
     * configured channel, which the upload request carries nowhere else.
     */
    public Map<String, String> getParticipationHead() {
        Map<String, String> header = getHead();
        AppSettings settings = MyApp.InitializeConfigs();
        if (settings != null && settings.EngageConfigs != null)
            header.put("channelid", settings.EngageConfigs.ChannelID + "");
        return header;
    }

    /**
     * Push topic of this user, e.g. "user_42".
     */
    public String generateNotificationKey() {
        return "user_" + Id;
    }

    private static void put(Map<String, String> header, String name, String value) {
        if (value != null)
            header.put(name, value);
    }
}
