/*
 * Wraps one MediaPlayer that plays a single audio Uri at a time and acts as a toggle: calling play
 * while audio is playing stops it instead of restarting it. Playback is prepared asynchronously,
 * begins from the prepared listener, and stop runs on completion. After release the player is null
 * and play returns at once, because only the constructor creates a new player.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

/*****
 * 语音播放工具类
 */

public class SoundPlayer {

    /***
     * 播放语音
     */
    private MediaPlayer player;

    public SoundPlayer(){
        ensurePlayer();
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    /***
     * 开始播放
     */
    public void play(Activity activity, Uri filePath, boolean isLoop) {
        // Any null argument, or a released player, makes this call do nothing.
        if(player == null || activity == null || filePath == null){
            return ;
        }
        try {
            if (player.isPlaying()) {
                stop();
                return;
            }
            // reset returns the player to the idle state, which setDataSource requires after an
            // earlier stop or completion.
            player.reset();
            player.setDataSource(activity, filePath);
            player.setLooping(isLoop);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp)  {
                    stop();
                }
            });
        } catch (Exception e) {
            // A bad Uri or data source surfaces here as a toast, and nothing plays.
            ToastHelper.showToast("播放异常:"+e.getLocalizedMessage());
            e.getLocalizedMessage();
        }
    }

    /***
     * 停止播放
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /***
     * 释放播放器
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the reference is what makes play and stop do nothing after release.
            player = null;
        }
    }
}
