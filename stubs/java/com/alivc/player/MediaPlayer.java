// Stand-in for the live-video player SDK (com.alivc.player), a renderer that no registry serves;
// written from the app's callers.
package com.alivc.player;

public interface MediaPlayer {
    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerErrorListener {
        void onError(int errorCode, String info);
    }
}
