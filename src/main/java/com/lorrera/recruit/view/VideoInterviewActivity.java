/*
 * Runs a one-to-one video interview call. It reads call credentials and room settings from the
 * launching Intent, plays a waiting sound, previews the local camera and joins an RTC channel. A
 * one-second timer then drives either the unanswered-call countdown or the in-call duration and
 * room-time limit. Engine callbacks are moved onto the UI thread, where they fill the peer list
 * adapter and switch the layout once the peer comes online. The shared fields isVideo, time and
 * resultMessage link the timer, the hang-up button and leaveRoom, which tears the engine down,
 * reports the outcome by IM text or by activity result, and finishes the screen.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.CallInfo;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.MessageSender;
import com.lorrera.recruit.utils.SoundPlayer;
import com.lorrera.recruit.utils.StatsFieldNames;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.VideoInterviewUserAdapter;
import com.lorrera.recruit.widget.CommonDialog;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * 视频面试
 */

public class VideoInterviewActivity extends BaseActivity{

    private static final String TAG = VideoInterviewActivity.class.getName();
    /**
     * Set in onCreate and cleared in leaveRoom and onDestroy, so outside code can reach the live
     * screen (for example to pass IM messages into onIMMessage); it is null once the call has
     * ended.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoInterviewActivity instance;
    /**
     * Parsed from the "data" extra and required: it holds the auth fields, channel_id, room_time
     * and the peer's name and head image; when it is absent the screen finishes and init stops
     * early.
     */
    private JSONObject intentData;//必传参数
    /**
     * Filled in joinChannel from channel_id; the end, cancel and per-minute time requests append
     * it to their query strings.
     */
    private String channelId;
    //页面参数：
    private String fromActivity;//从哪里跳转过来
    /**
     * Peer IM account from im_targetUserId: the invitation and result texts are sent to it, and
     * onIMMessage only reacts to messages from this session.
     */
    private String targetUserId;
    /**
     * Only parsed on the scan entry path, where both are required and are carried to the peer
     * inside extras.
     */
    private JSONObject userInfoSecond, cardInfo;
    /**
     * True only when the extra is exactly "1"; it only decides whether the extend button appears
     * in the scan-path in-call layout.
     */
    private boolean canExtend;//是否可以延时
    /**
     * Room length in seconds: onTimerTick subtracts elapsed call seconds from it, and extendTime
     * adds extent_time to it.
     */
    private long roomTime;//面试时长
    /**
     * Stays true unless the scan path reads is_show_handle as something other than "1"; when
     * false, the hang-up button is hidden behind a 30-second wait countdown.
     */
    private boolean showHandle = true;
    //UI控件：
    private TextView targetNameText, interviewTimeText, waitCountText, countdownText;
    private TextView extendTimeText, hangUpText;
    private LinearLayout interviewTimeLayout, countdownLayout;
    private RelativeLayout waitAnswerLayout;
    private ImageView targetHeadImage;
    private SophonSurfaceView selfSurfaceView;
    private VideoInterviewUserAdapter userAdapter;
    private SoundPlayer mediaPlayer;
    //视频：
    private AliRtcEngine rtcEngine;
    /**
     * Resource URI of the waiting sound, which init plays; it is released when the peer comes
     * online or the room is left.
     */
    private String videoUri = "android.resource://com.lorrera.recruit/2131558404";
    /**
     * Created lazily by startTimer and set back to null by cancelTimer, because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = null;
    /**
     * Seconds counted on the UI thread: it counts waiting seconds until the peer comes online,
     * then showLoadFailed resets it to 0 so that it counts call duration.
     */
    private int time = 0;
    /**
     * Set to true only in showLoadFailed and never reset; it chooses between the waiting branch
     * and the in-call branch in onTimerTick, updateUi and onClick.
     */
    private boolean isVideo = false;//是否连接成功
    /**
     * Outcome text shown to the peer or caller; while it stays empty, leaveRoom reports nothing.
     */
    private String resultMessage = "";
    /**
     * Holds userInfoFirst, userInfoSecond and cardInfo on the scan path; it is attached to both
     * the invitation text and the final result text.
     */
    private Map<String, Object> extras = new HashMap<>();
    /**
     * Only subscribe, unsubscribe and error results are acted on; the other callbacks are empty.
     */
    private AliRtcEngineEventListener rtcEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onJoinChannelResult(int result) {

        }

        @Override
        public void onLeaveChannelResult(int result) {

        }

        @Override
        public void onPublishResult(int result, String trackInfo) {

        }

        @Override
        public void onUnpublishResult(int result) {

        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // Only a successful subscription (result 0) redraws the peer with the subscribed
            // tracks.
            if (result == 0) {
                VideoInterviewActivity.this.updateRemoteDisplay(uid, audioTrack, videoTrack);
            }

        }

        @Override
        public void onUnsubscribeResult(int result, String rtcChannel) {
            // Uses the second argument as the user id for the lookup and passes "no track" for
            // both kinds, so the peer's item is rebuilt without video views.
            VideoInterviewActivity.this.updateRemoteDisplay(rtcChannel, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onOccurError(int error) {
            // handleError reacts only to two timeout codes; it ignores every other code.
            VideoInterviewActivity.this.handleError(error);
        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onTryToReconnect() {

        }

        @Override
        public void onConnectionRecovery() {

        }

        @Override
        public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {

        }

        @Override
        public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role oldRole, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role newRole) {

        }

        @Override
        public void onOccurWarning(int warn) {

        }
    };
    /**
     * Peer presence drives the call: coming online switches to the in-call state, going offline
     * ends the call, and publish changes redraw the peer's video.
     */
    private AliRtcEngineNotify rtcNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String s) {
            Log.v(TAG, "onRemoteUserUnPublish: 远端用户停止发布通知，处于OB（observer）状态");
            VideoInterviewActivity.this.updateRemoteDisplay(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onRemoteUserOnLineNotify(String s) {
            Log.v(TAG, "onRemoteUserOnLineNotify: 远端用户上线通知");
            // Despite its name, showLoadFailed adds the peer to the list and marks the call as
            // connected.
            VideoInterviewActivity.this.showLoadFailed(s);
        }

        @Override
        public void onRemoteUserOffLineNotify(String s) {
            Log.v(TAG, "onRemoteUserOffLineNotify: 远端用户下线通知");
            // The peer leaving also ends the local side through leaveRoom, which reports whatever
            // resultMessage holds at that moment.
            VideoInterviewActivity.this.onRemoteUserOffline(s);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String s, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            Log.v(TAG, "onRemoteTrackAvailableNotify: 远端用户发布音视频流变化通知");
            VideoInterviewActivity.this.updateRemoteDisplay(s, audioTrack, videoTrack);
        }

        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            Log.v(TAG, "onSubscribeChangedNotify: 订阅流回调，可以做UI及数据的更新");
        }

        @Override
        public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats aliRtcStats) {
        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int count) {
            Log.v(TAG, "onParticipantSubscribeNotify: 订阅自己这边流的user信息");
        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int count) {
            Log.v(TAG, "aliParticipantInfos: 取消订阅信息回调");

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfos, int count) {

        }

        @Override
        public void onFirstFramereceived(String userId, String sidType, String videoType, int framesPerSecond) {
            Log.v(TAG, "onFirstFramereceived: 首帧的接收回调");
        }

        @Override
        public void onBye(int reason) {
            Log.v(TAG, "被服务器踢出或者频道关闭时回调");
        }

        @Override
        public void onFirstPacketReceived(String userId, String sidType, String videoType, int framesPerSecond) {

        }

        @Override
        public void onFirstPacketSent(String sidType, String userId, String u, int videoType) {
            Log.v(TAG, "onFirstPacketSent: 首包的发送回调");
        }
    };
    /**
     * Row actions from the peer list use the codes 1001 (camera) and 1002 (screen); any other code
     * changes nothing in onUserToggle.
     */
    private VideoInterviewUserAdapter.OnUserActionListener userActionListener = new VideoInterviewUserAdapter.OnUserActionListener() {
        @Override
        public void onUserToggle(final String peerId, final int action, final boolean isChecked) {
            // getUserInfo returns null once the peer is no longer known; in that case the toggle
            // does nothing.
            AliRtcRemoteUserInfo rtcUser = rtcEngine.getUserInfo(peerId);
            AliRtcEngine.AliVideoCanvas canvas;

            // 1001：摄像头流，1002：屏幕流
            switch (action) {
                case 1001:
                    if (rtcUser != null && (canvas = rtcUser.getCameraCanvas()) != null) {
                        // The mirror mode is written into the peer's existing canvas, and the
                        // canvas is handed back to the engine for the matching track.
                        canvas.mirrorMode = isChecked
                                ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled
                                : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                        rtcEngine.setRemoteViewConfig(canvas, peerId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    }
                    break;
                case 1002:
                    if (rtcUser != null && (canvas = rtcUser.getScreenCanvas()) != null) {
                        canvas.mirrorMode = isChecked
                                ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled
                                : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                        rtcEngine.setRemoteViewConfig(canvas, peerId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                    }
                    break;
            }
        }

        @Override
        public void onUserAction(final String peerId, final int action) {
            // Unknown action codes keep the "no track" value and still query media info for it.
            AliRtcEngine.AliRtcVideoTrack track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            switch (action) {
                case 1001:
                    track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                    break;
                case 1002:
                    track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                    break;
            }
            if (rtcEngine != null) {
                // Shows the engine's media info for that peer and track, limited to the fields
                // listed in StatsFieldNames.
                ToastHelper.showToast(rtcEngine.getMediaInfoWithUserId(peerId, track, StatsFieldNames.fieldNames));
            }
        }
    };
    /**
     * Built in a field initializer while the activity is constructed on the main thread, so the
     * TimerTask messages run on the main looper; the timer thread itself touches no views or
     * fields.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 257 is the only message that startTimer sends, so each message means one elapsed
                // second.
                case 257://计时器每秒发送
                    time++;//定时器，每过一秒计时一次
                    onTimerTick();
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview);
        // Set before init so that IM messages can reach onIMMessage while the call is still
        // waiting.
        instance = this;
        mediaPlayer = new SoundPlayer();
        // Views must exist before init, because updateUi and setLocalView use them.
        initViews();
        init();
    }

    private void initViews() {
        selfSurfaceView = this.findViewById(R.id.surfaceView_self);
        hangUpText = findAndBindClick(R.id.tv_hangUp, true);
        interviewTimeText = findViewSafely(R.id.tv_interviewTime);
        targetNameText = findViewSafely(R.id.tv_targetName);
        targetHeadImage = findViewSafely(R.id.iv_targetHead);
        interviewTimeLayout = findViewSafely( R.id.ll_InterviewTime);
        waitAnswerLayout = findViewSafely(R.id.rl_waitAnswer);//等待接听

        waitCountText = findViewSafely(R.id.tv_waitCount);
        countdownText = findViewSafely(R.id.tv_countdown);
        extendTimeText = findAndBindClick(R.id.tv_extendTime, true);
        countdownLayout = findViewSafely( R.id.ll_countdownTime);

        userAdapter = new VideoInterviewUserAdapter();
        RecyclerView peerList = (RecyclerView) findViewById(R.id.chart_content_userlist);
        // A horizontal layout with reverseLayout on, so the first adapter item sits at the end
        // edge of the row.
        peerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        peerList.setAdapter(userAdapter);
        userAdapter.setActionListener(userActionListener);
        peerList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * parseIntent may call finish, which does not stop this method, so the null check is what
     * halts setup. initRtcEngine must run before stopAudio, which uses rtcEngine without a null
     * check, and before joinChannel, which returns when there is no engine.
     */
    private void init() {
        parseIntent();
        if (intentData == null)
            return;
        if (mediaPlayer != null)
            mediaPlayer.play(this, Uri.parse(videoUri), true);
        // isVideo is still false here, so updateUi shows the waiting layout with the peer's name
        // and head image.
        updateUi();
        initRtcEngine();
        stopAudio();
        joinChannel();
    }

    //获取参数
    private void parseIntent() {
        //是否有延迟时间，房间可用时间，信息
        Intent intent = getIntent();
        if (intent != null) {
            try {
                fromActivity = intent.getStringExtra("fromActivity");
                // Any value other than the exact string "1", including a missing extra, leaves
                // extending disabled.
                canExtend = "1".equals(intent.getStringExtra("canExtend"));
                String _intentData = intent.getStringExtra("data");
                String _userInfoSecond = intent.getStringExtra("userInfoSecond");
                String _cardInfo = intent.getStringExtra("cardInfo");

                if (!TextUtils.isEmpty(_intentData)) {
                    intentData = new JSONObject(_intentData);
                }
                // Without a data payload there is nothing to join; returning leaves intentData
                // null, so init stops.
                if (intentData == null) {
                    this.finish();
                    return;
                }
                targetUserId = intentData.optString("im_targetUserId");

                // Scan entry path: this side invites the peer, so it builds the payload for both
                // parties and sends the invitation text.
                if (isFromScan()) {
                    if (!TextUtils.isEmpty(_userInfoSecond)) {
                        userInfoSecond = new JSONObject(_userInfoSecond);
                    }
                    if (!TextUtils.isEmpty(_cardInfo)) {
                        cardInfo = new JSONObject(_cardInfo);
                    }
                    // Both JSON extras are required on this path; a missing or empty one closes
                    // the screen.
                    if (userInfoSecond == null || cardInfo == null) {
                        this.finish();
                        return;
                    }
                    // Describes the local account (name, photo, IM id) so the receiver gets both
                    // parties alongside the card.
                    JSONObject userInfoFirst = new JSONObject();
                    String userName = AppPrefs.getAccountUserName();
                    userInfoFirst.put("name", userName);
                    userInfoFirst.put("url", AppPrefs.getAccountPhoto());
                    userInfoFirst.put("id", AppPrefs.getNeteaseImUserId());

                    extras.put("userInfoFirst", userInfoFirst);
                    extras.put("userInfoSecond", userInfoSecond);
                    extras.put("cardInfo", cardInfo);

                    // Only the string "1" keeps the hang-up button visible while waiting.
                    showHandle = "1".equals(intentData.optString("is_show_handle"));
                    //发送邀请信息
                    MessageSender.sendTextMessage(targetUserId, userName + "邀请你视频面试",
                            extras, null);
                }
                // room_time is in seconds; a missing or non-positive value closes the screen.
                roomTime = intentData.optInt("room_time", 0);//面试时长
                if (roomTime <= 0)
                    this.finish();
            } catch (JSONException e) {
                // Malformed JSON in any of the extras closes the screen.
                e.printStackTrace();
                this.finish();
            }
        }
    }

    private boolean isFromScan() {
        // Compares simple class names, so only a launch that passed ErWeiMaScanActivity's simple
        // name counts as the scan path.
        return ErWeiMaScanActivity.class.getSimpleName().equals(fromActivity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hangUp:
                // When connected, hangUpText holds the mm:ss text written by onTimerTick, giving a
                // result such as "面试时长：02:05" (duration); before connection the result is "已取消"
                // (cancelled).
                resultMessage = isVideo ? ("面试时长：" + hangUpText.getText().toString()) : "已取消";
                // isVideo picks between the end request and the cancel request.
                onNetworkStateChanged(isVideo);
                break;
            case R.id.tv_extendTime:
                extendTime();
                break;
        }
    }

    //挂断
    private void onNetworkStateChanged(boolean callback) {
        // True reports an ended call, false adds type=cancel. No response listener is passed, and
        // leaveRoom runs at once without waiting for the request.
        if (callback)
            VolleyApi.request(this, "set_rtc_end&channel_id=" + channelId, null, null);
        else
            VolleyApi.request(this, "set_rtc_end&channel_id=" + channelId + "&type=cancel", null, null);
        leaveRoom();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////Rtc业务
    private void initRtcEngine() {
        // The null guard means a second call does not register the listeners again or restart the
        // preview.
        if(rtcEngine == null){
            AliRtcEngine.setH5CompatibleMode(1);
            // 创建Sdk实例
            rtcEngine = AliRtcEngine.getInstance(getApplicationContext());
            // 注册通知接收类
            rtcEngine.setRtcEngineEventListener(rtcEventListener);
            // 注册日志和统计信息接口接收类
            rtcEngine.setRtcEngineNotify(rtcNotify);

            AliRtcEngine.setH5CompatibleMode(1);

            // Routes call audio to the loudspeaker.
            rtcEngine.enableSpeakerphone(true);
            // The local canvas is bound before the preview starts, so the preview has a surface to
            // render into.
            setLocalView();
            startPreview();
        }
    }

    /*  @return void
     *  @Description 停止音频播放和采集
     *  @Param []
     */
    private void stopAudio() {
        // Has no null check, so it relies on initRtcEngine having run first, as init does.
        rtcEngine.stopAudioCapture();
        rtcEngine.stopAudioPlayer();
    }

    /*  @return void
     *  @Description 预览
     *  @Param []
     */
    private void startPreview() {
        if (rtcEngine == null) {
            return;
        }

        // Exceptions from startPreview are only logged, so joining the channel goes ahead even
        // without a preview.
        try{
            rtcEngine.startPreview();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setLocalView(){
        AliRtcEngine.AliVideoCanvas  canvas = new AliRtcEngine.AliVideoCanvas();
        canvas.view = selfSurfaceView;
        // Local camera canvas on the layout's self surface, with automatic render mode.
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        if(rtcEngine!=null){
            rtcEngine.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }

    /*  @return void
     *  @Description 创建rtc并加入频道
     *  @Param []
     */
    private void joinChannel() {
        if (rtcEngine == null) {
            return;
        }
        // Joining needs the data payload; without it the screen closes.
        if(intentData == null){
            finish();
            return;
        }
        // The gslb JSON array is copied element by element into the String array that the auth
        // info takes.
        JSONArray gslbArray = intentData.optJSONArray("gslb");
        String [] gslb = new String[gslbArray.length()];
        for (int i=0; i<gslbArray.length(); i++) {
            gslb[i] = gslbArray.optString(i);
        }
        AliRtcAuthInfo aliRtcAuthInfo = new AliRtcAuthInfo();
        aliRtcAuthInfo.setAppid(intentData.optString("appid"));
        aliRtcAuthInfo.setNonce(intentData.optString("nonce"));
        aliRtcAuthInfo.setTimestamp(intentData.optLong("timestamp"));
        aliRtcAuthInfo.setUserId(intentData.optString("userid"));
        aliRtcAuthInfo.setGslb(gslb);
        aliRtcAuthInfo.setToken(intentData.optString("token"));
        //频道号
        channelId = intentData.optString("channel_id");
        aliRtcAuthInfo.setConferenceId(channelId);
        // Both flags are on, so local streams are published and remote ones are subscribed without
        // explicit calls.
        rtcEngine.setAutoPublish(true,true);
        // The account token is passed as the second argument to joinChannel.
        rtcEngine.joinChannel(aliRtcAuthInfo, AppPrefs.getAccountToken());
        // The timer starts only after the join call, so the unanswered-call count begins here.
        startTimer();
    }

    /*  @return void
     *  @Description 远端用户上线，加入列表并切换到通话界面
     *  @Param [peerId]
     */
    private void showLoadFailed(final String peerId) {
        // Runs on the UI thread because it changes views, the adapter and shared fields.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rtcEngine == null) return;
                AliRtcRemoteUserInfo rtcUser = rtcEngine.getUserInfo(peerId);
                // The peer is added only when the engine knows it, but the call is marked
                // connected either way.
                if (rtcUser != null) {
                    CallInfo user = buildUserItem(rtcUser);
                    userAdapter.updateUser(user, true);
                }

                // Switches to the in-call layout. Resetting time makes the next tick read 1, so
                // duration and the room countdown count from the moment of answer.
                isVideo = true;
                updateUi();
                //重新计时
                time = 0;
                //停止播放
                if (mediaPlayer != null)
                    mediaPlayer.release();
            }
        });
    }

    private void onRemoteUserOffline(final String peerId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaves the room on the UI thread, where leaveRoom's view and activity calls
                // belong.
                leaveRoom();
            }
        });
    }

    /*  @return void
     *  @Description 更新ui 和 远端流显示
     *  @Param [rtcChannel, audioTrack, videoTrack]
     */
    private void updateRemoteDisplay(final String rtcChannel, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        // Posted to the UI thread because it creates surface views and updates the adapter.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rtcEngine == null) return;

                AliRtcRemoteUserInfo rtcUser = rtcEngine.getUserInfo(rtcChannel); // 根据userID拿到远端用户信息
                // Users the engine does not know are ignored, so no list item is created for them.
                if (rtcUser == null) {
                    return;
                }

                AliRtcEngine.AliVideoCanvas cameraCanvas = rtcUser.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas screenCanvas = rtcUser.getScreenCanvas();

                // With "no track", both canvases stay null and the item loses its views. An
                // unrecognised track value returns without touching the item.
                AliRtcEngine.AliVideoCanvas newCameraCanvas = null, newScreenCanvas = null;
                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    // 无视频流：不显示任何画面
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    newCameraCanvas = createCanvas(cameraCanvas);
                    rtcEngine.setRemoteViewConfig(newCameraCanvas, rtcChannel, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    newScreenCanvas = createCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(newScreenCanvas, rtcChannel, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    newCameraCanvas = createCanvas(cameraCanvas);
                    rtcEngine.setRemoteViewConfig(newCameraCanvas, rtcChannel, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    newScreenCanvas = createCanvas(screenCanvas);
                    rtcEngine.setRemoteViewConfig(newScreenCanvas, rtcChannel, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else {
                    return;
                }
                // The adapter item gets the canvases just configured, or null for the kinds not
                // shown.
                CallInfo user = buildUserItemWithCanvases(rtcUser,newCameraCanvas,newScreenCanvas);
                userAdapter.updateUser(user, true);
            }
        });
    }

    /*  @return com.lorrera.recruit.app.CallInfo
     *  @Description 给RecycleView中UI赋值
     *  @Param [rtcUser]
     */
    private CallInfo buildUserItem(AliRtcRemoteUserInfo rtcUser) {
        // Fills the adapter's own item for this user id, so the update goes to the existing row;
        // both mute flags are reset to false.
        final String userId = rtcUser.getUserID();
        CallInfo info = userAdapter.getUser(userId);
        info.peerId = userId;
        info.roomId = rtcUser.getDisplayName();

        info.audioMuted = false;
        info.videoMuted = false;

        return info;
    }

    private AliRtcEngine.AliVideoCanvas createCanvas(AliRtcEngine.AliVideoCanvas canvas){
        // An existing canvas that already has a view is reused unchanged. Otherwise a new surface
        // in Fill mode is made, not marked as media overlay, so the self view set as overlay in
        // updateUi draws above it.
        if(canvas == null || canvas.view == null){
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            surfaceView.setZOrderMediaOverlay(false);
            canvas.view = surfaceView;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        }
        return canvas;
    }

    /*  @return com.lorrera.recruit.app.CallInfo
     *  @Description 给RecycleView中UI赋值
     *  @Param [rtcUser, cameraCanvas, screenCanvas]
     */
    private CallInfo buildUserItemWithCanvases(AliRtcRemoteUserInfo rtcUser, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas) {
        // Maps the camera view to localView and the screen view to remoteView; audioMuted and
        // videoMuted record whether mirroring is fully enabled on the camera and screen canvases
        // respectively.
        String userId = rtcUser.getUserID();
        CallInfo info = userAdapter.getUser(userId);
        info.peerId = rtcUser.getUserID();
        info.roomId = rtcUser.getDisplayName();
        info.localView = cameraCanvas != null ? cameraCanvas.view : null;
        info.audioMuted = cameraCanvas != null && cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
        info.remoteView = screenCanvas != null ? screenCanvas.view : null;
        info.videoMuted = screenCanvas != null && screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;

        return info;
    }

    /*  @return void
     *  @Description 异常报错回调
     *  @Param [error]
     */
    private void handleError(int error) {
        // 网络超时相关错误码
        if (error == 16908812 ||
                error == 33620229) {
            // The dialog is built on the UI thread; only its confirm button leaves the room, and
            // cancel keeps the call going.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonDialog dialog = new CommonDialog(VideoInterviewActivity.this, "网络超时，请退出房间", 2);
                    dialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            // 退房
                            leaveRoom();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /*  @return void
     *  @Description 离开频道
     *  @Param []
     */
    private void leaveRoom() {
        // Cleared first so outside code stops forwarding IM messages to a closing screen.
        instance = null;
        // Teardown runs once: rtcEngine is nulled at the end, so a later onDestroy skips the
        // repeat.
        if (rtcEngine != null) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            cancelTimer();
            // Listeners are detached before preview and channel are stopped, so no further
            // callbacks reach this screen during teardown.
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }

        // Scan-path calls report the result as an IM text to the peer with the same extras as the
        // invitation; other calls hand it back to the caller as the "result" extra.
        if (!TextUtils.isEmpty(resultMessage)) {
            if (isFromScan()) {
                MessageSender.sendTextMessage(targetUserId,
                        resultMessage, extras, null);
            } else {
                Intent intent = new Intent(this, ChatActivity.class);//返回到消息界面
                intent.putExtra("result", resultMessage);
                setResult(Activity.RESULT_OK, intent);
            }
        }

        // Finishes whether or not a result was reported.
        finish();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////定时器
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // First run at delay 0, then every 1000 ms, so the first tick sets time to 1.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(257);
            }
        }, 0, 1000);
    }

    /**
     * Called only after time has been incremented, so time is at least 1 here.
     */
    private void onTimerTick() {
        if (time > 0) {
            //已连接
            if (isVideo) {
                // Every 60 connected seconds (60, 120 …) reports usage; a response without success
                // shows its msg and ends the call as an ended call.
                if (time % 60 == 0) {
                    VolleyApi.request(this, "set_rtc_time&channel_id=" + channelId, null, new VolleyApi.ResponseListener() {
                        @Override
                        public void response(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (!obj.optBoolean("success")) {
                                    showConfirmDialog(obj.optString("msg"));
                                    onNetworkStateChanged(isVideo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                //计算时间
                int fenzhong = time / 60;
                // Splits seconds into mm:ss: time 125 gives 2 minutes and 5 seconds, shown as
                // "02:05"; minutes are not capped, so 6000 gives "100:00".
                int miao = time - 60 * fenzhong;

                String _fenzhong, _miao;
                if (fenzhong < 10) {
                    _fenzhong = "0" + fenzhong;
                } else {
                    _fenzhong = String.valueOf(fenzhong);
                }

                if (miao < 10) {
                    _miao = "0" + miao;
                } else {
                    _miao = String.valueOf(miao);
                }

                hangUpText.setText(_fenzhong + ":" + _miao);

                // Remaining room seconds: roomTime 600 at time 125 shows 475.
                long newRoomTime = roomTime - time;//剩余面试时间
                countdownText.setText(MessageFormat.format("面试倒计时：{0}秒", newRoomTime));

                // Reaching zero ends the call as finished and reports its mm:ss duration.
                if (newRoomTime <= 0) {
                    resultMessage = "面试时长：" + hangUpText.getText().toString();
                    onNetworkStateChanged(isVideo);
                }
            }
            //等待应答
            else {
                // When the scan path hides the hang-up button, a 30-second countdown replaces it:
                // time 1 shows the count, time 10 shows 20s, and time 30 brings the button back.
                if (isFromScan() && !showHandle) {
                    if (time <= 1) {
                        waitCountText.setVisibility(View.VISIBLE);
                        hangUpText.setVisibility(View.GONE);
                    }
                    if (time < 30) {
                        waitCountText.setText(MessageFormat.format("请耐心等待{0}s", 30 - time));
                    }
                    if (time == 30) {
                        waitCountText.setVisibility(View.GONE);
                        hangUpText.setVisibility(View.VISIBLE);
                    }
                }
                // At 15 waiting seconds, callers not on the scan path get a hint to phone the
                // peer; at 45 seconds the wait times out on either path.
                if (time == 15) {
                    if (!isFromScan())
                        ToastHelper.showToastWithGravity("对方未接听，可尝试先电话联系", Gravity.CENTER);

                } else if (time == 45) {
                    resultMessage = "无应答";
                    ToastHelper.showToastWithGravity("连接超时", Gravity.CENTER);
                    // Passes false so the server gets a cancel request, with "无应答" (no answer) as
                    // the result.
                    onNetworkStateChanged(false);
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////面试时长
    //延长面试房间时间
    private void extendTime() {
        showLoadingDialog(this, "正在延长时间");

        Map<String, String> params = new HashMap<>();
        // Reads channel_id from intentData directly; this is the same value that joinChannel
        // stores in channelId.
        params.put("channel_id", intentData.optString("channel_id"));
        VolleyApi.request(this, "rtc_extend", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        JSONObject info = obj.optJSONObject("data");
                        if (info != null) {
                            // Adds the granted seconds, for example 600 + 300 = 900, and the next
                            // tick shows the longer countdown.
                            roomTime += info.optInt("extent_time");
                        }
                        // The button is hidden only after a successful extension, so it can be
                        // retried after a failure.
                        extendTimeText.setVisibility(View.GONE);
                        ToastHelper.showToastWithGravity("延时成功",Gravity.CENTER);
                    } else {
                        ToastHelper.showToastWithGravity(obj.optString("msg"),Gravity.CENTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.showToastWithGravity("延长时间失败",Gravity.CENTER);
                } finally {
                    // Runs after every outcome, including a JSON parse failure, so the loading
                    // dialog never stays open.
                    dismissLoadingDialog();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////聊天部分
    public void onIMMessage(IMMessage message) {
        // Reached from outside through the static instance while waiting for an answer.
        if (message == null) {
            return;
        }
        // Once connected, IM messages no longer end the call.
        if (isVideo) {
            return;
        }
        String sessionId = message.getSessionId();
        if (!TextUtils.equals(targetUserId, sessionId)) {
            return;//不是聊天界面的id
        }
        // Only content containing "已拒绝" (rejected) from the target session closes the room; other
        // texts are ignored.
        String hander = message.getContent();
        if (!TextUtils.isEmpty(hander) && hander.contains("已拒绝")) {
            leaveRoom();//拒绝退房间
        }
    }

    private void updateUi() {
        // In-call layout: the waiting panel is hidden and the self view shrinks to a 200 dp
        // square, 30 dp from the top, drawn on top of the remote surfaces.
        if (isVideo) {
            waitAnswerLayout.setVisibility(View.GONE);
            selfSurfaceView.setZOrderMediaOverlay(true);
            selfSurfaceView.setZOrderOnTop(true);
            int size = AppUtils.dpToPx(200.0F);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selfSurfaceView.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            layoutParams.topMargin = AppUtils.dpToPx(30.0F);
            selfSurfaceView.setLayoutParams(layoutParams);
            if (isFromScan()) {
                waitCountText.setVisibility(View.GONE);
                hangUpText.setVisibility(View.VISIBLE);

                if (roomTime <= 0) {
                    countdownLayout.setVisibility(View.GONE);
                } else {
                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownText.setText(MessageFormat.format("面试倒计时：{0}秒", roomTime));
                    extendTimeText.setVisibility(canExtend ? View.VISIBLE : View.GONE);
                }
            } else {
                if (roomTime <= 0) {
                    interviewTimeLayout.setVisibility(View.GONE);
                } else {
                    interviewTimeLayout.setVisibility(View.VISIBLE);
                    // Shows whole minutes by integer division: a roomTime of 1800 shows 30
                    // minutes, and 90 shows 1.
                    interviewTimeText.setText("面试时长" + (roomTime / 60) + "分钟");
                }
            }
        } else {
            // Waiting layout: timing rows are hidden and the peer's name and head image come from
            // the data payload.
            countdownLayout.setVisibility(View.GONE);
            interviewTimeLayout.setVisibility(View.GONE);
            waitAnswerLayout.setVisibility(View.VISIBLE);
            targetNameText.setText(intentData.optString("im_targetUserName"));
            ImageLoader.getInstance().display(this, intentData.optString("im_targetUserHead"),
                    targetHeadImage, R.mipmap.chat_user_default);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////销毁页面
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the waiting sound when the screen leaves the foreground; it is not restarted on
        // resume.
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // Same teardown as leaveRoom but without reporting a result; it is skipped when leaveRoom
        // has already nulled rtcEngine.
        super.onDestroy();
        instance = null;
        if (rtcEngine != null) {
            cancelTimer();
            if (mediaPlayer != null)
                mediaPlayer.release();
            rtcEngine.setRtcEngineNotify(null);
            rtcEngine.setRtcEngineEventListener(null);
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
            rtcEngine = null;
        }
    }

    private void cancelTimer() {
        // Cancels the timer and drops its reference, so a later startTimer creates a new one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back only sets RESULT_OK and the screen stays open; leaving goes
        // through hang-up or the other leaveRoom paths.
        setResult(Activity.RESULT_OK);
    }
}
