package com.obvelin.tv.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tap feedback: the system key-click sound.
 */
public class SoundEffect {

    public static void playSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
