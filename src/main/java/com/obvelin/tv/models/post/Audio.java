package com.obvelin.tv.models.post;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the audio queue that StorageUtil keeps as Gson JSON for the media player service.
 */
public class Audio {
    public String url;
    public String title;
    public String imageUrl;
    public boolean isLive;

    public static Audio mediaAudioMapper(Media media) {
        Audio audio = new Audio();
        audio.url = media.getMediaURL();
        // Title first, then the caption; the live stream carries the app name as caption.
        audio.title = media.Title != null ? media.Title : media.Caption;
        audio.imageUrl = media.postThumbnail != null ? media.postThumbnail : media.thumbnail;
        audio.isLive = media.isLive;
        return audio;
    }

    /**
     * One entry per post, in list order, so the stored index still points at the tapped post. A
     * post without a main media gives an entry with only its title and cover image.
     */
    public static List<Audio> postAudioMapper(List<Post> posts) {
        List<Audio> audios = new ArrayList<>();
        for (Post post : posts) {
            Media media = post.getMainMedia();
            Audio audio;
            if (media != null) {
                audio = mediaAudioMapper(media);
            } else {
                audio = new Audio();
                audio.url = "";
                audio.title = post.Title;
                audio.imageUrl = post.getCoverImageCrop();
            }
            audios.add(audio);
        }
        return audios;
    }
}
