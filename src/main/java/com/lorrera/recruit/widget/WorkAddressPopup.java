/*
 * Lets the user pick up to five work areas from a three-level area tree: a tab strip for the first
 * level, a left list for the second level and a right multi-select list for the third. The tree is
 * read from a file cache and is fetched from the get_all_area service when the cache is empty or
 * unreadable; a cache older than a day is shown and then refreshed. Every load goes through
 * setAreaData. Picks are held as pairs of left index and right index under the chosen tab, and
 * collectData turns them into codes, names and index triples. Saved choices come back either as
 * index triples or as comma-separated codes mapped to indexes, and they are replayed in posted
 * steps so each list is filled before the next step reads it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.JSONQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期望工作地条件选择弹窗（三级联动：一级 Tab，二级列表，三级列表多选 max 5）。
 */
public class WorkAddressPopup extends ConditionPopup<JSONObject> {

    private static final String TAG = "ak";

    private TabIndicator tabIndicator;
    private RecyclerView leftList;
    private RecyclerView rightList;

    private AreaLevelAdapter leftAdapter;
    private AreaLevelAdapter rightAdapter;

    /**
     * Null until a tree is parsed; selectFirst, findAreaByCode and collectData all read it.
     */
    private JSONArray areaData;
    /**
     * Codes given to bindData while areaData is still null; setAreaData replays them once the tree
     * arrives.
     */
    private String pendingExpAreas;
    /**
     * Caps user taps in setSecondLevelSelected and the number of entries the restore loop applies.
     */
    private final int maxSelect = 5;

    /**
     * -1 until a tab is chosen. Until then collectData writes no areas.
     */
    private int selectedFirst = -1;
    /**
     * Index of the highlighted left item, or -1 when none is highlighted. It becomes the first
     * member of each new pair.
     */
    private int selectedSecond = -1;
    /**
     * Each pair is (left index, right index): for example (2, 5) is the sixth right item under the
     * third left item. Insertion order is the order in which codes appear in exp_areas.
     */
    private List<Pair<Integer, Integer>> selections = new ArrayList<>();


    public WorkAddressPopup(Activity activity, JSONObject data) {
        super(activity, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_work_address;
    }

    @Override
    protected void initViews(Context context, View view) {
        leftList = view.findViewById(R.id.rv_left);
        rightList = view.findViewById(R.id.rv_right);
        tabIndicator = view.findViewById(R.id.ti_title);

        leftList.setLayoutManager(new LinearLayoutManager(activity));
        rightList.setLayoutManager(new LinearLayoutManager(activity));
        // Level 1 draws the left list, which shows a selected row by its background. Level 2 draws
        // the right list, which shows a check icon.
        leftAdapter = new AreaLevelAdapter(activity, 1);
        rightAdapter = new AreaLevelAdapter(activity, 2);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        // 一级菜单点击
        tabIndicator.setOnTabSelectedListener(this::postSelectFirst);
        // 二级菜单点击（第二级列表单选，显示第三级多选，同时最多选 5 个）
        leftAdapter.setOnItemClickListener(this::onFirstLevelClick);
        // 三级菜单点击（被确定点中的最多 5 个）
        rightAdapter.setOnItemClickListener(this::onSecondLevelClick);

        // Resolves to this class's private initPopup, which loads the tree. It runs here because
        // setAreaData writes into tabIndicator, which is only found from this point on.
        initPopup();
    }

    /**
     * 异步执行选中第一级。
     *
     * @param position 第一级下标
     */
    private void postSelectFirst(int position) {
        // selectFirst runs on a later pass of the UI queue. restoreSelection posts its
        // second-level step after this one, so that step reads the reloaded left list.
        tabIndicator.post(() -> selectFirst(position));
    }

    /**
     * 选中第一级菜单，第一级（一级）。
     *
     * @param position 第一级下标
     */
    private void selectFirst(int position) {
        // Positions outside the tree are ignored.
        if (position < 0 || position >= areaData.length()) return;
        // Changing the tab drops every pick, because the pairs carry no tab index and collectData
        // would read them under the new tab.
        clearSelections();
        selectedFirst = position;
        JSONObject item = areaData.optJSONObject(position);
        if (item != null) {
            JSONArray child = item.optJSONArray("child");
            leftAdapter.setNewDataFromJson(child);
            rightAdapter.clearItems();
        }
    }

    /**
     * 选中第二级菜单，第二级（二级）。
     *
     * @param position 第二级下标
     */
    private void onFirstLevelClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the highlighted item again does nothing, so a left item cannot be unselected by
        // tapping it.
        if (selectedSecond == position) return;
        //取消上一个选中态
        toggleFirstLevel(selectedSecond);
        //设置当前点击项选中态
        boolean select = toggleFirstLevel(position);
        if (select){
            // clearSelections unmarks the old left and right items and resets selectedSecond to
            // -1, so it must run before selectedSecond takes the new position.
            clearSelections();
            selectedSecond = position;
            JSONArray child = ((JSONObject) leftAdapter.getData().get(position)).optJSONArray("child");
            rightAdapter.setNewDataFromJson(child);
        }else {
            // Also reached when toggleFirstLevel reports false for an index outside the list.
            selectedSecond = -1;
            rightAdapter.clearItems();
        }
    }

    /**
     * 选中第三级菜单，第三级（三级）。
     *
     * @param position 第三级下标
     */
    private void onSecondLevelClick(BaseQuickAdapter adapter, View view, int position) {
        // A row with is_select "1" is checked. A tap flips it, and only checking a row is capped
        // at maxSelect.
        if (position < 0 || position >= adapter.getItemCount()) return;
        String isSelect = ((JSONObject) rightAdapter.getData().get(position)).optString("is_select");
        if (TextUtils.equals(isSelect, "1")) {
            setSecondLevelSelected(position, false, true);
        } else {
            setSecondLevelSelected(position, true, true);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * 初始化期望工作地弹窗数据。
     */
    private void initPopup() {
        // The cache file holds the raw get_all_area reply written by onAreasResponse.
        String cache = FileUtils.readFile(AppPaths.searchAddressFile);
        if (TextUtils.isEmpty(cache)) {
            requestAreas();
        } else {
            try {
                JSONObject json = new JSONObject(cache);
                parseAreaResponse(json);
                // 超过 24 小时更新缓存
                long time = json.optLong("time");
                // Both sides are in seconds, and 86400 s is 24 hours: with time 1000 and now 90000
                // the gap is 89000, so a refresh is requested while the cached tree is already
                // shown.
                long now = System.currentTimeMillis() / 1000;
                if ((now - time) > 86400) {
                    requestAreas();
                }
            } catch (JSONException e) {
                // Unparsable cache text leaves areaData null, so the areas are fetched again.
                e.printStackTrace();
                requestAreas();
            }
        }
    }

    /**
     * 解析接口返回的工作地数据。
     *
     * @param response 接口响应 JSON
     */
    private void parseAreaResponse(JSONObject response) {
        // Only a reply with success true feeds the tree; otherwise areaData keeps its previous
        // value.
        if (response == null || !response.optBoolean("success")) return;
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            setAreaData(data.optJSONArray("area_data"));
        }
    }

    /**
     * 从网络请求工作地数据。
     */
    private void requestAreas() {
        // No parameters are sent, and onAreasResponse handles the reply.
        VolleyApi.request(activity, "get_all_area", null, this::onAreasResponse);
    }

    /**
     * 处理工作地数据接口返回。
     *
     * @param rawResponse 接口原始返回
     */
    private void onAreasResponse(String rawResponse) {
        try {
            JSONObject response = new JSONObject(rawResponse);
            if (response.optBoolean("success")) {
                parseAreaResponse(response);
                // The whole raw reply is stored, so a later initPopup parses it the same way. Only
                // successful replies are written.
                FileUtils.writeFile(AppPaths.searchAddressFile, rawResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置三级工作地数据，并初始化一级列表。
     *
     * @param areas 工作地数组
     */
    private void setAreaData(JSONArray areas) {
        if (areas == null) return;
        // Picks made on an earlier tree are carried over to the new one by their codes.
        String keptAreas = areaData != null ? collectData(null).optString("exp_areas") : null;
        areaData = areas;
        List<String> titles = new ArrayList<>(areas.length());
        for (int i = 0; i < areas.length(); i++) {
            JSONObject item = areas.optJSONObject(i);
            if (item != null) titles.add(item.optString("name"));
        }
        // 给菜单的数据集合赋值
        tabIndicator.setTabTitles(titles);
        // 默认显示第一个菜单，默认选中第一个菜单项
        if (titles.size() > 0) tabIndicator.setSelectedTab(selectedFirst >= 0 && selectedFirst < titles.size() ? selectedFirst : 0);
        //后台解析回显完成后才有areaData数据
        if (!TextUtils.isEmpty(keptAreas)) {
            restoreFromExpAreas(keptAreas);
        } else if (!TextUtils.isEmpty(pendingExpAreas)) {
            // Replays codes that bindData received before the tree was loaded. This runs after
            // the tab above is marked, so the restored tab is the last one selected.
            restoreFromExpAreas(pendingExpAreas);
        }
    }

    /**
     * 切换左侧列表项的选中状态。
     *
     * @param index 左侧列表下标
     * @return 此次操作之后的状态
     */
    private boolean toggleFirstLevel(int index) {
        try {
            // Returns false for an index outside the list, such as -1 when nothing is highlighted,
            // so callers can pass selectedSecond without checking it.
            if (index < 0 || index >= leftAdapter.getItemCount()) return false;
            JSONObject item = (JSONObject) leftAdapter.getData().get(index);
            boolean isSelect = TextUtils.equals(item.optString("is_select"), "1");
            if (isSelect) {
                item.put("is_select", "0");
            } else {
                item.put("is_select", "1");
            }
            leftAdapter.notifyItemChanged(index);
            // Returns the state after the flip: true means the item is now selected.
            return !isSelect;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置列表项是否选中。
     *
     * @param adapter 操作的列表
     * @param index   列表项下标
     * @param select  是否选中
     */
    private void setItemSelected(AreaLevelAdapter adapter, int index, boolean select) {
        try {
            // Indexes outside the list are ignored, so pairs left over from an earlier list do not
            // throw.
            if (index < 0 || index >= adapter.getItemCount()) return;
            JSONObject item = (JSONObject) adapter.getData().get(index);
            item.put("is_select", select ? "1" : "0");
            adapter.notifyItemChanged(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置三级列表项是否选中。
     *
     * @param index      列表项下标
     * @param select     是否选中
     * @param checkLimit 选中之前是否检查数量，并提示 5 个下标上限
     */
    private void setSecondLevelSelected(int index, boolean select, boolean checkLimit) {
        // The restore path passes checkLimit false and is bounded by its own loop instead. With
        // five pairs held, a sixth tap only shows the toast and the row stays unchecked.
        if (checkLimit && select && selections.size() >= maxSelect) {
            // 提示 "最多只能选择5个"
            ToastHelper.showToast("最多只能选择5个");
            return;
        }
        setItemSelected(rightAdapter, index, select);
        if (select) {
            // Pair equality compares both members, so contains blocks a duplicate and remove finds
            // the pair that was added when the row was checked.
            Pair<Integer, Integer> pair = new Pair<>(selectedSecond, index);
            if (!selections.contains(pair)) selections.add(pair);
        } else {
            selections.remove(new Pair<>(selectedSecond, index));
        }
    }

    /**
     * 清空已选中的条件。selections列表选中的集合，如：{[0,1],[0,2]} 如果左侧选中下标为0child下标为0、1则选中置0，右侧选中下标右侧下标为0、1则选中置0。
     */
    private void clearSelections() {
        // For example, with {(0,1),(0,2)} this unmarks left item 0 and right items 1 and 2.
        if (selections != null && selections.size() > 0) {
            for (Pair<Integer, Integer> pair : selections) {
                setItemSelected(leftAdapter, pair.first, false);
                setItemSelected(rightAdapter, pair.second, false);
            }
            selections.clear();
        }
        // Also unmarks the highlighted left item when no pairs are held.
        if (selectedSecond >= 0)
            setItemSelected(leftAdapter, selectedSecond, false);
        selectedSecond = -1;
    }

    /**
     * 根据条件回显选中状态。
     *
     * @param conditions 条件数据（含一级/二级/三级下标）
     */
    private void restoreSelection(JSONArray conditions) {
        if (conditions == null || conditions.length() <= 0) return;
        JSONObject first = conditions.optJSONObject(0);
        if (first == null) return;

        // Only the first entry's first_index and second_index are read; later entries add only
        // their three_index.
        int firstIndex = first.optInt("first_index", -1);
        if (firstIndex >= 0 && firstIndex < tabIndicator.getTabTitles().size()) {
            tabIndicator.setSelectedTab(firstIndex);
            // The tab is marked at once, while reloading its left list is posted.
            postSelectFirst(firstIndex);
        }

        int secondIndex = first.optInt("second_index", -1);
        // secondIndex is captured now, and the step is posted after postSelectFirst so that it
        // runs after the left list is refilled.
        leftList.post(() -> restoreSecondLevel(secondIndex, conditions));
    }

    /**
     * 根据条件回显左侧二级选中状态并加载右侧三级数据。
     *
     * @param secondIndex 二级下标
     * @param conditions  条件数据（含三级下标）
     */
    private void restoreSecondLevel(int secondIndex, JSONArray conditions) {
        if (secondIndex < 0 || secondIndex >= leftAdapter.getItemCount()) return;
        setItemSelected(leftAdapter, secondIndex, true);
        // Keeps the selected row about four rows below the top: index 10 scrolls to 6, and indexes
        // 0 to 4 scroll to the top.
        leftList.scrollToPosition(secondIndex > 4 ? secondIndex - 4 : 0);
        // Set before restoreThirdLevel so that its pairs are recorded under this left item.
        selectedSecond = secondIndex;
        JSONArray child = ((JSONObject) leftAdapter.getData().get(secondIndex)).optJSONArray("child");
        rightAdapter.setNewDataFromJson(child);
        // Posted so that the right adapter holds its new rows before the picks are applied.
        rightList.post(() -> restoreThirdLevel(conditions));
    }

    /**
     * 根据条件回显右侧三级选中状态。
     *
     * @param conditions 条件数据（含三级下标）
     */
    private void restoreThirdLevel(JSONArray conditions) {
        // Every entry's three_index is applied under the single left item restored above, for at
        // most maxSelect entries. A missing three_index defaults to 0 and checks the first row.
        for (int i = 0; i < conditions.length() && i < maxSelect; i++) {
            JSONObject item = conditions.optJSONObject(i);
            if (item != null) {
                int threeIndex = item.optInt("three_index");
                setSecondLevelSelected(threeIndex, true, false);
                rightList.scrollToPosition(threeIndex > 4 ? threeIndex - 4 : 0);
            }
        }
    }

    /**
     * 根据期望工作地编码回显选中状态。
     *
     * @param expAreas 逗号分隔的期望工作地编码
     */
    private void restoreFromExpAreas(String expAreas) {
        if (TextUtils.isEmpty(expAreas)) return;

        JSONArray conditions = new JSONArray();
        // Codes that findAreaByCode cannot place are dropped, so conditions may hold fewer entries
        // than codeArr.
        String[] codeArr = expAreas.split(",");

        for (String code : codeArr) {
            JSONObject indexes = findAreaByCode(code);
            if (indexes != null) {
                conditions.put(indexes);
            }
        }

        restoreSelection(conditions);
    }

    /**
     * 根据编码查找三级地址下标对象。
     *
     * @param code 查询的地址编码
     * @return 含一级/二级/三级下标的对象
     */
    private JSONObject findAreaByCode(String code) {
        try {
            // Codes shorter than 4 chars are rejected. Each level is matched by prefix: for
            // "123456" the first level looks for "1200", the second for "1234" and the third for
            // "123456". A 5-char code matches neither length branch and returns null.
            if (TextUtils.isEmpty(code) || code.length() < 4) return null;
            int firstIndex = indexOfCode(code.substring(0, 2) + "00", areaData);

            if (firstIndex >= 0) {
                JSONObject first = areaData.optJSONObject(firstIndex);
                String subCode = code.substring(0, 4);
                JSONArray secondArray = first.optJSONArray("child");
                int secondIndex = indexOfCode(subCode, secondArray);

                if (secondIndex >= 0) {
                    if (code.length() == 4) {
                        JSONObject indexes = new JSONObject();
                        indexes.put("first_index", firstIndex);
                        indexes.put("second_index", secondIndex);
                        // A 4-char code points at the first row of its third-level list.
                        indexes.put("three_index", 0);
                        return indexes;
                    } else if (code.length() >= 6) {
                        JSONArray thirdArray = secondArray.optJSONObject(secondIndex).optJSONArray("child");
                        int thirdIndex = indexOfCode(code.substring(0, 6), thirdArray);

                        if (thirdIndex >= 0) {
                            JSONObject indexes = new JSONObject();
                            indexes.put("first_index", firstIndex);
                            indexes.put("second_index", secondIndex);
                            indexes.put("three_index", thirdIndex);
                            return indexes;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查找列表中 code 的下标。
     *
     * @param code  查询的地址编码
     * @param child 查询的列表
     * @return 编码下标
     */
    private int indexOfCode(String code, JSONArray child) {
        if (child != null) {
            for (int i = 0; i < child.length(); i++) {
                JSONObject item = child.optJSONObject(i);
                // The first item whose code matches wins.
                if (item != null && TextUtils.equals(code, item.optString("code"))) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    protected void bindData(JSONObject data) {
        //先解析address_index回显，解析不成功再用exp_areas回显
        String addressIndex = data.optString("address_index");
        JSONArray conditions = null;
        if (!TextUtils.isEmpty(addressIndex)) {
            try {
                conditions = new JSONArray(addressIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // address_index wins when it parses to a non-empty array; otherwise exp_areas is used.
        if (conditions != null && conditions.length() > 0) {
            restoreSelection(conditions);
        } else {
            String expAreas = data.optString("exp_areas");
            if (!TextUtils.isEmpty(expAreas)) {
                if (areaData == null) {
                    pendingExpAreas = expAreas;
                } else {
                    restoreFromExpAreas(expAreas);
                }
            }
        }
    }

    @Override
    protected JSONObject collectData(JSONObject data) {
        // A null argument gets a fresh object, as setAreaData relies on.
        if (data == null) {
            data = new JSONObject();
        }
        try {
            StringBuilder expAreasBuilder = new StringBuilder();
            StringBuilder expNameBuilder = new StringBuilder();
            JSONArray conditions = new JSONArray();
            JSONArray selectedAreas = new JSONArray();

            // With no tree or no tab chosen, nothing is collected and the text fields are written
            // empty.
            if (areaData != null && selectedFirst >= 0 && selectedFirst < areaData.length()) {
                JSONArray secondArray = getChildArray(areaData, selectedFirst);
                if (secondArray != null) {
                    for (Pair<Integer, Integer> pair : selections) {
                        JSONArray thirdArray = getChildArray(secondArray, pair.first);
                        // Pairs whose indexes fall outside the current lists are skipped.
                        if (thirdArray != null && pair.second >= 0 && pair.second < thirdArray.length()) {
                            JSONObject area = thirdArray.optJSONObject(pair.second);
                            if (area != null) {
                                expAreasBuilder.append(area.optString("code")).append(",");
                                expNameBuilder.append(area.optString("name")).append(",");
                                selectedAreas.put(area);
                                JSONObject condition = new JSONObject();
                                condition.put("first_index", selectedFirst);
                                condition.put("second_index", pair.first);
                                condition.put("three_index", pair.second);
                                conditions.put(condition);
                            }
                        }
                    }
                }
            }

            if (expAreasBuilder.length() > 0) {
                // Trims the trailing comma: codes a and b build "a,b," and become "a,b".
                expAreasBuilder.deleteCharAt(expAreasBuilder.length() - 1);
            }
            if (expNameBuilder.length() > 0) {
                expNameBuilder.deleteCharAt(expNameBuilder.length() - 1);
            }

            data.put("exp_areas", expAreasBuilder.toString());
            data.put("exp_name", expNameBuilder.toString());
            // Both arrays are stored as JSON text, which bindData parses back with new JSONArray.
            data.put("work_address_data", selectedAreas.toString());
            data.put("address_index", conditions.toString());
            // not_empty follows the number of pairs, not the number of areas written above.
            data.put("not_empty", selections.size() > 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取下一层级数据列表。
     *
     * @param parent 父列表
     * @param index  父列表选中的下标
     * @return 子列表
     */
    private JSONArray getChildArray(JSONArray parent, int index) {
        // An index outside the list gives null, which callers treat as having no children.
        if (index >= 0 && index < parent.length()) {
            JSONObject parentItem = parent.optJSONObject(index);
            if (parentItem != null) {
                return parentItem.optJSONArray("child");
            }
        }
        return null;
    }

    @Override
    protected void clearData(JSONObject data) {
        clearSelections();
        if (data != null) {
            try {
                data.put("exp_areas", "");
                // In org.json, putting null removes the key, so these two keys disappear while
                // exp_areas stays as an empty string.
                data.put("work_address_data", null);
                data.put("address_index", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row adapter shared by both lists; level decides how a selected row is drawn.
     */
    private static class AreaLevelAdapter extends JSONQuickAdapter {

        private Context context;
        private int level;

        public AreaLevelAdapter(Context context, int level) {
            super(R.layout.item_one_text_view_bg_white);
            this.context = context;
            this.level = level;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (JSONObject) item);
        }

        protected void bindItem(BaseViewHolder helper, JSONObject item) {
            TextView tvText = helper.getView(R.id.tv_text);
            tvText.setText(item.optString("name"));
            if (TextUtils.equals(item.optString("is_select"), "1")) {
                tvText.setTextColor(ContextCompat.getColor(context, R.color.color_base_blue));
                // A selected right row shows the check icon, while a selected left row is marked
                // only by its background color below.
                tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, level == 1 ? 0 : R.mipmap.search_choose_icon, 0);
                if (level == 1) {
                    tvText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_base_background));
                }
            } else {
                tvText.setTextColor(ContextCompat.getColor(context, R.color.color_base_font));
                tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (level == 1) {
                    tvText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        }
    }
}
