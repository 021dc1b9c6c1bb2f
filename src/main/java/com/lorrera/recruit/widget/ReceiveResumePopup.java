/*
 * A full-screen popup for switching between four resume lists: 0 waiting for reply, 1 invited, 2
 * not suitable, 3 filtered. The constructor labels each row with its count, hides the row for the
 * current position, sets the width of one layout from the position, and makes the dimmed backdrop
 * dismiss on tap. Tapping a row passes its index to the listener and dismisses. showAsDropDown
 * limits the height on SDK 24+ before showing.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

public class ReceiveResumePopup extends PopupWindow implements View.OnClickListener {

    public interface OnResumeFilterListener {
        void onFilterSelected(int position);
    }

    private OnResumeFilterListener listener;
    private Activity activity;

    /**
     * pos is the list currently shown and decides which row is hidden; the counts only affect the
     * label text.
     */
    public ReceiveResumePopup(Activity context, int pos, OnResumeFilterListener listener, int invitationCount, int waitReplyCount, int notMatchCount, int filterCount) {
        super();
        this.activity = context;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_window_receive_resume, null);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setContentView(contentView);

        View waitReplyLine = contentView.findViewById(R.id.view_waitReplyLine);
        View invitationLine = contentView.findViewById(R.id.view_alreadyInvitationLine);
        View notMatchLine = contentView.findViewById(R.id.view_notMatchLine);
        TextView waitReply = (TextView) contentView.findViewById(R.id.tv_wait_reply);
        TextView invitation = (TextView) contentView.findViewById(R.id.tv_already_invitation);
        TextView notMatch = (TextView) contentView.findViewById(R.id.tv_not_match);
        TextView filter = (TextView) contentView.findViewById(R.id.tv_filter_resume);

        waitReply.setOnClickListener(this);
        invitation.setOnClickListener(this);
        notMatch.setOnClickListener(this);
        filter.setOnClickListener(this);

        // One builder is reused and reset with setLength(0); a count of 3 gives "待回复(3)", while 0
        // leaves the bare label.
        StringBuilder builder = new StringBuilder();
        builder.append("待回复");
        if (waitReplyCount != 0) {
            builder.append("(").append(waitReplyCount).append(")");
        }
        waitReply.setText(builder.toString());
        builder.setLength(0);
        builder.append("已邀请");
        if (invitationCount != 0) {
            builder.append("(").append(invitationCount).append(")");
        }
        invitation.setText(builder.toString());
        builder.setLength(0);
        builder.append("不合适");
        if (notMatchCount != 0) {
            builder.append("(").append(notMatchCount).append(")");
        }
        notMatch.setText(builder.toString());
        builder.setLength(0);
        builder.append("已过滤");
        if (filterCount != 0) {
            builder.append("(").append(filterCount).append(")");
        }
        filter.setText(builder.toString());
        // Hiding the current row leaves the other three as choices; a pos outside 0–3 hides none
        // of them.
        waitReply.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        invitation.setVisibility(pos == 1 ? View.GONE : View.VISIBLE);
        notMatch.setVisibility(pos == 2 ? View.GONE : View.VISIBLE);
        filter.setVisibility(pos == 3 ? View.GONE : View.VISIBLE);

        // There are only three separator lines, and each is hidden together with its row; the
        // filtered row has no line.
        waitReplyLine.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
        invitationLine.setVisibility(pos == 1 ? View.GONE : View.VISIBLE);
        notMatchLine.setVisibility(pos == 2 ? View.GONE : View.VISIBLE);


        //点击背景关闭
        LinearLayout pop = (LinearLayout) contentView.findViewById(R.id.ll_pop);
        // Alpha 110 out of 255 makes the backdrop semi-transparent.
        pop.getBackground().setAlpha(110);
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout changeResume = (LinearLayout) contentView.findViewById(R.id.ll_changeResume);
        // Integer division: on a 1080 px wide display the width is 540 when pos is 2 or 3, and 360
        // otherwise.
        int w = AppUtils.getDisplayMetrics(activity).widthPixels;
        if (pos == 2 || pos == 3) {
            w = w / 2;
        } else {
            w = w / 3;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) changeResume.getLayoutParams();
        layoutParams.width = w;
        changeResume.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wait_reply: {
                // With a null listener a row tap does nothing, and the popup is not dismissed
                // either.
                if (listener != null) {
                    listener.onFilterSelected(0);
                    dismiss();
                }
                break;
            }
            case R.id.tv_already_invitation: {
                if (listener != null) {
                    listener.onFilterSelected(1);
                    dismiss();
                }
                break;
            }

            case R.id.tv_not_match: {
                if (listener != null) {
                    listener.onFilterSelected(2);
                    dismiss();
                }
                break;
            }

            case R.id.tv_filter_resume: {
                if (listener != null) {
                    listener.onFilterSelected(3);
                    dismiss();
                }
                break;
            }


            default:

        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        //获取PopupWindow距离View的高度

        if (Build.VERSION.SDK_INT >= 24) {
            // Height is the display height minus the anchor's bottom, plus the status bar height
            // when the visible frame's bottom differs from the display height. For example, 1920 -
            // 300 = 1620 px. Below SDK 24 the FILL_PARENT height from the constructor stays.
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取可见区域的底部
            int screenHeight = r.bottom;
            int statusBarHeight = AppUtils.getStatusBarHeight(activity);

            //可见区域与屏幕高度不一致时视为有虚拟导航键
            boolean hasNavigationBar = screenHeight != AppUtils.getDisplayMetrics(activity).heightPixels;
            Rect outRect1 = new Rect();
            anchor.getGlobalVisibleRect(outRect1);
            int heightDifference = anchor.getResources().getDisplayMetrics().heightPixels
                    - outRect1.bottom + (hasNavigationBar ? statusBarHeight : 0);
            setHeight(heightDifference);
        }

        super.showAsDropDown(anchor);
    }
}
