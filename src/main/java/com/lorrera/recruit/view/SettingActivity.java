/*
 * Settings page that shows the app version and the image cache size and acts on taps on its rows.
 * Logout removes WebView session cookies, opens LoginActivity and finishes. Clearing the cache
 * goes through CacheManager on AppPaths.imageDir and then re-reads the size. The user-agreement
 * row opens a ProtocolDialog only when the static agreement_url is non-empty and AppPrefs reports
 * a bound account. An update check disables its row until the check_version response arrives.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.CacheManager;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.VersionChecker;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.ProtocolDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout checkUpdateLayout;
    private TextView cacheSizeView;//缓存大小控件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        initHooks();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.setTitleBar("设置","",true,true,"#ffffff");
        // Kept as a field so checkUpdate's callback can re-enable the row.
        checkUpdateLayout = (RelativeLayout)findAndBindClick(R.id.rl_check_update,true);
        cacheSizeView = (TextView) findViewSafely(R.id.tv_cacheNumber);
        findAndBindClick(R.id.btn_login_out,true);
        findAndBindClick(R.id.rl_about,true);
        findAndBindClick(R.id.rl_clearCache,true);
        findAndBindClick(R.id.rl_userProtocol,true);
        findAndBindClick(R.id.rl_privacyPolicy,true);
        //缓存
        cacheSizeView.setText(CacheManager.getCacheSize(AppPaths.imageDir));
        ((TextView )findViewSafely(R.id.tv_version)).setText("当前版本"+ AppUtils.getVersionName());
    }

    private void initHooks() {
    }

    /**
     * Public and static, it starts empty; while it stays empty the user-agreement row does
     * nothing.
     */
    public static String agreement_url ="";


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login_out:
                logout();
                break;
            case R.id.rl_about:  //点击进入关于我们详情页面
                AppUtils.startActivity(this, AboutActivity.class);
                break;
            case R.id.rl_check_update:
                // The row is disabled before the request so repeated taps cannot start overlapping
                // checks; checkUpdate's callback re-enables it.
                checkUpdateLayout.setEnabled(false);
                checkUpdate(this);
                break;
            case R.id.rl_clearCache://点击清除缓存
                //直接清除缓存
                CacheManager.clearCache(AppPaths.imageDir);
                cacheSizeView.setText(CacheManager.getCacheSize(AppPaths.imageDir));
                break;
            case R.id.rl_privacyPolicy://隐私政策
                Intent intent = new Intent(this,PrivacyContentActivity.class);
                // PrivacyContentActivity receives privacy_type "privacy".
                intent.putExtra("privacy_type","privacy");
                startActivity(intent);
                break;
            case R.id.rl_userProtocol://用户协议
                if(!TextUtils.isEmpty(agreement_url) && AppPrefs.getBindAccount()){
                    ProtocolDialog protocolDialog = new ProtocolDialog(this, agreement_url);
                    protocolDialog.show();
                }
                break;
        }
        // BaseActivity.onClick runs after every case, handled or not.
        super.onClick(view);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /*退出登录*/
    private void logout() {
        // CookieSyncManager.createInstance must come before getInstance, which throws if no
        // instance was created.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        AppUtils.startActivity(this,LoginActivity.class);
        finish();
    }
    public void checkUpdate(final Activity activity) {
        VolleyApi.request(activity, "check_version", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // A successful response sets the shared AppPaths.loginRequired flag, then
                        // passes the data object to VersionChecker with "1".
                        AppPaths.loginRequired = true;
                        VersionChecker.handleResponse(json.getJSONObject("data"), activity, "1");
                    } else {
                        ToastHelper.showToast("未发现新版本，当前是最新版本");
                    }
                } catch (JSONException e) {
                    // An unsuccessful response and an unparsable one both give the same up-to-date
                    // toast.
                    ToastHelper.showToast("未发现新版本，当前是最新版本");
                    e.printStackTrace();
                } finally {
                    // The finally block re-enables the row in every branch, parse errors included.
                    checkUpdateLayout.setEnabled(true);
                }
            }
        });
    }
}
