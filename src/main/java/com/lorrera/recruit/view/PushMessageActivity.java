/*
 * Serves as the screen a push notification opens. It collects the job_flag, apiname and whichPage
 * extras plus a fixed "miPushPage" marker into params. If MainActivity is running, it routes to a
 * main tab, the interview manager or a web page; otherwise it hands params to WelcomeActivity.
 * onCreate finishes the activity in its finally block, so it also closes on an exception or when
 * no whichPage is given.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * 小米推送OpenActivity
 */
public class PushMessageActivity extends Activity {
    /**
     * Filled in onCreate and read by routeToPage; it is passed on whole as the "param_map" extra
     * or as WelcomeActivity's parameters.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the map before refilling it, so only the marker and the current intent's extras
        // remain.
        params.clear();
        params.put("miPushPage", "miPushPage");

        // 获取Intent中的参数
        try {
            String whichPage = "";
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    // The "key_message" extra is skipped; only the three named keys are copied,
                    // and any other key is ignored.
                    if (!"key_message".equals(key)) {
                        if ("job_flag".equals(key)) {
                            params.put("job_flag", bundle.getString(key));
                        }
                        if ("apiname".equals(key)) { // 跳转h5链接
                            params.put("apiname", bundle.getString(key));
                        }
                        if ("whichPage".equals(key)) {  // 跳转APP原生页面
                            whichPage = bundle.getString(key);
                            params.put("whichPage", whichPage);
                        }
                    }
                }
            }
            // Without a whichPage value, nothing is started and the activity just closes.
            if (!TextUtils.isEmpty(whichPage)) {
                routeToPage(whichPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * 根据指定页面跳转对应页面
     */
    private void routeToPage(String whichPage) {
        if (isMainActivityAlive()) {
            switch (whichPage) {
                // "MessageFragment" has no break and falls through to the next case. Both bring
                // MainActivity to the front with CLEAR_TOP and hand it the collected params.
                case "MessageFragment":
                    //跳转信息页面
                case "WaitReplyFragment":
                //跳转待回复页面
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("param_map", params);
                    startActivity(mainIntent);
                    break;

                case "InterviewManagerActivity":
                    startActivity(new Intent(this, InterviewManagerActivity.class));
                    break;

                case "X5WebView":
                    //跳转H5页面
                    String apiname = params.get("apiname");
                    // A web page opens only when apiname is non-empty; its URL is the H5 base
                    // address with apiname appended.
                    if (apiname != null && !TextUtils.isEmpty(apiname)) {
                        String h5Url = AppPaths.getH5Url();
                        AppUtils.startActivityWithExtra(this, X5WebViewActivity.class, "url", h5Url + apiname);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // When MainActivity is not running, every push goes to WelcomeActivity with the full
            // params, whatever whichPage names.
            AppUtils.startActivityWithParams(this, WelcomeActivity.class, params);
        }
        finish();
    }


    /**
     * Treats MainActivity as alive when its static instance is set and not finishing.
     */
    private boolean isMainActivityAlive() {
        return MainActivity.instance != null && !MainActivity.instance.isFinishing();
    }
}
