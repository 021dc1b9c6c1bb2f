/*
 * Runs a one-to-one chat screen on top of the NetEase IM SDK. ChatPresenter handles sending,
 * history and contact data, while this activity wires views, the input bar, press-to-talk
 * recording, emoji pages, quick phrases and job switching to it. onCreate must call initViews
 * before initData, because initData hands the RecyclerView, adapter and ViewPager built in
 * initViews to the presenter and EmojiManager. New messages reach onMessages through
 * ReceivedMessageObserver and read receipts reach onEvent, and both feed a shared read-boundary
 * time to the adapter. Input-bar changes come from KeyboardHeightHelper through onHeightChanged
 * and onStateChanged, and the listeners registered in initData are released in onDestroy.
 */
package com.lorrera.recruit.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.SelectOption;
import com.lorrera.recruit.app.TypedItem;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.service.NetworkBroadcastReceiver;
import com.lorrera.recruit.service.ReceivedMessageObserver;
import com.lorrera.recruit.utils.AndroidPermissionManager;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.InviteMessageTracker;
import com.lorrera.recruit.utils.KeyboardHeightHelper;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.utils.PhotoSelectAndUploadUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.utils.VoiceManager;
import com.lorrera.recruit.view.contract.ImagePickView;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.CustomTextImageMix;
import com.lorrera.recruit.widget.EmojiManager;
import com.lorrera.recruit.widget.EnjoyViewPager;
import com.lorrera.recruit.widget.LorreRaRippleBackground;
import com.lorrera.recruit.widget.InputEditText;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天窗口
 */
public class ChatActivity extends BaseActivity implements View.OnTouchListener, NetworkBroadcastReceiver.NetworkStateListener, ReceivedMessageObserver.MessageListener, AndroidPermissionManager.PermissionCallback, KeyboardHeightHelper.StateChangeListener, VoiceManager.RecordTimeoutListener, VoiceManager.RecordErrorListener, ImagePickView, InputEditText.InputEditTextListener, Observer<List<MessageReceipt>> {

    /**
     * 0 until the first onHeightChanged call has measured baseInputHeight, then -1 so that
     * measurement happens only once.
     */
    private int keyboardHeightState = 0;
    /**
     * Edit-area height without the keyboard, taken as editLayout's height minus the first reported
     * keyboard height.
     */
    private int baseInputHeight = 0;
    /**
     * Last keyboard height handled. onHeightChanged posts a resize only when the height differs,
     * and because this starts at 0 an initial report of 0 posts nothing.
     */
    private int lastKeyboardHeight = 0;

    private KeyboardHeightHelper inputBarController;

    /**
     * Request codes for the phrase editor and the address picker, matched in onActivityResult; the
     * video screen uses 0x0301 there.
     */
    private final int exampleWordRequestCode = 0x101;
    private final int addressRequestCode = 0x102;
    private TextView sendButton;
    private ImageView emojiIcon;
    private RelativeLayout bottomEntryLayout;
    private RelativeLayout editLayout;
    private ImageView moreIcon;
    private RelativeLayout commonWordLayout;
    private ImageView commonWordKeyboardIcon;
    private LinearLayout mainContainer;
    private TextView commonWordText;
    private ProgressBar commonWordProgress;
    private TextView commonWordMessage;
    private TextView titleName;
    private TextView jobNameText;
    private ImageView blackListIcon;
    private LinearLayout commonWordLoading;
    private LinearLayout commonWordContainer;
    private LinearLayout pictureLayout;
    private LinearLayout headButtonLayout;
    private RelativeLayout recordVoiceLayout;
    private TextView voiceCancelText;
    private LorreRaRippleBackground rippleBackground;
    private TextView voiceTipsText;
    private ImageView recordVoiceIcon;
    private LinearLayout releasePositionLayout;
    private ImageView reportIcon;
    private LinearLayout releaseLoadingLayout;
    private ProgressBar releaseProgress;
    private TextView releaseMessage;
    private LinearLayout releaseContainer;

    /**
     * Job list cached from get_search_job; while it holds items, loadJobList reuses it instead of
     * requesting again.
     */
    private JSONArray jobArray;
    private InputEditText inputEditText;
    private RecyclerView messageList;
    private ChatMessageAdapter messageAdapter;
    private ChatPresenter chatPresenter;
    private EnjoyViewPager viewPager;
    /**
     * Bound to the thread that constructed the activity. What 513 is posted by initData one second
     * after start and triggers the presenter's template message; 265 has the same value as the
     * 0x0109 posted by onHeightChanged and carries the new edit-area height in arg1.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 513:
                    chatPresenter.sendTemplateMessage();
                    break;
                case 265: // 改变输入框输入和按钮高度
                    setInputHeight((int) msg.arg1);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Emoji pages served by ViewPagerAdapter; initData replaces this list with the one
     * EmojiManager builds.
     */
    private List<View> pageViews = new ArrayList<>();
    private Vibrator vibrator = null;
    /**
     * Set when the recorder hits its time limit. onRecordTimeout has already sent the audio, and
     * this flag stops the following finger-up from sending it a second time.
     */
    private boolean voiceOverLimit = false;
    /**
     * Time the record button was pressed, or 0 when the microphone permission was missing, in
     * which case finger-up sends nothing.
     */
    private long recordStartTime;
    /**
     * True while the finger is dragged far enough left; finger-up then drops the recording.
     */
    private boolean voiceCancelled;
    /**
     * A drag more than 15 dp left of the record icon, converted to pixels, counts as cancel.
     */
    private final int cancelThresholdPx = AppUtils.dp2px(15F);
    /**
     * Newest message shown by onMessages; onResume sends a read receipt for it again.
     */
    private IMMessage lastMessage = null;
    /**
     * Set only by the video-interview button, so checkPermissionCallBack can tell results for the
     * video flow apart from other permission requests.
     */
    private boolean videoPermissionPending;

    /**
     * Logs into the IM service as soon as the activity object is constructed, before onCreate
     * runs.
     */
    public ChatActivity() {
        NimManager.getInstance().login();
    }

    /**
     * The presenter is created and bound first, since initViews passes it to ChatMessageAdapter
     * and initData calls into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatPresenter = RepositoryFactory.getInstance().createChatPresenter();
        chatPresenter.init(this, this);

        // Keeps the soft keyboard closed when the screen opens; KeyboardHeightHelper opens it on
        // demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        initData();
    }

    /**
     * Starts the phrase and job loads and attaches the presenter to the list. It registers the IM,
     * voice, permission and network listeners that onDestroy removes, builds the emoji pages and
     * fills the header, and it ends by scheduling message 513 one second later.
     */
    private void initData() {
        loadCommonWords();
        loadJobList();
        InviteMessageTracker.getInstance().clear();
        chatPresenter.initList(messageList, messageAdapter);
        chatPresenter.load();
        NimManager.getInstance().observeMessageReceipt(this, true);
        ReceivedMessageObserver.getInstance().setListener(this);
        AndroidPermissionManager.getInstance().setPermissionCallback(this);
        VoiceManager.getInstance().setRecordListener(this);
        VoiceManager.getInstance().setErrorListener(this);
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it
        // and sets it back to null.
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceiver();
            networkReceiver.setListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }
        // The list is then replaced by EmojiManager's pages, and the adapter is attached only when
        // at least one page exists, so an empty result leaves the ViewPager without an adapter.
        pageViews.clear();
        // 构造代表每个页面的View对象，初始化ViewPager
        pageViews = EmojiManager.getInstance().buildEmojiPages(this, this, viewPager);
        // 填充ViewPager的数据适配器
        if (!pageViews.isEmpty()) {
            ViewPagerAdapter pagerAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        }
        titleName.setText(chatPresenter.getTargetUserName());
        chatPresenter.checkBlacklist(blackListIcon);
        // The job line is hidden when the presenter has no job name.
        jobNameText.setVisibility(TextUtils.isEmpty(chatPresenter.getJobName()) ? View.GONE : View.VISIBLE);
        jobNameText.setText(chatPresenter.getJobName());
        // When 513 reaches the handler, it calls chatPresenter.sendTemplateMessage().
        handler.sendEmptyMessageDelayed(513, 1000);
    }

    private NetworkBroadcastReceiver networkReceiver;

    /**
     * Sets up the message list with pull-at-top paging and the interview agree callback. Touch
     * handling collapses the input bar, and a layout listener keeps the visible bottom in place
     * when the list's height changes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        messageList = (RecyclerView) findViewById(R.id.rv_chatMessage);
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<>(), chatPresenter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
        // Pulling at the top calls loadMoreMessages, which may ask the presenter for older
        // history.
        messageAdapter.setUpFetchEnable(true);
        messageAdapter.setUpFetchListener(() -> loadMoreMessages());
        messageAdapter.setAgreeListener((isAgree, typedItem) -> sendAudioMessage(isAgree, typedItem));
        // onListTouch returns false, so the list still scrolls normally after the input bar
        // collapses.
        messageList.setOnTouchListener((v, event) -> onListTouch(v, event));
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom means the list shrank, as when the keyboard or a panel opens,
                // and scrolling by the difference keeps the same last lines visible. A bottom
                // going from 1800 to 1200 px scrolls the content 600 px.
                if (bottom < oldBottom) {
                    messageList.scrollBy(0, oldBottom - bottom);
                } else {
                    // Otherwise the list scrolls by the non-positive difference unless findLastVisibleItemPosition() equals
                    // the last adapter index.
                    if (layoutManager.findLastVisibleItemPosition() == (messageAdapter.getItemCount() - 1)) {

                    } else {
                        messageList.scrollBy(0, oldBottom - bottom);
                    }
                }
            }
        });
    }

    /**
     * With at least 20 messages loaded, the presenter fetches older history. With fewer, the
     * up-fetch state is ended and no request is made.
     */
    private void loadMoreMessages() {
        if (messageAdapter.getMessageCount() >= 20) {
            chatPresenter.loadHistory();
        } else {
            messageAdapter.setUpFetching(false);
        }
    }

    /**
     * Called from the adapter's agree listener; passes the choice and the item's title to the
     * presenter as the audition result.
     */
    private void sendAudioMessage(boolean isAgree, TypedItem typedItem) {
        chatPresenter.setAuditionResult(isAgree, typedItem.getTitle());
    }

    /**
     * On touch-down, closes an open panel or keyboard by switching the helper to state 5, the same
     * state onBackPressed uses.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (inputBarController.isPanelShown() || inputBarController.isKeyboardShown()) {
                inputBarController.switchState(5);
            }
        }
        return false;
    }

    /**
     * Handles every click bound in initViews plus the emoji page items, then passes the click on
     * to BaseActivity. Emoji items are recognised by their "custom_enjoy" tag and carry a
     * SelectOption under R.id.chat_enjoy_id. The emoji span is sized to the input's text size and
     * appended to the end of the text.
     */
    @Override
    public void onClick(View v) {
        if (null != v.getTag() && v.getTag().toString().equals("custom_enjoy")) {
            SelectOption rc = (SelectOption) v.getTag(R.id.chat_enjoy_id);
            SpannableString ss = EmojiManager.getInstance().buildResourceSpan(ChatActivity.this, rc.getType(), rc.getName(), (int) inputEditText.getTextSize());
            inputEditText.append(ss);
        }
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_send:
                // Empty input is not sent. After sending, the input is cleared and the more icon
                // takes the send button's place.
                if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                    chatPresenter.sendText(inputEditText.getText().toString());
                    inputEditText.setText("");
                    sendButton.setVisibility(View.GONE);
                    moreIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_commonWordLeft: // 切换常用语
                // Opens the phrase panel, which onStateChanged shows for state 1, and refreshes
                // its content.
                inputBarController.switchState(1);
                loadCommonWords();
                break;
            case R.id.tv_addCommonWord: // 修改常用语
            case R.id.tv_editCommonWord:
                AppUtils.startActivityForResult(this, ChatExampleWordActivity.class, exampleWordRequestCode);
                break;
            case R.id.iv_biaoqin:
                // onStateChanged shows the emoji pager for state 3 and the attachment panel for
                // state 4; state 2 is the typing state set by tapping the input.
                inputBarController.switchState(3);
                break;
            case R.id.iv_more:
                inputBarController.switchState(4);
                break;
            case R.id.et_inputTextToChat:
                inputBarController.switchState(2);
                break;
            case R.id.tv_chatCamera: // 拍照
                PhotoSelectAndUploadUtils.getInstance().clickCamera(this);
                break;
            case R.id.tv_chatPicture: // 图片
                PhotoSelectAndUploadUtils.getInstance().clickAlbum(this);
                break;
            case R.id.tv_chatAddress: // 地址
                AppUtils.startActivityForResult(this, ChatAddressActivity.class, addressRequestCode);
                break;
            case R.id.tv_chatVoice: // 语音
                // The voice and quick-job panels replace the attachment panel inside the bottom
                // area without changing the helper's state.
                pictureLayout.setVisibility(View.GONE);
                recordVoiceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_autoChatSetting: // 自动回复
                AppUtils.startActivity(this, ChatCommonPhrasesActivity.class);
                break;
            case R.id.tv_quickReleasePositionEntry: // 快捷职位
                pictureLayout.setVisibility(View.GONE);
                releasePositionLayout.setVisibility(View.VISIBLE);
                loadJobList();
                break;
            case R.id.tv_headLookResume:
                chatPresenter.openResumeDetail();
                break;
            case R.id.tv_headCall:
                chatPresenter.callPhone();
                break;
            case R.id.tv_headInviteInterview:
                chatPresenter.inviteResume();
                break;
            case R.id.tv_headVideoInterview:
                // Marks the video flow before requesting permissions with code 1792;
                // checkPermissionCallBack continues it.
                videoPermissionPending = true;
                AndroidPermissionManager.getInstance().setPermissionCallback(this);
                AndroidPermissionManager.getInstance().requestPermission(this, 1792);
                break;
            case R.id.tv_headInappropriate:
                chatPresenter.markUnsuitable();
                break;
            case R.id.iv_blackList:
                chatPresenter.toggleBlacklist(blackListIcon);
                break;
            case R.id.iv_report:
                // A report status of "0" shows the already-reported dialog; any other value opens
                // the report dialog.
                if (TextUtils.equals("0", AppUtils.getReportStatus(reportIcon))) {
                    CommonDialog dialog = new CommonDialog(this, "您已举报过该简历了,我们会仔细核实", 1);
                    dialog.show();
                } else {
                    chatPresenter.showReportDialog();

                }
                break;
            case R.id.tv_closeReleasePositionLayout: // 关闭快捷职位
                pictureLayout.setVisibility(View.VISIBLE);
                releasePositionLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // super.onClick runs for every click, after this activity's own handling.
        super.onClick(v);
    }

    /**
     * Looks up views, binds clicks for the ids that onClick handles, and attaches the text, focus
     * and record-touch listeners. initRecyclerView runs before KeyboardHeightHelper is created.
     * The helper receives the bottom panel, the input and the edit area whose sizes it manages.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        editLayout = (RelativeLayout) findViewById(R.id.rl_edit);
        inputEditText = (InputEditText) findAndBindClick(R.id.et_inputTextToChat, true);
        moreIcon = (ImageView) findAndBindClick(R.id.iv_more, true);
        bottomEntryLayout = (RelativeLayout) findViewById(R.id.rl_chatBottomEntry);
        viewPager = (EnjoyViewPager) findViewById(R.id.viewpager);
        pictureLayout = (LinearLayout) findViewById(R.id.ll_tupian);
        commonWordLayout = (RelativeLayout) findViewById(R.id.rl_commonWord);
        commonWordKeyboardIcon = (ImageView) findViewSafely(R.id.iv_commonWordSoftKeyboard);
        emojiIcon = (ImageView) findAndBindClick(R.id.iv_biaoqin, true);
        sendButton = (TextView) findAndBindClick(R.id.tv_send, true);
        findAndBindClick(R.id.tv_chatCamera, true);
        findAndBindClick(R.id.tv_chatPicture, true);
        titleName = (TextView) findViewSafely(R.id.tv_titleSearchMoreResume);
        jobNameText = (TextView) findViewSafely(R.id.tv_titleJobName);
        blackListIcon = (ImageView) findAndBindClick(R.id.iv_blackList, true);
        reportIcon = (ImageView) findAndBindClick(R.id.iv_report, true);
        mainContainer = (LinearLayout) findViewById(R.id.rl_chatMainContainer);
        commonWordText = (TextView) findViewSafely(R.id.tv_commonWord);
        voiceCancelText = (TextView) findViewSafely(R.id.tv_voiceCancel);
        voiceTipsText = (TextView) findViewSafely(R.id.tv_voiceTips);
        findAndBindClick(R.id.iv_back, true);
        findAndBindClick(R.id.tv_chatAddress, true);
        findAndBindClick(R.id.tv_headCall, true);
        findAndBindClick(R.id.tv_headLookResume, true);
        findAndBindClick(R.id.tv_headVideoInterview, true);
        findAndBindClick(R.id.tv_headInviteInterview, true);
        findAndBindClick(R.id.tv_headInappropriate, true);
        findAndBindClick(R.id.rl_commonWordLeft, true);
        findAndBindClick(R.id.tv_closeReleasePositionLayout, true);
        findAndBindClick(R.id.tv_autoChatSetting, true);
        findAndBindClick(R.id.tv_quickReleasePositionEntry, true);
        findAndBindClick(R.id.tv_addCommonWord, true);
        findAndBindClick(R.id.tv_editCommonWord, true);
        findAndBindClick(R.id.tv_chatVoice, true);
        commonWordProgress = (ProgressBar) findViewSafely(R.id.pb_loadCommonWordAnim);
        commonWordMessage = (TextView) findViewSafely(R.id.tv_loadCommonWordMessage);
        commonWordLoading = (LinearLayout) findAndBindClick(R.id.ll_loadCommonWord, true);
        commonWordContainer = (LinearLayout) findViewSafely(R.id.ll_addCommonWord);
        recordVoiceLayout = (RelativeLayout) findViewSafely(R.id.rl_startRecordVoice);
        headButtonLayout = (LinearLayout) findViewSafely(R.id.ll_headButton);
        rippleBackground = (LorreRaRippleBackground) findViewSafely(R.id.rb_startRecordVoice);
        recordVoiceIcon = (ImageView) findViewSafely(R.id.iv_startRecordVoice);
        releaseProgress = (ProgressBar) findViewSafely(R.id.pb_loadReleasePositionAnim);
        releaseMessage = (TextView) findViewSafely(R.id.tv_loadReleasePositionMessage);
        releasePositionLayout = (LinearLayout) findAndBindClick(R.id.ll_releasePosition, true);
        releaseLoadingLayout = (LinearLayout) findViewSafely(R.id.ll_loadReleasePosition);
        releaseContainer = (LinearLayout) findViewSafely(R.id.ll_addReleasePosition);
        // The quick-job panel and the bottom area start hidden. Both item containers start empty,
        // because the refresh methods only fill an empty container.
        releasePositionLayout.setVisibility(View.GONE);
        commonWordContainer.removeAllViews();
        releaseContainer.removeAllViews();
        // Touches on the record icon go to onTouch for press-to-talk.
        recordVoiceIcon.setOnTouchListener(this);
        inputEditText.setInputEditTextListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the send button in place of the more icon; onStateChanged
                // applies the same rule after each state change.
                if (s.length() > 0) {
                    moreIcon.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreIcon.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only turns the cursor on; losing focus leaves the cursor setting as it was.
                if (hasFocus) {
                    ((EditText) v).setCursorVisible(true);
                }
            }
        });
        bottomEntryLayout.setVisibility(View.GONE);
        initRecyclerView();
        inputBarController = new KeyboardHeightHelper(this, bottomEntryLayout, inputEditText, editLayout);
        inputBarController.setListener(this);
    }

    /**
     * Dispatches results by request code. An album pick is resolved to a file path and sent to the
     * image editor, and a camera shot goes to the editor from the shared temp path. An edited
     * image is sent, returning from the phrase editor rebuilds the phrase list, and a picked
     * address is sent as text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoSelectAndUploadUtils.PHOTO_ALBUM_SELECT) {
            // A cancelled album pick returns null data. GetPhotoAlbumPath can throw
            // IllegalArgumentException, which is only logged.
            if (data == null) return;
            try {
                String imgPath = GetPhotoAlbumPath.getPath(this, data.getData());
                if (TextUtils.isEmpty(imgPath)) return;
                if (AppUtils.isImageFile(imgPath)) {
                    AppUtils.startActivityWithAction(this, IMUploadImageActivity.class, "choosephoto", imgPath, PhotoSelectAndUploadUtils.PHOTO_EDIT);
                } else {
                    Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PhotoSelectAndUploadUtils.PHOTO_CAMERA_SELECT && resultCode == RESULT_OK) {
            // The camera image is read from PhotoSelectAndUploadUtils.HEAD_TEMP_URL, not from the
            // result intent.
            AppUtils.startActivityWithAction(this, IMUploadImageActivity.class, "choosephoto", PhotoSelectAndUploadUtils.HEAD_TEMP_URL, PhotoSelectAndUploadUtils.PHOTO_EDIT);
        } else if (requestCode == PhotoSelectAndUploadUtils.PHOTO_EDIT && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("ImagePath");
                if (TextUtils.isEmpty(path)) return;
                chatPresenter.sendImage(path);
            }
        } else if (requestCode == exampleWordRequestCode) {
            // The container is cleared whatever the result code is, because the editor may have
            // changed the phrases and refreshCommonWords only builds rows into an empty container.
            commonWordContainer.removeAllViews();
            if (null != ChatExampleWordActivity.exampleWords && ChatExampleWordActivity.exampleWords.size() > 0) {
                refreshCommonWords(2);
            }
            // A phrase returned by the editor is put into the input, not sent.
            if (resultCode == RESULT_OK && data != null) {
                String word = data.getStringExtra("message");
                if (!TextUtils.isEmpty(word)) {
                    inputEditText.setText(word);
                    inputEditText.requestFocus();
                }
            }
        } else if (requestCode == addressRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                String address = data.getStringExtra("address");
                if (!TextUtils.isEmpty(address)) {
                    chatPresenter.sendText(address);
                    // The address is sent immediately, and the bottom area is hidden.
                    bottomEntryLayout.setVisibility(View.GONE);
                    inputEditText.setText("");
                    inputEditText.requestFocus();
                }
            }
        }
        // 0x0301 is the request code startVideoInterview uses for the video screen; the screen's
        // "result" extra is sent as a text message.
        if (requestCode == 0x0301 && resultCode == RESULT_OK && data != null) {
            String json = data.getStringExtra("result");
            chatPresenter.sendText(json);
        }
    }

	/*
     *  设置输入区域高度
	 */
    private void setInputHeight(int inputHeight) {
        // Reached only through handler message 265; it does nothing until initViews has set
        // editLayout.
        if (editLayout != null) {
            LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            editLayoutParams.height = inputHeight;
            editLayout.setLayoutParams(editLayoutParams);
        }
    }


    @Override
    public void onHeightChanged(int height) {
        // On the first report, the base height is the edit area's current height minus the
        // keyboard height. An editLayout of 150 px with a report of 0 gives a base of 150.
        if (keyboardHeightState == 0 && editLayout != null) {
            baseInputHeight = editLayout.getHeight() - height;
            keyboardHeightState = -1;
        }
        // Later reports resize the edit area to the base plus the keyboard height: a base of 150
        // and a keyboard of 800 px sends 950 to the handler. The resize is posted to the handler
        // instead of being applied here.
        if (lastKeyboardHeight != height) {
            int inputHeight = baseInputHeight + height;
            Message msg = new Message();
            msg.what = 0x0109;
            msg.arg1 = inputHeight;
            handler.sendMessage(msg);
            lastKeyboardHeight = height;
        }
    }


    /**
     * When idle, resets the hint, hides the cancel label and stops the ripple. Otherwise, the
     * ripple runs and the hint text, cancel icon and label color follow willCancel.
     */
    private void updateRecordUi(boolean willCancel, boolean idle) {
        if (idle) {
            voiceTipsText.setText("按住开始说话");
            voiceCancelText.setVisibility(View.GONE);
            rippleBackground.stopRippleAnimation();
        } else {
            rippleBackground.startRippleAnimation();
            voiceTipsText.setText(willCancel ? "松开手指，取消发送" : "手指左滑，取消发送");
            voiceCancelText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    willCancel ? R.mipmap.chat_record_voice_cancel_red : R.mipmap.chat_record_voice_cancel, 0, 0);
            voiceCancelText.setTextColor(ContextCompat.getColor(this, willCancel ? R.color.color_base_font : R.color.color_base_font_secondary));
            voiceCancelText.setVisibility(View.VISIBLE);
        }
    }

    private void showRecordTooShort() {
        ToastHelper.showToast("录制时间太短！");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel or keyboard, and only a second press leaves the screen.
        if (inputBarController.isPanelShown() || inputBarController.isKeyboardShown()) {
            inputBarController.switchState(5);
            return;
        }

        // The target user's id is returned to the caller with RESULT_OK.
        Intent chatResultData = new Intent();
        chatResultData.putExtra("im_targetUserId", chatPresenter.getTargetUserId());
        setResult(Activity.RESULT_OK, chatResultData);
        finish();
    }


    /**
     * Press-to-talk on the record icon. Down starts recording when the microphone permission is
     * held, move tracks a left-drag cancel, and up or cancel stops the recorder and decides
     * whether to send. It always returns true, so the icon keeps receiving the move and up events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                updateRecordUi(false, false);
                // Without the permission, recordStartTime is set to 0, which makes finger-up skip
                // sending, and a permission request with code 1794 is made.
                if (com.yanzhenjie.permission.AndPermission.hasPermission(this, com.yanzhenjie.permission.Permission.MICROPHONE)) {
                    recordStartTime = System.currentTimeMillis();
                    vibrate();
                    VoiceManager.getInstance().startRecord(recordVoiceIcon, 3);
                } else {
                    recordStartTime = 0;
                    AndroidPermissionManager.getInstance().requestPermission(this, 1794);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Only x is checked. With a threshold of 45 px, x = -50 cancels and x = -40 does
                // not.
                boolean cancel = (event.getX() < -cancelThresholdPx);
                // Vibrates only on the change into the cancel zone, not on every move while
                // cancelled.
                if (cancel && !voiceCancelled) {
                    vibrate();
                }
                voiceCancelled = cancel;
                updateRecordUi(cancel, false);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                updateRecordUi(false, true);
                VoiceManager.getInstance().stopRecord();
                // Audio is sent only when recording started and was not cancelled. A press at 1000
                // ms released at 1300 ms lasts 300 ms, which is under 500 and shows the too-short
                // toast. Longer holds send the audio, unless onRecordTimeout already sent it or no
                // record file exists.
                if (recordStartTime > 0 && !voiceCancelled) {
                    if (System.currentTimeMillis() - recordStartTime < 500) {
                        showRecordTooShort();
                    } else if (!voiceOverLimit && VoiceManager.getInstance().getRecordFile() != null) {
                        chatPresenter.sendAudio();
                    }
                }
                // Both flags reset on every finger-up, so nothing carries over into the next
                // recording.
                voiceOverLimit = false;
                voiceCancelled = false;
            }
            break;
            default:
                break;
        }
        return true;
    }

    private void vibrate() {
        // The Vibrator is looked up once and kept. The pattern waits 0 ms, vibrates for 30 ms and
        // does not repeat (-1).
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(new long[]{0, 30}, -1);
        }
    }


    /**
     * Runs on every connectivity broadcast, whatever the connected flag says: it logs in again and
     * reloads the chat's base data.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        NimManager.getInstance().login();
        chatPresenter.loadChatBaseInfo();
    }

    /**
     * Keeps only one-to-one messages sent by the chat partner or by the current user. Each kept
     * message is appended and time-tagged by the presenter, and the list scrolls to the last row,
     * counting header rows. A read receipt goes out only while NimManager reports the app is not
     * in the background.
     */
    @Override
    public void onMessages(List<IMMessage> packetList, boolean isCurrentUser) {
        for (int i = 0; i < packetList.size(); i++) {
            IMMessage message = packetList.get(i);
            if (message.getSessionType() == SessionTypeEnum.P2P && (message.getFromAccount().equals(chatPresenter.getTargetUserId()) || message.getFromAccount().equals(chatPresenter.getMyId()))) {
                messageAdapter.addMessage(message);
                chatPresenter.updateTimeTag(false, message);
                // lastTimeTag is the newest read-receipt time kept by updateReadReceipts.
                messageAdapter.setReadBoundaryTime(lastTimeTag);
                messageAdapter.notifyDataSetChanged();
                messageList.scrollToPosition(messageAdapter.getMessageCount() + messageAdapter.getHeaderLayoutCount() - 1);
                lastMessage = message;
                if (!NimManager.getInstance().inBackground) {
                    NimManager.getInstance().sendReadReceipt(chatPresenter.getTargetUserId(), message);
                }
            }
        }
    }

    /**
     * Keeps lastTimeTag at the largest receipt time seen and never lowers it: with 200 stored and
     * receipts of 100, 250 and 180, it becomes 250. The adapter then redraws with that boundary.
     */
    public void updateReadReceipts(List<MessageReceipt> readReceipts) {
        for (int i = 0; i < readReceipts.size(); i++) {
            MessageReceipt readReceipt = readReceipts.get(i);
            long readTag = readReceipt.getTime();
            if(readTag > lastTimeTag) {
                lastTimeTag = readTag;
            }
        }
        messageAdapter.setReadBoundaryTime(lastTimeTag);
        messageAdapter.notifyDataSetChanged();
    }
    /**
     * Newest read-receipt time seen on this screen; 0 until a receipt arrives.
     */
    private long lastTimeTag = 0;

    /**
     * Errors reported through the view are shown in the loading dialog, with the error as its
     * text.
     */
    @Override
    public void showError(String error) {
        showLoadingDialog(this, error);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * Called by VoiceManager when a recording reaches its limit. The audio is sent here, and
     * voiceOverLimit makes the following finger-up skip sending.
     */
    @Override
    public void onRecordTimeout() {

        voiceCancelled = false;
        voiceOverLimit = true;
        ToastHelper.showToast("最多输入60s语音,超过内容不保存");
        if (VoiceManager.getInstance().getRecordFile() != null) {
            chatPresenter.sendAudio();
        }
    }

    /**
     * After showing the permission hint dialog, it removes any pending handler message 263, stops
     * the recorder and resets both recording flags.
     */
    @Override
    public void onRecordError() {
        showConfirmDialog("语音出现异常，请检查您是否关闭了录音权限，如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        handler.removeMessages(263);
        VoiceManager.getInstance().stopRecord();

        voiceOverLimit = false;
        voiceCancelled = false;
    }

    /**
     * Continues the video-interview permission chain. A refused request ends the chain. A granted
     * CAMERA result triggers a follow-up request with code 1794 and waits for another callback. A
     * result containing RECORD_AUDIO ends the chain and starts the interview if the microphone is
     * granted. Granted results while videoPermissionPending is false are ignored.
     */
    @Override
    public void checkPermissionCallBack(Activity activity, List<String> permissions, boolean result) {
        if(!result) {
            videoPermissionPending = false;
            return;
        }
        if(videoPermissionPending) {
            if(permissions.contains(Manifest.permission.CAMERA)
                    && com.yanzhenjie.permission.AndPermission.hasPermission(this, com.yanzhenjie.permission.Permission.CAMERA)) {
                // The callback is set again before the follow-up request, so this activity
                // receives its result.
                AndroidPermissionManager.getInstance().setPermissionCallback(this);
                AndroidPermissionManager.getInstance().requestPermission(this, 1794);
                return;
            }
            if(permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                videoPermissionPending = false;
                if(com.yanzhenjie.permission.AndPermission.hasPermission(this, com.yanzhenjie.permission.Permission.MICROPHONE)) {
                    startVideoInterview();
                }
            }
        }
    }

    /**
     * Applies a state reported by KeyboardHeightHelper. The voice and quick-job panels always
     * close, states 4, 1 and 3 show the attachment panel, phrase panel and emoji pager, and any
     * other state hides all three. The string codes pick the views and icons for the phrase, emoji
     * and more buttons, and an unmatched string skips its block.
     */
    @Override
    public void onStateChanged(String commonWordVisible, String emojiVisible, String moreVisible, int state) {
        recordVoiceLayout.setVisibility(View.GONE);
        releasePositionLayout.setVisibility(View.GONE);
        pictureLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        commonWordLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (TextUtils.equals(commonWordVisible, "1")) {

            commonWordText.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setVisibility(View.GONE);

        } else if (TextUtils.equals(commonWordVisible, "1-1")) {

            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardIcon.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setImageResource(R.mipmap.keyboard);

        } else if (TextUtils.equals(commonWordVisible, "1-2")) {

            commonWordText.setVisibility(View.GONE);
            commonWordKeyboardIcon.setVisibility(View.VISIBLE);
            commonWordKeyboardIcon.setImageResource(R.mipmap.news);

        }

        if (TextUtils.equals(emojiVisible, "2")) {

            emojiIcon.setVisibility(View.VISIBLE);
            moreIcon.setImageResource(R.mipmap.jia);
            emojiIcon.setImageResource(R.mipmap.xiaolian);

        } else if (TextUtils.equals(emojiVisible, "2-1")) {

            emojiIcon.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(R.mipmap.jianpan);

        }

        if (TextUtils.equals(moreVisible, "3")) {

            moreIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.jia);

        } else if (TextUtils.equals(moreVisible, "3-1")) {

            sendButton.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.shut_down);

        }

        // Runs last, so it overrides the send and more choices above: with "3-1" and text in the
        // input, the send button ends up visible and the more icon hidden.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {

            sendButton.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);

        } else {

            sendButton.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Asks the server for a video room using the presenter's resume parameters. On success with a
     * data object, it sends an invitation text, adds the target user's id, name and head to that
     * object, and opens VideoInterviewActivity with request code 0x0301. A failure shows the
     * server's msg, and errors while handling the response are only logged.
     */
    private void startVideoInterview() {
        VolleyApi.request(this, "create_rtc_room", chatPresenter.getResumeParams(), new VolleyApi.ResponseListener() {
            @Override
            public void response(String results) {
                try {
                    JSONObject objResults = new JSONObject(results);
                    if (objResults.optBoolean("success")) {
                        JSONObject data = objResults.optJSONObject("data");
                        if (data == null) return;
                        chatPresenter.sendText(chatPresenter.getMyName() + "邀请你视频面试");
                        Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, VideoInterviewActivity.class);
                        data.put("im_targetUserId", chatPresenter.getTargetUserId());
                        data.put("im_targetUserName", chatPresenter.getTargetUserName());
                        data.put("im_targetUserHead", chatPresenter.getTargetUserHead());
                        intent.putExtra("data", data.toString());
                        startActivityForResult(intent, 0x0301);
                    } else {
                        showConfirmDialog(objResults.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Uses the cached jobArray when it has entries. Otherwise, it shows the loading row and
     * fetches get_search_job, whose response goes to parseJobList.
     */
    private void loadJobList() {
        if (null != jobArray && jobArray.length() > 0) {

            refreshReleasePositions(2);

        } else {

            refreshReleasePositions(1);
            VolleyApi.request(this, "get_search_job", null, results -> parseJobList(results));
        }
    }

    /**
     * jobArray is replaced only when success is true. getBoolean throws JSONException when the key
     * is missing, which is only logged. The finally block always leaves the loading state, showing
     * the empty message if no jobs are stored.
     */
    private void parseJobList(String results) {
        try {
            JSONObject objResults = new JSONObject(results);
            if (objResults.getBoolean("success")) {
                jobArray = objResults.optJSONArray("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            refreshReleasePositions(2);
        }
    }

    /**
     * Reuses ChatExampleWordActivity.exampleWords, a static list shared with the phrase editor,
     * when it has entries; otherwise it fetches get_template_list.
     */
    private void loadCommonWords() {

        if (null != ChatExampleWordActivity.exampleWords && ChatExampleWordActivity.exampleWords.size() > 0) {
            refreshCommonWords(2);
        } else {
            refreshCommonWords(1);
            VolleyApi.request(this, "get_template_list", null, new VolleyApi.ResponseListener() {
                @Override
                public void response(String results) {
                    try {
                        JSONObject objResults = new JSONObject(results);
                        if (objResults.optBoolean("success")) {
                            JSONArray arrData = objResults.optJSONArray("data");
                            // The shared list is replaced only by a non-empty array, so an empty
                            // response keeps earlier phrases.
                            if (null != arrData && arrData.length() > 0) {
                                ChatExampleWordActivity.exampleWords.clear();
                                for (int i = 0; i < arrData.length(); i++) {
                                    ChatExampleWordActivity.exampleWords.add(arrData.optJSONObject(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block ends the loading state even when parsing fails.
                        refreshCommonWords(2);
                    }
                }
            });
        }
    }

    /**
     * State 1 shows the loading row, and state 2 shows the rows or the empty message; other values
     * do nothing. Rows are built only when the container is empty, so a caller that wants a
     * rebuild must clear it first, as onActivityResult does.
     */
    private void refreshCommonWords(int state) {
        if (state == 1) {
            commonWordLoading.setVisibility(View.VISIBLE);
            commonWordProgress.setVisibility(View.VISIBLE);
            commonWordMessage.setText("加载中...");
        } else {
            List<JSONObject> exampleWords = ChatExampleWordActivity.exampleWords;
            if (state == 2) {
                boolean is = false;
                if (null != exampleWords && exampleWords.size() > 0) {
                    is = true;
                }
                commonWordLoading.setVisibility(is ? View.GONE : View.VISIBLE);
                commonWordProgress.setVisibility(View.GONE);
                commonWordMessage.setText("暂无常用语...");
                if (is && commonWordContainer.getChildCount() <= 0) {
                    commonWordContainer.removeAllViews();
                    for (int i = 0; i < exampleWords.size(); i++) {
                        View view = LayoutInflater.from(this).inflate(R.layout.layout_chat_bottom_common_word_item, null);
                        final TextView tvPhrases = (TextView) view.findViewById(R.id.tv_commonWord);
                        tvPhrases.setText(exampleWords.get(i).optString("content"));
                        // Tapping a phrase puts it into the input with the cursor at the end and
                        // switches to state 2, the typing state.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputEditText.setText(tvPhrases.getText().toString());
                                inputEditText.setSelection(tvPhrases.getText().length());
                                inputBarController.switchState(2);
                            }
                        });
                        commonWordContainer.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Follows the same loading and ready pattern as refreshCommonWords but reads jobArray; rows
     * are built only into an empty container.
     */
    private void refreshReleasePositions(int state) {
        if (state == 1) {
            releaseLoadingLayout.setVisibility(View.VISIBLE);
            releaseProgress.setVisibility(View.VISIBLE);
            releaseMessage.setText("加载中...");
        } else if (state == 2) {
            boolean is = false;
            if (null != jobArray && jobArray.length() > 0) {
                is = true;
            }
            releaseLoadingLayout.setVisibility(is ? View.GONE : View.VISIBLE);
            releaseProgress.setVisibility(View.GONE);
            releaseMessage.setText("暂无发布职位...");
            if (is && releaseContainer.getChildCount() <= 0) {
                releaseContainer.removeAllViews();
                for (int i = 0; i < jobArray.length(); i++) {
                    final JSONObject phrase = jobArray.optJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.popup_resume_detail_chat_item, null);
                    final CustomTextImageMix ctim = (CustomTextImageMix) view.findViewById(R.id.tv_position_name);
                    TextView tvRecommend = (TextView) view.findViewById(R.id.tv_recommend);
                    final String station = phrase.optString("station");
                    ctim.setText(station);
                    tvRecommend.setText("聊一聊");
                    // Switching jobs updates the presenter's job with job_id and station and sends
                    // a type "3" text naming the job. It also updates the header's job line and
                    // closes the panel with state 5.
                    tvRecommend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.showToast("更换成功");
                            chatPresenter.updateJobInfo(phrase.optString("job_id"), "", station);
                            chatPresenter.sendTextWithType("我已将沟通职位切换成“" + ctim.getText() + "”", "3");
                            jobNameText.setText(station);
                            inputBarController.switchState(5);
                        }
                    });
                    releaseContainer.addView(view);
                }
            }
        }
    }

    /**
     * reportIcon is the image view handed out through ImagePickView.
     */
    @Override
    public ImageView getImageView() {
        return reportIcon;
    }

    /**
     * The header action buttons are hidden when is_chat is empty or "0", and shown otherwise.
     */
    @Override
    public void showLoadFailed(String is_chat) {
        headButtonLayout.setVisibility(TextUtils.isEmpty(is_chat) || TextUtils.equals("0", is_chat) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each focus change passes the main container's visible on-screen rectangle to
     * KeyboardHeightHelper.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect statusBarScreen = new Rect();

        mainContainer.getGlobalVisibleRect(statusBarScreen);

        inputBarController.updateVisibleRect(hasFocus, statusBarScreen);
    }

    /**
     * Clears this conversation's unread count whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NimManager.getInstance().clearUnread(chatPresenter.getTargetUserId());
    }

    /**
     * Receipts observed through NimManager.observeMessageReceipt arrive here.
     */
    @Override
    public void onEvent(List<MessageReceipt> event) {
        updateReadReceipts(event);
    }

    /**
     * Pager adapter over pageViews in which each page view is also its own key object.
     * instantiateItem adds the view and returns it, so isViewFromObject compares by identity and
     * destroyItem removes that same view.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Sends a read receipt again for the newest shown message on return. This covers a message
     * that onMessages received while NimManager reported the app in the background, when no
     * receipt was sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(lastMessage != null && !TextUtils.isEmpty(chatPresenter.getTargetUserId())) {
            NimManager.getInstance().sendReadReceipt(chatPresenter.getTargetUserId(), lastMessage);
        }
    }

    /**
     * Undoes the registrations made in initData. It then stores the remaining unread total in
     * AppPaths and refreshes tab badge 2 on MainActivity.instance before the base class is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        NimManager.getInstance().observeMessageReceipt(this, false);
        ReceivedMessageObserver.getInstance().setListener(null);
        VoiceManager.getInstance().setRecordListener(null);
        VoiceManager.getInstance().setErrorListener(null);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        AppPaths.unreadCount = NimManager.getInstance().getUnreadCount();
        MainActivity.instance.refreshTabBadge(2);
        super.onDestroy();
    }
}
