/*
 * Résumé search entry page with three parts: advertised jobs fetched with get_search_job in a
 * horizontal list, recent searches read as a JSON array from AppPaths.searchConditionFile, and a
 * keyword box. Each search goes through navigateToResults, which opens FindSearchResumeActivity
 * with a parameter map and finishes this page. Only a typed non-empty keyword is written to
 * history; advert and history clicks are replayed without saving. The history file is re-read in
 * onResume, so the chips match the file whenever the page returns to the front.
 */
package com.lorrera.recruit.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AddressUtils;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DrawableClickHelper;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.adapater.AdvertisingJobAdapter;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索简历
 */
public class SearchResumeActivity extends BaseActivity {
    private static final String TAG = "SearchResumeActivity";


    private RecyclerView adRecyclerView;
    private AutoLineFeedWidget historyLayout;
    private RelativeLayout historyTitleLayout;
    private EditText keywordInput;
    private AdvertisingJobAdapter adapter;
    private TextView adTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_resume);
        initViews();
        loadSearchJobs();
    }

    private void initViews() {

        keywordInput = (EditText) findViewById(R.id.et_titleSearch);
        adTitleView = findViewById(R.id.tv_advertisingJobsTitle);
        adRecyclerView = findViewById(R.id.rv_advertisingJob);
        historyLayout = findViewById(R.id.alfw_searchHistory);
        historyTitleLayout = findViewById(R.id.rl_searchHistoryTitle);
        findAndBindClick(R.id.tv_searchResume, true);
        findAndBindClick(R.id.iv_back, true);
        findAndBindClick(R.id.ll_combinationSearch, true);
        findAndBindClick(R.id.iv_clearHistory, true);
        // A tap on the drawable bound by DrawableClickHelper clears the keyword box.
        DrawableClickHelper.bindDrawableClick(keywordInput, 2, this::clearKeyword);

        //职位广告样式
        String adTitle = adTitleView.getText().toString();
        SpannableString style = new SpannableString(adTitle);
        // The title text must contain "(". Text before it is bold, and text from it onward is 12sp
        // in the secondary font colour. Without "(", indexOf returns -1 and setSpan rejects the
        // negative bound.
        style.setSpan(new StyleSpan(Typeface.BOLD), 0, adTitle.indexOf("("), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(12, true), adTitle.indexOf("("), adTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_base_font_secondary)), adTitle.indexOf("("), adTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        adTitleView.setText(style);
        adapter = new AdvertisingJobAdapter();
        // Tapping an advert turns that row into a search through searchByAdvert.
        adapter.setOnItemClickListener(this::onAdvertItemClick);
        adRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adRecyclerView.setAdapter(adapter);

        historyLayout.setSpacing(10, 10);
        // Chips are added later by showHistory, which loadSearchHistory calls from onResume.
        historyLayout.removeAllViews();
    }

    private void clearKeyword(View view, Drawable drawable, int direction) {
        keywordInput.setText("");
    }

    private void onAdvertItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Looks up the row by position in this.adapter's data and replays it as a search.
        searchByAdvert((JSONObject) this.adapter.getData().get(position));
    }


    @Override
    public void onClick(View v) {
        // BaseActivity.onClick runs first, before this switch handles the ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_searchResume:  //点击进行搜索
                submitSearch();
                break;
            case R.id.iv_back:    //点击返回
                finish();
                break;
            case R.id.ll_combinationSearch:    //点击跳转到组合搜索页面
                AppUtils.startActivity(this, FindSearchResumeEditConditionActivity.class);
                break;
            case R.id.iv_clearHistory://点击清空历史记录
                confirmClearHistory();
                break;

            default:
                break;
        }
    }


    /**
     * 载入查询职位
     */
    private void loadSearchJobs() {
        // The request sends no parameters; the reply is handled in onSearchJobsResponse.
        VolleyApi.request(this, "get_search_job", null, response -> onSearchJobsResponse(response));

    }

    private void onSearchJobsResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getBoolean throws JSONException when "success" is missing, and the catch absorbs it.
            // A false flag leaves the adapter's data as it was.
            if (json.getBoolean("success")) {
                JSONArray array = json.optJSONArray("data");
                adapter.replaceDataFromJson(array);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Whatever the outcome, the advert title and list are visible only while the adapter
            // holds items, so a failed first load leaves both hidden.
            if (adapter.getData().isEmpty()) {
                adRecyclerView.setVisibility(View.GONE);
                adTitleView.setVisibility(View.GONE);
            } else {
                adRecyclerView.setVisibility(View.VISIBLE);
                adTitleView.setVisibility(View.VISIBLE);
            }
        }

    }




    /**
     * 加载搜索历史
     */
    private void loadSearchHistory() {
        String json = FileUtils.readFile(AppPaths.searchConditionFile);
        // An empty read hides the history title. A file that fails to parse leaves the history
        // area as it was.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray one = new JSONArray(json);
                showHistory(one);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            historyTitleLayout.setVisibility(View.GONE);
        }

    }


    //搜索内容
    private void submitSearch() {
        HashMap<String, String> params = new HashMap<>();
        // The trimmed keyword is stored under both "keyword" and "str"; "str" is the key
        // saveHistory compares and showHistory displays.
        String keyword = keywordInput.getText().toString().trim();
        params.put("keyword", keyword);
        params.put("str", keyword);
        // Only a non-empty keyword is saved, but an empty one still opens the results page.
        navigateToResults(params, !TextUtils.isEmpty(keyword));
    }

    private void navigateToResults(HashMap<String, String> params, boolean merge) {
        if (merge) {
            saveHistory(params);
        }
        AppUtils.startActivity(this, FindSearchResumeActivity.class, params);
        // This page closes after every launch, so going back from the results does not return
        // here.
        finish();
    }

    // 点击搜索条件进入到查看列表
    private void searchByAdvert(JSONObject item) {
        HashMap<String, String> params = new HashMap<>();
        //职位名词
        String keyword = item.optString("station");
        params.put("station", keyword);
        //工作年限
        params.put("workyear_min", item.optString("search_workyear_min"));
        params.put("last_work_not_empty", "1");
        //职能信息
        String jobsorts = item.optString("search_jobsorts");
        String jobsortsData = item.optString("search_jobsort_json");
        // Job-sort filters are added only when both the sorts and their JSON are present. The
        // single object is wrapped in a one-element array for jobsorts_data, and a parse error
        // drops both keys.
        if (!TextUtils.isEmpty(jobsorts) && !TextUtils.isEmpty(jobsortsData)) {
            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject(jobsortsData);
                array.put(json);
                params.put("jobsorts_data", array.toString());
                params.put("jobsorts", jobsorts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //学历年龄
        int degreeMin = item.optInt("search_degree_min", 0);
        int ageLower = item.optInt("search_age_lower", 0);
        int ageUpper = item.optInt("search_age_upper", 0);
        // degree_min is prefixed with "0" unless it is zero: search_degree_min 3 becomes "03", and
        // a missing value or 0 stays "0".
        params.put("degree_min", degreeMin == 0 ? "0" : ("0" + degreeMin));
        params.put("age_lower", ageLower + "");
        params.put("age_upper", ageUpper + "");
        // other_not_empty is "1" when any degree or age bound is non-zero; for example, degree 0
        // with ages 22 and 0 gives "1".
        boolean flag = degreeMin != 0 || ageLower != 0 || ageUpper != 0;
        params.put("other_not_empty", flag ? "1" : "0");


        // The station name doubles as "str", the display key the results page receives.
        params.put("str", keyword);
        // Advert searches are not merged into history.
        navigateToResults(params, false);
    }

    private void showHistory(JSONArray history) {
        historyLayout.removeAllViews();
        // A null or empty array hides the history title and leaves no chips; confirmClearHistory
        // relies on this by passing null.
        if (history == null || history.length() <= 0) {
            //没有历史记录 隐藏
            historyTitleLayout.setVisibility(View.GONE);
            return;
        }
        historyTitleLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = history.optJSONObject(i);
            // Entries that are not objects, or whose str is blank, are skipped. The title can
            // therefore show with no chips.
            if (item == null) {
                continue;
            }
            String str = item.optString("str");
            if (str == null || str.trim().isEmpty()) {
                continue;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.item_one_text_view_bg_gray, historyLayout, false);
            TextView text = (TextView) view.findViewById(R.id.tv_text);
            text.setText(item.optString("str"));
            // Each chip captures its own JSONObject, so a tap replays that entry's full saved
            // parameter set.
            view.setOnClickListener(v -> onHistoryItemClick(item, v));
            //添加到流式布局 手动添加
            historyLayout.addView(view);

        }
    }

    private void onHistoryItemClick(JSONObject item, View view) {
        // The stored object is turned back into a parameter map and opened without being saved
        // again.
        HashMap<String, String> params = AddressUtils.jsonToMap(item);
        navigateToResults(params, false);
    }

    private void confirmClearHistory() {
        CommonDialog clearDialog = new CommonDialog(this,
                "是否要清空常用搜索列表？", 2);
        clearDialog.show();
        clearDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Clears the chips and hides the title, then empties the file so the next
                // loadSearchHistory also finds nothing.
                showHistory(null);
                FileUtils.writeFile(AppPaths.searchConditionFile, "");

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void saveHistory(HashMap<String, String> params) {
        try {
            JSONArray history;
            String json = FileUtils.readFile(AppPaths.searchConditionFile);
            if (!TextUtils.isEmpty(json)) {
                history = new JSONArray(json);
            } else {
                history = new JSONArray();
            }

            //检查列表中是否存在
            boolean exists = false;
            // Duplicates are matched only by "str". A match skips the write entirely, so a
            // repeated search keeps its old position and its old parameters.
            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.optJSONObject(i);
                String key = item.optString("str");
                if (key.equals(params.get("str"))) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                // Every parameter of the search, not just the keyword, is stored so a history tap
                // can replay it.
                JSONObject item = new JSONObject();
                for (String key : params.keySet()) {
                    item.put(key, params.get(key));
                }
                JSONArray newArray = new JSONArray();
                newArray.put(item);
                // The new entry goes first, then old entries in order. The break after index 8
                // copies at most nine, so the file holds at most ten: with ten stored, indices 0
                // to 8 are kept and 9 is dropped.
                for (int i = 0; i < history.length(); i++) {
                    newArray.put(history.optJSONObject(i));
                    if (i == 8) {
                        break;
                    }
                }
                FileUtils.writeFile(AppPaths.searchConditionFile, newArray.toString());
            }
        } catch (JSONException e) {
            // A JSON error, such as an unparsable history file, skips the save without writing
            // anything.
            e.getLocalizedMessage();
        }

    }

    /**
     * 返回页面时刷新搜索历史
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the chips each time the page comes to the front, including the first time, after
        // onCreate.
        loadSearchHistory();
    }
}
