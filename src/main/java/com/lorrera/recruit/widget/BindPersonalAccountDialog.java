/*
 * Binds a personal account by phone number and SMS code. The user first requests a code with
 * get_v_code, which starts a 60 second countdown on the request button, then sends the number and
 * code with related_person. The countdown runs on a java.util.Timer whose ticks are posted to the
 * UI thread, and it shares countdownSeconds with the error path of the code request. A successful
 * bind closes the dialog and opens LoginActivity; errors appear in single-button CommonDialogs,
 * and a LoadingDialog covers the bind request.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crypto.digest.Md5;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.LoginActivity;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定个人账号
 */
public class BindPersonalAccountDialog extends BaseDialog implements View.OnClickListener {

    private EditText userNameEdit, passwordEdit;
    private TextView getCodeView;
    private LoadingDialog loadingDialog = null;
    private Activity activity;
    /**
     * Seconds left on the request button; counts down from 60 and goes back to 60 when the
     * countdown ends. Setting it to 0 makes the next tick end the countdown.
     */
    private int countdownSeconds = 60;
    /**
     * Null when no countdown is running; startCountdown creates it, and the final tick cancels and
     * clears it.
     */
    private Timer timer;

    public BindPersonalAccountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_personal_account);
        setupWindow();
        initView();
    }

    private void initView() {
        userNameEdit = findViewById(R.id.et_userName);
        passwordEdit = findViewById(R.id.et_userPwd);
        // 获取验证码
        getCodeView = findViewById(R.id.tv_getCode);
        getCodeView.setOnClickListener(this);
        // 登录
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getCode:// 获取验证码
                sendVerifyCode(userNameEdit);
                break;
            case R.id.btn_login:// 登录
                login();
                break;

        }
    }

    /**
     * @function 获取验证码
     */
    private void sendVerifyCode(EditText et) {
        String mobile = et.getText().toString();
        // Accepts only 11 digits starting with 1, e.g. 13800000000. Letters, spaces or a leading 2
        // are rejected before any countdown or request starts.
        if (TextUtils.isEmpty(mobile) || !mobile.matches("^\\d+$") || mobile.length() != 11 || !mobile.startsWith("1")) {
            showMessage("请输入正确的手机号码");
            return;
        }
        // Started before the request is sent, so it keeps running when the server answers with
        // success false; only a reply that is not JSON cuts it short.
        startCountdown();

        Map<String, String> params = new HashMap<>();
        params.clear();
        params.put("mobile", mobile);
        params.put("sign_time", String.valueOf(System.currentTimeMillis()));
        // sign is the MD5 helper's output over mobile, then sign_time, then the salt literal, cut
        // to characters 8 to 23. The mobile and sign_time sent must be exactly the strings that
        // were hashed.
        params.put("sign", new Md5().getMd5(mobile + params.get("sign_time") + "YOUR_SIGN_SALT").substring(8, 24));
        params.put("code_type", "1");
        VolleyApi.request(activity, "get_v_code", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject jsBase = new JSONObject(response);
                    // getBoolean throws JSONException when success is missing or not a boolean, so
                    // that case lands in the catch, not the else branch.
                    if (jsBase.getBoolean("success")) {
                        ToastHelper.showToast("获取验证码成功");
                    } else {
                        showMessage(jsBase.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Zeroing the counter makes the next timer tick re-enable the button and stop
                    // the timer.
                    countdownSeconds = 0;
                    showMessage("获取验证码失败，请稍后重试");
                }
            }
        });
    }


    /**
     * @function 用户登录
     */
    private void login() {
        String userName = userNameEdit.getText().toString();
        String userPwd = passwordEdit.getText().toString();
        // Same phone rule as sendVerifyCode. The password field holds the SMS code, sent as
        // validate_code, and only has to be non-empty.
        if (TextUtils.isEmpty(userName) || !userName.matches("^\\d+$") || userName.length() != 11 || !userName.startsWith("1")) {
            showMessage("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(userPwd)) {
            showMessage("请输入验证码");
            return;
        }
        try {
            showLoading("绑定中...");
            HashMap<String, String> params = new HashMap<>(); // 个人绑定
            params.put("mobile_phone", userName);
            params.put("login_type", "VcodeLogin");
            params.put("validate_code", userPwd);

            // The reply goes to handleLoginResponse, which hides the loading dialog. The catch
            // here covers only exceptions thrown while the request is built or sent.
            VolleyApi.request(activity, "related_person", params, this::handleLoginResponse);
        } catch (Exception e) {
            e.getLocalizedMessage();
            hideLoading();
        }
    }

    private void handleLoginResponse(String response) {
        try {
            JSONObject jsBase = new JSONObject(response);
            if (jsBase.optBoolean("success")) {  // 验证成功
                // Closed before LoginActivity starts; the extra under key BindPersonalAccount
                // carries this class's simple name.
                dismiss();
                AppUtils.startActivity(activity, LoginActivity.class, "BindPersonalAccount", BindPersonalAccountDialog.class.getSimpleName());
            } else {
                showMessage(jsBase.optString("msg"));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            showMessage("绑定失败，请稍后重试");
        } finally {
            hideLoading();
        }
    }


    /**
     * @function 验证码倒计时
     */
    private void startCountdown() {
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after one second, then one every second. With the counter at 60,
        // ticks show 60 down to 1. The tick that shows 1 also brings the counter to 0 and ends the
        // countdown, so the button is enabled again about 60 seconds after the click.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs tasks on its own background thread, so the view updates are posted to
                // the UI thread.
                activity.runOnUiThread(() -> updateCountdown());
            }

            private void updateCountdown() {
                if (countdownSeconds > 0) {
                    // Post-decrement: the current value is displayed, then lowered.
                    getCodeView.setText(MessageFormat.format("{0}秒后可重新获取", countdownSeconds--));
                    getCodeView.setEnabled(false);
                    getCodeView.setTextColor(ContextCompat.getColor(activity, R.color.color_base_font));
                }

                // Checked after the decrement, so it fires on the same tick that displayed 1 and
                // replaces that text at once.
                if (countdownSeconds == 0) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText("重新获取");
                    getCodeView.setTextColor(ContextCompat.getColor(activity, R.color.color_base_font_secondary));
                    countdownSeconds = 60;
                    timer.cancel();
                    timer = null;
                }
            }
        }, 1000, 1000);
    }

    // 显示信息
    private void showMessage(String msg) {
        CommonDialog commonDialog = new CommonDialog(activity, msg, 1);
        commonDialog.show();
    }

    /**
     * 加载框
     */
    public void showLoading(String title) {
        // The title applies only when the LoadingDialog is first created; later calls reshow the
        // same instance.
        if (null == loadingDialog) {
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity, title);
                loadingDialog.show();
            }
        } else {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
