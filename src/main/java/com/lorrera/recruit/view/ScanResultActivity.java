package com.lorrera.recruit.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 扫码结果：ErWeiMaScanActivity 不认识的二维码内容原样显示，可选中复制
 */
public class ScanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(buildTitleBar("扫描结果"));

        String result = getIntent().getStringExtra("scan_result");
        TextView resultText = newText(result == null ? "" : result, 15, R.color.color_base_font);
        resultText.setTextIsSelectable(true);
        resultText.setPadding(dp(15), dp(15), dp(15), dp(15));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(resultText);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private View buildTitleBar(String title) {
        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        TextView backText = newText("返回", 15, R.color.base_color);
        backText.setGravity(Gravity.CENTER_VERTICAL);
        backText.setPadding(dp(15), 0, dp(15), 0);
        backText.setOnClickListener(v -> onBackClick());
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(backText, backParams);

        TextView titleText = newText(title, 17, R.color.color_base_font);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleText, titleParams);
        return titleBar;
    }

    private TextView newText(String text, float sizeSp, int colorRes) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(ContextCompat.getColor(this, colorRes));
        return textView;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
