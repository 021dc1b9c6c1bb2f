/*
 * Displays a fixed example layout under an example title, opened from the tips link in the
 * promotion screen, and closes on title-bar back.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;

/**
 * 推广示例
 */
public class PromotionExampleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_example);
        setTitleBar("示例", "", true, true, "");
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
