// Stand-in for PLDroidPlayer PLVideoTextureView: a plain view where video would play; there is no decoder here, so it shows nothing and stays at position 0 or where seekTo put it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoTextureView extends FrameLayout {
    private long position;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
    }

    public void setBufferingIndicator(View bufferingIndicator) {
    }

    public void setMediaController(IMediaController controller) {
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
    }

    public void setVideoPath(String path) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stopPlayback() {
    }

    /** Playback position in milliseconds. */
    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long msec) {
        position = msec;
    }
}
