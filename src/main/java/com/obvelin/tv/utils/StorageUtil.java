/*
 * Persists an audio playlist and an index into it in one private SharedPreferences file, the list
 * as a Gson JSON string and the index as an int. Each store method pairs with its load method
 * through a shared key. Every method fetches the preferences again from the held Context, so the
 * calls need no particular order.
 */
package com.obvelin.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.models.post.Audio;

import java.util.List;

public class StorageUtil {

        private final String STORAGE = "club.octipulse.taha.STORAGE";
        private final String PLAYLIST_KEY = "audio_playlist";
        private final String PLAYLIST_INDEX_KEY = "audio_playlist_index";
        private SharedPreferences preferences;
        private Context context;

        public StorageUtil(Context context) {
                this.context = context;
        }

        public void storeAudio(List<Audio> arrayList) {
                preferences = context.getSharedPreferences(STORAGE, context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(arrayList);
                editor.putString(PLAYLIST_KEY, json);
                editor.apply();
        }

        public List<Audio> loadAudioList() {
                preferences = context.getSharedPreferences(STORAGE, context.MODE_PRIVATE);
                Gson gson = new Gson();
                String json = preferences.getString(PLAYLIST_KEY, null);
                // TypeToken keeps the generic element type that erasure would drop, so Gson builds
                // Audio objects rather than generic maps; if no playlist was stored, json is null
                // and the result is null.
                java.lang.reflect.Type type = new TypeToken<List<Audio>>() {}.getType();
                return gson.fromJson(json, type);
        }

        public void storeAudioIndex(int index) {
                preferences = context.getSharedPreferences(STORAGE, context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(PLAYLIST_INDEX_KEY, index);
                editor.apply();
        }

        public int loadAudioIndex() {
                preferences = context.getSharedPreferences(STORAGE, context.MODE_PRIVATE);
                return preferences.getInt(PLAYLIST_INDEX_KEY, -1);//return -1 if no data found
        }

        public void clearCachedAudioPlaylist() {
                preferences = context.getSharedPreferences(STORAGE, context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Clears every key in the file, including the index, and commit writes
                // synchronously, unlike the asynchronous apply used by the store methods.
                editor.clear();
                editor.commit();
        }
    }
