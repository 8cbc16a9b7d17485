// Stand-in for the live-video player SDK (com.alivc.player), a renderer that no registry serves;
// written from the app's callers. It renders nothing: it takes the stream URL, reports prepared
// (or an error for an empty URL) to the listeners, and logs what it plays.
package com.alivc.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

public class AliVcMediaPlayer implements MediaPlayer {
    public static final String TAG = "AliVcMediaPlayer";
    public static final int ERROR_NO_URL = 4003;

    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerErrorListener errorListener;
    private String url;

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    /**
     * Both arguments are ignored, so nothing is drawn; the real player renders the stream into
     * this SurfaceView.
     */
    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void prepareAndPlay(String url) {
        this.url = url;
        if (url == null || url.length() == 0) {
            if (errorListener != null) errorListener.onError(ERROR_NO_URL, "no stream url");
            return;
        }
        if (preparedListener != null) preparedListener.onPrepared();
    }

    public void play() {
        Log.i(TAG, "play " + url);
    }

    public void stop() {
        Log.i(TAG, "stop " + url);
    }
}
