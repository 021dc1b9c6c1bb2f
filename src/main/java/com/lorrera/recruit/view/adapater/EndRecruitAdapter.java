/*
 * Backs a swipeable list of ended job postings, one JSONObject per row. BaseSwipeAdapter calls
 * generateView to inflate a row and attach a swipe listener. That listener records the single
 * currently open row in openedSwipe. fillValues then binds the row's texts and click handlers. A
 * row tap checks openedSwipe: if a row is open it is closed instead of acting, so one tap never
 * both closes a row and opens an item. Delete, pending-reply and unread actions go to
 * PositionListPresenter with the row's job_id, title and position.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PositionListPresenter;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EndRecruitAdapter extends BaseSwipeAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private PositionListPresenter controller;
    private List<JSONObject> dataList=new ArrayList<>();
    /**
     * Row whose swipe last reached the open state, cleared again on close. It is shared by all
     * rows so a tap on any row can close whichever row is open.
     */
    private SwipeLayout openedSwipe = null;

    public EndRecruitAdapter(Activity activity, PositionListPresenter controller) {
        this.activity = activity;
        this.controller = controller;
        inflater=LayoutInflater.from(this.activity);
    }

    /**
     * Keeps the caller's list reference as is and does not notify, so the caller has to trigger a
     * redraw after setting it.
     */
    public void setData(List<JSONObject> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View generateView(final int i, ViewGroup viewGroup) {
            View view = inflater.inflate(R.layout.fragment_position_managment_end_recurit, null);
            SwipeLayout swipeLayout = view.findViewById(getSwipeLayoutResourceId(i));
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // Only the last opened row is remembered; if two rows were open, closing
                    // either one sets this back to null.
                    openedSwipe = layout;
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    openedSwipe = null;
                }

                @Override
                public void onUpdate(SwipeLayout layout, int status, int snapEdge) {
                }
            });
            return view;
    }

    @Override
    public void fillValues(final int i, final View view) {
        final TextView positionText=view.findViewById(R.id.tv_position);
        final TextView noPassTimeText=view.findViewById(R.id.tv_no_pass_time);
        final TextView promiseText=view.findViewById(R.id.tv_promise_position);
        final TextView urgencyText=view.findViewById(R.id.tv_urgency);
        final TextView topText=view.findViewById(R.id.tv_top);
        final TextView timeText=view.findViewById(R.id.tv_recruit_and_over_time);
        final TextView deleteText=view.findViewById(R.id.tv_delete);
        final TextView waitReplyText=view.findViewById(R.id.tv_recruitWaitReplay);
        final TextView unreadText=view.findViewById(R.id.tv_recruitUnread);

        final JSONObject jsonObject=dataList.get(i);
       final SwipeLayout swipeLayout=view.findViewById(getSwipeLayoutResourceId(i));

        // These four tags are hidden for every ended posting, whatever the item's data says.
        promiseText.setVisibility(View.GONE);
        urgencyText.setVisibility(View.GONE);
        topText.setVisibility(View.GONE);
        noPassTimeText.setVisibility(View.GONE);

        final String station=jsonObject.optString("station");//职位名称
        positionText.setText(station);
        //待回复数
        final String noReplyNum=jsonObject.optString("no_reply_num");
        //未读数
        final String applyNotReadCount=jsonObject.optString("applyNotReadCount");
        final String wait_deal_num=jsonObject.optString("wait_deal_num");//待处理数
        // The count is wrapped in a colored font tag, e.g. no_reply_num "3" shows "待回复：3" with the
        // 3 in blue; a missing key gives an empty string from optString.
        waitReplyText.setText(Html.fromHtml("待回复：<font color=#4e74d9>"+noReplyNum+"</font>"));
        unreadText.setText(Html.fromHtml(" 未读：<font color=#4e74d9>"+applyNotReadCount+"</font>"));
       final String jobId=jsonObject.optString("job_id");
        // Start and end times are joined by a fixed run of dashes; missing fields come out as
        // empty strings.
        timeText.setText("招聘时间："+jsonObject.optString("small_create_time")+"-------"+jsonObject.optString("small_end_time"));
        //滑动到最右边显示删除
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is closed before the confirmation runs. The flag is true whenever the
                // pending-reply text is not exactly "0", so "2" and an empty string both give
                // true.
                swipeLayout.close();
                controller.confirmDelete(jobId, !noReplyNum.equals("0"), i, station);
            }
        });
        // Type 1 opens the pending-reply resume list and type 2 (below) the unread list, each
        // passing the count text as displayed.
        waitReplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //待回复简历列表

                controller.openResumes(noReplyNum, jobId, station, 1);
            }
        });
        unreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //未读简历列表

                controller.openResumes(applyNotReadCount, jobId, station, 2);
            }
        });

        //已展开的项先关闭，否则进入该项
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row counts as open only if openedSwipe is set and still reports Open; a stale
                // non-open reference falls through to the same select path as null.
                if (openedSwipe != null) {
                    if (openedSwipe.getOpenStatus() == SwipeLayout.Status.Open) {
                        openedSwipe.close();
                    } else {
                        MiStatInterface.recordCountEvent("职位管理-结束招聘-列表", "position_manager_end_recruit_item");
                        controller.selectPendingDelete(jobId, i);
                    }
                } else {
                    MiStatInterface.recordCountEvent("职位管理-结束招聘-列表", "position_manager_end_recruit_item");
                    controller.selectPendingDelete(jobId, i);
                }
            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every position returns the same id, so the swipe library finds each row's SwipeLayout by
        // R.id.swipe.
        return R.id.swipe;
    }
}
