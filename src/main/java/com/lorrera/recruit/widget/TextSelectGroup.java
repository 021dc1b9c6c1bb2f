/*
 * Shows a titled block of selectable tags built from a JSON array of objects with name and code
 * fields, and tracks which tags are chosen. getView inflates the layout once and fills the flow
 * layout with one view per object, skipping entries that are not objects. A tap toggles that
 * position in selectedPositions and restyles the matching view. getSelectedCodes and selectByCodes
 * convert between that list and a comma-separated string of codes. Because skipped entries leave
 * no view, childIndexOf turns an array position into a child index.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将多个可选项布局管理起来,可选中多个Child
 */
public class TextSelectGroup {

    private Activity activity;
    private ViewGroup parent;
    private String title;
    private JSONArray items;
    private View rootView;
    private AutoLineFeedWidget flowLayout;
    /**
     * 保存被选中的Child索引
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public TextSelectGroup(Activity activity, ViewGroup parent, String title, String items) {
        this.activity = activity;
        this.parent = parent;
        this.title = title;
        
        // Invalid JSON is only logged and leaves items null; populateItems then adds no tags, and
        // selectByCodes does nothing.
        try {
            this.items = new JSONArray(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public View getView() {
        // Builds the view on the first call only, so later calls return the same view with its
        // selection styling.
        if (rootView == null) {
            createView();
        }

        return rootView;
    }
    
    private void createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.item_title_and_select_text, parent, false);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        flowLayout = (AutoLineFeedWidget) rootView.findViewById(R.id.alfw_selectContent);
        flowLayout.setSpacing(10, 10);

        populateItems();
    }
    
    private void populateItems() {
        if (items == null) {
            return;
        }
        
        flowLayout.removeAllViews();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }

            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_one_text_view_bg_gray, flowLayout, false);
            TextView tv_itemTitle = (TextView) itemView.findViewById(R.id.tv_text);
            tv_itemTitle.setText(item.optString("name"));
            // Copied to a final local for the lambda; it is the array position, not the child
            // index, and the two differ after a skipped entry.
            final int position = i;
            itemView.setOnClickListener(v -> onItemClick(position, v));
            
            flowLayout.addView(itemView);
        }
    }

    private void onItemClick(int position, View view) {
        toggleSelection(position);
    }

    /**
     * Takes an Integer so that remove below removes that value from the list rather than the
     * element at that index; with an int, removing position 3 from [3] would fail because index 3
     * is out of range.
     */
    private void toggleSelection(Integer position) {
        if (position < 0 || position >= items.length()) {
            return;
        }

        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
            setItemSelected(position, false);
        } else {
            selectedPositions.add(position);
            setItemSelected(position, true);
        }
    }

    /**
     * 清除所有Child的选中状态
     */
    public void clearSelection() {
        // 取消所有列表选中状态
        for (int selectedPosition : selectedPositions) {
            if (selectedPosition >= 0 && childIndexOf(selectedPosition) < flowLayout.getChildCount()) {
                setItemSelected(selectedPosition, false);
            }
        }

        selectedPositions.clear();
    }
    
    public String getSelectedCodes() {
        StringBuilder sb = new StringBuilder();
        // Codes come out in selection order, not array order: selecting position 2 (code "b") and
        // then 0 (code "a") gives "b,a".
        for (int selectedPosition : selectedPositions) {
            if (selectedPosition >= 0 && selectedPosition < items.length()) {
                JSONObject item = items.optJSONObject(selectedPosition);
                if (item == null) {
                    continue;
                }

                sb.append(item.optString("code")).append(",");
            }
        }

        if (sb.length() > 0) {
            // Drops the trailing comma; with nothing selected the result is an empty string.
            sb.deleteCharAt(sb.length() - 1);
        }
        
        return sb.toString();
    }

    /**
     * 修改选择的项为传入的codes是对应的项
     * @param codes 逗号连接的code值
     */
    public void selectByCodes(String codes) {
        // Adds to the current selection rather than replacing it; codes with no matching item are
        // ignored.
        if (TextUtils.isEmpty(codes) || items == null) {
            return;
        }

        try {
            String[] invisibleStrings = codes.split(",");
            for (String invisibleString : invisibleStrings) {
                // Only the first item with a given code is selected before the inner loop stops,
                // and the contains check keeps a code listed twice from adding its position twice.
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    if (item != null && TextUtils.equals(item.optString("code"), invisibleString)) {
                        if (!selectedPositions.contains(j)) {
                            selectedPositions.add(j);
                        }

                        // Needs the view already built by getView, since setItemSelected reads
                        // flowLayout.
                        setItemSelected(j, true);
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the object entries before position, matching the views that populateItems created:
     * for [A, null, B], position 2 maps to child 1.
     */
    private int childIndexOf(int position) {
        int index = 0;
        for (int k = 0; k < position; k++) {
            if (items.optJSONObject(k) != null) {
                index++;
            }
        }
        return index;
    }

    private void setItemSelected(int position, boolean selected) {

        // The position is mapped to its child index in flowLayout.
        View targetView = flowLayout.getChildAt(childIndexOf(position));
        TextView tv_title = (TextView) targetView.findViewById(R.id.tv_text);
        // Selected tags get the outlined blue background and blue text; unselected tags get the
        // plain gray background and the base font color.
        tv_title.setBackgroundResource(selected
                ? R.drawable
                .shape_solid_d7e0ff_stroke_4066f3_corners2
                : R.drawable
                .shape_solid_f3f3f3_corners2
        );

        tv_title.setTextColor(ContextCompat.getColor(
                activity,
                selected
                        ? R.color.color_base_blue
                        : R.color.color_base_font
        ));
    }
}
