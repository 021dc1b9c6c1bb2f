/*
 * Records voice clips to MP3 files in the voice directory and plays them back through one
 * MediaPlayer, animating the chat bubble's ImageView while either runs. A single shared instance
 * holds the recording, playback and animation state, and starting a recording first stops any
 * playback. A timer thread checks elapsed recording time and hands the timeout to a Handler, which
 * stops the recording and tells the timeout listener. getRecordFile and getRecordDuration reflect
 * the duration set by the last stopRecord.
 */
package com.lorrera.recruit.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrera.mp3recorder.MP3Recorder;
import com.lorrera.recruit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音和播放语音的辅助类
 */
public class VoiceManager implements MediaPlayer.OnCompletionListener {

    private MediaRecorder recorder;
    private AnimationDrawable voiceAnimation;
    private static VoiceManager instance;
    private long recordStartTime = -1;
    private long recordDuration = 0;
    private String recordPath = "";
    private boolean playing = false;
    private int voiceType = -1;
    private ImageView voiceView;
    private String playingPath = "";
    private Timer timer = null;
    /**
     * Maximum length in seconds; the timer compares elapsed milliseconds against maxDuration *
     * 1000, which is 60000 ms by default.
     */
    private int maxDuration = 60;
    private RecordTimeoutListener recordListener = null;
    private RecordErrorListener errorListener = null;

    private MP3Recorder mp3Recorder = null;

    MediaPlayer player;

    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates the
     * instance. It receives the timeout posted from the Timer thread, and it stops and notifies
     * only when a timeout listener is set.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x102) {
                if (null != recordListener) {
                    stopRecord(); // 停止录音
                    stopAnimation();
                    recordListener.onRecordTimeout();
                }
            }
            return true;
        }
    });

    /**
     * Stops playback, animation and any earlier recording, then clears path, duration and start
     * time, so if start2 throws, getRecordFile returns null.
     */
    public void startRecord(ImageView imageView, int type) {
        try {
            stopPlayer();
            stopAnimation();
            stopRecord();
            recordPath = "";
            recordDuration = 0;
            recordStartTime = -1;
            File directory = new File(AppPaths.voiceDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String path = directory.getAbsolutePath() + "/" + System.currentTimeMillis() + "hb.mp3";
            mp3Recorder = new MP3Recorder(8000);
            mp3Recorder.setFilePath(path);
            recordPath = path;

            mp3Recorder.start2();
            recordStartTime = System.currentTimeMillis();

            startAnimation(imageView, type);
            startTimer();

        } catch (Exception e) {
            String message = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(message)) {
                if (message.contains("setAudioSource") || message.contains("failed") || message.contains("Permission")) {
                    if (null != errorListener) {
                        errorListener.onRecordError();
                    }
                }
            }
        }
    }

    /**
     * Duration is measured from recordStartTime and is 0 if recording never started. With no
     * active recorder, the last duration is left unchanged.
     */
    public void stopRecord() {
        try {
            cancelTimer();
            if (null != mp3Recorder) {
                mp3Recorder.stop();
                mp3Recorder = null;
                if (recordStartTime > 0) {
                    recordDuration = System.currentTimeMillis() - recordStartTime;
                } else {
                    recordDuration = 0;
                }
            }


            if (null != recorder) {
                recorder.stop();
                recorder.release();
                recorder = null;
                if (recordStartTime > 0) {
                    recordDuration = System.currentTimeMillis() - recordStartTime;
                } else {
                    recordDuration = 0;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    public void play(String voicePath, ImageView imageView, int type) {
        // Calls on the same path toggle: the first call on A plays it and sets playingPath to A,
        // the second stops it and clears playingPath, and the third plays it again. A different
        // path stops the current clip and starts the new one.
        if (playing) {
            stopAnimation();
            stopPlayer();
            playing = false;
        }
        if (!voicePath.equals(playingPath)) {
            // 如果是新语音，就播放语音，并开启动画
            if (null == player) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
            }
            startPlayback(voicePath);
            // startPlayback leaves playing false when the file is missing or fails to prepare, so
            // no animation starts for it.
            if (playing) {
                startAnimation(imageView, type);
            }
        } else {
            // 如果是正在播放的语音，就停止该语音的播放，并关闭动画
            playingPath = "";
        }
    }

    public void stopPlayer() {
        // The player is released only while it is playing; an idle player is kept and reused,
        // because startPlayback resets it before each new source.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
        playing = false;
    }

    public File getRecordFile() {
        // Recordings under 500 ms count as too short, so stopping after 400 ms returns null with
        // no toast. An empty file is reported as missing audio data.
        if (recordDuration < 500) {
            return null;
        }
        File file = new File(recordPath);
        if (file.length() == 0) {
            ToastHelper.showToast("无法获取语音数据，请检查是否开启相关权限");
            return null;
        }
        return file;
    }

    private void startPlayback(String voicePath) {
        if (TextUtils.isEmpty(voicePath)) {
            return;
        }
        File voiceFile = new File(voicePath);
        if (!voiceFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(voiceFile);
            player.reset();
            player.setDataSource(fis.getFD());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 播放
        player.start();
        playing = true;

        playingPath = voicePath;
    }

    public void startAnimation(ImageView imageView, int imgType) {
        // A running animation is stopped and the call returns without starting a new one, so two
        // calls in a row act as a toggle.
        if (voiceAnimation != null && voiceAnimation.isRunning()) {
            // 检测到正在播放动画，先停止
            stopAnimation();
            return;
        }
        voiceView = imageView;
        voiceType = imgType;
        voiceAnimation = new AnimationDrawable();
        if (voiceType == 1) {// id类型为1时为右侧图片
            voiceView.setImageResource(R.drawable.chat_right_voice_play_anima);
        } else if (voiceType == 2) {
            voiceView.setImageResource(R.drawable.chat_left_voice_play_anima);//id类型为2时为左侧图片
        }
        // The view's drawable is cast to AnimationDrawable, so for a type other than 1 or 2 the
        // view must already hold one.
        voiceAnimation = (AnimationDrawable) voiceView.getDrawable();
        // 开始播放动画
        voiceAnimation.start();
    }

    public void stopAnimation() {
        if (null == voiceAnimation || !voiceAnimation.isRunning()) {
            return;
        }
        voiceAnimation.stop();
        voiceAnimation = null;
        if (null == voiceView || voiceType == -1) {
            return;
        }
        if (voiceType == 1) {
            voiceView.setImageResource(R.mipmap.lansexinhao3);
        } else if (voiceType == 2) {
            voiceView.setImageResource(R.mipmap.huisexinhao3);
        } else {
        }
        voiceType = -1;
        voiceView = null;
    }


    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs every 800 ms from the start; cancelling the timer before posting 0x102
                    // makes the timeout fire only once.
                    if (System.currentTimeMillis() - recordStartTime >= maxDuration * 1000) {
                        cancelTimer();
                        Message msg = new Message();
                        msg.what = 0x102;
                        handler.sendMessage(msg);
                    }
                }
            }, 0, 800);
        }
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopAnimation();
        playing = false;
        playingPath = "";
    }

    public void setRecordListener(RecordTimeoutListener listener) {
        recordListener = listener;
    }

    public void setErrorListener(RecordErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface RecordTimeoutListener {

        void onRecordTimeout();
    }

    public interface RecordErrorListener {

        void onRecordError();
    }
}
