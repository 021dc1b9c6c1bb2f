/*
 * Collects a company username and password, checks their lengths, and sends a related_company
 * request with the name and a hashed password. A LoadingDialog covers the request and is hidden in
 * finally. On success it stores login info, closes this dialog, fires CompanyBindCallback and
 * opens LoginActivity. A failure or a reply that cannot be parsed is shown in a single-button
 * CommonDialog. A second button opens the web registration page instead, and an eye icon switches
 * the password between masked and plain.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.crypto.digest.Md5;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定公司账号
 */
public class BindCompanyAccountDialog extends BaseDialog implements View.OnClickListener {

    private Activity mActivity;
    private ImageView ivEyes;
    private EditText etCompanyPwd, etCompanyName;
    /**
     * Starts false, meaning masked; each tap on the eye flips it together with the icon and the
     * transformation method.
     */
    private boolean isVisible = false;
    private CompanyBindCallback companyBindCallback;
    private BindResultListener listener;
    /**
     * Created lazily by showLoading on first use and reused afterwards.
     */
    private LoadingDialog loadingDialog = null;

    public BindCompanyAccountDialog(Activity activity) {
        super(activity, R.style.Alert_Dialog);
        mActivity = activity;
    }

    public void setListener(BindResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_company_account_dialog);
        setupWindow();
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // 确认绑定账号
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // 没有账号
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // 密码是否显示
        ivEyes = findViewById(R.id.iv_eyes);
        ivEyes.setOnClickListener(this);

        etCompanyPwd = findViewById(R.id.et_company_pwd);
        etCompanyName = findViewById(R.id.et_company_name);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                bindAccount();
                break;
            case R.id.btn_cancel:
                // 没有账号，去注册，拼接
                AppUtils.startActivity(mActivity, X5WebViewActivity.class, "url", AppPaths.getMobileUrl()+"register");
                // Dismissed right after the page is launched, so the bind form does not stay
                // behind it.
                dismiss();
                break;
            case R.id.iv_eyes:
                if (isVisible) {
                    isVisible = false;
                    ivEyes.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.eye_off));
                    // PasswordTransformationMethod masks each character, while
                    // HideReturnsTransformationMethod shows the text as typed.
                    etCompanyPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isVisible = true;
                    ivEyes.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.eye_on));
                    etCompanyPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    // 设置回调接口
    public void setCallback(CompanyBindCallback callback) {
        // Invoked only after a successful bind, before LoginActivity starts; a null callback is
        // skipped.
        this.companyBindCallback = callback;
    }

    // 绑定公司账号
    private void bindAccount() {
        String companyName = etCompanyName.getText().toString();
        String companyPwd = etCompanyPwd.getText().toString();
        // Both checks use String.length(). The name needs 2 to 30 chars, so "ab" passes and "a"
        // fails; the password needs 6 to 18.
        if (TextUtils.isEmpty(companyName) || companyName.length() < 2 || companyName.length() > 30) {
            showMessage("请输入长度为2-30位的用户名");
            return;
        }
        if (TextUtils.isEmpty(companyPwd) || companyPwd.length() < 6 || companyPwd.length() > 18) {
            showMessage("请输入长度为6-18的密码");
            return;
        }
        // Shown only once both checks pass; the response callback hides it again in its finally
        // block.
        showLoading("绑定中...");
        HashMap<String, String> params = new HashMap<>(); // 公司绑定
        params.put("username", companyName);
        // Only characters 8 to 23 of the getMd5 result are sent, 16 in all; substring throws if
        // that result is shorter than 24 characters.
        params.put("password", new Md5().getMd5(companyPwd).substring(8, 24));
        VolleyApi.request(mActivity, "related_company", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject jsBase = new JSONObject(response);
                    // optBoolean gives false when success is missing or not a boolean, so such
                    // replies take the else branch and show msg.
                    if (jsBase.optBoolean("success")) {
                        AppPrefs.setLoginUserInfo("sda" + companyName + "#" + System.currentTimeMillis() + companyPwd);
                        dismiss();
                        if (companyBindCallback != null) companyBindCallback.onBound();
                        // 跳转登录
                        AppUtils.startActivity(mActivity, LoginActivity.class, "BindCompanyAccount", BindCompanyAccountDialog.class.getSimpleName());
                    } else {
                        showMessage(jsBase.optString("msg"));
                    }
                } catch (Exception e) {
                    // Reached when the reply is not valid JSON or when any step of the success
                    // branch throws.
                    showMessage("绑定失败，请稍后重试");
                } finally {
                    hideLoading();
                }
            }
        });

    }

    // 显示信息
    private void showMessage(String msg) {
        // Type 1 makes CommonDialog show a single OK button; no listener is set, so the message is
        // only informative.
        CommonDialog commonDialog = new CommonDialog(mActivity, msg, 1);
        commonDialog.show();
    }


    /**
     * 加载框
     */
    public void showLoading(String title) {
        // The title is used only when the LoadingDialog is first created; later calls reshow that
        // instance with its first title, and nothing appears while mActivity is null.
        if (null == loadingDialog) {
            if (mActivity != null) {
                loadingDialog = new LoadingDialog(mActivity, title);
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

    /**
     * Notified once per successful bind.
     */
    public interface CompanyBindCallback {
        void onBound();
    }
    public interface BindResultListener {}
}
