/*
 * Shows the about screen: the title bar, plus the app version appended to 当前版本. A back click only
 * closes the screen.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

/**
 * 关于我们：应用图标、名称和当前版本（由设置页进入）
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleBar("关于我们", "", true, true, "");
        ((TextView) findViewById(R.id.tv_version)).setText("当前版本" + AppUtils.getVersionName());
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
