/*
 * Loads a three-level job category tree from a raw JSON resource and shows it in an
 * ExpandableListView. The first two levels are groups and rows, and the third level appears as
 * tappable labels inside the one row that is open. The fields expandedGroup, expandedChild and
 * selectedChildHolder hold the single open group and row, and both getChildView and the click
 * listeners read and change them. An optional "jobSort" extra carries an earlier choice, which
 * opens its group and row and highlights its label. Tapping a label returns the choice in the
 * "data" extra with RESULT_OK and closes the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.AutoLineFeedWidget;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TreeListActivity extends BaseActivity{

    private ExpandableListView listView;/*核心控件*/
    private TreeAdapter adapter;/*一级适配器*/
    /**
     * Top-level categories from the resource's "data" array. Each group has "jobsort_name" and a
     * "child" array, and each child has its own "child" array of leaf objects with "jobsort" and
     * "jobsort_name". It starts empty, so getGroupCount returns 0 when the resource text is empty.
     */
    private JSONArray groupData = new JSONArray();
    /**
     * initialGroup, initialChild and initialCode form a pending pre-selection taken from the
     * intent. Any group click clears all three, so restoreSelection stops acting on them.
     */
    private int initialGroup = -1;/*首次需要选中的一级group*/
    private int initialChild = -1;
    private String initialCode = "";
    /**
     * -1 means nothing is open. The child index is compared by position only, which is why a group
     * switch resets it.
     */
    private int expandedGroup = -1;/*当前展开的一级group*/
    private int expandedChild = -1;
    /**
     * Holder of the row whose labels are showing, so that tapping another row can clear it.
     */
    private ChildViewHolder selectedChildHolder = null;
    private String whichPage = "";
    private boolean hasInitialSelection = false;/*首次是否有选中项*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_list);
        // Must run before initViews, which reads the initial indices parsed here.
        loadInitialData();
        initViews();
    }

    private void initViews(){
        setTitleBar("职位类别","",true,false,"");
        listView = (ExpandableListView) findViewById(R.id.expadnListView);
        adapter = new TreeAdapter();
        listView.setAdapter(adapter);

        // The pre-selection applies only when both indices are non-negative and a code is present.
        // For example, group_index 2 and child_index 0 expand group 2 and set expandedChild to 0,
        // so binding row (2,0) goes through restoreSelection.
        if (initialGroup >= 0 && initialChild >= 0 && !TextUtils.isEmpty(initialCode)) {
            listView.expandGroup(initialGroup);
            expandedGroup = initialGroup;
            expandedChild = initialChild;
            hasInitialSelection = true;
            listView.setSelectedChild(initialGroup, initialChild, true);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void loadInitialData(){
        try {
            InputStream is = getResources().openRawResource(R.raw.job_category_datas);
            // readStream returns "" for a null stream or a read error, so the empty check skips
            // JSON parsing in that case.
            String sb = readStream(is);
            if (!TextUtils.isEmpty(sb)) {
                JSONObject jsonObjectAll = new JSONObject(sb);
                groupData = jsonObjectAll.optJSONArray("data");
            }
            whichPage = getIntent().getStringExtra("whichPage");
            String jobSort = getIntent().getStringExtra("jobSort");
            if (!TextUtils.isEmpty(jobSort)) {
                // org.json accepts single-quoted keys and values, so the string that fillLabels
                // builds can be passed back in here and parsed.
                JSONObject object = new JSONObject(jobSort);
                initialGroup = object.optInt("group_index",-1);
                initialChild = object.optInt("child_index",-1);
                initialCode = object.optString("code");
            }
        } catch (Exception e) {
            // finish() only schedules the close, so onCreate still runs initViews with whatever
            // was loaded before the exception.
            finish();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();

    }


    class GroupViewHolder{
        public TextView title;
        public ImageView icon;
    }

    class ChildViewHolder{
        public TextView title;
        public ImageView icon;
        public AutoLineFeedWidget labelLayout;
    }

    class TreeAdapter extends BaseExpandableListAdapter{
        @Override
        public int getGroupCount() {
            return groupData.length();
        }
        /*每个一级列表下面的二级列表的个数*/
        @Override
        public int getChildrenCount(int groupPosition) {
            // Expects every group object to hold a "child" array.
            return groupData.optJSONObject(groupPosition).optJSONArray("child").length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupData.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds below reports them as unstable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder holder;
            // Standard holder reuse: inflate and cache the view lookups once, then reuse them from
            // the tag on recycled views.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_tree_list_group_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_name_group);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.title.setText(groupData.optJSONObject(groupPosition).optString("jobsort_name"));
            // The title color and the arrow icon both follow the group's expanded state at bind
            // time.
            holder.title.setTextColor(Color.parseColor(isExpanded ? "#00c0c7" : "#666666"));/*字体变色*/
            holder.icon.setImageResource(isExpanded ? R.mipmap.arrow_up_icon : R.mipmap.blue_mod_btn_lowe);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first group tap abandons the pre-selection from the intent.
                    initialChild = -1;
                    initialGroup = -1;
                    initialCode = "";
                    /*收起已展开的一级group，二级子group折叠，二级子group的选中标准重置*/
                    if (expandedGroup >= 0 && expandedGroup != groupPosition) {
                        // Keeps at most one group open. The open row belonged to the collapsed
                        // group, so expandedChild is cleared as well.
                        listView.collapseGroup(expandedGroup);
                        expandedChild = -1;
                    }else {
                        expandedGroup = -1;
                    }
                    // Both branches above end with this group recorded as the open one.
                    expandedGroup = groupPosition;
                    // isExpanded is the value captured when this view was bound, and the tap
                    // toggles from it.
                    if (isExpanded) {
                        listView.collapseGroup(groupPosition);
                    }else{
                        listView.expandGroup(groupPosition);
                    }
                }
            });
            return convertView;
        }
        /*二级group点击事件*/
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView
                , ViewGroup parent) {
            final ChildViewHolder childHolder;
            if (convertView == null) {
                childHolder = new ChildViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_tree_list_child_layout, null);
                childHolder.title = (TextView) convertView.findViewById(R.id.tv_name_child);
                childHolder.icon = (ImageView) convertView.findViewById(R.id.iv_child);
                childHolder.labelLayout = (AutoLineFeedWidget) convertView.findViewById(R.id.al_child);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHolder) convertView.getTag();
            }

            if (expandedChild != childPosition) {
                // Recycled views may still carry another row's labels, so every row that is not
                // the open one is emptied, hidden and unhighlighted.
                childHolder.labelLayout.removeAllViews();
                childHolder.labelLayout.setVisibility(View.GONE);
                setChildSelected(childHolder,false);
            }else {
                // A pending pre-selection is rebuilt with its code highlighted. Any other open row
                // whose holder has no labels gets them rebuilt here.
                restoreSelection(childHolder, groupPosition, childPosition);/*选中效果程序内控*/
                // Reached when restoreSelection did not fill the labels. The open row is rebuilt
                // here with no label highlighted.
                if (childHolder.labelLayout.getVisibility() == View.GONE) {
                    JSONArray sonArr = groupData.optJSONObject(groupPosition).optJSONArray("child").
                            optJSONObject(childPosition).optJSONArray("child");
                    childHolder.labelLayout.setVisibility(View.VISIBLE);
                    fillLabels(childHolder, sonArr, groupPosition, childPosition, "");
                    setChildSelected(childHolder, true);
                }
                // Records the holder now showing the open row, so a later tap on a different row
                // can clear it.
                selectedChildHolder = childHolder;
            }
            childHolder.labelLayout.setSpacing(10,10);
            childHolder.title.setText(groupData.optJSONObject(groupPosition).optJSONArray("child").optJSONObject(childPosition).
                    optString("jobsort_name"));
            /*点击列表条目弹出标签*/
            final ChildViewHolder finalHolder = childHolder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        JSONArray sonArr= groupData.optJSONObject(groupPosition).optJSONArray("child") .optJSONObject(childPosition)
                                .optJSONArray("child");
                        // Whether the labels are visible serves as this row's open or closed state
                        // for the toggle.
                        boolean isShow = (finalHolder.labelLayout.getVisibility() == View.VISIBLE);
                        setChildSelected(finalHolder,!isShow);/*child选中效果*/

                        /*显示标签效果处理*/
                        if (!isShow) {
                            /*收起上次选中的展开项*/
                            if (expandedChild >= 0 && expandedChild != childPosition) {
                                selectedChildHolder.labelLayout.removeAllViews();
                                selectedChildHolder.labelLayout.setVisibility(View.GONE);
                                setChildSelected(selectedChildHolder,false);
                            }else{
                                expandedChild = -1;
                                selectedChildHolder = null;
                            }
                            expandedChild = childPosition;
                            selectedChildHolder = finalHolder;
                            finalHolder.labelLayout.setVisibility(View.VISIBLE);
                            fillLabels(finalHolder,sonArr,groupPosition,childPosition,"");
                            // Rebinding every row makes getChildView reset any recycled view that
                            // still shows the old row's state. The new row already has visible
                            // labels, so they are not built twice.
                            adapter.notifyDataSetChanged();
                        }else{
                            // A second tap on the open row closes it and leaves no row open.
                            finalHolder.labelLayout.removeAllViews();
                            finalHolder.labelLayout.setVisibility(View.GONE);
                            expandedChild = -1;
                        }
                    }catch (Exception e){
                        e.getLocalizedMessage();
                    }
                }
            });

            return convertView;
        }

        /*二级group*/
        private void fillLabels(ChildViewHolder holder,JSONArray sonArr,final int groupPosition,final int childPosition,String compareStr){
            try {
                for (int i=0;i<sonArr.length();i++){
                    final JSONObject itemObj = sonArr.optJSONObject(i);
                    View labelView = getLayoutInflater().inflate(R.layout.dialog_search_list_more_condition_lable, null);
                    TextView lableName = (TextView) labelView.findViewById(R.id.tv_lable);
                    final String jobsort = itemObj.optString("jobsort");
                    final String jobsortName = itemObj.optString("jobsort_name");
                    lableName.setText(jobsortName);
                    /*二级labels*/
                    boolean isChoose = !TextUtils.isEmpty(compareStr) && jobsort.equals(compareStr);
                    String textColor = isChoose ? "#00c0c7" : "#666666";
                    Drawable background = isChoose ? getResources().getDrawable(R.drawable.shape_radius4_stoke_00c0c7_solid_ffffff):
                            getResources().getDrawable(R.drawable.shape_radius4_stoke_cccccc_solid_ffffff);
                    lableName.setTextColor(Color.parseColor(textColor));
                    lableName.setBackground(background);
                    labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /*选中的标签列表保存*/
                            String jobSort = "{'group_index':" + groupPosition + ",'child_index':" + childPosition +
                                    ",'code':'" + jobsort + "','name':'" + jobsortName+ "'}";
                            Intent intent = new Intent();
                            intent.putExtra("data", jobSort);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    holder.labelLayout.addView(labelView);
                }
            }catch (Exception e){
                e.getLocalizedMessage();
            }
        }

        /*设置二级group选中效果*/
        private void setChildSelected(ChildViewHolder holder,boolean isSelected){
            // A selected row gets the highlight title color, the up arrow and the "on" triangle on
            // the left, and an unselected row gets the defaults.
            String selColor = isSelected ? "#00c0c7" : "#666666";/*字体颜色*/
            holder.title.setTextColor(Color.parseColor(selColor));
            holder.icon.setImageResource(isSelected ? R.mipmap.arrow_up_icon : R.mipmap.blue_mod_btn_lowe);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.mipmap.triangle_right_on_con:
                    R.mipmap.triangle_right_off_con, 0, 0, 0);
        }
        /*恢复二级group显示效果*/
        private void restoreSelection(ChildViewHolder holder,int groupPosition,int childPosition) {
            // Acts only while a pre-selection is pending, for the row at initialChild whose labels
            // are still hidden. It marks that row as open and builds the labels with initialCode
            // highlighted, and the visibility check keeps it from running twice on the same
            // holder.
            try{
                if (initialChild < 0 || TextUtils.isEmpty(initialCode)) {
                    return;
                }
                if (initialChild == childPosition) {
                    if (holder.labelLayout.getVisibility() == View.GONE) {
                        expandedChild = childPosition;
                        selectedChildHolder = holder;
                        JSONArray sonArr = groupData.optJSONObject(groupPosition).optJSONArray("child").
                                optJSONObject(childPosition).optJSONArray("child");
                        selectedChildHolder.labelLayout.setVisibility(View.VISIBLE);
                        fillLabels(selectedChildHolder,sonArr,groupPosition,childPosition,initialCode);
                        setChildSelected(selectedChildHolder,true);
                    }
                }

            }catch (Exception e){
                e.getLocalizedMessage();
            }
        }

        /*子列表是否可以点击*/
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows handle taps through their own click listeners, so the list does not treat
            // children as selectable.
            return false;
        }
    }

    /**
     * Reads the whole stream in a single read sized by available(), decodes the bytes as UTF-8 and
     * always closes the stream. A null stream or an IOException yields "".
     */
    public String readStream(InputStream inStream) {
        if (inStream == null) {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
        String string = "";
        try {
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            string = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return string;
    }
}
