/*
 * Shows the scan_result extra as plain text under the 扫描结果 title bar; a back click closes the
 * screen.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 扫码结果：ErWeiMaScanActivity 不认识的二维码内容原样显示，可选中复制
 */
public class ScanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        setTitleBar("扫描结果", "", true, true, "");
        ((TextView) findViewById(R.id.tv_scan_result)).setText(getIntent().getStringExtra("scan_result"));
    }

    @Override
    public void onBackClick() {
        // Only closes this screen; there is no other back handling.
        finish();
    }
}
