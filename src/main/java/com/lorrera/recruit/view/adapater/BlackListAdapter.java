/*
 * Binds blacklisted users into swipeable rows; each user is a JSONObject with photo, rong_id,
 * user_name and create_time. Swiping a row reveals a button that removes the user after a
 * confirmation dialog. The swipe library creates a row through generateView and fills it through
 * fillValues, and getSwipeLayoutResourceId tells it which child is the SwipeLayout. Removal is
 * handed to the presenter with the row's rong_id and position. The adapter tracks the last opened
 * swipe row so it can close that row once removal is confirmed.
 */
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
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @explain 黑名单列表适配器
 */

public class BlackListAdapter extends BaseSwipeAdapter {

    private Activity activity;
    //回调接口
    private BlacklistPresenter callback;

    /**
     * setData replaces this list as a whole; until then it is empty and the count is zero.
     */
    private List<JSONObject> data = new ArrayList<>();
    /**
     * Set when a row finishes opening and cleared when a row finishes closing, so it holds the row
     * most recently opened, or null.
     */
    private SwipeLayout openedSwipeLayout = null;

    public BlackListAdapter(Activity activity, BlacklistPresenter callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setData(List<JSONObject> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Every row is inflated from the same item layout; binding happens later in fillValues.
        return LayoutInflater.from(activity).inflate(R.layout.activity_chat_black_listview_item, null);
    }

    @Override
    public void fillValues(final int position, View v) {
        try {
            JSONObject object = data.get(position);
            ImageView headImg = v.findViewById(R.id.iv_header);
            TextView title = v.findViewById(R.id.tv_name);
            TextView chatTime = v.findViewById(R.id.tv_time);
            TextView deleteBlack = v.findViewById(R.id.tv_deleteBlack);

            // The photo URL is stored as the image view's tag, so a reused row can tell whether
            // its current picture belongs to this user.
            String url = object.optString("photo");
            if (!TextUtils.isEmpty(url)) {
                headImg.setTag(url);
                ImageLoader.getInstance().display(activity, url, headImg, R.mipmap.user_img_);
            }
            // Falls back to the default avatar when the view has never held a URL, or when its tag
            // comes from another user and this user has no photo. For example, a row last tagged
            // "a.jpg" and now bound to a user with photo "" compares "a.jpg" with "" and shows
            // user_img_. When this user has a URL, the tag equals it and the loaded image is kept.
            if (headImg.getTag() == null) {
                headImg.setImageResource(R.mipmap.user_img_);
            } else if (!headImg.getTag().toString().equals(url)) { //复用的时候，如果下一个item不显示图像时，将不显示上一个人的图像
                headImg.setImageResource(R.mipmap.user_img_);
            }
            // rong_id and user_name are captured as finals so the delete dialog and the presenter
            // call use this row's values.
            final String rongId = object.optString("rong_id");

            final String userName = object.optString("user_name");
            title.setText(userName);

            chatTime.setText(object.optString("create_time"));

            SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
            // The Boolean tag marks a SwipeLayout that already has a listener, so a reused row
            // does not gain one more listener each time it is bound.
            if (swipeLayout.getTag() == null) {
                swipeLayout.setTag(Boolean.TRUE);
                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout) {
                    }

                    @Override
                    public void onOpen(SwipeLayout swipeLayout) {
                        openedSwipeLayout = swipeLayout;
                    }

                    @Override
                    public void onStartClose(SwipeLayout swipeLayout) {
                    }

                    @Override
                    public void onClose(SwipeLayout swipeLayout) {
                        openedSwipeLayout = null;
                    }

                    @Override
                    public void onHandRelease(SwipeLayout swipeLayout, float v1, float v2) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout swipeLayout, int x, int y) {
                    }
                });
            }

            //删除
            deleteBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog comes first; nothing is removed unless the user
                    // confirms.
                    CommonDialog commonDialog = new CommonDialog(activity, "确定将" + userName + "从黑名单中移除?", 2);
                    commonDialog.show();
                    commonDialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onConfirm() {
                            // Passes the position captured when this row was bound, together with
                            // rong_id, so the presenter can drop the matching entry.
                            callback.removeFromBlacklist(rongId, position);
                            // 收起已打开的侧滑项
                            if (openedSwipeLayout != null && openedSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                                // Closes the row last reported open, if it is still fully open,
                                // once the removal request is made.
                                openedSwipeLayout.close();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // An exception during binding is only printed, so the row keeps whatever the earlier
            // steps had already set.
            ex.printStackTrace();
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, whatever its position.
        return R.id.swipe;
    }
}
