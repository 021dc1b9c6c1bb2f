// Stand-in for PLDroidPlayer PLMediaPlayer: only the listener types of the player are used; the stand-in plays nothing.
package com.pili.pldroid.player;

public class PLMediaPlayer {

    private PLMediaPlayer() {
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }
}
