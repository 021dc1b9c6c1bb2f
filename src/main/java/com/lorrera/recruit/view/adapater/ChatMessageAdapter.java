/*
 * Binds chat messages, each wrapped in a TypedItem, into a multi-type list where item types 1 to 6
 * pick the row layout and bindItem routes each row to plain message, interview invite, interview
 * reply or resume binding. Rows read shared state kept outside the adapter: formatted times and
 * resume detail JSON from ChatPresenter, keyed by message uuid, and the interview step from the
 * InviteMessageTracker singleton, keyed by the item title. Callers set avatar URLs and the
 * read-boundary time before rows bind. Clicks leave through the interview listener, the up-fetch
 * listener, activity launches, or a resend through the NIM MsgService. An up-fetch header is built
 * once in the constructor and attached or detached by setUpFetchEnable.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.TypedItem;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.InviteMessageTracker;
import com.lorrera.recruit.utils.TextLinkSpan;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VoiceManager;
import com.lorrera.recruit.view.ChatCommonPhrasesActivity;
import com.lorrera.recruit.view.InterviewNoteDetailActivity;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;
import com.lorrera.recruit.widget.EmojiManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天列表的适配器，加入对结构化信息的处理
 */

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<TypedItem<IMMessage>, BaseViewHolder> {

    //管理数据和加载URL
    private ChatPresenter dataManager;
    private Activity activity;

    /**
     * Recomputed on every text bind from the text view's size, so the value left here is whatever
     * the last text row produced.
     */
    private int emojiSize = 0;

    /**
     * Messages whose time is at or before this value are shown as read even without a remote read
     * receipt. At the default 0, only the receipt counts, unless a message has a non-positive
     * time.
     */
    private long readBoundaryTime = 0;

    /**
     * These views belong to the single up-fetch header inflated in initUpFetchHeader, and the
     * up-fetch overrides reuse them for every load.
     */
    private LinearLayout upFetchLayout;
    private TextView loadTextView;
    private ProgressBar loadProgressBar;
    private View headerView;

    /**
     * Empty strings until setAvatarUrls is called, so rows bound earlier show only the Glide
     * placeholder.
     */
    private String remoteAvatarUrl = "";
    private String selfAvatarUrl = "";

    /**
     * Each addItemType pairs an item type number with its layout, and bindItem switches on the
     * same numbers. The header is inflated here, before any rows exist, so setUpFetchEnable always
     * has a view to add.
     */
    public ChatMessageAdapter(Activity activity, List<TypedItem<IMMessage>> list, ChatPresenter dataManager) {
        super(list);
        this.activity = activity;
        this.dataManager = dataManager;
        addItemType(1, R.layout.chatting_item_left);
        addItemType(2, R.layout.chatting_item_right);
        addItemType(3, R.layout.chatting_item_interview_right);
        addItemType(4, R.layout.chatting_item_interview_left);
        addItemType(5, R.layout.chatting_item_resume);
        addItemType(6, R.layout.chatting_item_right_auto_chat);
        //初始化上拉加载更多布局
        initUpFetchHeader();
    }

    /**
     * Takes effect only on rows bound afterwards. Rows already on screen keep their old avatars
     * until they are rebound.
     */
    public void setAvatarUrls(String remoteAvatarUrl, String selfAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
        this.selfAvatarUrl = selfAvatarUrl;
    }

    /**
     * Like the avatar URLs, this affects only later binds. Existing rows need a notify to refresh
     * their read or unread label.
     */
    public void setReadBoundaryTime(long readBoundaryTime) {
        this.readBoundaryTime = readBoundaryTime;
    }

    /**
     * Every incoming message goes through InviteMessageTracker.parseMessage, which produces the
     * TypedItem whose type and title later drive layout choice and interview-step lookups.
     */
    public void addMessage(IMMessage message) {
        addData(InviteMessageTracker.getInstance().parseMessage(message));
    }

    /**
     * The position is an index into mData, not the adapter position, so a header row is not
     * counted. Inserting at 0 puts older history above the current messages.
     */
    public void addMessage(int position, IMMessage message) {
        addData(position, InviteMessageTracker.getInstance().parseMessage(message));
    }

    /**
     * Returns the raw IMMessage from the wrapper. Indexes are data positions, as in
     * addMessage(int, IMMessage).
     */
    public IMMessage getMessage(int position) {
        return mData.get(position).getData();
    }

    /**
     * Counts data items only, so the up-fetch header is never included.
     */
    public int getMessageCount() {
        return mData.size();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TypedItem item) {
        //交给bindItem按类型绘制条目
        bindItem(baseViewHolder, (TypedItem<IMMessage>)item );
    }

    /**
     * 分类型去绑定数据，在各自函数去实现
     * @param holder
     * @param item
     */
    protected void bindItem(BaseViewHolder holder, TypedItem<IMMessage> item) {
        // Types 3 to 6 have dedicated binders. Types 1 and 2, and any unlisted type, fall to the
        // default plain-message path without the greeting footer.
        switch (item.getItemType()) {
            case 3:
                bindInterviewInvite(holder, item);
                break;
            case 4:
                bindInterviewReply(holder, item);
                break;
            case 5:
                bindResumeMessage(holder, item.getData());
                break;
            case 6:
                bindMessage(holder, item.getData(), true);
                break;
            default:
                bindMessage(holder, item.getData(),false);
        }
    }

    //绑定消息数据
    private void bindMessage(BaseViewHolder holder, IMMessage message, boolean autoChat) {
        // The direction decides the side: an Out message is the current user's. That choice drives
        // the bubble drawable, the avatar URL and placeholder, and whether the status views are
        // touched at all.
        MsgStatusEnum status = message.getStatus();
        MsgTypeEnum msgType = message.getMsgType();
        boolean isSelfMsg = message.getDirect() == MsgDirectionEnum.Out;
        //时间小于减去的开始读的时刻，也是已读
        boolean isRead = message.isRemoteRead() || message.getTime() <= readBoundaryTime;

        //显示背景，图片消息除外
        updateBubbleBackground(holder, msgType, isSelfMsg);
        //更新状态图标
        updateStatusViews(holder, status, isRead, isSelfMsg,message.isInBlackList());
        //显示时间
        String timeString = (String) dataManager.getMessageTimes().get(message.getUuid());
        // The time label appears only for uuids that the presenter's time map holds a non-empty
        // string for. Other rows hide it, so a recycled holder does not keep a stale time.
        if (TextUtils.isEmpty(timeString)) {
            holder.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_time, timeString);
            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }
        //显示头像
        RoundedImageView iv_head = holder.getView(R.id.iv_head);
        Glide.with(activity)
                .load(isSelfMsg ? selfAvatarUrl : remoteAvatarUrl)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .placeholder(isSelfMsg ? R.mipmap.chat_hr_default : R.mipmap.head_male_icon)
                .into(iv_head);
        //显示指定类型信息
        if (msgType == MsgTypeEnum.text) {
            TextView tv_content = holder.getView(R.id.tv_content);
            // The emoji size is half of what AppUtils.px2sp returns for the text size. For
            // example, a return of 32 gives emoji drawn at size 16.
            emojiSize = AppUtils.px2sp(tv_content.getTextSize()) / 2;
            CharSequence charSequence = EmojiManager.getInstance().buildEmojiSpannable(activity, message.getContent(), emojiSize);
            tv_content.setText(charSequence);
        } else if (msgType == MsgTypeEnum.audio) {
             bindAudioMessage(holder, message, isSelfMsg);
        } else if (msgType == MsgTypeEnum.image) {
            // The cast assumes the attachment of an image message is an ImageAttachment. The local
            // path, thumbnail and remote URL are passed on so that bindImageMessage can pick per
            // side.
            ImageAttachment imageAttachment = (ImageAttachment)message.getAttachment();
             bindImageMessage(holder, isSelfMsg, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());
        }
        //点击重新发送
        View v;
        // The listener is set on every bind, even when the icon is hidden. A tap first checks the
        // network and shows a toast instead of resending when there is none.
        if ((v = holder.getView(R.id.iv_sendFail)) != null) {
            v.setOnClickListener(v1 -> {
                if(!AppUtils.isNetworkAvailable()){
                    ToastHelper.showToast( "网络不给力，请稍后重试" );
                    return;
                }
                resendMessage(message);
                // The failure icon is swapped for the spinner right away, before the SDK answers.
                // The callback in resendMessage then sets the status and rebinds, which recomputes
                // both views from that status.
                v.setVisibility(View.GONE);
                holder.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
            });
        }
        //显示打招呼的设置提示信息
        if (autoChat) {
            // This footer and its click handler are set only for type 6 rows. Its link opens the
            // common phrases screen.
            holder.setText(R.id.tv_autoChatSetting, AppUtils.fromHtml("以上是打招呼的内容，<font color=#426fe6>打招呼设置" + ">></font>"));
            holder.getView(R.id.tv_autoChatSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.startActivity(activity, ChatCommonPhrasesActivity.class);
                }
            });
        }
    }

    //绑定面试邀请的信息
    private void bindInterviewInvite(BaseViewHolder holder, TypedItem<IMMessage> item) {
        IMMessage message = item.getData();
        // The content is fixed text. The message body is not shown for invite rows.
        holder.setText(R.id.tv_content, "已向求职者发送面试邀请");
        MsgStatusEnum status = message.getStatus();
        boolean isSelfMsg = message.getDirect() == MsgDirectionEnum.Out;
        //时间小于减去的开始读的时刻，也是已读
        boolean isRead = message.isRemoteRead() || message.getTime() <= readBoundaryTime;
        //更新状态图标
        updateStatusViews(holder, status, isRead, isSelfMsg,message.isInBlackList());
        //面试进展，2已接受，3已拒绝，5已通过，6未通过   可用于标识是哪一种邀请，做展示
        int invitationStep = InviteMessageTracker.getInstance().getInviteStep(item.getTitle());
        //显示头像
        RoundedImageView iv_head = holder.getView(R.id.iv_head);
        Glide.with(activity)
                .load(isSelfMsg ? selfAvatarUrl : remoteAvatarUrl)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .placeholder(isSelfMsg ? R.mipmap.chat_hr_default : R.mipmap.head_male_icon)
                .into(iv_head);
        // Any step of 4 or more is folded into 2, so the passed (5) and failed (6) results both
        // show as accepted on the invite row. For example, 6 becomes 2, which gives the accepted
        // text with the link.
        invitationStep = invitationStep >= 4 ? 2 : invitationStep;
        //非已接受和已拒绝状态
        if (invitationStep != 2 && invitationStep != 3) {
            TextView messageTextView = holder.getView(R.id.tv_extraMessage);
            messageTextView.setVisibility(View.VISIBLE);
            TextLinkSpan.setClickableText(messageTextView, "",
                    "查看详情>>",
                    "", (string) -> openInterviewNoteFromLink(item, string));
        } else {
            TextView messageTextView = holder.getView(R.id.tv_extraMessage);
            messageTextView.setVisibility(View.VISIBLE);
            TextLinkSpan.setClickableText(messageTextView, "求职者" +
                            (invitationStep == 2 ? "已接受" : "已拒绝") + "，",
                    "查看详情>>",
                    "", (string) -> openInterviewNote(item, string));
        }
    }

    private void openInterviewNote(TypedItem<IMMessage> item, String string) {
        // The item title serves as the invite id passed to the detail screen, the same key used
        // for the interview-step lookup.
        AppUtils.startActivityWithExtra( activity, InterviewNoteDetailActivity.class,"invite_id",item.getTitle() );
    }

    private void openInterviewNoteFromLink(TypedItem<IMMessage> item, String string) {
        AppUtils.startActivityWithExtra( activity, InterviewNoteDetailActivity.class,"invite_id",item.getTitle() );
    }

    //绑定求职者的反馈信息
    private void bindInterviewReply(BaseViewHolder holder, TypedItem<IMMessage> item) {
        IMMessage message = item.getData();
        //显示消息内容
        holder.setText(R.id.tv_content, "您好，我之前参加了贵公司的面试，可否给到面试结果？");
        //面试进展，2已接受，3已拒绝，5已通过，6未通过   可用于标识是哪一种邀请，做展示
        int replayAction = InviteMessageTracker.getInstance().getInviteStep(item.getTitle());
        //面试结果操作按钮或者标识的显示处理
        if ( replayAction == 5 || replayAction == 6) {
            // BaseViewHolder.setGone shows the view when its flag is true and hides it when false.
            // Here the buttons and divider are hidden and the result label is shown.
            holder.setGone(R.id.ll_bottomButton, false);
            holder.setGone(R.id.view_bottomLineHorizontal,false);
            holder.setGone(R.id.tv_extraMessage, true);
            TextView tv_extraMessage = holder.getView(R.id.tv_extraMessage);
            tv_extraMessage.setText(replayAction == 5 ? "已通过" : "未通过");
        } else {
            //尚未给出结果，显示操作按钮
            holder.getView( R.id.tv_reject ).setOnClickListener( (view)->onRejectClick(item,holder,view) );
            holder.getView( R.id.tv_agree ).setOnClickListener( (view)->onAgreeClick(item,holder,view) );
            holder.setGone(R.id.ll_bottomButton, true);
            holder.setGone(R.id.view_bottomLineHorizontal,true);
            holder.setGone(R.id.tv_extraMessage, false);
        }
    }

    private void onRejectClick(TypedItem<IMMessage> item, BaseViewHolder holder,View view){
        if (agreeListener != null) {
            agreeListener.onAgreeInterview(false, item);
        }
        // The listener is told first, then this row is rebound. The row changes only if the
        // listener has updated the tracker's step for the item.
        notifyItemChanged(holder.getAdapterPosition());
    }

    private void onAgreeClick(TypedItem<IMMessage> item, BaseViewHolder holder,View view){
        if (agreeListener != null) {
            agreeListener.onAgreeInterview(true, item);
        }
        notifyItemChanged(holder.getAdapterPosition());
    }

    //绑定简历消息
    private void bindResumeMessage(BaseViewHolder holder, IMMessage message) {
        // The time label follows the same rule as in bindMessage: it is hidden when the presenter
        // holds no string for this uuid.
        String timeString = (String) dataManager.getMessageTimes().get(message.getUuid());
        if (TextUtils.isEmpty(timeString)) {
            holder.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_time, timeString);
            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
        }
        //显示头像
        ImageView iv_head = holder.getView(R.id.iv_chatHeader);
        Glide.with(activity)
                .load(remoteAvatarUrl)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .placeholder(R.mipmap.head_male_icon)
                .into(iv_head);
        ImageLoader.getInstance().display(activity, remoteAvatarUrl, (ImageView) holder.getView(R.id.iv_chatHeader), R.mipmap.chat_user_default, false);
        //显示消息内容
        holder.setText(R.id.tv_content, message.getContent());
        // The cast assumes the presenter's detail map stores a JSONObject per uuid.
        JSONObject json = (JSONObject) dataManager.getChatDetails().get(message.getUuid());
        // Resume details are cached in getChatDetails() by message uuid. Until an entry exists,
        // the block stays hidden and every bind calls loadChatDetail with this adapter.
        if (json == null) {
            holder.setGone(R.id.rl_resumeInfo, false);
            // The adapter is passed in, presumably so the presenter can trigger a rebind once
            // details arrive. After that, the json branch calls bindResumeInfo.
            dataManager.loadChatDetail(message.getUuid(), this);
        } else {
            bindResumeInfo(holder, json);
        }
    }

    /**
     * This is public so it can be called outside convert with a holder and loaded JSON. Missing
     * keys become empty strings through optString, so absent fields leave blanks rather than
     * throwing.
     */
    public void bindResumeInfo(BaseViewHolder holder, JSONObject json) {
        holder.setGone(R.id.rl_resumeInfo, true);
        //姓名
        holder.setText(R.id.tv_resumePeopleName, json.optString("user_name"));
        //是否已到岗
        holder.setGone(R.id.tv_state, !TextUtils.isEmpty(json.optString("accession_time")));
        //基本信息
        String age = json.optString("age");
        String degree = json.optString("degree");
        String workYear = json.optString("work_year");
        String stature = json.optString("stature");
        String avoirdupois = json.optString("avoirdupois");
        // Non-empty parts are joined with " · ", and the length check stops a leading separator
        // when earlier parts are empty. For example, work year "3年", empty degree and age "25"
        // give "3年 · 25".
        StringBuilder sb = new StringBuilder();
        sb.append(workYear);
        if (!TextUtils.isEmpty(degree)) {
            sb.append(sb.length() > 0 ? " · " : "");
            sb.append(degree);
        }
        if (!TextUtils.isEmpty(age)) {
            sb.append(sb.length() > 0 ? " · " : "");
            sb.append(age);
        }
        if (!TextUtils.isEmpty(stature)) {
            sb.append(sb.length() > 0 ? " · " : "");
            sb.append(stature);
        }
        if (!TextUtils.isEmpty(avoirdupois)) {
            sb.append(sb.length() > 0 ? " · " : "");
            sb.append(avoirdupois);
        }
        holder.setText(R.id.tv_userBaseInfo, sb);
        //头像
        RoundedImageView iv_resumeHeader = holder.getView(R.id.iv_resumeHeader);
        Glide.with( activity )
                .load(json.optString("photo"))
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .placeholder(R.mipmap.head_male_icon)
                .into(iv_resumeHeader);
        //添加岗位信息  item =  layout_fast_auto_chat_item_1
        LinearLayout ll_addPositionInfo = holder.getView(R.id.ll_addPositionInfo);
        // Holders are recycled, so old rows are cleared before inflating. Otherwise each rebind
        // would add another copy of every work entry.
        ll_addPositionInfo.removeAllViews();
        JSONArray resumeWorks = json.optJSONArray("resume_works");
        if (resumeWorks != null && resumeWorks.length() > 0) {
            ll_addPositionInfo.setVisibility(View.VISIBLE);
            for (int i = 0; i < resumeWorks.length(); i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_fast_auto_chat_item_1, null);
                TextView tv_position = view.findViewById(R.id.tv_position);
                TextView tv_workYears = view.findViewById(R.id.tv_workYears);
                JSONObject jsonObject = resumeWorks.optJSONObject(i);
                String station = jsonObject.optString("station");
                String companyName = jsonObject.optString("company_name");
                // The separator appears only when the station is non-empty. For example, station
                // "Engineer" and company "X" give "Engineer · X", while an empty station gives
                // just "X".
                tv_position.setText(MessageFormat.format( "{0}{1}{2}",station,(TextUtils.isEmpty( station ) ? "" : " · "),companyName) );
                tv_workYears.setText(resumeWorks.optJSONObject(i).optString("work_time"));
                ll_addPositionInfo.addView(view);
            }
        } else {
            ll_addPositionInfo.setVisibility(View.GONE);
        }
        //添加学校信息
        LinearLayout ll_addCompanyInfo = holder.getView(R.id.ll_addCompanyInfo);
        // Cleared for the same reason as the work list. Education rows reuse the same item layout,
        // with school and major in place of station and company.
        ll_addCompanyInfo.removeAllViews();
        JSONArray resumeEdus = json.optJSONArray("resume_edus");
        if (resumeEdus != null && resumeEdus.length() > 0) {
            ll_addCompanyInfo.setVisibility(View.VISIBLE);
            for (int i = 0; i < resumeEdus.length(); i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.layout_fast_auto_chat_item_1, null);
                TextView tv_position = view.findViewById(R.id.tv_position);
                TextView tv_workYears = view.findViewById(R.id.tv_workYears);
                JSONObject jsonObject = resumeEdus.optJSONObject(i);
                String station = jsonObject.optString("school");
                String major_desc = jsonObject.optString("major_desc");
                tv_position.setText(MessageFormat.format( "{0}{1}{2}",station,(TextUtils.isEmpty( station ) ? "" : " · "),major_desc) );
                tv_workYears.setText(jsonObject.optString("date_text"));
                ll_addCompanyInfo.addView(view);
            }
        } else {
            ll_addCompanyInfo.setVisibility(View.GONE);
        }
        //打招呼的岗位和薪资
        String chatPosition = json.optString("chat_job_station");
        String chatSalary = json.optString("chat_job_salary");
        // A salary is added in parentheses only when present. With no salary the text ends in a
        // space after the position.
        holder.setText(R.id.tv_chatPosition, "沟通职位：" + chatPosition + " " +
                (TextUtils.isEmpty(chatSalary) ? "" : "(" + chatSalary + ")"));
        //点击此条的处理
        holder.getView(R.id.rl_resumeInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String resumeId = json.optString("resume_id");
                String applyId = json.optString("apply_id");
                dataManager.openResumeDetailById(resumeId, applyId);
            }
        });
    }

    //绑定语音消息
    private void bindAudioMessage(BaseViewHolder holder, IMMessage message, boolean isSelfMsg) {
        final AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        long duration = audioAttachment.getDuration();
        // Milliseconds are rounded up to whole seconds and then capped at 60. For example, 2300 ms
        // gives 3, 2000 ms gives 2, and 75000 ms shows 60.
        long secondTime = duration % 1000 == 0 ? duration / 1000 : duration / 1000 + 1;
        holder.setText(R.id.tv_content, String.valueOf(secondTime > 60 ? 60 : secondTime));
        final String audioUrl;
        // A local file path is preferred when one exists. The remote URL is used only when the
        // path is empty.
        if (TextUtils.isEmpty(audioAttachment.getPath())) {
            audioUrl = audioAttachment.getUrl();
        } else {
            audioUrl = audioAttachment.getPath();
        }
        holder.getView(R.id.ll_chatBackground).setOnClickListener((view)->playVoice( audioUrl,holder,isSelfMsg,view ));
    }

    private static void playVoice(String audioUrl,BaseViewHolder holder,boolean isSelfMsg,View v){
        // The last argument, 1 or 2, tells VoiceManager which side's animation to play on the
        // row's voice icon.
        VoiceManager.getInstance().play(audioUrl, (ImageView) holder.getView(R.id.iv_voicePlayAnimation), isSelfMsg ? 1 : 2);
    }

    //绑定图片
    private void bindImageMessage(BaseViewHolder holder, boolean isSelfMsg, String path, String thumbUrl, String url) {
        // For outgoing images the row shows the local path, and the large view uses the remote URL
        // or falls back to the path when the URL is empty. For incoming images the row shows the
        // thumbnail and the large view uses the remote URL.
        String showUrl = path;
        String bigPic = url;
        if (isSelfMsg) {
            if (TextUtils.isEmpty(bigPic)) {
                bigPic = path;
            }
        } else {
            showUrl = thumbUrl;
        }
        ImageView imageView = holder.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(showUrl)) {
            // The URL is set as the view's tag before ImageLoader.display is called. Without a URL
            // the default picture is set directly.
            imageView.setTag(showUrl);
            ImageLoader.getInstance().display(activity, showUrl, imageView, R.mipmap.morenzhaopian, true);
        } else {
            holder.setImageResource(R.id.iv_image, R.mipmap.morenzhaopian);
        }
        final String finalShowUrl = showUrl;
        final String finalBigPic = bigPic;
        imageView.setOnClickListener(v -> openBigPicture(finalShowUrl,finalBigPic,v));
    }

    private void openBigPicture(String finalShowUrl,String finalBigPic,View v){
        LookAtTheBigPictureActivity.startWithUrls(activity, finalShowUrl, finalBigPic);
    }

    //重新发送消息
    private void resendMessage(final IMMessage message) {
        // The second argument of sendMessage is true, which the SDK treats as a resend of an
        // existing message. Success, failure and exception each set the message status and rebind
        // the whole list so status views refresh.
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                message.setStatus(MsgStatusEnum.success);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                message.setStatus(MsgStatusEnum.fail);
                notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable exception) {
                message.setStatus(MsgStatusEnum.fail);
                notifyDataSetChanged();
            }
        });
    }

    //显示背景，图片消息除外
    private void updateBubbleBackground(BaseViewHolder holder, MsgTypeEnum type, boolean isSelfMsg) {
        // Image messages hide the bubble and show the image view. Only audio shows the voice
        // animation icon, so text rows hide it too.
        holder.getView(R.id.ll_chatBackground).setVisibility(type == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_image).setVisibility(type == MsgTypeEnum.image ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_voicePlayAnimation).setVisibility(type == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);
        // The bubble drawable is set only while the bubble is visible, that is, for every type but
        // image.
        if(holder.getView(R.id.ll_chatBackground).getVisibility()==View.VISIBLE ){
            if (isSelfMsg) {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_right_bgm);
            } else {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_left_bgm);
            }
        }
    }

    //更新状态图标
    private void updateStatusViews(BaseViewHolder holder, final MsgStatusEnum status, boolean isRead, boolean isSelfMsg, boolean black) {
        // Only outgoing messages update these views. Incoming rows leave sending, failure and read
        // views as the layout or the last bind left them.
        if (isSelfMsg) {
            holder.getView(R.id.pb_sending).setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
            //发送失败或被对方加入黑名单时显示失败标识
            holder.getView(R.id.iv_sendFail).setVisibility((status == MsgStatusEnum.fail || black) ? View.VISIBLE : View.GONE);
            //成功发出且对方没阻拦时才显示     已读 未读
            if (status == MsgStatusEnum.success&&!black) {
                holder.setText(R.id.tv_isRead, isRead ? "已读" : "未读");
                holder.getView(R.id.tv_isRead).setVisibility( View.VISIBLE);
            } else {
                holder.getView(R.id.tv_isRead).setVisibility(View.GONE);
            }
        }
    }

    private void initUpFetchHeader() {
        // Inflated with no parent, once, so the same header view is added or removed each time
        // setUpFetchEnable toggles.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_upfetch_load_progress, null);
        upFetchLayout = headerView.findViewById(R.id.ll_upFetchLoad);
        loadTextView = headerView.findViewById(R.id.tv_loadText);
        loadProgressBar = headerView.findViewById(R.id.pb_loadProgress);
        // A tap on the header starts another up-fetch through the stored listener. This lets the
        // user retry after showUpFetchFailed.
        upFetchLayout.setOnClickListener( (view)->onUpFetchClick( view ) );
    }

    private void onUpFetchClick(View view){
        if (upFetchListener != null) {
            upFetchListener.onUpFetch();
        }
    }

    /**
     * A copy of the listener kept for header clicks. The override also passes it to the base
     * adapter.
     */
    private BaseQuickAdapter.UpFetchListener upFetchListener  ;
    @Override
    public void setUpFetchListener(BaseQuickAdapter.UpFetchListener upFetchListener) {
        super.setUpFetchListener(upFetchListener);
        this.upFetchListener = upFetchListener;
    }

    @Override
    public void setUpFetchEnable(boolean enable) {
        super.setUpFetchEnable(enable);
        if (enable) {
            // The header is added to the adapter and removed again when up-fetch is disabled.
            addHeaderView(headerView);
        } else {
            removeHeaderView(headerView);
        }
    }

    @Override
    public void setUpFetching(boolean isUpFetching) {
        super.setUpFetching(isUpFetching);
        // Whenever loading starts or stops, the indicator is reset to the progress and loading
        // text, so a previous failure state is cleared. When loading stops, the whole layout is
        // hidden.
        upFetchLayout.setVisibility(isUpFetching ? View.VISIBLE : View.GONE);
        loadProgressBar.setVisibility(View.VISIBLE);
        loadTextView.setText("加载中...");
    }

    //加载失败
    public void showUpFetchFailed() {
        // The layout stays visible and shows the failure text without progress until setUpFetching
        // is called again.
        loadProgressBar.setVisibility(View.GONE);
        loadTextView.setText("加载失败");
    }

    private InterviewAgreeListener agreeListener;

    /**
     * Receives true when the reply row's accept button is pressed and false for reject, together
     * with the item whose title identifies the invite.
     */
    public interface InterviewAgreeListener {
        void onAgreeInterview(boolean agree, TypedItem<IMMessage> item);
    }

    /**
     * May be left unset, since the click handlers check for null before calling it.
     */
    public void setAgreeListener(InterviewAgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

}
