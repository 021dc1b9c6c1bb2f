/*
 * Picks one code from a tree of options, such as a place of residence, with one level per screen.
 * The launch map supplies apiname and, optionally, parentcode; this level is fetched with them,
 * and each row shows its name plus an arrow when is_child is "1". Tapping a leaf returns its name
 * and code with RESULT_OK. Tapping a branch opens another instance of this screen for the child
 * level. When the child returns, this screen puts its stored parent name and a dash in front and
 * passes the result up, so a three-level pick A, B, C returns "A-B-C".
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  常用代码查询 -- 单选
 */
public class CommonCodeSingleSelectActivity extends BaseActivity implements View.OnClickListener{

    private ScrollView scrollView; // 滚动视图
    private LinearLayout itemContainer; // 子项布局
    /**
     * The request body for this level, holding parentcode when one was given. A branch tap then
     * reuses it as the child's launch map.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String apiName = "";
    /**
     * The name of the last branch tapped. It is joined with the child's result when that result
     * returns.
     */
    private String parentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_code_single_select);
        initView();
        loadIntentParams();
    }

    public void initView() {
        setTitleBar("居住地","", true, true, "");
        initLoadingLayout();
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        itemContainer = (LinearLayout) findViewById(R.id.ll_parent_item_area);
        itemContainer.removeAllViews();
    }

    /** 读取传入的接口名并请求数据 */
    private void loadIntentParams(){
        showLoadingState(1, scrollView,"");
        HashMap<String, String> paramMap = (HashMap<String, String>) getIntent().getSerializableExtra("param_map");
        apiName = paramMap.get("apiname");
        // A sub-level is opened with its parent's code, which its request must carry.
        if (paramMap.get("parentcode") != null) {
            params.put("parentcode", paramMap.get("parentcode"));
        }
        requestOptions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }


    /** 通过网络请求选项列表 */
    public void requestOptions(){
        // Every parse path below dismisses this dialog.
        showLoadingDialog(this, "");
        VolleyApi.request(this, apiName, params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String str) {
                try {
                    JSONObject obj = new JSONObject(str);
                    // getBoolean throws when success is missing, which lands in the catch and
                    // shows the network error state.
                    boolean flag = obj.getBoolean("success");
                    if (flag) {
                        showLoadingState(2, scrollView, "");
                        fillOptionList(str);
                    } else {
                        showLoadingState(3, scrollView, obj.getString("msg"));
                    }
                    dismissLoadingDialog();
                } catch (JSONException e) {
                    showLoadingState(3, scrollView, "网络不给力，请稍后重试");
                    dismissLoadingDialog();
                    e.getLocalizedMessage();
                }
            }
        });
    }
    /** 填充列表数据 */
    private void fillOptionList(String jsonStr){
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray array = obj.getJSONArray("data");
            // An empty data array shows state 2 with the "not found" text in place of rows.
            if (array != null && array.length() > 0){
                for (int i = 0; i < array.length(); i++) {
                    LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_select_item_view, null);
                    JSONObject jsonObject = array.getJSONObject(i);
                    TextView jobNameView = (TextView) itemLayout.findViewById(R.id.name_tv);
                    ImageView jiantouTubiao = (ImageView) itemLayout.findViewById(R.id.jiantou_tubiao);
                    // A row that lacks is_child, code or name throws out of the loop, so that row
                    // and every later row are not added.
                    final String mIsChild = jsonObject.getString("is_child");
                    final String code = jsonObject.getString("code");
                    final String name = jsonObject.getString("name");
                    jobNameView.setText(name);
                    // INVISIBLE keeps the arrow's space, so names line up whether or not a row has
                    // children.
                    jiantouTubiao.setVisibility(mIsChild.equals("1") ? View.VISIBLE : View.INVISIBLE);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (mIsChild.equals("1")) {
                                    parentName = name;
                                    // Cleared so that the child receives only apiname and
                                    // parentcode. This also replaces this screen's own request
                                    // parameters.
                                    params.clear();
                                    params.put("apiname", apiName);
                                    params.put("parentcode", code);
                                    // The child's result is handled in onActivityResult, which
                                    // checks only the result code, not 257.
                                    AppUtils.startActivityForResult(CommonCodeSingleSelectActivity.this, CommonCodeSingleSelectActivity.class, params, 257);
                                }else {
                                    Intent intent = new Intent();
                                    intent.putExtra("name", name);
                                    intent.putExtra("code", code);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    itemContainer.addView(itemLayout);
                }
            }else {
                showLoadingState(2,scrollView,"没找你你要的数据");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a child finishes it without setResult, which gives RESULT_CANCELED, so
        // this screen then stays open.
        if(resultCode == RESULT_OK){
            try {
                Intent intent = new Intent();
                // A parentName of "A" and a child name of "B" give "A-B". If the child was itself
                // a branch, its name is already joined, so the result becomes "A-B-C".
                intent.putExtra("name", parentName + "-" + data.getStringExtra("name"));
                intent.putExtra("code", data.getStringExtra("code"));
                setResult(RESULT_OK, intent);
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
