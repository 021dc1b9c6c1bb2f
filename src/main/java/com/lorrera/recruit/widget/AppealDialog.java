/*
 * Collects an appeal against an audit result for the given job ids: the user picks one of two
 * appeal types from a list that opens and closes, types a reason, and confirms. Input is checked
 * locally before one network request is sent. Only a reply with success true closes the dialog;
 * any other outcome leaves it open so the user can try again.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申诉对话框
 */
public class AppealDialog extends BaseDialog implements View.OnClickListener {
    //申诉类型：1不认同,2不清楚
    private int selectedType = 0;
    //显示选中的申诉类型
    private TextView typeText;
    //申诉类型选择列表
    private LinearLayout typeLayout;
    //申诉理由输入框
    private EditText contentInput;
    /**
     * Taken from the activity in the constructor and checked for null before it is used to hide
     * the keyboard.
     */
    private InputMethodManager inputMethodManager = null;
    private Activity activity;
    // 要申述的job_ids
    private String jobIds;

    /**
     * jobIds is sent unchanged as the job_ids request parameter.
     */
    public AppealDialog(Activity activity, String jobIds) {
        super(activity, R.style.Alert_Dialog);
        this.jobIds = jobIds;
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there reads it.
        setContentView(R.layout.dialog_appeal);
        initViews();
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        // Stretches the window to the full display width and dims what lies behind it.
        setupWindow();
        typeText = (TextView) findViewById(R.id.tv_appeal);
        typeLayout = (LinearLayout) findViewById(R.id.ll_appeal);
        contentInput = (EditText) findViewById(R.id.et_appealContent);
        //申诉类型
        findViewById(R.id.tv_appealType1).setOnClickListener(this);
        findViewById(R.id.tv_appealType2).setOnClickListener(this);
        //取消和确定
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        //点击展开或收起申诉类型列表
        typeText.setOnClickListener(this);
        //获取焦点时看是否关闭选择弹窗
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping into the reason box closes an open type list so it does not cover the
                // input.
                if (hasFocus && typeLayout.getVisibility() == View.VISIBLE) {
                    typeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_appeal:
                // Toggles the type list. The soft keyboard is hidden only when the list has just
                // opened, so the keyboard does not cover the list.
                typeLayout.setVisibility(typeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (null != inputMethodManager) {
                    if (typeLayout.getVisibility() == View.VISIBLE) {
                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                break;
            case R.id.tv_appealType1:
                typeText.setText("不认同审核结果");
                selectedType = 1;
                typeLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_appealType2:
                typeText.setText("不清楚审核规则");
                typeLayout.setVisibility(View.GONE);
                selectedType = 2;
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                submitAppeal();
                break;
            default:
                break;
        }
    }

    /**
     * 提交申述
     */
    private void submitAppeal() {
        // Checks run in the order type, empty reason, length. The first failure shows a toast and
        // returns, so no request is sent.
        if (selectedType == 0) {
            ToastHelper.showToast("请选择申诉类型");
            return;
        }
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showToast("请输入申诉原因");
            return;
        }
        // Length is counted in chars of the trimmed text: 200 passes and 201 is refused.
        if (content.length() > 200) {
            ToastHelper.showToast("最多输入200字");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(selectedType));
        params.put("job_ids", jobIds);
        params.put("content", content);

        // On success the dialog is dismissed; otherwise the server's msg is shown and the typed
        // reason stays for editing. A reply that is not JSON is only logged, so the dialog stays
        // open with no message.
        VolleyApi.request(activity, "job_audit_record", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject body = new JSONObject(response);
                    if (body.optBoolean("success")) {
                        ToastHelper.showToast("申诉成功");
                        dismiss();
                    } else {
                        String msg = body.optString("msg");
                        ToastHelper.showToast(msg);
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                }
            }
        });

    }
}
