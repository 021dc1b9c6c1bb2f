/*
 * Runs the login screen: requesting SMS verification codes, resolving a phone number that is
 * already taken through dialogs, and logging in with a password or a code. attach must run first
 * to supply the activity and the ProgressView. The two code requests are signed: phone, timestamp
 * and a fixed salt are concatenated, MD5-hashed, and characters 8 to 23 of the digest string are
 * sent as sign. A successful login writes the response into AppPrefs, opens MainActivity, finishes
 * the current activity and then logs in to NimManager.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.crypto.util.Md5Util;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.ProgressView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.VerifyIdentityDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private Activity activity;
    /**
     * Shared by sendVerifyCode, confirmGetMyCode and validatePerson, each of which clears and
     * refills it before its request; login builds its own local map instead.
     */
    private Map<String, String> params = new HashMap<>();
    private ProgressView loginView;
    public void attach(Activity activity, ProgressView view) {
        this.activity = activity;
        this.loginView = view;
    }
    
    public void sendVerifyCode(EditText mobileInput) {
        final String phone = mobileInput.getText().toString();
        // Accepts only 11 digits starting with 1. Example: "13800000000" passes, while
        // "23800000000" and the 10-digit "1380000000" are rejected with an error dialog.
        if (!TextUtils.isEmpty(phone) && phone.matches("^\\d+$") && phone.length() == 11 && phone.startsWith("1")) {
            loginView.showProgress();
            params.clear();
            params.put("mobile", phone);
            // The same millisecond timestamp is sent as sign_time and included in the signed
            // string, so both describe one request.
            params.put("sign_time", String.valueOf(System.currentTimeMillis()));
            String encryptParams = phone + params.get("sign_time") + "YOUR_SIGN_SALT";
            String md5Sign = new Md5Util().md5(encryptParams);
            // Keeps the 16 characters at indexes 8 to 23 of the MD5 string; a digest shorter than
            // 24 characters would throw here.
            md5Sign = md5Sign.substring(8, 24);
            params.put("sign", md5Sign);
            VolleyApi.request(activity, "get_v_code", params, new VolleyApi.ResponseListener() {
                @Override
                public void response(final String result) {
                    try {
                        final JSONObject data = new JSONObject(result);
                        // getBoolean throws when "success" is missing, which lands in the
                        // JSONException handler below and shows the generic failure toast.
                        if (data.getBoolean("success")) {
                            JSONObject json = data.optJSONObject("data");
                            int outCode = json.optInt("out_code");
                            // Out code 3 opens a dialog naming the current holder of the number.
                            // Confirming starts name validation and declining goes to the warning
                            // dialog in confirmGetMyCode. Any other out code is reported as
                            // success.
                            if (outCode == 3) {
                                // The user name is HTML-escaped before it is placed in the markup
                                // given to Html.fromHtml, so its characters display as text and
                                // are not parsed as tags.
                                String userMsg = "该手机号已被<font color=" + "#FF3334" + ">" + TextUtils.htmlEncode(json.optString("user_name")) + "</font>占用";
                                Spanned spanned = Html.fromHtml(userMsg);
                                final CommonDialog dialog = new CommonDialog(activity, spanned, 2);
                                dialog.setCancelTextColor(R.color.base_color);
                                dialog.setButtonTexts("是我本人", "不是本人");
                                dialog.show();
                                dialog.setListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                       validatePerson(phone);
                                    }

                                    @Override
                                    public void onCancel() {
                                        confirmGetMyCode(phone);
                                    }
                                });
                            } else {
                                ToastHelper.showToast("获取验证码成功");
                            }
                        } else {
                            showError(data.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.showToast("获取验证码失败,请检查后重试");
                    }
                }
            });
        } else {
            showError("请输入正确的手机号码");
        }
    }

    /**
     * Shows a warning that getting a code will clear the personal information and resume bound to
     * the number. Confirming sends a signed get_my_code request built the same way as in
     * sendVerifyCode; cancelling does nothing.
     */
    private void confirmGetMyCode(final String phone) {
        String message = "获取验证码登录后.将清空该手机号绑定的个人信息与简历,<font color=#FF3334>请谨慎操作!</font>";
        Spanned spanned = Html.fromHtml(message);
        CommonDialog getCodeDialog = new CommonDialog(activity, spanned, 2);
        getCodeDialog.setButtonTexts("获取验证码", "放弃");
        getCodeDialog.show();
        getCodeDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                params.clear();
                // Shows the in-progress text through the view; the finally block below dismisses
                // the loading dialog.
                loginView.showError("获取中...");
                params.put("mobile", phone);
                params.put("sign_time", String.valueOf(System.currentTimeMillis()));
                String encryptParams = phone + params.get("sign_time") + "YOUR_SIGN_SALT";
                String md5Sign = new Md5Util().md5(encryptParams);
                md5Sign = md5Sign.substring(8, 24);
                params.put("sign", md5Sign);
                VolleyApi.request(activity, "get_my_code", params, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                ToastHelper.showToast("获取验证码成功");
                            } else {
                                ToastHelper.showToast(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success, on a server failure and on a parse error, so the
                            // loading dialog is dismissed in every case.
                            loginView.dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
    
    /**
     * Asks the user for their name and sends it with the phone to validate_person. When the server
     * rejects it, a dialog offers to retry, and retrying calls this method again with a fresh name
     * dialog. The retries continue until the user cancels.
     */
    private void validatePerson(final String phone) {
        // 需要填写姓名进行验证
        VerifyIdentityDialog verifyDialog = new VerifyIdentityDialog(activity);
        verifyDialog.show();
        verifyDialog.setListener(new VerifyIdentityDialog.OnNameSubmitListener() {
            @Override
            public void onNameSubmit(String name) {
                loginView.showError("获取中...");
                params.clear();
                // This request carries no sign or sign_time, unlike the two code requests.
                params.put("user_name", name);
                params.put("mobile", phone);
                VolleyApi.request(activity, "validate_person", params, new VolleyApi.ResponseListener() {
                    @Override
                    public void response(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optBoolean treats a missing "success" as false, so such a response
                            // shows the retry dialog instead of throwing.
                            if (jsonObject.optBoolean("success")) {
                                ToastHelper.showToast("获取验证码成功");
                            } else {
                                final CommonDialog dialog = new CommonDialog(activity, jsonObject.optString("msg"), 2);
                                dialog.setButtonTexts("重新验证", "取消");
                                dialog.show();
                                dialog.setListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        validatePerson(phone);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                            ToastHelper.showToast("获取验证码失败,请检查后重试");
                        } finally {
                            loginView.dismissLoadingDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * loginType "2" means code login, where password holds the SMS code; any other value uses the
     * name and password rules. The endpoint is company_login only for "1", so "2" and every other
     * value go to loginnew.
     */
    public void login(final String loginName, String password, final String loginType) {
        if (!AppUtils.isNetworkConnected()) {
            ToastHelper.showToast("亲,网络不给力,请检查后重试");
            return;
        }

        if (loginType.equals("2")) {
            // 验证码登录
            if (TextUtils.isEmpty(loginName) || !loginName.matches("^\\d+$") || loginName.length() != 11 || !loginName.startsWith("1")) {
                showError("请输入正确的手机号码");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showError("请输入验证码");
                return;
            }
        } else {
            if (TextUtils.isEmpty(loginName)) {
                showError("请输入用户名");
                return;
            }
            // The bounds are inclusive: 6 and 18 characters pass, while 5 or 19 are rejected.
            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
                showError("请输入长度为6-18位的密码");
                return;
            }
        }

        // The value is hashed even for a code login. In that case the hashed code still fills the
        // password field, and the raw code is sent as validate_code.
        String md5 = new Md5Util().md5(password);
        String secretWord = md5.substring(8, 24);
        // A local map, so building the login request leaves the shared field map used by the code
        // requests untouched.
        Map<String, String> params = new HashMap();
        params.clear();
        params.put("mobile_phone", loginName);
        params.put("username",loginName);
        // "VcodeLogin" only for a code login; otherwise the field is sent empty.
        params.put("login_type", (loginType.equals("2") ? "VcodeLogin" : ""));
        params.put("password", secretWord.toLowerCase());
        params.put("validate_code", (loginType.equals("2") ? password : ""));
        loginView.showError("登录中");
        String toDo = "1".equals(loginType) ? "company_login" : "loginnew";
        VolleyApi.request(activity, toDo, params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        JSONObject data = json.getJSONObject("data");
                        // getString throws when the token is missing; the outer catch then shows
                        // the failure toast before any login data is saved.
                        String account_token = data.getString("token");
                        // Any value other than "0", including an empty or absent field, counts as
                        // having published jobs; is_audit and is_info_full below use the same
                        // rule.
                        boolean pub_job_count = !data.optString("pub_job_count").equals("0");
                        boolean is_member = data.optString("is_member").equals("1");
                        String account_type = data.optString("account_type");
                        String md5_account_id = data.optString("md5_account_id");
                        String company_name = data.optString("company_name");
                        String company_shortname = data.optString("company_shortname");
                        String company_logo_path = data.optString("company_logo_path");
                        boolean is_audit = !data.optString("is_audit").equals("0");
                        // If rong_data is absent, optJSONObject returns null, the next line
                        // throws, and the outer catch reports a failed login.
                        JSONObject rong_data = data.optJSONObject("rong_data");
                        String identifier = rong_data.optString("qcloud_identifier");
                        String usersig = rong_data.optString("qcloud_usersig");
                        boolean is_info_full = !data.optString("is_info_full").equals("0");
                        String account_user_name = data.optString("account_user_name");
                        // Stored as a display label, administrator or ordinary account, not as a
                        // boolean.
                        String is_main = data.optString("is_main").equals("1") ? "管理员帐号" : "普通帐号";
                        String account_photo = data.optString("account_photo");
                        String person_photo = data.optString("person_photo");
                        String person_name = data.optString("person_name");

                        String person_id = data.optString("person_id");
                        // The person id and account id are saved before the inner try, so they
                        // remain stored even if a later step fails.
                        AppPrefs.setPersonId(person_id);
                        String accountId = data.optString("account_id");
                        AppPrefs.setAccountId(accountId);
                        // A failure in this block dismisses the dialog, shows a failure toast and
                        // returns before navigating or logging in to NimManager.
                        try {
                            String push_token = data.optString("push_token");
                            AppPrefs.setMySelfPushToken(push_token);
                            //是否绑定账号
                            boolean is_bangdinged = (!TextUtils.isEmpty(accountId));
                            //如果是未绑定账号，则判断用户的账号类型
                            if (!is_member) {
                                //如果是过客账号，则有两种情况
                                if (account_type.equals("NotMemberTypeArea") || account_type.equals("NotMemberTypeCalling")) {
                                    // Only non-member accounts reach here. Each of the four flags
                                    // is set to true based on the type and whether jobs are
                                    // published; none is cleared in this method, and other account
                                    // types set none of them.
                                    if (pub_job_count) {
                                        AppPrefs.setNotMemberTypeAreaHavePosition(true);
                                    } else {
                                        AppPrefs.setNotMemberTypeAreaNoPosition(true);
                                    }
                                } else {
                                    if (account_type.equals("NotMember")) {
                                        if (pub_job_count) {
                                            AppPrefs.setNotMemberHavePosition(true);
                                        } else {
                                            AppPrefs.setNotMemberNoPosition(true);
                                        }
                                    }
                                }
                            }
                            // Saves the token, the company fields, the chat credentials and the
                            // derived flags; is_bangdinged is true whenever a non-empty account_id
                            // was returned.
                            AppPrefs.saveLoginInfo(account_token,
                                    pub_job_count,
                                    is_bangdinged,
                                    company_name,
                                    company_shortname,
                                    company_logo_path,
                                    account_user_name,
                                    account_photo,
                                    person_name,
                                    person_photo,
                                    identifier,
                                    usersig,
                                    md5_account_id,
                                    is_info_full,
                                    is_audit,
                                    is_main);
                        } catch (Exception e) {
                            loginView.dismissLoadingDialog();
                            ToastHelper.showToast("登录失败,请检查后重试");
                            e.getLocalizedMessage();
                            return;
                        }
                        loginView.dismissLoadingDialog();
                        ToastHelper.showToast("登录成功");
                        AppPrefs.setLastLoginTimeFlag(System.currentTimeMillis());
                        
                        loginView.onNetworkStateChanged(true);
                        
                        Intent intent = new Intent(activity, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity to the front and removes the
                        // activities above it, and finish then closes the login screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // On a server failure the handler returns here, so the NimManager login
                        // and the saved login name below run only after a success.
                        loginView.dismissLoadingDialog();
                        showError(json.optString("msg"));
                        return;
                    }
                    // Runs after startActivity and finish, because those calls do not stop this
                    // callback.
                    NimManager.getInstance().login();
                    AppPrefs.setLoginUserName(loginName);
                } catch (Exception e) {
                    loginView.dismissLoadingDialog();
                    ToastHelper.showToast("登录失败,请检查后重试");
                    e.getLocalizedMessage();
                }
            }
        });

    }

    /**
     * A null or empty message is ignored, so a failure with no msg shows no dialog.
     */
    private void showError(String message) {
        if (!TextUtils.isEmpty(message)) {
            CommonDialog dialog = new CommonDialog(activity, message, 1);
            dialog.show();
        }
    }
}
