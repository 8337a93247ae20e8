package com.obvelin.engage.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in user's favorites, kept as JSON under "Favorite". Posts are matched by guid, the
 * id the favorite requests send.
 */
public class UserFavorites {

    private static UserFavorites instance;

    private List<EngagePost> list;

    /**
     * Parses a Favorites/GetList body (a JSON array of posts) and becomes the current instance.
     */
    public UserFavorites(String rawJson) {
        List<EngagePost> parsed = new Gson().fromJson(rawJson, new TypeToken<List<EngagePost>>() {
        }.getType());
        list = parsed != null ? parsed : new ArrayList<EngagePost>();
        instance = this;
    }

    /**
     * The current instance, loaded from the stored JSON when there is none yet; an empty list
     * when nothing is stored.
     */
    public static UserFavorites getInstance() {
        if (instance == null)
            new UserFavorites(CacheHelper.getString(Constants.FAVORITES));
        return instance;
    }

    public List<EngagePost> getList() {
        return list;
    }

    public void saveFavorites() {
        CacheHelper.setString(Constants.FAVORITES, new Gson().toJson(list));
    }

    /**
     * Returns true when the post was not yet a favorite and has been added.
     */
    public boolean addToFavorites(Post post) {
        if (isFavorite(post))
            return false;
        EngagePost favorite = new EngagePost();
        favorite.PostId = post.guid;
        favorite.PostTitle = post.Title;
        favorite.PostImage = withoutScheme(post.getThumbnail());
        list.add(favorite);
        saveFavorites();
        return true;
    }

    /**
     * Returns true when the post was a favorite and has been removed.
     */
    public boolean removeFavorite(Post post) {
        boolean removed = false;
        Iterator<EngagePost> it = list.iterator();
        while (it.hasNext()) {
            if (isSamePost(it.next(), post)) {
                it.remove();
                removed = true;
            }
        }
        if (removed)
            saveFavorites();
        return removed;
    }

    public boolean isFavorite(Post post) {
        for (EngagePost favorite : list) {
            if (isSamePost(favorite, post))
                return true;
        }
        return false;
    }

    private static boolean isSamePost(EngagePost favorite, Post post) {
        return post != null && Utils.exists(post.guid) && post.guid.equalsIgnoreCase(favorite.PostId);
    }

    private static String withoutScheme(String url) {
        return url == null ? null : url.replace("http://", "").replace("https://", "");
    }
}
