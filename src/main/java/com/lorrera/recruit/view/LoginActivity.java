/*
 * Login screen with two modes: company-account login with username and password, and phone
 * verification-code login. Both hand the entered values and a mode tag to a LoginPresenter. The
 * mode lives in the tag of tvLoginType ("1" company, "2" code) and is copied into
 * AppPaths.listType. toggleLoginType flips the mode and resets hints, length filters, input types
 * and visible controls. In company mode, credentials saved in AppPrefs are refilled if they are
 * under 15 days old. showProgress runs a one-second countdown on the get-code button, and onKeyUp
 * needs two back presses to send the app to the background.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.utils.TextLinkSpan;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.contract.ProgressView;
import com.lorrera.recruit.widget.BindCompanyAccountDialog;
import com.lorrera.recruit.widget.BindPersonalAccountDialog;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements ProgressView {

    /**
     * Holds the live instance from onCreate until onDestroy sets it back to null, so it is only
     * valid while this screen exists.
     */
    public static Activity mContext = null;

    private LoginPresenter presenter = null;

    private TextView tvTitleName;
    private EditText etUserName;
    private EditText etUserPwd;
    private ImageView ivUserPwdClose;
    private TextView tvLoginType, tvGetCode;

    private TextView tvNotice;
    private Timer timer;
    /**
     * backPressCount and backPressedTime together drive the double-press exit check in onKeyUp.
     */
    private int backPressCount = 0;
    private long backPressedTime = 0;

    // 点击密码输入框关闭按钮切换密码是否可见标识，现在密码可见标识 TRUE:密码可见 FALSE：密码不可见
    private boolean showPwd = false;


    /**
     * Seconds left in the get-code countdown; requestVerifyCode and the end of the countdown both
     * reset it to 60.
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 赋值上下文对象
        mContext = this;

        //  创建presenter 并绑定上下文
        presenter = RepositoryFactory.getInstance().createLoginPresenter();
        // The presenter is attached before initViews and initData, and initViews must run before
        // initData, because toggleLoginType in initData writes to the views.
        presenter.attach(this, this);

        // 初始化控件
        initViews();
        initData();
    }

    private void initViews() {
        tvTitleName = (TextView) findViewById(R.id.tv_titleName);
        etUserName = (EditText) findViewById(R.id.et_userName);
        etUserPwd = (EditText) findViewById(R.id.et_userPwd);
        ivUserPwdClose = (ImageView) findViewById(R.id.iv_userPwd_close);
        tvLoginType = (TextView) findViewById(R.id.tv_loginType);
        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        tvNotice = (TextView) findAndBindClick(R.id.tv_notice, true);

        // This initial tag is overwritten in initData, so it does not decide the starting mode.
        tvLoginType.setTag(AppPaths.listType);

        //点击事件
        findViewById(R.id.btn_login).setOnClickListener(this);
        etUserName.addTextChangedListener(new TagTextWatcher(etUserName));
        findViewById(R.id.tv_call).setOnClickListener(this);
        ivUserPwdClose.setOnClickListener(this);
        tvLoginType.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);

    }

    private void initData() {
        // 清除登录缓存
        AppPrefs.clearSession();
        Intent intent = getIntent();
        if (intent != null) {
            // 从绑定页面跳转进来
            if (TextUtils.equals(BindCompanyAccountDialog.class.getSimpleName(), intent.getStringExtra("BindCompanyAccount"))) {
                showConfirmDialog("绑定成功，请重新登录验证身份");
            } else if (TextUtils.equals(BindPersonalAccountDialog.class.getSimpleName(), intent.getStringExtra("BindPersonalAccount"))) {
                showConfirmDialog("绑定成功，请重新登录验证身份");
            } else if (TextUtils.equals("UNBIND_COMPANY", intent.getStringExtra("BindCompanyAccount"))) {
                // 解绑返回的
                showConfirmDialog("解绑成功，请重新登录账号");
                // After an unbind, the remembered company credentials are also erased, so nothing
                // is refilled below.
                AppPrefs.setLoginUserInfo("");
            }
        }

        etUserName.setTag("1");
        etUserPwd.setTag("2");
        // Setting the tag to "2" and then toggling makes the screen always open in company-account
        // mode, which also runs the credential refill.
        tvLoginType.setTag("2");
        toggleLoginType();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                // The third argument is the current mode tag, falling back to "1" (company) when
                // no tag is set.
                presenter.login(etUserName.getText().toString(), etUserPwd.getText().toString(), tvLoginType.getTag() != null ? tvLoginType.getTag().toString() : "1");
                break;
            case R.id.tv_notice:
                showHelpDialog();
                break;
            case R.id.tv_call:
                //点击拨打客服电话
                Uri uri = Uri.parse("tel:4000000000");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(callIntent);
                break;
            //密码输入框关闭按钮
            case R.id.iv_userPwd_close:
                // showPwd records the current visibility; each tap flips it and swaps both the eye
                // icon and the transformation method to match.
                if (showPwd) {
                    showPwd = false;
                    ivUserPwdClose.setImageDrawable(getResources().getDrawable(R.mipmap.eye_off));
                    //隐藏
                    etUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPwd = true;
                    ivUserPwdClose.setImageDrawable(getResources().getDrawable(R.mipmap.eye_on));
                    //可见
                    etUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                break;
            case R.id.tv_loginType:
                toggleLoginType();
                break;
            case R.id.tv_getCode:
                requestVerifyCode();
                break;
        }
    }

    private void requestVerifyCode() {
        if (AppUtils.isNetworkAvailable()) {
            // The countdown restarts from 60 only when the network is up; otherwise nothing is
            // sent and the button is left as it is.
            time = 60;
            // 请求服务器发送短信验证码
            presenter.sendVerifyCode(etUserName);
        } else {
            ToastHelper.showToast("无法获取网络");
        }
    }

    private void toggleLoginType() {
        if (tvLoginType.getTag() != null) {
            // 当前是企业账号登录，切换到验证码登录
            if (TextUtils.equals("1", AppUtils.getTagString(tvLoginType))) {
                tvLoginType.setTag("2");
                // 切换用户名和密码输入框属性
                tvTitleName.setText("验证码登录");

                tvNotice.setText("新用户验证通过后，自动注册账号免密登录");
                tvNotice.setVisibility(View.INVISIBLE);

                etUserName.setHint("请输入手机号");
                etUserPwd.setHint("输入验证码");
                // In code mode the phone field takes at most 11 digits and the code field 6, both
                // with numeric keyboards.
                etUserName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                etUserPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                etUserName.setInputType(InputType.TYPE_CLASS_NUMBER);
                etUserPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                tvGetCode.setVisibility(View.VISIBLE);
                etUserName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_icon_input_phone, 0, 0, 0);
                //关闭切换密码可见操作
                ivUserPwdClose.setVisibility(View.GONE);
                //清空输入框内容
                etUserName.setText("");
                etUserPwd.setText("");

                tvLoginType.setText("企业账号登录");
                // AppPaths.listType is kept equal to the tag in both branches.
                AppPaths.listType = "2";


            }
            // 当前是验证码登录，切换到企业账号登录
            else if (TextUtils.equals("2", AppUtils.getTagString(tvLoginType))) {
                tvLoginType.setTag("1");
                // 切换用户名和密码输入框属性
                tvTitleName.setText("企业账号登录");
                tvNotice.setVisibility(View.VISIBLE);
                // "注册企业"显示为可点击的链接，点击打开注册页面
                TextLinkSpan.setClickableText(tvNotice, "无账号，请联系企业HR分配子账号或", "注册企业", "", this::openRegister);

                etUserName.setHint("请输入用户名");
                etUserPwd.setHint("请输入密码");

                tvLoginType.setText("手机验证码登录");
                etUserPwd.setHint("请输入密码");
                // In company mode the username takes up to 30 characters and the password up to
                // 18.
                etUserName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                etUserPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
                etUserPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tvGetCode.setVisibility(View.GONE);
                //恢复切换密码可见
                ivUserPwdClose.setVisibility(View.VISIBLE);
                etUserName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_icon_user, 0, 0, 0);
                AppPaths.listType = "1";
                //切换成企业登录后 判断有没有保存本地 记住密码的用户名密码 如果有 自动填充
                onNetworkStateChanged(false);
            }
        }
    }

    // 打开注册页面
    private void openRegister(String name){
        // The register page URL is the mobile base URL with "register" appended, opened in
        // X5WebViewActivity under the "url" extra.
        String urlPre = AppPaths.getMobileUrl();
        String url = urlPre + "register";
        AppUtils.openPage(this, X5WebViewActivity.class,
                "url",url);
    }

    /**
     * Reuses this callback for the remember-password store. Calls in code mode return at once.
     * With true, it saves the current fields. With false, it restores them, erasing a saved value
     * that is malformed, unparsable or expired.
     */
    @Override
    public void onNetworkStateChanged(boolean isAvailable) {
        //--------------------------------记住密码功能--------------------------------//
        // 保存格式："sda" + 用户名 + "#" + 13位时间戳 + 密码
        // 到下次登录界面时 判断是否有数据 如果有 取出来，然后还原
        if (!TextUtils.equals("1", AppUtils.getTagString(tvLoginType))) {
            return;
        }
        if (isAvailable) {
            // 保存用户名、保存时间和密码
            AppPrefs.setLoginUserInfo("sda" + etUserName.getText().toString() + "#" + System.currentTimeMillis() + etUserPwd.getText().toString());
        } else {
            // 首先将账号密码框置空
            etUserName.setText("");
            etUserPwd.setText("");
            //取出上次保存信息
            String loginUserInfo = AppPrefs.getLoginUserInfo();
            if (!TextUtils.isEmpty(loginUserInfo)) {
                // 取出第一个#位置
                int index = loginUserInfo.indexOf('#');
                // The '#' must sit at index 3 or later, after the "sda" prefix, with 13 characters
                // after it for the timestamp. For example, "sdaab#" plus 13 digits plus "pw" puts
                // '#' at 5, the time at 6..18 and the password from 19.
                if (index < 3 || index + 14 > loginUserInfo.length()) {
                    // 保存格式无效，清空保存的信息
                    AppPrefs.setLoginUserInfo("");
                    return;
                }

                // Exactly 13 characters are read, which matches a millisecond timestamp of 13
                // digits.
                String timeStr = loginUserInfo.substring(index + 1, index + 14);
                if (!TextUtils.isEmpty(timeStr)) {
                    try {
                        long time = Long.parseLong(timeStr);
                        // 判断保存时间距离现在时长
                        if (System.currentTimeMillis() - time < 1296000000L) {
                            String userName = loginUserInfo.substring(3, index);
                            // Everything after the timestamp is the password, so a password
                            // containing '#' still restores intact; only the first '#' ends the
                            // username.
                            String pwd = loginUserInfo.substring(index + 14, loginUserInfo.length());
                            etUserName.setText(userName);
                            etUserPwd.setText(pwd);
                        } else {
                            // 保存已过期，清空保存的信息
                            AppPrefs.setLoginUserInfo("");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // 保存时间无效，清空保存的信息
                        AppPrefs.setLoginUserInfo("");
                    }
                }
            }
        }
    }

    @Override
    public void showProgress() {

        // One Timer is reused while a countdown is running, and it is created again after the
        // countdown cancels it and sets it to null.
        if (timer == null) {
            timer = new Timer();
        }
        // Ticks start after 1000 ms and repeat every 1000 ms; each tick is moved to the UI thread
        // because it changes views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips a tick that was queued before onDestroy or the end of the
                        // countdown set timer to null.
                        if (timer == null) {
                            return;
                        }
                        // The post-decrement shows the value before counting down: the first tick
                        // shows 60 and leaves time at 59.
                        if (time > 0) {
                            tvGetCode.setText(time-- + "秒后可重新获取");
                            tvGetCode.setEnabled(false);
                            tvGetCode.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_base_font_secondary));
                        }
                        // On the tick that shows 1, time drops to 0 and this same tick replaces
                        // the text with "重新获取", so "1秒" is never visible.
                        if (time == 0) {
                            tvGetCode.setEnabled(true);
                            tvGetCode.setText("重新获取");
                            tvGetCode.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_base_font));
                            time = 60;
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showError(String error) {
        super.showLoadingDialog(this, "登录中...");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before teardown so no more ticks are queued onto the UI thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        presenter = null;
        // Clears the static reference so it does not keep holding the finished activity.
        mContext = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 判断用户的后退操作，强制用户点击两次才退出应用
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While the soft-input mode is unspecified, a back key only sets it to hidden and is
            // consumed. Later presses see a different mode and go to the exit count.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                return true;
            } else {
                // The first press starts a 2000 ms window and shows the exit hint.
                if (backPressCount == 0) {
                    backPressedTime = System.currentTimeMillis();
                    backPressCount++;
                    ToastHelper.showToast("再按一次退出示例招聘");
                } else {
                    // A second press inside 2000 ms resets the counter and moves the task to the
                    // background instead of finishing the activity. A later press starts a new
                    // window.
                    if (backPressCount > 0 && System.currentTimeMillis() - backPressedTime < 2000L) {
                        backPressCount = 0;
                        backPressedTime = 0;
                        moveTaskToBack(true);
                    } else {
                        backPressCount = 0;
                        backPressedTime = System.currentTimeMillis();
                        backPressCount++;
                        ToastHelper.showToast("再按一次退出示例招聘");
                    }
                }
            }
            // Every back key that reaches the counting logic returns false after being handled.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows a single-button dialog with the login help text.
     */
    private void showHelpDialog() {
        // 显示登录帮助说明
        CommonDialog dialog = new CommonDialog(this, "1：请使用示例个人帐号登录，" +
                "如果没有示例个人帐号，请先注册。\n" +
                "\n2：示例个人帐号登录可以参加活动，学习HR培训课程。\n" +
                "\n3：如需使用招聘功能，请登录后绑定示例企业账号。", 1);
        dialog.setButtonTexts("知道了", "");
        dialog.show();
    }


    private class TagTextWatcher implements TextWatcher {

        private EditText editText;

        public TagTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editText.getTag() != null
                    && editText.getTag().toString()
                    .equals("1")) {
                editText.getText().length();
            } else if (editText.getTag() != null
                    && editText.getTag().toString()
                    .equals("2")) {
                editText.getText().length();
            }
        }
    }


}
