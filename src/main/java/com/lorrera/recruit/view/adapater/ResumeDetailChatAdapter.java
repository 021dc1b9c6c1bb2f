package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>简历详情下方，推荐的职位列表 Adapter</p>
 */
public class ResumeDetailChatAdapter extends BaseAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();

    private ChatJobPresenter callback;

    private LayoutInflater inflater;

    /**
     * One list is shared by every row and refilled on each getView call, so its contents hold only
     * for the row being bound.
     */
    private List<Integer> labels = new ArrayList<>();

    public ResumeDetailChatAdapter(Activity activity, ChatJobPresenter callback) {
        this.activity = activity;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list itself, not a copy. A null list makes getCount throw, and the caller
     * must call notifyDataSetChanged after changing the list.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChatViewHolder();
            View itemView = inflater.inflate(R.layout.activity_resume_detail_chat_item, null);
            viewHolder.positionName = (CustomTextImageMix) itemView.findViewById(R.id.tv_position_name);
            viewHolder.recommend = (TextView) itemView.findViewById(R.id.tv_recommend);
            convertView = itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }

        final JSONObject object = items.get(position);
        convertView.setBackgroundResource(R.color.color_ffffff);

        final String jobId = object.optString("job_id");
        // Only the exact string "1" counts as applied; a missing key yields an empty string, so no
        // icon is shown.
        final boolean isApply = object.optString("is_apply").equals("1");
        // Cleared first so a recycled row does not keep the previous job's applied icon.
        labels.clear();
        if (isApply) {
            labels.add(R.mipmap.label_delivery_icon);
        }

        //显示职位信息
        viewHolder.positionName.updateContent(labels, object.optString("station"));

        // The listener is replaced on every bind so a recycled row starts a chat for its current
        // job_id, not the job it first showed.
        viewHolder.recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.startChat(jobId);
            }
        });

        return convertView;
    }


    //列表 ViewHolder
    public class ChatViewHolder {
        CustomTextImageMix positionName;
        TextView recommend;
    }
}
