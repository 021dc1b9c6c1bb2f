/*
 * Shows one row per call participant in a video interview, each row holding that participant's
 * local and remote views, two switches and two text buttons. Participants are kept as an ordered
 * list of peer ids, which fixes row positions, and a map from peer id to CallInfo, which holds the
 * data. addUser and updateUser change the list and the map together. Binding moves the
 * participant's existing views into the row's containers. It also wires the controls to an
 * optional OnUserActionListener, passing the peer id and code 1001 for the video row or 1002 for
 * the screen row.
 */
package com.lorrera.recruit.view.adapater;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.CallInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoInterviewUserAdapter extends RecyclerView.Adapter {

    /**
     * Row order: the id at index n is row n, and getItemCount is its size.
     */
    private List<String> userIds = new ArrayList<>();
    private Map<String, CallInfo> userItems = new LinkedHashMap<>();

    private OnUserActionListener actionListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChartViewHolder((ChartViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return inflateChartViewHolder(parent, i);
    }

    public ChartViewHolder inflateChartViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_interview,parent,false);
        ChartViewHolder viewHolder = new ChartViewHolder(view);
        return viewHolder;
    }

    public void bindChartViewHolder(ChartViewHolder viewHolder, int position) {

        // Both sections start hidden on every bind so a recycled row shows only what this
        // participant has.
        viewHolder.screenLayout.setVisibility(View.GONE);
        viewHolder.videoLayout.setVisibility(View.GONE);
        if(userIds.isEmpty()){
            return;
        }
        final CallInfo info = userItems.get(userIds.get(position));
        // The containers are emptied before the null check, so a row without CallInfo keeps no
        // views from its previous occupant.
        viewHolder.videoContainer.removeAllViews();
        viewHolder.screenContainer.removeAllViews();

        if(info==null){
            return;
        }

        if (info.localView != null){
            viewHolder.videoLayout.setVisibility(View.VISIBLE);

            // A View can have only one parent, and addView throws if it already has one. When the
            // view sits in a FrameLayout elsewhere, that parent is emptied first so the view can
            // move into this row.
            ViewParent parent = info.localView.getParent();
            if(parent!=null){
                if(parent instanceof FrameLayout){
                    ((FrameLayout)parent).removeAllViews();
                }
                viewHolder.videoContainer.removeAllViews();
            }
            // -1 by -1 is MATCH_PARENT in both directions, so the view fills the container.
            viewHolder.videoContainer.addView(info.localView,new FrameLayout.LayoutParams(-1,-1));
        }

        if (info.remoteView != null){
            viewHolder.screenLayout.setVisibility(View.VISIBLE);

            ViewParent parent = info.remoteView.getParent();
            if(parent!=null){
                if(parent instanceof FrameLayout){
                    ((FrameLayout)parent).removeAllViews();
                }
                viewHolder.screenContainer.removeAllViews();
            }
            viewHolder.screenContainer.addView(info.remoteView,new FrameLayout.LayoutParams(-1,-1));
        }

        // The listener is removed before setChecked so that setting state on a recycled row does
        // not fire the callback left from the previous participant. The video switch reflects
        // audioMuted and the screen switch reflects videoMuted.
        viewHolder.videoFlip.setOnCheckedChangeListener(null);
        viewHolder.videoFlip.setChecked(info.audioMuted);

        viewHolder.screenFlip.setOnCheckedChangeListener(null);
        viewHolder.screenFlip.setChecked(info.videoMuted);

        // The new listeners capture this row's info, so a toggle reports its peer id with the
        // switch's new checked state.
        viewHolder.videoFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean flag) {
                if (actionListener!=null){
                    actionListener.onUserToggle(info.peerId,1001,flag);
                }
            }
        });
        viewHolder.screenFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton isChecked, boolean flag) {
                if (actionListener!=null){
                    actionListener.onUserToggle(info.peerId,1002,flag);
                }
            }
        });
        viewHolder.videoMediaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener!=null){
                    actionListener.onUserAction(info.peerId,1001);
                }
            }
        });
        viewHolder.screenMediaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener!=null){
                    actionListener.onUserAction(info.peerId,1002);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userIds.size();
    }

    /**
     * Appends the peer id and stores its CallInfo; with notify, the new last row is announced. It
     * does not check for an existing id; updateUser does that check before delegating here.
     */
    public void addUser(final CallInfo userItem, boolean notify){
        userIds.add(userItem.peerId);
        userItems.put(userItem.peerId,userItem);
        if (notify){
            notifyItemInserted(userIds.size() - 1);
        }
    }

    /**
     * Example: with ids [a, b], updating b replaces its CallInfo and, with notify, refreshes row
     * 1, while an unknown c is appended as row 2.
     */
    public void updateUser(final CallInfo userItem, boolean notify){
        if (userIds.contains(userItem.peerId)){
            int index = userIds.indexOf(userItem.peerId);
            userItems.put(userItem.peerId,userItem);
            if (notify){
                notifyItemChanged(index);
            }
        }else {
            addUser(userItem,notify);
        }
    }

    /**
     * Returns the stored CallInfo for a non-empty, known id. Otherwise it returns a new CallInfo
     * that is not added to the adapter, so callers never get null.
     */
    public CallInfo getUser(String uid){
        CallInfo info = null;
        if (!TextUtils.isEmpty(uid)){
            info = userItems.get(uid);
            if (info!=null){
                return info;
            }
        }
        info = new CallInfo();
        return info;
    }

    public void setActionListener(OnUserActionListener listener){
        this.actionListener = listener;
    }

    /**
     * Holds the row's views, looked up once per inflated row. The two parameter panels are hidden
     * at construction, and nothing in this adapter shows them again.
     */
    public static class ChartViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout videoLayout;
        public FrameLayout videoContainer;
        public LinearLayout screenLayout;
        public FrameLayout screenContainer;
        public SwitchCompat videoFlip;
        public TextView videoMediaInfo;
        public SwitchCompat screenFlip;
        public TextView screenMediaInfo;

        private LinearLayout screenParams;
        private LinearLayout videoParams;

        public ChartViewHolder(View rootView) {
            super(rootView);
            videoLayout = (LinearLayout) rootView.findViewById(R.id.chart_content_userlist_item_video_layout);
            videoContainer = (FrameLayout) rootView.findViewById(R.id.chart_content_userlist_item_surface_container);
            screenLayout = (LinearLayout) rootView.findViewById(R.id.chart_content_userlist_item_screen_layout);
            screenContainer = (FrameLayout) rootView.findViewById(R.id.chart_content_userlist_item2_surface_container);

            videoFlip = (SwitchCompat) rootView.findViewById(R.id.chart_userlist_item_video_flip);
            videoMediaInfo = (TextView) rootView.findViewById(R.id.chart_userlist_item_show_video_media_info);
            screenFlip = (SwitchCompat) rootView.findViewById(R.id.chart_userlist_item_screen_flip);
            screenMediaInfo = (TextView) rootView.findViewById(R.id.chart_userlist_item_show_screen_media_info);

            videoParams = (LinearLayout) rootView.findViewById(R.id.video_params);
            screenParams = (LinearLayout) rootView.findViewById(R.id.screen_params);

            screenParams.setVisibility(View.GONE);
            videoParams.setVisibility(View.GONE);
        }

    }

    /**
     * Implemented by the adapter's owner. The type argument is 1001 or 1002 as passed by the row
     * bindings, and enable is the switch's new checked state.
     */
    public interface OnUserActionListener{
        void onUserToggle(String uid, int type, boolean enable);

        void onUserAction(String uid, int type);
    }

}
