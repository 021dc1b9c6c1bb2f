/*
 * Shows the messages cached on disk for one message category, chosen by the "which" extra. The
 * title depends on whether that extra is "2". Opening the screen marks the cache as read. Its
 * is_new count is subtracted from the shared AppPaths.totalCount and reset to 0 in the file, then
 * the main activity's badge for tab 2 is refreshed.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.view.adapater.RecruitSecretaryAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecruitSecretaryActivity extends BaseActivity {

    private String which;
    private XListView listView;
    private RecruitSecretaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_secretary);
        initView();
        loadCache();
    }

    private void initView() {
        which = getIntent().getStringExtra("which");
        listView = (XListView) findViewById(R.id.mListView);
        adapter = new RecruitSecretaryAdapter(this, which);
        listView.setAdapter(adapter);
        setTitleBar("2".equals(which) ? "招聘小秘书" : "学习小秘书", "", true, false, "#ffffff");
    }

    private void loadCache() {
        try {
            if (TextUtils.isEmpty(which)) {
                finish();
            }
            List<JSONObject> list = new ArrayList<>();
            String cacheStr = FileUtils.readFile(AppPaths.getMessageFilePath(which));
            if (!TextUtils.isEmpty(cacheStr)) {
                JSONObject json = new JSONObject(cacheStr);
                JSONArray array = json.optJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optJSONObject(i));
                    }
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
                // Subtracting before writing is_new back as 0 keeps the count from being taken
                // twice. With totalCount 10 and is_new 3, the first visit leaves 7 and later
                // visits subtract 0.
                AppPaths.totalCount -= json.optInt("is_new");
                json.put("is_new", 0);
                FileUtils.writeFile(AppPaths.getMessageFilePath(which), json.toString());
            }
            // Also runs when the cache file is empty, so the tab badge refresh happens either way.
            MainActivity.instance.refreshTabBadge(2);
        } catch (Exception ex) {
            // Any failure while reading, parsing or writing the cache is swallowed without a
            // message.
            ex.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
