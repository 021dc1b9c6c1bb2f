/*
 * Confirms a scan-started login using the ssid and API name passed in the Intent. Tapping the
 * login button sends ssid with handle=login through VolleyApi while a loading dialog shows. A true
 * success flag toasts and closes the page; otherwise the server's msg is toasted.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;

import java.util.HashMap;

import org.json.JSONObject;

public class ScanLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login_web);
        setTitleBar("扫码登录", "", true, true, "#ffffff");
        String ssid = getIntent().getStringExtra("ssid");
        final String apiName = getIntent().getStringExtra("apiName");
        // The parameters are built once in onCreate, so repeated taps resend the same ssid and
        // handle.
        final HashMap<String, String> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("handle", "login");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(ScanLoginActivity.this, "登录中...");
                VolleyApi.request(ScanLoginActivity.this, apiName, params, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String json) {
                        try {
                            JSONObject result = new JSONObject(json);
                            // optBoolean yields false when "success" is missing, which takes the
                            // msg branch.
                            if (result.optBoolean("success")) {
                                ToastHelper.showToast("登录成功");
                                ScanLoginActivity.this.finish();
                            } else {
                                ToastHelper.showToast(result.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        } finally {
                            // The finally block closes the loading dialog after success, failure
                            // and parse errors alike.
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
