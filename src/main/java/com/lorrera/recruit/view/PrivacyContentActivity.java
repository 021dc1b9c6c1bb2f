/*
 * Shows the service agreement or the privacy policy from a bundled HTML asset in a WebView, chosen
 * by the "privacy_type" extra. Any other value leaves the title bar unset and the WebView empty.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorrera.recruit.R;

public class PrivacyContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_content);

        WebView webView = findViewById(R.id.webView);
        String type = getIntent().getStringExtra("privacy_type");

        if (TextUtils.equals(type, "service")){
            setTitleBar("服务协议", "", true, true, "#ffffff");
            webView.loadUrl("file:///android_asset/service_agreement.htm");
        }else if (TextUtils.equals(type, "privacy")){
            setTitleBar("隐私政策", "", true, true, "#ffffff");
            webView.loadUrl("file:///android_asset/privacy_policy.htm");
        }
    }

    /**
     * Closes the screen directly, without calling the base back handling.
     */
    @Override
    public void onBackClick() {
        finish();
    }
}
