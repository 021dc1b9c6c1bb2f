/*
 * Shows positions in a swipeable list built on BaseSwipeAdapter, where generateView builds a row
 * once and fillValues binds data each time the row is shown. A swipe listener added when a row is
 * built keeps openSwipeLayout pointing at the row currently open. Tapping the revealed delete
 * action asks the presenter to confirm deletion. Tapping the row surface either closes an open row
 * or records a statistics event and asks the presenter to select the job.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PositionPresenter;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StopRecruitPositionAdapter extends BaseSwipeAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private PositionPresenter presenter;

    /**
     * Shared by all rows: set in onOpen and cleared in onClose, so it holds the last opened row or
     * null.
     */
    private SwipeLayout openSwipeLayout;

    private List<JSONObject> items = new ArrayList<JSONObject>();

    public StopRecruitPositionAdapter(Activity activity, PositionPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;

        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(List<JSONObject> items) {
        // Keeps the list by reference without notifying; call notifyDataSetChanged afterwards.
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = inflater.inflate(R.layout.fragment_position_managment_stop_recurit, null);
        // The id comes from getSwipeLayoutResourceId, which returns the same id for every
        // position.
        SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {}

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {}

            @Override
            public void onOpen(SwipeLayout layout) {
                openSwipeLayout = layout;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {}

            @Override
            public void onClose(SwipeLayout layout) {
                openSwipeLayout = null;
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {}
        });
        return v;
    }

    @Override
    public void fillValues(int position, View view) {
        TextView tvPosition = view.findViewById(R.id.tv_position);
        TextView tvNoPassTime = view.findViewById(R.id.tv_no_pass_time);
        TextView tvPromisePosition = view.findViewById(R.id.tv_promise_position);
        TextView tvUrgency = view.findViewById(R.id.tv_urgency);
        TextView tvTop = view.findViewById(R.id.tv_top);
        TextView tvRecruitAndOverTime = view.findViewById(R.id.tv_recruit_and_over_time);
        TextView tvRecuritState = view.findViewById(R.id.tv_recurit_state);
        TextView tvRecuritStateDetail = view.findViewById(R.id.tv_recurit_state_detail);
        // These badges and state labels are hidden on every bind, and this adapter never shows
        // them.
        tvPromisePosition.setVisibility(View.GONE);
        tvUrgency.setVisibility(View.GONE);
        tvTop.setVisibility(View.GONE);
        tvRecuritState.setVisibility(View.GONE);
        tvRecuritStateDetail.setVisibility(View.GONE);

        final JSONObject item = this.items.get(position);
        SwipeLayout swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        final String station = item.optString("station");
        tvPosition.setText(station);
        tvRecruitAndOverTime.setText("到期时间：" + item.optString("end_time_name"));
        tvNoPassTime.setText(item.optString("audit_time"));

        final String jobId = item.optString("job_id");
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the swiped row first, then passes the job id, position and station name
                // to the presenter's delete confirmation.
                swipeLayout.close();
                presenter.confirmDeleteJob(jobId, position, station);
            }
        });
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当有条 item 被打开时
                if (openSwipeLayout != null && openSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    openSwipeLayout.close();
                }else {
                    // Records a counted statistics event before the presenter call.
                    MiStatInterface.recordCountEvent("职位管理-审核未通过-列表", "position_manager_no_pass_item");
                    presenter.selectJob(jobId, position);
                }
            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
