/*
 * Lets the user create or edit one product/project entry with a name, an introduction and up to
 * five images, then sends it back to the calling screen. loadData fills the form and imageList
 * from a JSON string in the launching intent. Image uploads return through onActivityResult and
 * uploadHandler, which prepend each new image to imageList and rebuild the grid with
 * refreshImages. saveProject and deleteProject call the server through VolleyApi, and on success
 * showLoadFailed returns the updated JSON as the activity result and closes the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.PhotoSelectAndUploadUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditEnterpriseProjectActivity extends BaseActivity {

    private EditText projectNameInput;  // 名称输入框
    private EditText projectIntroInput; // 简介输入框
    private AutoLineFeedWidget imageContainer; // 图片容器
    private RelativeLayout noImageLayout;
    private Button deleteButton;

    /**
     * Null when the intent brought no data, which is treated as creating a new entry; after a
     * successful save it holds the merged fields that are sent back to the caller.
     */
    private JSONObject projectData; // 产品/项目信息
    /**
     * Order here sets both the grid order and the comma order of the imgs_string sent on save;
     * uploads are inserted at index 0, so the newest image comes first.
     */
    private List<JSONObject> imageList = new ArrayList<>(); // 图片列表
    /**
     * An empty string marks an entry not yet saved; it is sent as is in the "id" parameter, and
     * the server's id replaces it after the first successful save.
     */
    private String projectId = ""; // 产品/项目ID

    private final int uploadResultWhat = 0X101; // 上传图片Handler 返回结果

    /**
     * Used both as the intent extra name for the incoming JSON and as the "type" value written
     * into the returned result.
     */
    public static String projectDataKey = "projectData"; // 产品/项目信息key

    /**
     * Side length in pixels of each square grid cell. It is computed once in loadData before any
     * call to refreshImages reads it.
     */
    private int imageSize = 0; // 图片大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_enterprise_project);
        initViews();
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitleBar("产品/项目", "", true, true, "");
        projectNameInput = (EditText) findViewSafely(R.id.et_projectName);
        projectIntroInput = (EditText) findViewSafely(R.id.et_projectIntro);
        imageContainer = (AutoLineFeedWidget) findViewSafely(R.id.al_addProjectImage);
        noImageLayout = (RelativeLayout) findAndBindClick(R.id.rl_notProjectImageLayout, true);
        deleteButton = (Button) findAndBindClick(R.id.btn_deleteButton, true);
        findAndBindClick(R.id.btn_saveButton, true);

        // The spacing must be set before refreshImages adds any image cells to the container.
        imageContainer.setSpacing(10, 10);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        try {
            // This must run before refreshImages, because resizeImageItem sizes every cell from
            // this value.
            imageSize = computeImageSize(); // 计算图片的宽度

            // 接受产品/项目信息
            String data = getIntent().getStringExtra(projectDataKey);
            if (!TextUtils.isEmpty(data)) {
                projectData = new JSONObject(data);
            }

            if (projectData != null) {
                projectNameInput.setText(projectData.optString("name"));
                projectIntroInput.setText(projectData.optString("details"));

                projectId = projectData.optString("id");
                JSONArray imgs = projectData.optJSONArray("imgs");
                // Copies each image object so later adds and removals change only imageList and
                // leave the original JSON array untouched.
                for (int i=0; i<imgs.length(); i++) {
                    imageList.add(imgs.optJSONObject(i));
                }
            } else {
                // With nothing on the server yet there is nothing to delete, so the button is
                // hidden. deleteProject is therefore reachable only when projectData exists.
                deleteButton.setVisibility(View.GONE);
            }
            // Runs in both cases: for a new entry it shows the empty-image placeholder and hides
            // the grid.
            refreshImages();
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            // 删除
            case R.id.btn_deleteButton:
                deleteProject();
                break;

            // 保存
            case R.id.btn_saveButton:
                saveProject();
                break;

            // 上传图片
            case R.id.rl_notProjectImageLayout:
                hideKeyboard();
                // Only the placeholder is wired here; the add tile inside the grid gets its own
                // listener in refreshImages.
                PhotoSelectAndUploadUtils.getInstance().photoSelect(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the utility together with the upload action string; it calls
        // onStart when an upload begins and onResult with the raw server response, which may be
        // empty on failure.
        PhotoSelectAndUploadUtils.getInstance().selectPhotoReturn(data, requestCode, resultCode, this, UploadPhotoActivity.class, "save_company_photo&img_type=2", new PhotoSelectAndUploadUtils.UploadCallback() {
            @Override
            public void onStart() {
                showLoadingDialog(EditEnterpriseProjectActivity.this, "上传中");
            }

            @Override
            public void onResult(String result) {
                // The result is posted to uploadHandler so that the list and view changes happen
                // on the thread that built the activity. The tag uploadResultWhat lets the handler
                // ignore unrelated messages.
                Message message = new Message();
                message.what = uploadResultWhat;
                message.obj = result;
                uploadHandler.sendMessage(message);
            }
        });
    }

    /**
     * 上传图片Handler
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == uploadResultWhat) {
                    String result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        ToastHelper.showToast("上传失败");
                    } else {
                        JSONObject object = new JSONObject(result);
                        boolean success = object.optBoolean("success");
                        if (success) {
                            JSONObject data = object.optJSONObject("data");
                            ToastHelper.showToast("上传成功");
                            imageList.add(0, data);
                            refreshImages();
                        } else {
                            ToastHelper.showToast(object.optString("msg"));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logV(e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
            return false;
        }
    });

    /**
     * 保存产品/项目
     */
    private void saveProject() {
        final String name = projectNameInput.getText().toString();
        final String details = projectIntroInput.getText().toString();
        final StringBuilder imgsBuilder = new StringBuilder();

        // Checks run in order and stop at the first failure: a name of 1 to 15 characters, then an
        // introduction of 1 to 100, then at least one image. Only then is the loading dialog
        // shown.
        if (TextUtils.isEmpty(name) || name.length() > 15) {
            showConfirmDialog("请输入1-15个字的产品/项目名称");
            return;
        }

        if (TextUtils.isEmpty(details) || details.length() > 100) {
            showConfirmDialog("请输入1-100个字的产品/项目简介");
            return;
        }

        final int size = imageList.size();
        if (size <= 0) {
            showConfirmDialog("请上传产品/项目图片");
            return;
        }

        final JSONArray imgs = new JSONArray();
        // Builds two forms of the same list: a JSON array of the full image objects kept for the
        // result, and photo names joined by commas with no trailing comma, e.g. "a.jpg,b.jpg" for
        // two images.
        for (int i=0; i<size; i++) {
            JSONObject object = imageList.get(i);
            imgs.put(object);
            String photoName = object.optString("photo_name");
            imgsBuilder.append(photoName);
            imgsBuilder.append((i == size - 1) ? "" : ",");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", projectId);
        params.put("name", name);
        params.put("details", details);
        params.put("imgs_string", imgsBuilder.toString().trim());

        showLoadingDialog(this, "保存中...");

        VolleyApi.request(this, "save_introduce", params, new VolleyApi.ResponseListener() {
            @Override
            public void response(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    boolean success = object.optBoolean("success");
                    if (success) {
                        // The local copy is updated only after the server confirms the save, so a
                        // failed save leaves projectData as it was.
                        if (projectData == null) {
                            projectData = new JSONObject();
                        }
                        projectData.put("id", projectId);
                        projectData.put("name", name);
                        projectData.put("details", details);
                        projectData.put("imgs", imgs);

                        // When the id was empty this was an insert: the new id is read from the
                        // response's "data" and the result is returned with model "2"; otherwise
                        // it is an update with model "3". Either way showLoadFailed finishes the
                        // activity.
                        if (TextUtils.isEmpty(projectId)) {
                            JSONObject data = object.optJSONObject("data");
                            projectId = data.optString("id");
                            projectData.put("id", projectId);
                            showLoadFailed("2"); // 新增
                        } else {
                            showLoadFailed("3"); // 修改
                        }
                        ToastHelper.showToast("保存成功");
                    } else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 删除产品/项目
     */
    private void deleteProject() {
        showLoadingDialog(this, "删除中...");
        // The action and its query parameters are joined into the request name string, so no
        // parameter map is passed.
        String params = "delete_introduce&delete_type=1&id=" + projectId;
        VolleyApi.request(this, params, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    boolean success = object.optBoolean("success");
                    if (success) {
                        ToastHelper.showToast("删除成功");
                        showLoadFailed("1");
                    } else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 刷新图片
     */
    private void refreshImages() {
        try {
            final int itemCount = 5; // 图片数量上限

            final int size = imageList.size();
            // The placeholder and the grid are shown exclusively. The container is cleared before
            // each rebuild so that cells are never added twice.
            noImageLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            imageContainer.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            imageContainer.removeAllViews();

            if (size == 0) return;

            // One extra pass is made for the add-button slot while there are fewer than itemCount
            // images. A size of 0 has already returned, so
            // this loop only runs when there is at least one image.
            for (int i=0; i<(size < itemCount ? size+1 : size); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.common_item_enterprise_image, null);
                ImageView image = (ImageView) view.findViewById(R.id.iv_image);
                ImageView deleteButton = (ImageView) view.findViewById(R.id.iv_deleteButton);
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_image);

                // 设置图片的大小
                if (i == 0 && size < 5) { // 添加按钮, 当图片小于5时
                    resizeImageItem(frameLayout, image, 5); // 设置图片大小
                    image.setImageResource(R.mipmap.enterprise_add_img); // 设置添加按钮图片
                    deleteButton.setVisibility(View.INVISIBLE); // 隐藏删除按钮
                    image.setOnClickListener(new View.OnClickListener() { // 设置上传按钮点击事件
                        @Override
                        public void onClick(View view) {
                            PhotoSelectAndUploadUtils.getInstance().photoSelect(EditEnterpriseProjectActivity.this);
                        }
                    });
                } else {
                    // Maps the loop index to a list index: with the add tile present everything
                    // shifts by one, so i - 1 is used; with five or more images i is used
                    // directly.
                    int position = size >= itemCount ? i : i - 1; // 当前位置, 当有5张或者5张以上的图片时,取当前位置; 当小于5张时, 由于第一位是添加按钮, 因此取当前位置的上一个
                    final String photoUrl = imageList.get(position).optString("photo_url"); // 图片地址
                    resizeImageItem(frameLayout, image, 5); // 设置图片大小
                    ImageLoader.getInstance().display(this, photoUrl, image, R.mipmap.weijiazaizhaopianx1);

                    // Captures the list index for the listener. The grid is rebuilt right after
                    // the removal, so the indexes captured in the other cells are replaced and
                    // never go stale.
                    final int idx = position;
                    deleteButton.setOnClickListener(new View.OnClickListener() { // 设置删除按钮功能
                        @Override
                        public void onClick(View view) {
                            imageList.remove(idx);
                            refreshImages();
                        }
                    });
                }

                imageContainer.addView(view);
            }
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    /**
     * 计算图片大小
     */
    private int computeImageSize() {
        DisplayMetrics displayMetrics = AppUtils.getScreenMetrics(this);
        int itemCount = 4; // 一行可显示图片的数量
        float horizontalPadding = 70.0F; // 横向边距
        // Splits the screen width, minus a 70dp horizontal margin, into four cells with integer
        // division. For example, on a 1080px screen where the margin converts to 210px, each cell
        // is (1080 - 210) / 4 = 217px.
        return (displayMetrics.widthPixels - AppUtils.dpToPx(horizontalPadding)) / itemCount;
    }

    /**
     * 设置图片item的大小
     * @param frameLayout 布局
     * @param image 图片
     * @param spacing 间距
     */
    private void resizeImageItem(FrameLayout frameLayout, ImageView image, int spacing) {
        // The casts require the cell's parent in the item layout to be a LinearLayout and the
        // image's parent to be a FrameLayout; otherwise the ClassCastException is caught in
        // refreshImages.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        frameLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
        // The image is inset from its square frame by the spacing converted from dp, which leaves
        // room inside each cell.
        imageLayoutParams.width = imageSize - AppUtils.dpToPx((float) spacing);
        imageLayoutParams.height = imageSize - AppUtils.dpToPx((float) spacing);
        image.setLayoutParams(imageLayoutParams);
    }

    /**
     * 返回设置参数
     * @param model 1表示删除, 2表示新增, 3表示修改
     */
    public void showLoadFailed(String model) {
        try {
            Intent intent = new Intent();
            projectData.put("type", projectDataKey);
            projectData.put("model", model);
            intent.putExtra("data", projectData == null ? "" : projectData.toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving always goes through the confirmation dialog. Confirming
        // finishes without setResult, so the caller gets no entry data back.
        hideKeyboard();
        CommonDialog dialog = new CommonDialog(this, "您正在修改，是否直接退出", 2);
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                EditEnterpriseProjectActivity.this.finish();
            }

            @Override
            public void onCancel() {}
        });
        dialog.show();
    }
}
