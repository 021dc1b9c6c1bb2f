package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactRelative;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.widget.EmojiManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表的Adapter
 * 1. 支持Swipe滑动删除该项消息
 */
public class MessageListAdapter extends BaseSwipeAdapter {

    /**
     * Holds RecentContact items for IM sessions and JSONObject items for secretary entries. Any
     * other type fails the cast in fillValues.
     */
    private List<Object> items = new ArrayList<>();
    private Activity activity;

    /**
     * The row currently swiped open. A surface tap closes it instead of opening a conversation.
     */
    private SwipeLayout openedLayout;
    private MessagePresenter listener;
    /**
     * 0 means not yet computed. If the halved value is still 0, it is recomputed on every bind.
     */
    private int avatarPadding = 0;
    private boolean keepSwipeOpen;
    private LayoutInflater inflater;


    public MessageListAdapter(Activity activity, MessagePresenter listener) {
        this.activity = activity;
        this.listener = listener;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * 会话列表项是否保持滑开状态
     *
     * @param keepSwipeOpen 为false时收起已滑开的列表项
     */
    public void setKeepSwipeOpen(boolean keepSwipeOpen) {
        // Takes effect only when rows are next bound, since no redraw is triggered here.
        this.keepSwipeOpen = keepSwipeOpen;
    }

    /**
     * 更新ListView的数据，通知绘制
     *
     * @param newItems   新的数据
     * @param reloadMode 是否重新加载(0-不加载，继续刷新 1-重新加载)
     */
    public void updateData(List<Object> newItems, int reloadMode) {
        // A null list keeps the current data but still notifies. Items are copied into this
        // adapter's own list.
        if (newItems != null) {
            items.clear();
            items.addAll(newItems);
        }
        // 1 invalidates the list's views. Any other value is a plain data-changed refresh.
        if (reloadMode == 1) {
            this.notifyDataSetInvalidated();
        } else {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_message_listview_item, null);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        ImageView headImage = convertView.findViewById(R.id.iv_header);
        TextView contentText = convertView.findViewById(R.id.tv_content);
        TextView nameText = convertView.findViewById(R.id.tv_name);
        TextView timeText = convertView.findViewById(R.id.tv_time);
        final TextView unReadText = convertView.findViewById(R.id.tv_newMegNum);
        TextView deleteText = convertView.findViewById(R.id.tv_delete);
        SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
        final TextView jobNameText = convertView.findViewById(R.id.tv_jobName);
        final TextView unreadHintText = convertView.findViewById(R.id.tv_unread);

        // 首次根据文字大小计算表情尺寸
        if (0 == avatarPadding) {
            // Half the pixel size of the content text, e.g. 42 becomes 21, used for emoji sizing.
            avatarPadding = AppUtils.spToPx(contentText.getTextSize()) / 2;
        }

        // 不保持滑开时收起item
        if (!keepSwipeOpen) {
            swipeLayout.close(false);
            // Cleared so the next surface tap takes the conversation branch rather than the close
            // branch.
            openedLayout = null;
        }

        // 记录当前滑开的item
        if (swipeLayout.getTag() == null) {
            swipeLayout.setTag(Boolean.TRUE);
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onStartOpen(SwipeLayout swipeLayout) {
                }

                @Override
                public void onOpen(SwipeLayout swipeLayout) {
                    // 用于收起打开的item
                    openedLayout = swipeLayout;
                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {
                    openedLayout = null;
                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int offsetX, int offsetY) { }

                @Override
                public void onHandRelease(SwipeLayout swipeLayout, float velocityX, float velocityY) {}
            });
        }

        int unreadCount = 0;
        String type = "";
        String accid = "";
        final ChatContactRelative chatContactRelative;
        if (items.get(position) instanceof RecentContact) {
            RecentContact recentContact = (RecentContact) items.get(position);
            unreadCount = recentContact.getUnreadCount();
            accid = recentContact.getContactId();

            // 显示的头像/名字/刷新时间
            String photo = "";
            String name = "";
            // Placeholder first, because the photo loads later and a recycled view may show
            // another contact's avatar.
            headImage.setImageResource(R.mipmap.head_male_icon);
            timeText.setText(AppUtils.formatTime(recentContact.getTime()));
            // 用户信息存在，直接设置用户信息
            UserService userService = NIMClient.getService(UserService.class);
            NimUserInfo userInfo = userService.getUserInfo(accid);
            if (null != userInfo) {
                photo = userInfo.getAvatar();
                name = userInfo.getName();
            } else {
                // 用户信息不存在时显示对方的昵称
                if (recentContact.getFromAccount().equals(accid)) {
                    name = recentContact.getFromNick();
                }
                // 拉取对方的用户信息 用作显示
                loadUserInfo(accid);
            }

            chatContactRelative = listener.getSessionHelper().getChatItem(recentContact.getContactId());
            if(chatContactRelative!=null){
                 //设置职位名称
                jobNameText.setText(chatContactRelative.getJobName());
                jobNameText.setVisibility(View.VISIBLE);
                //根据是否已读设置未读提示
                unreadHintText.setVisibility(chatContactRelative.isHasRead()?View.GONE:View.VISIBLE);
            }

            contentText.setText(EmojiManager.getInstance()
                    .buildEmojiSpannable(activity, recentContact.getContent(), avatarPadding));
            nameText.setText(name);
            if (!TextUtils.isEmpty(photo)) {
                ImageLoader.getInstance().display(activity, photo, headImage, R.mipmap.head_male_icon);
            }
            // "1" marks an IM session and routes surface taps to the chat screen.
            type = "1";
        } else {//处理秘书数据
            JSONObject jsonObject = (JSONObject) items.get(position);
            type = jsonObject.optString("type");
            // optInt gives 0 for a missing is_new, which hides the badge.
            unreadCount = jsonObject.optInt("is_new");
            chatContactRelative=null;
            unreadHintText.setVisibility(View.GONE);
            jobNameText.setVisibility(View.GONE);
            if (type.equals("2")) {
                headImage.setImageResource(R.mipmap.chat_job);
                nameText.setText("招聘小秘书");
                contentText.setText(jsonObject.optString("last_message"));
            } else if (type.equals("3")) {
                headImage.setImageResource(R.mipmap.chat_study);
                nameText.setText("学习小秘书");
                contentText.setText(jsonObject.optString("last_message"));
            } else {
                headImage.setImageResource(R.mipmap.head_male_icon);
            }
            timeText.setText(AppUtils.formatTime(jsonObject.optLong("sent_time")));
        }

        setUnreadBadge(unReadText, unreadCount);
        final String finalType = type;
        final String finalAccid = accid;
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Secretary rows pass accid "", since only IM rows set it.
                listener.onTypeUpdated(finalType, finalAccid);
            }
        });

        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is open, the first tap only closes it. The conversation opens on a
                // later tap.
                if (null != openedLayout
                        && openedLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    openedLayout.close();
                    openedLayout = null;
                } else {
                    // Hides the badge at once, without changing the unread count held in the data.
                    unReadText.setVisibility(View.GONE);
                    unReadText.setText("");
                    if (finalType.equals("1")) {
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("im_targetUserId", finalAccid);
                        // Job extras are sent only when a relation exists for this contact.
                        if(chatContactRelative!=null){
                            extras.put("RELATIVE_JOB_FLAG",chatContactRelative.getJobId());
                            extras.put("RELATIVE_JOB_NAME",chatContactRelative.getJobName());
                        }
                        listener.showTags(extras);
                    } else {
                        // Secretary and other non-IM types are handed over by type string.
                        listener.showToast(finalType);
                    }
                }
            }
        });


    }

    /**
     * 设置未读件数
     *
     * @param unReadText  显示件数的控件
     * @param unreadCount 未读件数
     */
    private void setUnreadBadge(TextView unReadText, int unreadCount) {
        // 1 to 99 are shown as is and 100 or more as "99+". Zero or negative hides and clears the
        // badge.
        if (unreadCount > 0) {
            unReadText.setVisibility(View.VISIBLE);
            if (unreadCount <= 99) {
                unReadText.setText(String.valueOf(unreadCount));
            } else {
                unReadText.setText("99+");
            }
        } else {
            unReadText.setVisibility(View.GONE);
            unReadText.setText("");
        }
    }

    /**
     * 拉取用户资料信息 用作显示
     *
     * @param account_list 用户的NIM账号
     */
    public void loadUserInfo(final String account_list) {
        NimManager manage = NimManager.getInstance();
        manage.fetchUserInfo(account_list, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Unchecked cast. Failures and exceptions are ignored, so the row keeps its
                // fallback name.
                List<NimUserInfo> userInfos = (List<NimUserInfo>) o;
                refreshList(userInfos);
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {

            }

            public void refreshList(List<NimUserInfo> userInfos) {
                // 通知头像变化
                notifyDataSetChanged();
            }
        });
    }
}
