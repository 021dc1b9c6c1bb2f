/*
 * Shows one level of a server-side code tree as a checkable list, lets the user pick up to five
 * entries, and returns them under the "data" extra as a JSON array string. onCreate reads the
 * extras, builds the views, requests the level by parent code, and then draws one chip for each
 * entry already picked. The picks live in the static selectedData array, which all instances
 * share, so a child page opened for a branch row sees and edits the same selection. When a child
 * returns RESULT_OK, this page passes that result up and closes. Row ticks, chips and selectedData
 * are kept in step by hand after each change.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用多选树形列表页面
 * 搜索地区，行业通用
 * code 需要从上级页面传入，
 * data可选择不传，如果需要列表中的某选项被默认选中需要传入
 * 返回上一级时data会返回对应的被选中项的（ name，code ）
 */
public class CommonCodeMultiSelectActivity extends BaseActivity {
    /**
     * Holds one chip for each entry of selectedData. Its child count serves as the current number
     * of picks when the five-item limit is enforced.
     */
    private CommonMultiselectDeleteArea deleteArea;//已选项的删除区域
    private LinearLayout listContainer;
    private ScrollView scrollView;
    /**
     * Static, so parent and child pages share it and it outlives a single page. Each element is a
     * row object with at least name and code. Null and an empty array both mean nothing is picked.
     */
    private static JSONArray selectedData;//初始化的选中数据，如果上级页面有初始选择可传递到本页面
    private String title = "";//上级页面传递过来的用于显示的标题
    private String code = "";//上级页面传递过来的用于网络请求所需的code
    /**
     * Passed to VolleyApi as the request name, compared with known names to choose toast text, and
     * forwarded unchanged to child pages.
     */
    private String apiName = "";// 用于标识是哪一个接口方法
    /**
     * Only read when saving with no picks.
     */
    private Boolean canReturnNull = false;//是否允许返回空数据到上级页面
    /**
     * True while the row flagged all=1 is picked. While it holds, clicks on other leaf rows are
     * ignored.
     */
    private boolean allSelected = false;//全部数据选中
    /**
     * Every row built by bindListData, in server order. Used to tick or untick all rows at once.
     */
    private List<View> itemViews = new ArrayList<>();//所有的itemview存在于集合内
    /**
     * Set during binding when selectedData already holds the code of the all=1 row. markIfSelected
     * then ticks each later leaf row.
     */
    private boolean allItemSelected = false;//外层的全部状态
    /**
     * Maps a row's index in listData to its view, so a chip can find its row by position.
     */
    private Map<Integer, View> itemViewMap = new HashMap<>();
    /**
     * The data array of the last successful response. It stays null until the first response
     * arrives.
     */
    private JSONArray listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_multi_select);
        // Extras must be read first: initViews shows the title, and loadData sends code as
        // parentcode.
        readIntentExtras();//获得传入参数
        initViews();
        loadData();//刷新主体区域
        // Draws chips for any selection passed in, so the chip count is correct even while the
        // list is still loading.
        refreshDeleteArea();//加载时同时去刷新删除区域
    }

    //读取传入参数
    public void readIntentExtras() {
        // A string extra replaces its default only when present. A missing data extra leaves the
        // static selectedData as it was, while an empty one sets it to null.
        if (getIntent().getStringExtra("name") != null) {
            title = getIntent().getStringExtra("name");
        }
        if (getIntent().getStringExtra("code") != null) {
            code = getIntent().getStringExtra("code");
        }
        if (getIntent().getStringExtra("apiname") != null) {
            apiName = getIntent().getStringExtra("apiname");
        }
        canReturnNull = getIntent().getBooleanExtra("canReturnNull", false);
        if (getIntent().getStringExtra("data") != null) {
            String datastring = getIntent().getStringExtra("data");
            selectedData = null;
            if (!TextUtils.isEmpty(datastring)) {
                try {
                    // A malformed string is logged and leaves selectedData null, so the page
                    // starts with nothing picked.
                    selectedData = new JSONArray(datastring);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void initViews() {
        initLoadingLayout();
        setTitleBar(title, "保存", true, false, "#ffffff");
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        listContainer = (LinearLayout) findViewById(R.id.parentarea);
        deleteArea = (CommonMultiselectDeleteArea) findViewById(R.id.delarea);
        // Zero cell sizes make the chip area measure empty until measureDeleteCell sets real sizes
        // from the first chip. Each of these two setters requests a new layout.
        deleteArea.setmCellHeight(0);
        deleteArea.setmCellWidth(0);
        // Clears any rows from the layout file before loadData adds the fetched rows.
        listContainer.removeAllViews();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // No result is set here, so going back returns nothing to the caller.
        finish();
    }

    // 保存数据
    @Override
    public void onRightTitleClick() {
        super.onRightTitleClick();
        try {
            // Example: with two picks, the result extra is a two-element JSON array string. With
            // none, it is an empty string if canReturnNull allows; otherwise a toast asks for at
            // least one pick and the page stays open.
            if (selectedData != null && selectedData.length() > 0) {
                Intent it = new Intent();
                it.putExtra("data", selectedData.toString());
                setResult(RESULT_OK, it);
                finish();
            } else {
                if (canReturnNull) {
                    Intent it = new Intent();
                    it.putExtra("data", "");
                    setResult(RESULT_OK, it);
                    finish();
                } else {
                    showMinSelectToast();
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //点击重试按钮重新刷新页面
    @Override
    public void onLoadRetryClick() {
        // Requests the same level again with the unchanged parent code.
        loadData();
        super.onLoadRetryClick();
    }


    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // The server is asked for the children of code. The top level uses whatever code the
        // caller passed, which is empty by default.
        map.put("parentcode", code);
        // The loading state around scrollView is set with 1 before the request, 2 after rows are
        // bound, and 3 with the server msg or an empty message on failure.
        showLoadingState(1, scrollView, "");
        VolleyApi.request(this, apiName, map, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A response whose success is false shows the failure state with its msg.
                    // Unparseable JSON also shows the failure state.
                    if (json.getBoolean("success")) {
                        bindListData(response);
                        showLoadingState(2, scrollView, "");
                    } else {
                        showLoadingState(3, scrollView, json.optString("msg"));
                    }

                } catch (JSONException e) {
                    showLoadingState(3, scrollView, "");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Each element needs the all, name and is_child fields. If one is missing, getInt or getString
     * throws, the loop stops, and only the earlier rows are shown.
     */
    public void bindListData(String json) {
        try {
            JSONObject data = new JSONObject(json);
            listData = data.getJSONArray("data");

            // Clearing both collections keeps itemViews and itemViewMap matched to the rows of
            // this response.
            itemViews.clear();
            itemViewMap.clear();

            for (int i = 0; i < listData.length(); i++) {
                LinearLayout itm = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_code_multi_select_listview_itm, null);
                JSONObject tmpJson = listData.getJSONObject(i);

                // The all=1 row stands for the whole level. Its isFirstData tag of 1 routes its
                // clicks to the select-all branch.
                if (tmpJson.getInt("all") == 1) {//行业全部
                    // Set when the loop reaches this row, so it only affects how the rows from
                    // here on are marked.
                    allItemSelected = containsCode(tmpJson);
                    itm.setTag(R.id.isFirstData, "1");
                } else {
                    itm.setTag(R.id.isFirstData, "0");
                }
                // 一个子item是否选择标签的Tag
                // 0 未选择状态
                itm.setTag(R.id.isselect, "0");

                String name = tmpJson.getString("name");
                String is_child = tmpJson.getString("is_child");
                View linetop = itm.findViewById(R.id.linetop);
                // Only the first row shows the top divider.
                if (i == 0) {
                    linetop.setVisibility(View.VISIBLE);
                } else {
                    linetop.setVisibility(View.GONE);
                }
                ((TextView) itm.findViewById(R.id.name)).setText(name);
                ((TextView) itm.findViewById(R.id.textView1)).setText("");
                ImageView jiantou = (ImageView) itm.findViewById(R.id.jiantou);
                final ImageView selectbtn = (ImageView) itm.findViewById(R.id.selectbtn);

                // Branch rows (is_child 1) show an arrow, no check box, and are never marked. Leaf
                // rows show the box and take their initial tick from selectedData.
                if (is_child.equals("1")) {
                    selectbtn.setVisibility(View.GONE);
                    jiantou.setVisibility(View.VISIBLE);
                } else {
                    selectbtn.setVisibility(View.VISIBLE);
                    jiantou.setVisibility(View.GONE);
                    markIfSelected(selectedData, tmpJson, selectbtn, itm);
                }
                // The row's JSON is stored on the view so the click handler reads the same object
                // that was bound.
                itm.setTag(R.id.data, tmpJson);

                itm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        try {
                            // The intent is built on every click but only started for branch rows.
                            // It carries the current selection as a string, which the child page
                            // parses back into the shared static array.
                            final JSONObject data = (JSONObject) v.getTag(R.id.data);
                            final String name = data.getString("name");
                            String code = data.getString("code");
                            String ischild = data.getString("is_child");
                            Intent it = new Intent(CommonCodeMultiSelectActivity.this, CommonCodeMultiSelectActivity.class);
                            it.putExtra("name", name);
                            it.putExtra("code", code);
                            it.putExtra("apiname", apiName);
                            it.putExtra("data", (selectedData == null ? "" : selectedData.toString()));
                            if (ischild.equals("1")) {//实现跳转到下级页面
                                // Request code 1 is the one onActivityResult forwards upward.
                                startActivityForResult(it, 1);
                            } else {
                                if (v.getTag(R.id.isFirstData).toString().equals("1")) {// 行业全部
                                    if (v.getTag(R.id.isselect).equals("0")) {//未选择状态
                                        // tryAddSelected first drops picks whose code belongs to
                                        // this level, then adds the all row, so picking all
                                        // replaces the individual picks from this list. Example:
                                        // picks A1 and A2 from this level plus B from elsewhere
                                        // become B plus the all row.
                                        boolean isAdd = tryAddSelected(data, selectbtn, v);//增加选择数据源并返回是否可以继续添加
                                        if (isAdd) {
                                            refreshDeleteArea();      //刷新删除区域
                                            //全选：刷新所有的行业itemview
                                            if (itemViews.size() > 0) {
                                                // Every row is ticked and tagged 1, including branch
                                                // rows whose box is hidden.
                                                for (View view : itemViews) {
                                                    ImageView ivbtn = (ImageView) view.findViewById(R.id.selectbtn);
                                                    ivbtn.setImageResource(R.mipmap.fuxuan02);
                                                    view.setTag(R.id.isselect, "1");
                                                }
                                            }
                                            allSelected = true;//全选

                                        } else {
                                            showMaxSelectToast();
                                        }
                                    } else {//已选择状态
                                        // Unticking the all row removes only that entry, then
                                        // clears the tick on every row.
                                        removeSelected(data);//已选择则在数据源中减去一条
                                        refreshDeleteArea();      //刷新删除区域
                                        //取消全选
                                        if (itemViews.size() > 0) {
                                            for (View view : itemViews) {
                                                ImageView ivbtn = (ImageView) view.findViewById(R.id.selectbtn);
                                                ivbtn.setImageResource(R.mipmap.fuxuan01);
                                                view.setTag(R.id.isselect, "0");
                                            }
                                        }
                                        allSelected = false;//取消全选
                                    }
                                } else {
                                    // While all is picked, leaf rows cannot be toggled. The all
                                    // row or its chip must be unticked first.
                                    if (allSelected) {//如果全部已选择状态则点击不生效
                                        //上级行业全选则点击不生效
                                        return;
                                    } else {
                                        if (v.getTag(R.id.isselect).equals("1")) {//已选择状态
                                            v.setTag(R.id.isselect, "0");
                                            selectbtn.setImageResource(R.mipmap.fuxuan01);
                                            removeSelected(data);//已选择则在数据源中减去一条
                                            refreshDeleteArea();
                                        } else {//未选择
                                            // The chip count stands for the number of picks, so a
                                            // sixth pick is refused with a toast. Example: with
                                            // five chips shown, clicking an unticked row changes
                                            // nothing.
                                            if (deleteArea.getChildCount() >= 5) {
                                                //如果已选择的项达到5个则给出提示并且点击不生效
                                                showMaxSelectToast();
                                            } else {
                                                v.setTag(R.id.isselect, "1");
                                                selectbtn.setImageResource(R.mipmap.fuxuan02);
                                                // Tag, image, data and chips change together so the
                                                // row and the chip area stay in step.
                                                addSelected(data);
                                                refreshDeleteArea();
                                            }

                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                itemViews.add(itm);
                itemViewMap.put(i, itm);
                listContainer.addView(itm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child page that saved hands its intent straight up, so a pick made several levels deep
        // closes every page back to the first caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            // The static selection is cleared after finishing, so the next picker opened without a
            // data extra does not start with these picks.
            selectedData = null;
        }
    }

    /**
     * 判断item是否应该被选择显示
     */
    private void markIfSelected(JSONArray selectedData, JSONObject data, ImageView imageView, View v) {
        // Ticks a leaf row in one of two cases. If the level's all row is picked, every leaf is
        // ticked and allSelected is raised to match. Otherwise a row is ticked when some pick has
        // an equal name and code. The selectedData parameter shadows the field.
        try {
            if (allItemSelected) {//上层行业被全选了
                allSelected = true;
                imageView.setImageResource(R.mipmap.fuxuan02);
                v.setTag(R.id.isselect, "1");
            } else {
                if (selectedData != null && selectedData.length() > 0) {
                    for (int j = 0; j < selectedData.length(); j++) {
                        JSONObject tmp = selectedData.getJSONObject(j);
                        // Both name and code must match. A pick with the same code but different
                        // name text stays unticked.
                        if (tmp.getString("name").equals(data.getString("name")) && tmp.getString("code").equals(data.getString("code"))) {
                            imageView.setImageResource(R.mipmap.fuxuan02);
                            v.setTag(R.id.isselect, "1");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新删除区域
     */
    public void refreshDeleteArea() {
        // Rebuilds every chip from selectedData, in selection order. Each chip keeps its pick
        // object as its tag.
        deleteArea.removeAllViews();//清除删除区域
        if (selectedData != null && selectedData.length() > 0) {
            try {
                for (int i = 0; i < selectedData.length(); i++) {
                    RelativeLayout delItm = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_code_multi_select_del, null);
                    final Button delbtn = (Button) delItm.findViewById(R.id.del);
                    delbtn.setText(selectedData.getJSONObject(i).getString("name"));
                    delbtn.setTag(selectedData.getJSONObject(i));
                    // Each chip is measured, and the area's cell size and margins are reset from
                    // it, so the last chip built sets the size the area uses.
                    measureDeleteCell(delbtn);
                    delbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject tag = (JSONObject) delbtn.getTag();
                            /**
                             * 删除这个选项
                             */
                            //刷新内层显示
                            try {
                                // Before the list loads, a chip click only drops the pick.
                                if (listData == null) {
                                    //列表尚未加载，无行需要刷新
                                } else if (listData.getJSONObject(0).getString("name").equals(tag.getString("name"))) {//如果当前行业是全部
                                    if (itemViews.size() > 0) {
                                        for (View view : itemViews) {
                                            ImageView ivbtn = (ImageView) view.findViewById(R.id.selectbtn);
                                            ivbtn.setImageResource(R.mipmap.fuxuan01);
                                            view.setTag(R.id.isselect, "0");
                                            allSelected = false;
                                        }
                                    }
                                } else {
                                    // Otherwise, each row whose name equals the chip's name is
                                    // unticked, found by index through itemViewMap. Only names are
                                    // compared here.
                                    for (int k = 0; k < listData.length(); k++) {
                                        if (listData.getJSONObject(k).getString("name").equals(tag.getString("name"))) {
                                            View view = itemViewMap.get(k);
                                            ImageView ivbtn = (ImageView) view.findViewById(R.id.selectbtn);
                                            ivbtn.setImageResource(R.mipmap.fuxuan01);
                                            view.setTag(R.id.isselect, "0");
                                        }
                                    }

                                }
                                // The pick is removed last and the chips are rebuilt, which also
                                // discards the clicked chip and its listener.
                                removeSelected(tag);
                                refreshDeleteArea();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    deleteArea.addView(delItm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 添加新的item  到选中列表中
     */
    public void addSelected(JSONObject data) {
        // Appends without checking for duplicates. A null selection starts a new array.
        if (selectedData != null) {
            selectedData.put(data);
        } else {
            selectedData = new JSONArray();
            selectedData.put(data);
        }
    }

    /**
     * 移除一项
     */
    public void removeSelected(JSONObject name1) {
        // Builds a new array without any pick whose trimmed name and code both match the argument,
        // so duplicates are all removed. A null or empty selection becomes an empty array. If
        // name1 or a pick lacks a name, the exception leaves selectedData unchanged.
        int length;
        JSONArray newData = new JSONArray();
        try {
            if (selectedData != null && selectedData.length() > 0) {
                length = selectedData.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = selectedData.getJSONObject(i);
                    String name2 = object.getString("name");
                    if (!(name2.trim().equals(name1.get("name").toString().trim())
                            && object.optString("code").equals(name1.optString("code")))) {
                        newData.put(object);
                    }
                }
            }
            selectedData = newData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 尝试添加被选中的数据
     *
     * @param data 新加入列表中的项目（name，code）
     * @return 是否已添加
     */
    public boolean tryAddSelected(JSONObject data, View selectbtn, View v) {
        // Replaces each pick whose code appears in listData with a placeholder object holding key
        // "del", then copies the other picks into data2. flag records whether any pick was
        // replaced.
        JSONArray data2 = new JSONArray();
        boolean result = true;
        boolean flag = false;
        if (selectedData != null && selectedData.length() > 0) {
            // 已选数据中属于当前列表的项标记为待剔除
            int index = 0;
            for (int i = 0; i < selectedData.length(); i++) {
                for (int k = 0; k < listData.length(); k++) {
                    try {
                        if (selectedData.getJSONObject(i).getString("code").equals(listData.getJSONObject(k).getString("code"))) {
                            index = i;
                            JSONObject delObj = new JSONObject();
                            delObj.put("key", "del");//需要被剔除
                            // Overwriting in place keeps the indexes steady for the outer loop.
                            // The break moves on to the next pick after its first match.
                            selectedData.put(index, delObj);
                            flag = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 剔除标记为 key ="del" 的项
            for (int i = 0; i < selectedData.length(); i++) {
                try {
                    if (!(selectedData.getJSONObject(i).optString("key").equals("del"))) {
                        data2.put(selectedData.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The limit uses the chip count from before this change. With five chips and none from
        // this level, the add is refused and selectedData keeps its picks. If any pick was
        // replaced, the all row is added even at five.
        if (deleteArea.getChildCount() >= 5 && (deleteArea.getChildCount() >= 5 && flag == false)) {
            result = false;
        } else {
            data2.put(data);
            selectedData = data2;
            result = true;
        }
        return result;
    }

    //是否包含code已经被包含
    public boolean containsCode(JSONObject data) {
        // True when any pick has the same code as data. Names are not compared.
        boolean result = false;
        if (selectedData != null && selectedData.length() > 0) {
            for (int i = 0; i < selectedData.length(); i++) {
                try {
                    if (selectedData.getJSONObject(i).getString("code").equals(data.getString("code"))) {
                        result = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onRestart() {
        // Redraws the chips when a child page returns, since the child may have changed the shared
        // static selection. Row ticks are not redrawn here.
        refreshDeleteArea();
        super.onRestart();
    }

    /**
     * 计算删除item 的宽度以及高度
     */
    public void measureDeleteCell(Button button) {
        // UNSPECIFIED with size 0 lets the button take the natural size of its text.
        button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = button.getMeasuredHeight();
        int itemWidth = button.getMeasuredWidth();

        // The button was inflated inside a RelativeLayout, whose layout params carry margins, so
        // this cast holds.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        int cellMarginLeft = margin.leftMargin;
        int cellMarginTop = margin.topMargin;
        deleteArea.setmCellHeight(itemHeight);
        deleteArea.setmCellWidth(itemWidth);
        deleteArea.setmCellMarginLeft(cellMarginLeft);
        deleteArea.setmCellMarginTop(cellMarginTop);

        // The screen width comes from the application context's display and is stored on the chip
        // area.
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        //屏幕的宽度
        int width = wm.getDefaultDisplay().getWidth();
        deleteArea.setmCellWindowWidth(width);

    }

    /**
     * 显示最少选择要求的提示
     */
    private void showMinSelectToast() {
        // Only get_callings and get_search_area have a minimum-pick message. Other names show no
        // toast.
        if (apiName.equals("get_callings")) {
            ToastHelper.showToast("至少选择一条所属行业");
        } else if (apiName.equals("get_search_area")) {
            ToastHelper.showToast("至少选择一条" + title);
        }

    }

    /**
     * 显示最多选择要求的提示
     */
    private void showMaxSelectToast() {
        // get_jobsort has its own plain message. Other names show no toast.
        if (apiName.equals("get_callings")) {
            ToastHelper.showToast("最多选择五条所属行业");
        } else if (apiName.equals("get_search_area")) {
            ToastHelper.showToast("最多选择五条" + title);
        }
        if ("get_jobsort".equals(apiName)) {
            ToastHelper.showToast("最多选择五条");
        }

    }

    @Override
    protected void onDestroy() {
        // Nothing extra is released here, and the static selection outlives the page.
        super.onDestroy();
    }
}
