/*
 * Shows the positions passed in as a JSON array string and returns the index of the row the user
 * taps. onCreate reads the intent extra into positionData before fillPositionList inflates one row
 * per element, so these two calls must keep that order. A tap sets RESULT_OK with the index under
 * JOB_RESULT_INDEX and closes the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreenPositionActivity  extends BaseActivity {

    private LinearLayout initView;
    /**
     * Stays null when the JSON_DATA_STR extra holds malformed JSON, and then fillPositionList
     * leaves the list empty.
     */
    private JSONArray positionData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen_position);
        initView();
        fillPositionList();
    }

    /** 初始化视图 */
    private void initView(){
        setTitleBar("职位筛选","",true,true,"#ffffff");

        initView = findViewById(R.id.ll_addItem);

        Intent intent = getIntent();
        if (intent != null){
            String jobData = intent.getStringExtra("JOB_DATA_STR");
            try {
                positionData = new JSONArray(jobData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /** 填充职位列表 */
    private void fillPositionList(){
        // Clears any earlier rows so that a second fill does not duplicate them.
        initView.removeAllViews();
        if (positionData != null && positionData.length() > 0){
            for (int i = 0; i < positionData.length(); i++) {
                JSONObject jsonObject = positionData.optJSONObject(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_chat_screen_position,initView,false);
                TextView tv_position = view.findViewById(R.id.tv_positionName);
                TextView tv_unRead = view.findViewById(R.id.tv_unRead);
                tv_position.setText(jsonObject.optString("station"));
                // A missing waitReplyNum falls back to 0 and shows "0人待回复".
                tv_unRead.setText(MessageFormat.format("{0}人待回复",jsonObject.optInt("waitReplyNum",0)));
                tv_unRead.setVisibility(View.VISIBLE);
                // Copies the loop counter into a final local so that each listener keeps its own
                // row's position. For example, the third row returns 2.
                final int index = i;
                view.setOnClickListener(v ->
                    finishWithIndex(index,v)
                );
                initView.addView(view);
            }
        }
    }

    /** 选中某个职位,并返回了 */
    private void finishWithIndex(int index,View v){
        Intent intent = new Intent();
        // The index is the element's position in the array the caller passed, so the caller looks
        // the element up itself.
        intent.putExtra("JOB_RESULT_INDEX",index);
        setResult(RESULT_OK,intent);//回传数据,并表示操作成功
        finish();
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
