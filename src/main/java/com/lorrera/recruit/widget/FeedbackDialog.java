/*
 * Lets the user tick one or more feedback reasons and hands them on as one comma-joined string.
 * Each reason checkbox reports to onCheckedChanged, which adds or removes that checkbox's tag in
 * selectedReasons. The OK button joins that list and passes it to the FeedbackListener, while the
 * cancel button dismisses the dialog. The OK path does not dismiss the dialog itself.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈弹出框
 */
public class FeedbackDialog extends BaseDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds reason tags in the order they were ticked; unticking removes the first equal entry.
     */
    private List<String> selectedReasons = new ArrayList<>();
    private FeedbackListener feedbackListener;

    public FeedbackDialog(Context context) {
        super(context, R.style.Alert_Dialog);
        setCanceledOnTouchOutside(true);
        // Content must be set before bindListeners, which looks the views up by id.
        setContentView(R.layout.dialog_recommend_feedback);
        //设置窗口
        setupWindow();
        //绑定监听器
        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        //不匹配
        CheckBox cb_notMatch = (CheckBox) findViewById(R.id.cb_notMatch);
        cb_notMatch.setOnCheckedChangeListener(this);
        //不感兴趣
        CheckBox cb_notInterest = (CheckBox) findViewById(R.id.cb_notInterest);
        cb_notInterest.setOnCheckedChangeListener(this);
        //已签约
        CheckBox cb_hasContract = (CheckBox) findViewById(R.id.cb_hasContract);
        cb_hasContract.setOnCheckedChangeListener(this);
        //无有效信息
        CheckBox cb_noInformation = (CheckBox) findViewById(R.id.cb_noInformation);
        cb_noInformation.setOnCheckedChangeListener(this);
        //重复推荐
        CheckBox cb_repeatPush = (CheckBox) findViewById(R.id.cb_repeatPush);
        cb_repeatPush.setOnCheckedChangeListener(this);
        //薪资待遇不符
        CheckBox cb_mismatchSalary = (CheckBox) findViewById(R.id.cb_mismatchSalary);
        cb_mismatchSalary.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // For tags ticked as A then B, the loop yields "A,B," and the last comma is dropped,
        // giving "A,B".
        if(v.getId() == R.id.tv_ok){
            StringBuilder reasons = new StringBuilder();
            for(String reason : selectedReasons){
                reasons.append(reason);
                reasons.append(",");
            }
            if(reasons.length() > 0)
                reasons.deleteCharAt(reasons.length() - 1);

            String reason = reasons.toString();
            // Empty only when no checkbox with a non-empty tag is ticked; then a toast asks for at
            // least one choice and the listener is not called.
            if(TextUtils.isEmpty(reason)){
                ToastHelper.showToast("请至少选择一项");
                return;
            }
            // With no listener set, OK does nothing further and the dialog stays open.
            if(feedbackListener != null)
                feedbackListener.onFeedback(reason);
        }else
            dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must be a String; null or empty tags are ignored, so such a checkbox never
        // counts as a reason.
        String reason = (String) buttonView.getTag();
        if(!TextUtils.isEmpty(reason)) {
            if (isChecked)
                selectedReasons.add(reason);
            else
                selectedReasons.remove(reason);
        }
    }

    /**
     * 反馈信息进行后面操作的监听器
     */
    public interface FeedbackListener {
        /**
         * 反馈信息后的操作
         * @param reason 以逗号拼接好的反馈理由信息
         */
        void onFeedback(String reason);
    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }
}
