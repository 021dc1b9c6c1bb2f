/*
 * Lists template messages in swipe-to-reveal rows and lets the user pick, edit or delete one.
 * Tapping the text returns it to the calling activity in the "message" extra with RESULT_OK and
 * finishes that activity. The edit button opens AddExampleWordDialog and sends the new text to
 * save_template_msg, and the delete button calls delete_template_msg. Both requests change the
 * shared items list only after the server reports success, and then redraw through
 * notifyDataSetChanged.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.AddExampleWordDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleWordAdapter extends BaseAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();

    public ExampleWordAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Redraws at once. The list is held by reference, so the later set and remove calls also
     * change the caller's list.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ExampleWordHolder holder;
        if (view == null) {
            holder = new ExampleWordHolder();
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_chat_example_word, viewGroup, false);
            holder.exampleWordView = view.findViewById(R.id.tv_exampleWord);
            holder.editExampleWordView = view.findViewById(R.id.tv_editExampleWord);
            holder.deleteExampleWordView = view.findViewById(R.id.tv_deleteExampleWord);
            holder.rootView = view.findViewById(R.id.rootView);
            view.setTag(holder);
        } else {
            holder = (ExampleWordHolder) view.getTag();
        }

        // position, id and content are captured as finals by the three click listeners bound
        // below. Each bind of a recycled row replaces those listeners with ones for the new item.
        final JSONObject item = items.get(position);

        final String content = item.optString("content");
        holder.exampleWordView.setText(content);

        final String id = item.optString("id");

        final ExampleWordHolder finalHolder = holder;
        holder.editExampleWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddExampleWordDialog dialog = new AddExampleWordDialog(activity, content);

                dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
                    @Override
                    public void onSelected(String exampleWord) {
                    saveTemplate(position, id, exampleWord);
                    }
                });

                dialog.show();

                // The swipe menu closes as soon as the dialog opens; the save result arrives later
                // through saveTemplate's callback.
                finalHolder.rootView.smoothClose();
            }
        });

        holder.deleteExampleWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTemplate(position, id);
                finalHolder.rootView.smoothClose();
            }
        });

        holder.exampleWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent localIntent = new Intent();
                localIntent.putExtra("message", content);
                activity.setResult(Activity.RESULT_OK, localIntent);
                activity.finish();
            }
        });

        return view;
    }

    /**
     * 保存模板
     */
    private void saveTemplate(final int position, String id, final String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("content", content);

        // Sends id and the edited content. On success, the row at the captured position is
        // replaced by a new object holding the id from the response's data object and the new
        // content, so the row shows the saved text.
        VolleyApi.request(activity, "save_template_msg", params,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject itemOJ = new JSONObject();
                                itemOJ.put("id", jsonObject.optJSONObject("data").optString("id"));
                                itemOJ.put("content", content);
                                items.set(position, itemOJ);
                                notifyDataSetChanged();
                                ToastHelper.showToast("修改成功");
                            } else {
                                ToastHelper.showToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // Reached when the response body cannot be parsed as JSON; a parsed
                            // failure shows the server's msg instead.
                            ToastHelper.showToast("修改失败");
                        }

                    }
                });
    }

    /**
     * 删除模板
     */
    private void deleteTemplate(final int position, String id) {
        // At least one template must remain, so a delete on a one-item list only shows a toast and
        // sends no request.
        if (items.size() == 1) {
            ToastHelper.showToast("至少保留一条");
            return;
        }
        // The row object is captured now and removed by reference once the request succeeds, so
        // the tapped entry is the one removed even if indexes have shifted since the tap.
        final JSONObject target = items.get(position);

        // The id is appended to the action string as a query parameter, and no body parameters are
        // sent.
        VolleyApi.request(activity, "delete_template_msg&id=" + id, null,
                new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                items.remove(target);
                                notifyDataSetChanged();
                                ToastHelper.showToast("删除成功");
                            } else {
                                ToastHelper.showToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            ToastHelper.showToast("删除失败");
                        }
                    }
                });
    }

    /**
     * Holds the row's text, its edit and delete buttons and the SwipeMenuLayout around them,
     * cached in the row's tag.
     */
    class ExampleWordHolder {
        private TextView exampleWordView;
        private TextView editExampleWordView;
        private TextView deleteExampleWordView;
        private SwipeMenuLayout rootView;
    }
}
