/*
 * Hosts a QR-code scanner fragment and routes each decoded result by its JSON "type" field. The
 * types lead to an event check-in request, scan-login confirmation, talent-market sign-in, opening
 * a resume, opening a class scan screen, or loading a video interview. Text that is not a JSON
 * object, or carries an unknown type, is handed to ScanResultActivity. Network branches show a
 * loading dialog before VolleyApi.request and dismiss it in the response callback; most outcomes
 * end in finish(). showLoadFailed is the shared error path: a one-button dialog that closes the
 * activity when dismissed.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.CommonDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErWeiMaScanActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweimascan);
        initScan();
    }
    private void initScan(){
        startScan();
    }
    private void startScan(){
        // The fragment gets the custom scanner layout and the analyze callback before the
        // transaction at the end of this method attaches it.
        CaptureFragment  captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_erweima);
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                // Any JSON or runtime failure while routing falls to the outer catch, which shows
                // the failure dialog. An empty result is ignored and the activity stays open.
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Only text that both starts with { and ends with } is parsed as JSON; a
                        // plain URL, for example, goes straight to openScanResult. Text that looks
                        // like an object but fails to parse throws into the outer catch.
                        if (result.startsWith("{") && result.endsWith("}")) {
                            JSONObject json = new JSONObject(result);
                            // optString gives an empty string for a missing key, so a code without
                            // type matches no branch and falls through to openScanResult.
                            String type=json.optString("type");
                            // Used as the endpoint for the request of whichever branch runs; it is
                            // final because the response callbacks capture it.
                            final String apiName = json.optString("apiname");
                            if (type.equals("1")) {
                                // Codes with this source value are rejected before any network
                                // call, with a dialog asking the user to log in with the same
                                // company on the app and the desktop.
                                if("kuaimi".equals(json.optString("source"))){
                                    showLoadFailed("扫码失败，请APP和电脑端登陆企业保持一致");
                                    return;
                                }
                                final String activity_id = json.optString("activity_id");
                                if (AppUtils.isNetworkAvailable()) {
                                    showLoadingDialog(ErWeiMaScanActivity.this, "签到中...");
                                    // activity_id travels as an &-joined suffix of the apiName
                                    // string rather than in the params map, which is null here.
                                    VolleyApi.request(ErWeiMaScanActivity.this, apiName + "&activity_id=" + activity_id, null, new VolleyApi.ResponseListener() {
                                        @Override
                                        public void response(String response) {
                                            try {
                                                JSONObject jobj = new JSONObject(response);
                                                // On success the activity stays open behind a
                                                // confirmation dialog and closes only when it is
                                                // confirmed; cancel does nothing. On failure the
                                                // server msg is toasted and the activity closes at
                                                // once.
                                                if (jobj.optBoolean("success")) {
                                                    CommonDialog dialog = new CommonDialog(ErWeiMaScanActivity.this, "签到成功", 1);
                                                    dialog.show();
                                                    dialog.setListener(new CommonDialog.CommonDialogListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    });

                                                } else {
                                                    ToastHelper.showToast(jobj.optString("msg"));
                                                    finish();
                                                }
                                            } catch (final Exception e) {
                                                e.getLocalizedMessage();
                                                // A malformed response shows the failure dialog
                                                // instead of closing. The finally block dismisses
                                                // the loading dialog on every outcome.
                                                showLoadFailed("扫码获取失败");
                                            } finally {
                                                dismissLoadingDialog();
                                            }
                                        }
                                    });
                                } else {
                                    // Without a network the scan is abandoned with a toast and the
                                    // screen closes, as in the other network branches.
                                    ToastHelper.showToast("网络不给力,请检查后重试");
                                    finish();
                                }
                            } else if (type.equals("2")) {
                                // Scan-login flow: ssid is sent in params with handle=scan, and on
                                // success the same ssid and apiName are passed on to
                                // ScanLoginActivity.
                                final String ssid = json.optString("ssid");
                                if (AppUtils.isNetworkAvailable()) {
                                    showLoadingDialog(ErWeiMaScanActivity.this, "加载中...");
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("ssid", ssid);
                                    params.put("handle","scan");
                                    VolleyApi.request(ErWeiMaScanActivity.this, apiName, params, new VolleyApi.ResponseListener() {
                                        @Override
                                        public void response(String response) {
                                            try {
                                                JSONObject jobj = new JSONObject(response);
                                                if (jobj.optBoolean("success")) {
                                                    Intent intent = new Intent(ErWeiMaScanActivity.this, ScanLoginActivity.class);
                                                    intent.putExtra("ssid", ssid);
                                                    intent.putExtra("apiName", apiName);
                                                    startActivity(intent);
                                                } else {
                                                    ToastHelper.showToast(jobj.optString("msg"));
                                                }
                                            } catch (final Exception e) {
                                                e.getLocalizedMessage();
                                                // Errors here use toasts instead of showLoadFailed,
                                                // because the finally block closes the activity on
                                                // every outcome.
                                                ToastHelper.showToast("扫码获取失败");
                                            } finally {
                                                dismissLoadingDialog();
                                                finish();
                                            }
                                        }
                                    });
                                } else {
                                    ToastHelper.showToast("网络不给力,请检查后重试");
                                    finish();
                                }
                            } else if(type.equals("3")){
                                //需要绑定企业账号后才能扫码签到
                                if (AppUtils.isNetworkAvailable()) {
                                    // The request is gated on the bound-account flag; unbound
                                    // users get a toast asking them to bind an account, and the
                                    // activity closes without a request.
                                    if(AppPrefs.getBindAccount()) {
                                        showLoadingDialog(ErWeiMaScanActivity.this, "加载中...");
                                        VolleyApi.request(ErWeiMaScanActivity.this, apiName, null, new VolleyApi.ResponseListener() {
                                            @Override
                                            public void response(String response) {
                                                try {
                                                    JSONObject jobj = new JSONObject(response);
                                                    if (jobj.optBoolean("success")) {
                                                        Intent intent = new Intent(ErWeiMaScanActivity.this, TalentMarketScanSignActivity.class);
                                                        // The response's data object is forwarded as a JSON
                                                        // string under an extra named after the target
                                                        // activity. If data is absent, optJSONObject returns
                                                        // null and toString throws, which the catch turns
                                                        // into the failure toast.
                                                        intent.putExtra("TalentMarketScanSignActivity",jobj.optJSONObject("data").toString());
                                                        startActivity(intent);
                                                    } else {
                                                        ToastHelper.showToast(jobj.optString("msg"));
                                                    }
                                                } catch (final Exception e) {
                                                    e.getLocalizedMessage();
                                                    ToastHelper.showToast("扫码获取失败");
                                                } finally {
                                                    dismissLoadingDialog();
                                                    finish();
                                                }
                                            }
                                        });
                                    } else {
                                        ToastHelper.showToast("您还没有绑定企业账号，请绑定后扫码签到");
                                        finish();
                                    }
                                } else {
                                    ToastHelper.showToast("网络不给力,请检查后重试");
                                    finish();
                                }

                            } else if(type.equals("4")) {
                                // No network check or request here: resume_id, apply_id, invite_id
                                // and resume_src are copied from the code into params, and the
                                // resume opens directly. resume_id and apply_id are also passed as
                                // separate arguments.
                                HashMap<String,String> params = new HashMap<>();
                                final String resume_id=json.optString("resume_id");
                                params.put("resume_id",resume_id);
                                params.put("apply_id",json.optString("apply_id"));
                                params.put("invite_id",json.optString("invite_id"));
                                params.put("resume_src",json.optString("resume_src"));
                                ResumeDetailSlideActivity.start(ErWeiMaScanActivity.this,params,resume_id,json.optString("apply_id"));
                                finish();
                            } else if(type.equals("5")) {
                                HashMap<String,String> params = new HashMap<>();
                                // apiname and id from the code are forwarded unchanged to
                                // ClassScanActivity.
                                params.put("apiname",json.optString("apiname"));
                                params.put("id",json.optString("id"));
                                AppUtils.openActivityWithParams(ErWeiMaScanActivity.this, ClassScanActivity.class, params);
                                finish();
                            }  else if(type.equals("6")) {
                                // This branch does not finish here; openVideoInterview closes the
                                // activity only after a successful response.
                                loadVideoInterview(json);
                            } else {
                                openScanResult(result);
                            }
                        } else {
                            openScanResult(result);
                        }
                    }
                } catch (Exception e) {
                    showLoadFailed("扫码获取失败");
                    e.getLocalizedMessage();
                }
            }
            @Override
            public void onAnalyzeFailed() {
            }
        });
        // replace swaps the scanner into fl_my_container, removing any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * Copies five id fields from the scanned JSON into the request params. This path makes no
     * network availability check before calling VolleyApi.request. The loading dialog shown here
     * is dismissed in openVideoInterview's finally block.
     */
    private void loadVideoInterview(JSONObject scanjson){
        showLoadingDialog(this,"正在加载...");
        final String apiname = scanjson.optString("apiname");
        HashMap<String,String> params = new HashMap<>();
        params.put("resume_id",scanjson.optString("resume_id"));
        params.put("job_id",scanjson.optString("job_id"));
        params.put("net_apply_id",scanjson.optString("net_apply_id"));
        params.put("company_id",scanjson.optString("company_id"));
        params.put("account_id",scanjson.optString("account_id"));
        VolleyApi.request(this, apiname, params, response -> ErWeiMaScanActivity.this.openVideoInterview(response));
    }

    private void openVideoInterview(String response){
        try {
            JSONObject jsonObject =new JSONObject(response);
            // getBoolean throws JSONException when success is missing or not boolean, which ends
            // in the failure dialog. A false value shows the server msg instead.
            if(jsonObject.getBoolean("success")){
                JSONObject interviewData = jsonObject.optJSONObject("data");
                JSONObject rongData = interviewData.optJSONObject("rong_data");

                String targetUserId=rongData.optString("rong_id");
                String targetUserName=rongData.optString("rong_name");
                String targetUserHead=rongData.optString("rong_image");
                Intent intent = new Intent();
                intent.setClass(this, VideoInterviewActivity.class);
                // The target user fields are added to interviewData before toString, so the data
                // extra also carries im_targetUserId, im_targetUserName and im_targetUserHead.
                interviewData.put("im_targetUserId",targetUserId);
                interviewData.put("im_targetUserName",targetUserName);
                interviewData.put("im_targetUserHead",targetUserHead);
                intent.putExtra("data", interviewData.toString());

                // A second copy of the other party's id, name and image, using the keys id, name
                // and url.
                JSONObject userInfoSecondJSONObject=new JSONObject();
                userInfoSecondJSONObject.put("name",targetUserName);
                userInfoSecondJSONObject.put("url",targetUserHead);
                userInfoSecondJSONObject.put("id",targetUserId);
                intent.putExtra("userInfoSecond",userInfoSecondJSONObject.toString());

                // A chat card of type 1 built from the job, resume and apply ids inside rong_data,
                // not from the scanned code.
                JSONObject cardMessageJsonObject=new JSONObject();
                cardMessageJsonObject.put("chatCardType", "1");
                cardMessageJsonObject.put("job_id", rongData.optString("job_id"));
                cardMessageJsonObject.put("resume_id", rongData.optString("resume_id"));
                cardMessageJsonObject.put("apply_id", rongData.optString("apply_id"));
                cardMessageJsonObject.put("isDownResume", rongData.optString("isDownResume"));
                intent.putExtra("cardInfo",cardMessageJsonObject.toString());

                // The extra records the caller's simple class name; canExtend copies can_extend
                // from the interview data.
                intent.putExtra("fromActivity",ErWeiMaScanActivity.class.getSimpleName());
                intent.putExtra("canExtend", interviewData.optString("can_extend"));
                startActivity(intent);
                finish();
            }else {
                showLoadFailed(jsonObject.optString("msg"));
            }
        }catch (JSONException e){
            e.printStackTrace();
            showLoadFailed("扫码获取失败");
        }finally {
            dismissLoadingDialog();
        }
    }

    private void showLoadFailed(String msg){
        // No dialog is shown once the activity is finishing, for example after a branch has
        // already called finish(). Both dialog buttons close the activity.
        if(!isFinishing()) {
            CommonDialog dialog = new CommonDialog(ErWeiMaScanActivity.this, msg, 1);
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void openScanResult(String result) {
        // The raw scanned text is passed on as scan_result, and the scanner closes.
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("scan_result", result);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
