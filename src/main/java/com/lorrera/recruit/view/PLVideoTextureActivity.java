/*
 * Plays a single video on a texture-view player from a URL passed in the intent, starting at a
 * saved position, and reports the position to the server when the screen is destroyed.
 * configurePlayer sets the player options, first with decoding mode 2 and then with mode 0 after a
 * hardware decoding error. Each error either finishes the activity with a toast or goes through
 * retryPlayback, which queues a message for retryHandler on the main looper. The handler reopens
 * the stream when the network is up and keeps re-queuing until it is, unless the paused flag set
 * in onPause ends the screen first.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.VolleyApi;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class PLVideoTextureActivity extends BaseActivity implements View.OnTouchListener {

    private Toast toast = null;
    private String videoUrl = "http://video.example/06_001.mp4";
    private int retryCount = 0;
    private int codecMode = 1;
    private int liveStreaming = 0;
    /**
     * courseId, chapterId and wareId are defaults that the intent extras replace; they are used
     * only in reportStudyHistory.
     */
    private int courseId = 6;
    private int chapterId = 17;
    private int wareId = 25;
    /**
     * Start position in seconds, converted to milliseconds when seeking.
     */
    private int pendingSeek = 0;
    private boolean paused = true;
    private PlaybackController controller;
    private PLVideoTextureView videoView;
    private View loadingView;
    private View fragmentContainer;

    private void configurePlayer(int codecMode) {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10000);
        options.setInteger("get-av-frame-timeout", 10000);
        // 128 * 1024 = 131072 is passed as the probe size.
        options.setInteger("probesize", 128 * 1024);
        options.setInteger("live-streaming", liveStreaming);
        // Delay optimization is requested only for live streams; liveStreaming stays 0 here, so
        // this branch is skipped.
        if (liveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }
        // The decoding mode comes from the argument: onCreate passes 2, and the -2003 error path
        // passes 0.
        options.setInteger("mediacodec", codecMode);

        options.setInteger("start-on-prepared", 0);

        videoView.setAVOptions(options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aactivity_video_play);
        // Sent by JsBridge.playH5Video (all four) and ResumeDetailFragment (videoUrl only).
        if (getIntent().getStringExtra("videoUrl") != null) {
            videoUrl = getIntent().getStringExtra("videoUrl");
        }
        // Missing extras keep the field defaults.
        courseId = getIntent().getIntExtra("classId", courseId);
        chapterId = getIntent().getIntExtra("chapterId", chapterId);
        wareId = getIntent().getIntExtra("coursewareId", wareId);
        // Where the course was left, in seconds, as reportStudyHistory reports it.
        pendingSeek = (int) getIntent().getLongExtra("currentPlayTime", pendingSeek);

        videoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        loadingView = findViewById(R.id.LoadingView);
        videoView.setBufferingIndicator(loadingView);

        fragmentContainer = findViewById(R.id.fragment);

        loadingView.setVisibility(View.VISIBLE);

        configurePlayer(2);

        controller = new PlaybackController(this, false, false);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(mOnCompletionListener);
        videoView.setOnErrorListener(mOnErrorListener);
        videoView.setVideoPath(videoUrl);
        videoView.start();
        // Example: a currentPlayTime of 95 seeks to 95000 right after start.
        videoView.seekTo(pendingSeek * 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference means the next message will not cancel a toast shown before
        // pausing.
        toast = null;
        videoView.pause();
        // With paused set, a pending retry finishes the activity instead of reconnecting.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 记录播放时长
        reportStudyHistory();
        videoView.stopPlayback();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            default:
                // Every touch returns false, so none is consumed here.
                return false;
        }
    }

    private void showLoadFailed(final String message) {
        // Runs on the UI thread so any caller can use it. The previous toast is cancelled so that
        // the new message replaces it rather than queueing behind it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PLVideoTextureActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void onClickRotate(View v) {
    }

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final PLMediaPlayer mp, int errorCode) {
            // Only the flagged cases reconnect. Every other case finishes the activity, including
            // -1, which shows no toast.
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2:
                    showLoadFailed("Invalid URL !");
                    break;
                case -875574520:
                    showLoadFailed("404 resource not found !");
                    break;
                case -111:
                    showLoadFailed("Connection refused !");
                    break;
                case -110:
                    showLoadFailed("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showLoadFailed("Empty playlist !");
                    break;
                case -11:
                    showLoadFailed("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showLoadFailed("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showLoadFailed("Unauthorized Error !");
                    break;
                case -2001:
                    showLoadFailed("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showLoadFailed("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                case -2003:
                    // hardware decoding failed, switch to software decoding
                    configurePlayer(0);
                    isNeedReconnect = true;
                    break;
                default:
                    showLoadFailed("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                retryPlayback();
            } else {
                finish();
            }
            // Returning true marks the error as handled by this listener.
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // Completion shows a toast and closes the screen, and onDestroy then reports the final
            // position.
            showLoadFailed("Play Completed !");
            finish();
        }
    };

    protected Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A pause during the wait ends the activity rather than reconnecting in the
                    // background.
                    if (paused) {
                        finish();
                        return;
                    }
                    if (AppUtils.isNetworkAvailable()) {
                        videoView.setVideoPath(videoUrl);
                        videoView.start();
                    } else {
                        // With no network another retry is queued, so the check repeats every 500
                        // ms until the network returns or the screen pauses.
                        retryPlayback();
                    }
                    break;
            }
        }
    };

    private void retryPlayback() {
        showLoadFailed("正在重连...");
        loadingView.setVisibility(View.VISIBLE);
        // Clears any queued retry so that repeated errors leave only one pending message.
        retryHandler.removeCallbacksAndMessages(null);
        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(1), 500);
    }

    /**
     * 视频播放记录
     */
    private void reportStudyHistory() {
        // The current position is in milliseconds and is divided by 1000, so 95400 is reported as
        // 95. The ids and the position are appended to the API name as a query string.
        VolleyApi.request(this, "coursor_courseStduyHistoryAdd" +
                        "&course_id=" + courseId + "&chapter_id=" + chapterId + "&ware_id=" + wareId + "&cur_paly_time=" + videoView.getCurrentPosition() / 1000L,
                null, null);
    }

}
