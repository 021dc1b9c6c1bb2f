package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.RecentContactsManager;
import com.lorrera.recruit.widget.EmojiManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;

/**
 * Binds each RecentContact into a message-list row; items arrive untyped, so convert casts each
 * one to RecentContact.
 */
public class ChatSearchAdapter extends BaseQuickAdapter {

    private Activity activity;
    private RecentContactsManager jobInfoProvider;
    private int emojiSize = 0;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRecentContact(helper, (RecentContact) item);
    }

    public ChatSearchAdapter(Activity activity, RecentContactsManager jobInfoProvider) {
        super(R.layout.fragment_message_left_item, new ArrayList<RecentContact>());
        this.activity = activity;
        this.jobInfoProvider = jobInfoProvider;
    }

    protected void bindRecentContact(final BaseViewHolder holder, RecentContact recentContact){
        int unreadCount = recentContact.getUnreadCount();
        String contactId = recentContact.getContactId();
        String name = "";
        String avatar = "";
        // Reset to the default avatar first, because a recycled row may still show the previous
        // contact's image and a remote avatar is loaded only when the URL is non-empty.
        holder.setImageResource(R.id.iv_header,R.mipmap.chat_user_default);
        holder.setText(R.id.tv_time, AppUtils.formatMessageTime(recentContact.getTime()));
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contactId);
        if(userInfo!=null){
            avatar = userInfo.getAvatar();
            name = userInfo.getName();
        }else {
            // Without user info, the nick is used only when the last message came from the contact
            // itself; otherwise the name stays "" and the row shows a blank name.
            if (recentContact.getFromAccount().equals(contactId)){
                name = recentContact.getFromNick();
            }
        }
        TextView contentText = (TextView) holder.getView(R.id.tv_content);
        // Computed once from the first bound row and reused for every later row: half of what
        // AppUtils.pxToDp returns for the content text size.
        if(emojiSize == 0){
            emojiSize = AppUtils.pxToDp(contentText.getTextSize())/2;
        }
        contentText.setText(EmojiManager.getInstance().buildEmojiSpannable(activity,recentContact.getContent(),emojiSize));
        holder.setText(R.id.tv_name, name);
        RoundedImageView headImg = (RoundedImageView) holder.getView(R.id.iv_header);
        if(!TextUtils.isEmpty(avatar)){
            ImageLoader.getInstance().display(activity,avatar,headImg, R.mipmap.chat_user_default);
        }
        ChatContactRelative relative = jobInfoProvider.getChatItem(recentContact.getContactId());
        if (relative!=null){
            holder.setText(R.id.tv_jobName, relative.getJobName());
        }
        TextView unreadNumTv = (TextView) holder.getView(R.id.tv_newMegNum);
        setUnreadBadge(unreadNumTv,unreadCount);
    }

    /**
     * Zero or negative hides and clears the badge; 1 to 99 show the number; anything above shows
     * "99+", so 150 displays "99+".
     */
    private void setUnreadBadge(TextView view,int unreadCount){
        if(unreadCount > 0){
            view.setVisibility(View.VISIBLE);
            if(unreadCount <= 99){
                view.setText(String.valueOf(unreadCount));
            }else {
                view.setText("99+");
            }
        }else {
            view.setVisibility(View.GONE);
            view.setText("");
        }
    }

    /**
     * Only rows bound after this call use the new provider; rows already on screen keep their job
     * name until rebound.
     */
    public void setJobInfoProvider(RecentContactsManager jobInfoProvider) {
        this.jobInfoProvider = jobInfoProvider;
    }
}
