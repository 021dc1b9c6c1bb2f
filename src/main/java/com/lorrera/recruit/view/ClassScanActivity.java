/*
 * Confirms attendance at a class or activity after a QR scan. On start it reads apiname and id
 * from the launch parameter map and requests the attendee record. It fills the header and contact
 * fields and keeps attend_id, activity_id and the signed flag for the confirm step. The confirm
 * button shows the result dialog at once if the attendee is already signed; otherwise it posts
 * confirm_sign with the two stored ids. The result dialog leads either back to MainActivity or to
 * the scanner, and the scanner needs camera permission.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.CommonDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.Permission;

import java.util.HashMap;

import org.json.JSONObject;

public class ClassScanActivity extends BaseActivity {

    private RoundedImageView classIcon;//课程标签
    private TextView classTitle;//课程标题
    private TextView peopleName;//人员名称
    private TextView companyName;//公司名称
    private TextView position;//职位
    private TextView phoneNumber;//电话

    private LinearLayout dataArea;
    /**
     * Null until fetchSignInfo succeeds. confirmSign sends them as they stand.
     */
    private String attendId,activityId;
    /**
     * Set from the response and false by default. It makes confirmSign skip the network request.
     */
    private boolean signed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_scan);
        initView();
        loadSignInfo();
    }

    /** 初始化视图 */
    private void initView(){
        setTitleBar("确认签到","",true,false,"");

        initLoadingLayout();
        classIcon = (RoundedImageView) findViewSafely(R.id.iv_classIcon);
        classTitle = (TextView) findViewSafely(R.id.tv_classTitle);
        peopleName = (TextView) findViewSafely(R.id.tv_peopleName);
        companyName = (TextView) findViewSafely(R.id.tv_companyName);
        position = (TextView) findViewSafely(R.id.tv_position);
        phoneNumber = (TextView) findViewSafely(R.id.tv_phoneNumber);
        dataArea = (LinearLayout) findViewSafely(R.id.ll_dataArea);

        findAndBindClick(R.id.tv_sureSign,true);

    }

    /** 获取签到人信息 */
    private void loadSignInfo(){
        // The launching screen passes the scanned data as a parameter map that holds the API name
        // and the record id.
        HashMap<String, String> params = AppUtils.getParamMap(this);
        String method = AppUtils.getMapValue(params, "apiname");
        String id = AppUtils.getMapValue(params, "id");
        fetchSignInfo(method,id);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_sureSign){//确定签到
            confirmSign();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /** 请求拿二维码的签到数据 */
    private void fetchSignInfo(String methodApi,String id){
        // State 1 is set while loading. The callback switches to 2 on success, or to 3 with a
        // message on failure.
        showLoadingState(1,dataArea,"");
        // The id is appended to the method name, so method "m" and id "7" request "m&id=7". No
        // body parameters are sent.
        VolleyApi.request(this, methodApi + "&id=" + id, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String str) {
                try{
                    JSONObject obj = new JSONObject(str);
                    // optBoolean yields false when success is absent, so such a reply shows the
                    // server's msg in the failure state.
                    if (obj.optBoolean("success")){
                        // A missing data object makes the next line throw, and the catch turns
                        // that into the generic "数据加载失败" state.
                        JSONObject jsonObject = obj.optJSONObject("data");
                        String imgUrl = jsonObject.optString("activity_img_url");
                        if (!TextUtils.isEmpty(imgUrl)){
                            ImageLoader.getInstance().display(ClassScanActivity.this, imgUrl, classIcon, R.mipmap.activity_default_img);
                        }else {
                            classIcon.setImageResource(R.mipmap.activity_default_img);
                            classIcon.setTag("");
                        }
                        classTitle.setText(jsonObject.optString("activity_name"));
                        peopleName.setText(jsonObject.optString("user_name"));
                        companyName.setText(jsonObject.optString("company_name"));
                        phoneNumber.setText(jsonObject.optString("mobile_phone"));
                        position.setText(jsonObject.optString("station"));
                        attendId = jsonObject.optString("attend_id");
                        activityId = jsonObject.optString("activity_id");
                        // Only the exact string "1" counts as signed. A missing key gives "" and
                        // therefore false.
                        boolean isSign = "1".equals(jsonObject.optString("is_sgin")) ? true : false;
                        signed = isSign;
                        // All fields are filled before state 2 reveals the data area.
                        showLoadingState(2,dataArea,"");
                    }else {
                        showLoadingState(3,dataArea,obj.optString("msg"));
                    }
                }catch (Exception e){
                    showLoadingState(3,dataArea,"数据加载失败");
                }
            }
        });
    }


    /** 确认签到 */
    private void confirmSign(){
        // An attendee who is already signed sees the same result dialog without any request being
        // made.
        if (signed){
            showResultDialog("账号已签到");
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("attend_id",attendId);
        map.put("activity_id",activityId);
        // The dialog opened here is closed in the finally block, so it goes away after success,
        // after a server error and after a parse failure.
        showLoadingDialog(this,"正在签到...");
        VolleyApi.request(this, "confirm_sign", map, new VolleyApi.ResponseListener() {
            @Override
            public void response(String str) {
                try{
                    JSONObject obj = new JSONObject(str);
                    if (obj.optBoolean("success")){
                        showResultDialog("签到成功");
                    }else {
                        // On failure the page stays open, so the user can tap confirm again.
                        ToastHelper.showToast(obj.optString("msg"));
                    }

                }catch (Exception e){
                    ToastHelper.showToast("签到失败，请重试");
                }finally {
                    dismissLoadingDialog();
                }

            }
        });
    }


    /** 弹出提示弹框 */
    private void showResultDialog(String msg){
        // Confirm goes to the home screen, and cancel returns to scanning.
        CommonDialog dialog = new CommonDialog(this,msg,2);
        dialog.setButtonTexts("回到首页","继续扫码");
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // 关闭本页面
                Intent intent = new Intent(ClassScanActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ClassScanActivity.this.startActivity(intent);
                ClassScanActivity.this.finish();
            }

            @Override
            public void onCancel() {
                // The scanner is reopened only when camera permission is already granted.
                // Otherwise this page stays open and shows a toast.
                if (com.yanzhenjie.permission.AndPermission.hasPermission(ClassScanActivity.this, Permission.CAMERA)) {
                    AppUtils.startActivity(ClassScanActivity.this, ErWeiMaScanActivity.class);  // 启动扫码页面
                    ClassScanActivity.this.finish();
                } else {
                    ToastHelper.showToast("请开启摄像头权限");
                }
            }
        });
        dialog.show();
    }

}
