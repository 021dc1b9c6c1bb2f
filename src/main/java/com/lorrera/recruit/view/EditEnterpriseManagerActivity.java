/*
 * Edits or creates one member of a management team. Existing data arrives as JSON in the
 * "teamData" extra and fills the form. A photo is picked and uploaded through
 * PhotoSelectAndUploadUtils, and the upload reply is routed through uploadHandler into photoJson.
 * Save validates the fields and posts them to "save_manager"; delete posts the id. On either
 * success, showLoadFailed adds "type" and "model" to teamJson, returns it as the "data" result and
 * finishes. photoJson is shared by the upload handler, refreshPhotoView and saveManager, and
 * teamJson is null only while creating a new entry.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.PhotoSelectAndUploadUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditEnterpriseManagerActivity extends BaseActivity {

    /**
     * Used both as the incoming extra name and as the "type" value written into the returned JSON.
     */
    public static String teamDataKey = "teamData";
    private EditText nameEdit, positionEdit, introEdit;
    private ImageView uploadImage, deleteImage;
    private Button deleteButton;
    private LinearLayout uploadHintLayout;
    private JSONObject teamJson;
    /**
     * After any refreshPhotoView call this is non-null, because a null value is replaced by an
     * empty object.
     */
    private JSONObject photoJson;
    /**
     * Empty means a new entry; save then sends an empty id and adopts the id from the server
     * reply.
     */
    private String managerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_enterprise_manager);
        initViews();
        loadTeamData();
    }

    private void initViews() {
        setTitleBar("高管团队", "", true, true, "");

        nameEdit = (EditText) findViewSafely(R.id.et_name);
        positionEdit = (EditText) findViewSafely(R.id.et_position);
        introEdit = (EditText) findViewSafely(R.id.et_intro);
        uploadHintLayout = (LinearLayout) findViewSafely(R.id.ll_uploadImageHint);
        uploadImage = (ImageView) findAndBindClick(R.id.iv_uploadImage, true);
        deleteImage = (ImageView) findAndBindClick(R.id.iv_deleteButton, true);
        deleteButton = (Button) findAndBindClick(R.id.btn_deleteButton, true);
        findAndBindClick(R.id.btn_saveButton, true);
    }

    private void loadTeamData() {
        try {
            String teamDataJson = getIntent().getStringExtra(teamDataKey);
            if (!TextUtils.isEmpty(teamDataJson)) {
                teamJson = new JSONObject(teamDataJson);
            }
            // If "imgs" is absent, the chained call throws and the catch below logs it, so
            // refreshPhotoView is not reached.
            if (null != teamJson) {
                nameEdit.setText(teamJson.optString("name"));
                positionEdit.setText(teamJson.optString("position"));
                introEdit.setText(teamJson.optString("details"));
                managerId = teamJson.optString("id");
                photoJson = teamJson.optJSONArray("imgs").optJSONObject(0);
            } else {
                // New entry: the delete button is hidden, so deleteManager only runs when teamJson
                // exists.
                deleteButton.setVisibility(View.GONE);
            }
            refreshPhotoView();
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_uploadImage:
                // While a photo is shown (delete icon visible), tapping the image is ignored; the
                // photo must be removed first.
                if (deleteImage.getVisibility() == View.VISIBLE) return;
                hideKeyboard();
                PhotoSelectAndUploadUtils.getInstance().photoSelect(this);
                break;
            case R.id.iv_deleteButton:
                photoJson = null;
                refreshPhotoView();
                break;
            case R.id.btn_deleteButton:
                deleteManager();
                break;
            case R.id.btn_saveButton:
                saveManager();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload reply is not handled in the callback; it is wrapped in a Message for
        // uploadHandler.
        PhotoSelectAndUploadUtils.getInstance().selectPhotoReturn(data, requestCode, resultCode, this, UploadPhotoActivity.class, "save_company_photo&img_type=3", new PhotoSelectAndUploadUtils.UploadCallback() {
            @Override
            public void onStart() {
                showLoadingDialog(EditEnterpriseManagerActivity.this, "上传中");
            }

            @Override
            public void onResult(String photoJson) {
                Message message = new Message();
                message.what = uploadMessageWhat;
                message.obj = photoJson;
                uploadHandler.sendMessage(message);
            }

        });
    }

    private final int uploadMessageWhat = 0x101;
    /**
     * Created without a Looper on the thread that constructs the activity, so replies are handled
     * on that thread's looper.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                if (msg.what == uploadMessageWhat) {
                    String result = (String) msg.obj;
                    // An empty reply counts as a failed upload; on success the server's "data"
                    // object becomes the current photo.
                    if (TextUtils.isEmpty(result)) {
                        ToastHelper.showToast("上传失败");
                    } else {
                        JSONObject jb = new JSONObject(result);
                        if (jb.optBoolean("success")) {
                            JSONObject data = jb.optJSONObject("data");
                            ToastHelper.showToast("上传成功");
                            photoJson = data;
                            refreshPhotoView();
                        } else {
                            ToastHelper.showToast(jb.optString("msg"));
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logV(e.getLocalizedMessage());
            } finally {
                // Runs on every path, including a parse error, so the "上传中" dialog always closes.
                dismissLoadingDialog();
            }
            return false;
        }
    });


    private void saveManager() {
        final String name = nameEdit.getText().toString();
        final String position = positionEdit.getText().toString();
        final String intro = introEdit.getText().toString();

        // Checked in order and stopping at the first failure: name 2-5 characters, position 2-10,
        // intro 1-60. For example, a six-character name is rejected before the position is looked
        // at.
        if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 5) {
            showConfirmDialog("请输入2-5个字的姓名");
            return;
        }
        if (TextUtils.isEmpty(position) || position.length() < 2 || position.length() > 10) {
            showConfirmDialog("请输入2-10个字的职位");
            return;
        }
        if (TextUtils.isEmpty(intro) || intro.length() > 60) {
            showConfirmDialog("请输入1-60个字的简介");
            return;
        }
        String imgString = "";
        // With no photo, photoJson is an empty object after refreshPhotoView, so optString gives
        // "" and the prompt appears.
        if (photoJson != null) {
            imgString = photoJson.optString("photo_name");
        }
        if (TextUtils.isEmpty(imgString)) {
            showConfirmDialog("请上传个人形象照");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", managerId);
        params.put("name", name);
        params.put("details", intro);
        params.put("imgs_string", imgString);
        params.put("position", position);
        showLoadingDialog(EditEnterpriseManagerActivity.this, "保存中...");

        VolleyApi.request(this, "save_manager", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.optBoolean("success")) {
                        // Rebuilds teamJson from the saved values so the caller receives the
                        // updated record, including the photo object.
                        if (teamJson == null) {
                            teamJson = new JSONObject();
                        }
                        teamJson.put("id", managerId);
                        teamJson.put("name", name);
                        teamJson.put("details", intro);
                        teamJson.put("position", position);
                        teamJson.put("imgs", new JSONArray().put(photoJson));
                        // A new entry takes its id from the reply's "data" and returns model "2";
                        // an update returns model "3".
                        if (TextUtils.isEmpty(managerId)){
                            managerId = jb.optJSONObject("data").optString("id");
                            teamJson.put("id", managerId);
                            showLoadFailed("2");
                        } else {
                            showLoadFailed("3");
                        }
                        ToastHelper.showToast("保存成功");
                    } else {
                        ToastHelper.showToast(jb.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }


    private void deleteManager() {

        showLoadingDialog(EditEnterpriseManagerActivity.this, "删除中...");

        // The id is appended to the action string and no form parameters are sent.
        VolleyApi.request(this, "delete_introduce&delete_type=2&id=" + managerId, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.optBoolean("success")) {
                        ToastHelper.showToast("删除成功");
                        showLoadFailed("1");
                    } else {
                        ToastHelper.showToast(jb.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void refreshPhotoView() {

        // Replacing null with an empty object lets optString return "" safely and makes the
        // empty-photo branch run.
        if (photoJson == null) {
            photoJson = new JSONObject();
        }
        String imgUrl = photoJson.optString("photo_url");
        if (TextUtils.isEmpty(imgUrl)) {
            uploadHintLayout.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.GONE);
            uploadImage.setImageResource(R.mipmap.enterprise_add_img);
        } else {
            // The placeholder is set first and also passed to ImageLoader while the URL loads.
            uploadImage.setImageResource(R.mipmap.weijiazaizhaopianx1);
            uploadHintLayout.setVisibility(View.GONE);
            deleteImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(this, imgUrl, uploadImage,R.mipmap.weijiazaizhaopianx1);
        }
    }

    /**
     * Called only after a successful save or delete. It writes "type" and "model" into teamJson,
     * returns its text as the "data" extra with RESULT_OK, and finishes.
     */
    public void showLoadFailed(String model) {
        try {
            Intent intent = new Intent();
            teamJson.put("type", teamDataKey);
            teamJson.put("model", model);
            intent.putExtra("data", teamJson == null ? "" : teamJson.toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }


    /**
     * The title-bar back button goes through onBackPressed so the same exit confirmation is shown.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Confirming finishes without setting a result; cancelling keeps the screen open.
        CommonDialog confirm = new CommonDialog(this, "您正在修改，是否直接退出", 2);
        confirm.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        confirm.show();
    }

}
