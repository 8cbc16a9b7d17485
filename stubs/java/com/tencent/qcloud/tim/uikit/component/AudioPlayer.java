// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.component;

import android.util.Log;

/** Plays the chats' voice messages; the stand-in's messages are text, so nothing ever plays. */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void stopPlay() {
        Log.i("AudioPlayer", "stopPlay");
    }
}
