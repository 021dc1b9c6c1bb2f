/*
 * Startup screen. It routes notification launches, asks for privacy-policy consent, requests
 * storage and then, on the first run only, camera and microphone permission, shows a cached splash
 * ad with a countdown, and opens the login or main screen. Ads are cached as a JSON array in a
 * file; showAdvertisement rotates through them with a persisted index, drops expired entries and
 * fetches a new list when the cache is empty. Once consent is given, the flow ends in
 * navigateToNextPage, which finishes this activity; the timer is cancelled before navigating so a
 * later tick cannot navigate again.
 */
package com.lorrera.recruit.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AndroidPermissionManager;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ParamCache;
import com.lorrera.recruit.utils.VolleyApi;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity implements AndroidPermissionManager.PermissionCallback {

    private ImageView adImageView;
    private TextView skipTextView;
    private Timer countdownTimer;
    /**
     * Equals the code used when an ad page is opened, so returning from it with RESULT_OK moves on
     * to the next screen.
     */
    private final int requestCode = 0x101;
    /**
     * Position in the ad rotation; it is loaded from prefs and saved back each time an ad image is
     * shown.
     */
    private int adIndex = 0;
    private int countdownSeconds = 3;
    private boolean adClicked = false;
    /**
     * While true, showAdvertisement requests camera and microphone permission in place of showing
     * an ad.
     */
    private boolean isFirstLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A notification launch has already been handled and finished, so no layout is set.
        if (handleNotificationIntent()) {
            return;
        }
        setContentView(R.layout.activity_welcome);
        AppPrefs.setPushToken("");
        initViews();
        checkPrivacyPolicy();
    }

    private void initViews() {
        adImageView = (ImageView) findViewById(R.id.iv_advertisement);
        skipTextView = (TextView) findViewById(R.id.tv_time);
        skipTextView.setVisibility(View.GONE);
        adImageView.setVisibility(View.GONE);
        adIndex = AppPrefs.getAdvertisementIndex();
        // The timer is stopped first so that a pending tick cannot navigate a second time.
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountdown();
                navigateDelayed(false);
            }
        });
    }

    private void checkPrivacyPolicy() {
        if (!AppPrefs.getPrivacyPolicy()) {
            final AppVersion dialog = new AppVersion(this);
            dialog.setOnChoiceListener(agreed -> onPrivacyChoice(dialog, agreed));
            dialog.show();
        } else {
            requestPermissionsOrContinue();
        }
    }

    private void onPrivacyChoice(AppVersion dialog, boolean agreed) {
        // Both choices are stored; a refusal finishes without navigating, and because the stored
        // value is false the dialog appears again on the next launch.
        AppPrefs.setPrivacyPolicy(agreed);
        if (agreed) {
            dialog.dismiss();
            requestPermissionsOrContinue();
        } else {
            finish();
        }
    }

    private void requestPermissionsOrContinue() {
        // True only while the stored time is still -1; showAdvertisement writes 0, so the camera
        // and microphone requests happen in one run only.
        isFirstLaunch = AppPrefs.getMessageCameraAndMicShowTime() == -1L;
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, Permission.STORAGE)) {
            AndroidPermissionManager.getInstance().setPermissionCallback(this);
            // The outcome arrives through checkPermissionCallBack.
            AndroidPermissionManager.getInstance().requestPermission(this, 1795);
        } else {
            showAdvertisement();
        }
    }

    /**
     * When offline, or when the response fails or is empty, the app moves on after a 1 s delay. A
     * non-empty list is written to the cache file and showAdvertisement runs again, now finding
     * the cache.
     */
    private void loadAdvertisement() {
        if (!AppUtils.isNetworkAvailable()) {
            cancelCountdown();
            navigateDelayed(true);
            return;
        }
        VolleyApi.request(this, "get_open_advise", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONArray adArray = json.optJSONArray("data");
                        if (adArray != null && adArray.length() > 0) {
                            FileUtils.writeFile(AppPaths.welcomeAdvCacheFile, adArray.toString());
                            showAdvertisement();
                        } else {
                            cancelCountdown();
                            navigateDelayed(true);
                        }
                    } else {
                        cancelCountdown();
                        navigateDelayed(true);
                    }
                } catch (Exception e) {
                    cancelCountdown();
                    navigateDelayed(true);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            navigateDelayed(false);
        }
    }

    private void showAdvertisement() {
        try {
            // Image and network callbacks can arrive after the activity has finished.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (isFirstLaunch) {
                AppPrefs.setMessageCameraAndMicShowTime(0L);
                AndroidPermissionManager.getInstance().setPermissionCallback(this);
                AndroidPermissionManager.getInstance().requestPermission(WelcomeActivity.this, 1792);
                return;
            }
            String adCache = FileUtils.readFile(AppPaths.welcomeAdvCacheFile);
            // With an empty cache, a 5-second countdown is started and acts as a timeout while the
            // ad list loads; the skip text is not updated in that mode.
            if (TextUtils.isEmpty(adCache)) {
                startCountdown(true);
                loadAdvertisement();
                return;
            }
            final JSONArray cacheAdArray = new JSONArray(adCache);
            if (cacheAdArray.length() > 0) {
                // For example, index 7 with 3 cached ads picks position 1.
                final int adPosition = adIndex % cacheAdArray.length();
                final JSONObject ad = cacheAdArray.optJSONObject(adPosition);
                // end_time is compared in epoch seconds and must be an integer string; otherwise
                // the catch block navigates on.
                if (System.currentTimeMillis() / 1000 < Integer.valueOf(ad.optString("end_time"))) {
                    ImageLoader.getInstance().display(WelcomeActivity.this, ad.optString("imgurl"), new ImageLoader.OnBitmapLoadedListener() {
                        @Override
                        public void onLoaded(final Bitmap bitmap) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            if (bitmap != null) {
                                adImageView.setVisibility(View.VISIBLE);
                                skipTextView.setVisibility(View.VISIBLE);
                                adImageView.setImageBitmap(bitmap);
                                // The index moves forward only after a bitmap loads, so a failed
                                // image keeps the same ad for the next launch.
                                adIndex++;
                                AppPrefs.setAdvertisementIndex(adIndex);
                            }
                            // The 3-second countdown starts even without a bitmap; the image then
                            // stays hidden and disabled, and the screen just waits.
                            adImageView.setEnabled(bitmap != null);
                            startCountdown(false);
                            final String clickUrl = ad.optString("click_url");
                            adImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(clickUrl)) {
                                        // Stopping the timer prevents navigation while the ad page
                                        // is open; adClicked later makes onResume navigate, and
                                        // the isFinishing check keeps a second call from
                                        // onActivityResult harmless.
                                        cancelCountdown();
                                        Intent intent = new Intent(WelcomeActivity.this, X5WebViewActivity.class);
                                        intent.putExtra("url", clickUrl);
                                        intent.putExtra("show_top", ad.optString("show_top"));
                                        startActivityForResult(intent, 0x101);
                                        adClicked = true;
                                        adImageView.setEnabled(false);
                                    }
                                }
                            });
                        }
                    });
                } else {//如果过期了, 就从广告数组里面去掉
                    // An expired entry is removed, the index drops by one but not below 0, and the
                    // file is rewritten before retrying. For example, with 2 ads that have both
                    // expired, two removals leave an empty array and loadAdvertisement runs.
                    cacheAdArray.remove(adPosition);
                    if (adIndex > 0) adIndex--;
                    FileUtils.writeFile(AppPaths.welcomeAdvCacheFile, cacheAdArray.toString());
                    showAdvertisement();
                }
            } else {
                loadAdvertisement();
            }
        } catch (Exception e) {
            cancelCountdown();
            navigateDelayed(true);
            e.getLocalizedMessage();
        }
    }

    /**
     * Ticks every 1000 ms after a 1 s delay. With 3 seconds the text shows 3, 2, 1, 0 and the
     * fourth tick navigates, about 4 s in; with 5 seconds navigation comes on the sixth tick and
     * the text is left alone.
     */
    private void startCountdown(final boolean hasAd) {
        countdownSeconds = hasAd ? 5 : 3;
        // Any earlier timer is cancelled, so only one countdown runs at a time.
        cancelCountdown();
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasAd) {
                            skipTextView.setText(countdownSeconds + " 跳过");
                        }
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                        } else {
                            cancelCountdown();
                            navigateDelayed(false);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void navigateDelayed(boolean toMainPage) {
        if (toMainPage) {
            // The Handler is created on the main thread, so the delayed navigation runs there
            // about 1 s later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToNextPage();
                }
            }, 1000);
        } else {
            navigateToNextPage();
        }
    }

    private void navigateToNextPage() {
        // Once the activity is finishing, repeated calls from the timer, the ad page or onResume
        // do nothing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // This flag clears the token once and is then reset, so it forces a single new login.
        if (AppPrefs.getFirstStart259LoginOut()) {
            AppPrefs.setAccountToken("");
            AppPrefs.setFirstStart259LoginOut(false);
        }
        if (TextUtils.isEmpty(AppPrefs.getAccountToken())) {
            AppUtils.openActivity(this, LoginActivity.class);
        } else if (System.currentTimeMillis() - AppPrefs.getLastLoginTimeFlag() > (long) 15 * 24 * 60 * 60 * 1000) {
            AppPrefs.setAccountToken("");
            AppUtils.openActivity(this, LoginActivity.class);
        } else {
            HashMap<String, String> params = AppUtils.getLaunchParams(this);
            // Launch parameters, when present, are passed on to MainActivity.
            if (params != null) {
                AppUtils.openActivityWithParams(this, MainActivity.class, params);
            } else {
                AppUtils.openActivity(this, MainActivity.class);
            }
        }
        finish();
    }


    @Override
    public void checkPermissionCallBack(Activity activity, List<String> permissions, boolean success) {

        if (com.yanzhenjie.permission.AndPermission.hasPermission(this, Permission.STORAGE) && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && success) {//请求SD卡权限成功
            showAdvertisement();
        }

        if (permissions.contains(Manifest.permission.CAMERA)) {//相机权限请求后, 继续请求录音权限
            AndroidPermissionManager.getInstance().setPermissionCallback(this);
            AndroidPermissionManager.getInstance().requestPermission(WelcomeActivity.this, 1794);
        }

        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {//录音权限请求后
            isFirstLaunch = false;
            showAdvertisement();
        }
    }

    // 返回页面时重新检查存储权限
    @Override
    protected void onRestart() {
        super.onRestart();
        // Checked only after consent. Missing storage permission opens the settings dialog;
        // otherwise the ad is shown unless the first-run permission chain is still going on.
        if (AppPrefs.getPrivacyPolicy()) {
            if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, Permission.STORAGE)) {
                //请求SD卡权限失败
                AndroidPermissionManager.getInstance().showSettingDialog(this, getResources().getString(R.string.request_storage_setting) ,
                        1795);
            }else if (!isFirstLaunch){
                showAdvertisement();
            }
        }
    }

    /**
     * Back is ignored on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Takes the sender of the first message in the notification extra. On a notification launch it
     * opens chat with that sender, if any, finishes, and returns true. Otherwise it stores the
     * sender in ParamCache under "6" and startup goes on.
     */
    private boolean handleNotificationIntent() {
        boolean isLaunch = isNotificationLaunch();
        String fromAccount = "";
        ArrayList<IMMessage> imMessages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (imMessages != null) {
            fromAccount = imMessages.get(0).getFromAccount();
        }
        if (isLaunch) {
            if (!TextUtils.isEmpty(fromAccount)) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("im_targetUserId", fromAccount);
                startActivity(intent);
            }
            finish();
        } else {
            if (!TextUtils.isEmpty(fromAccount)) {
                ParamCache.putParam("6", fromAccount);
            }
        }
        return isLaunch;
    }

    private boolean isNotificationLaunch() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && getIntent().getFlags() != 67108864;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an opened ad page leads straight to the next screen.
        if (adClicked && AppPrefs.getPrivacyPolicy()) {
            navigateDelayed(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled as well, so no tick reaches the destroyed activity.
        adImageView = null;
        cancelCountdown();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
