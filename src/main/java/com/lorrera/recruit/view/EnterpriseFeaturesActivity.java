/*
 * Shows a company profile page with three sections: a photo grid, a product list and a team member
 * list. On creation it fetches all three lists in one network request, copies them into the
 * photos, projects and managers lists, and draws each section from its list. After that, changes
 * are applied locally. Photo uploads and deletions, and results returned by the product and team
 * edit screens, patch the matching list and call that section's refresh method again. Upload
 * results pass through a Handler so they are applied on the thread that created it.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.utils.PhotoSelectAndUploadUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterpriseFeaturesActivity extends BaseActivity{

    private ScrollView scrollView;
    private RelativeLayout enterpriseImageLayout;
    private TextView enterpriseImageTitle, showAllImageButton, addProjectText, addTeamText;
    private LinearLayout addProjectLayout, projectListLayout, addTeamLayout, managerListLayout;
    private AutoLineFeedWidget enterpriseImageWidget;

    /**
     * These server objects are kept in display order. Each refresh method rebuilds its section
     * entirely from one list, and list positions are the indexes used by the edit and delete
     * paths.
     */
    private List<JSONObject> photos = new ArrayList<>();
    private List<JSONObject> projects = new ArrayList<>();
    private List<JSONObject> managers = new ArrayList<>();
    // 控制图片的大小
    private int imageSize = 0;

    /**
     * Message code for upload results. The handler applies no data for any other code, but it
     * still closes the loading dialog.
     */
    private final int uploadResultWhat = 0x101;
    /**
     * Both edit screens share this request code. onActivityResult tells products from team members
     * by the "type" field of the returned JSON, not by the code.
     */
    private final int editRequestCode = 0x102;


    /**
     * The Handler is built without an explicit Looper, so it uses the looper of the thread that
     * constructs the activity. Upload callbacks are posted here before the lists and views are
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if(message.what == uploadResultWhat) {
                    String obj = (String)message.obj;

                    // An empty result is reported as an upload failure. A non-empty one must be
                    // JSON; otherwise parsing throws and the error is only logged.
                    if(!TextUtils.isEmpty(obj)) {
                        JSONObject object = new JSONObject(obj);

                        if(object.optBoolean("success")) {
                            JSONObject data = object.optJSONObject("data");
                            ToastHelper.showToast("上传成功");
                            // New photos are inserted at the front, so they appear right after the
                            // upload tile.
                            photos.add(0, data);
                            refreshPhotos();
                        } else {
                            ToastHelper.showToast(object.optString("msg"));
                        }
                    } else {
                        ToastHelper.showToast("上传失败");
                    }
                }
            } catch (Exception e) {
                Logger.logV(e.getLocalizedMessage());
            } finally {
                // The finally block runs for every message, so the dialog opened in onStart closes
                // on success, failure and parse errors alike.
                dismissLoadingDialog();
            }

            // Returning false lets the Handler's own handleMessage run too; it is not overridden
            // here, so nothing more happens.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_features);

        // initViews must run first, because initData and the refresh methods use the view fields
        // it assigns.
        initViews();
        initData();
    }

    private void initViews() {
        setTitleBar("企业风采", "", true, true, "");
        initLoadingLayout();

        scrollView = (ScrollView) findViewSafely(R.id.scrollView);
        enterpriseImageTitle = (TextView) findViewSafely(R.id.tv_enterpriseImageTitle);
        showAllImageButton = (TextView) findAndBindClick(R.id.tv_showAllEnterpriseImage, true);
        addProjectText = (TextView) findAndBindClick(R.id.tv_addProject, true);
        addTeamText = (TextView) findAndBindClick(R.id.tv_addTeam, true);
        enterpriseImageLayout = (RelativeLayout) findViewSafely(R.id.rl_showEnterpriseImageLayout);
        addProjectLayout = (LinearLayout) findAndBindClick(R.id.ll_addProject, true);
        projectListLayout = (LinearLayout) findViewSafely(R.id.ll_addProjectItem);
        addTeamLayout = (LinearLayout) findAndBindClick(R.id.ll_addTeam, true);
        managerListLayout = (LinearLayout) findViewSafely(R.id.ll_addManagerItem);
        enterpriseImageWidget = (AutoLineFeedWidget) findViewSafely(R.id.al_addEnterpriseImage);
        findAndBindClick(R.id.iv_uploadEnterpriseImage, true);
    }

    private void initData() {
        // 默认不展开全部图片
        enterpriseImageWidget.setTag(false);
        enterpriseImageWidget.setSpacing(10, 10);
        // This must be computed before any refresh, since adjustImageLayout sizes every grid cell
        // from it.
        imageSize = computeImageSize();
        // State 1 is set before each request, 2 after a successful load, and 3 with the error text
        // on failure.
        setPageState(1, "");
        loadEnterpriseImages();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_uploadEnterpriseImage:
                // 上传图片
                PhotoSelectAndUploadUtils.getInstance().photoSelect(this);
                break;

            case R.id.ll_addProject:
            case R.id.tv_addProject:
                // 新增产品
                openEditActivity(true, "");
                break;

            case R.id.ll_addTeam:
            case R.id.tv_addTeam:
                // 新增团队
                openEditActivity(false, "");
                break;
            case R.id.tv_showAllEnterpriseImage:
                // 展开或关闭企业照片
                boolean expanded = (boolean)enterpriseImageWidget.getTag();
                // Flips the Boolean kept in the widget tag. refreshPhotos reads it to decide how
                // many cells to build.
                enterpriseImageWidget.setTag(!expanded);
                refreshPhotos();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Edit results are handled here and return early. Every other request code is handed to
        // the photo utility as a possible photo pick.
        if(requestCode == editRequestCode && resultCode == Activity.RESULT_OK){
            // 编辑产品或团队的返回结果
            try {
                String dt = data.getStringExtra("data");
                if(!TextUtils.isEmpty(dt)) {
                    JSONObject object = new JSONObject(dt);
                    // The edit screens echo back the index that refreshProjects or refreshManagers
                    // stored in the object. The add branch does not read it. A non-numeric value
                    // throws and is only logged.
                    int index = Integer.valueOf(object.optString("index", "-1"));
                    String keyType = object.optString("type");
                    String modelType = object.optString("model");

                    // The returned JSON object itself is stored, including its type and model
                    // fields. Any other model value changes nothing, but the section is still
                    // redrawn.
                    if(keyType.equals(EditEnterpriseProjectActivity.projectDataKey)) {
                        if(modelType.equals("1")) {
                            // 删除
                            projects.remove(index);
                        } else if(modelType.equals("2")) {
                            // 新增
                            projects.add(object);
                        } else if (modelType.equals("3")) {
                            // 修改
                            projects.set(index, object);
                        }

                        refreshProjects();
                    } else if(keyType.equals(EditEnterpriseManagerActivity.teamDataKey)) {
                        if(modelType.equals("1")) {
                            // 删除
                            managers.remove(index);
                        } else if(modelType.equals("2")) {
                            // 新增
                            managers.add(object);
                        } else if(modelType.equals("3")) {
                            // 修改
                            managers.set(index, object);
                        }

                        refreshManagers();
                    }
                }
            } catch (Exception e) {
                Logger.logV(e.getLocalizedMessage());
            }

            // Returning here keeps edit results from reaching the photo utility.
            return;
        }

        // 处理图片上传
        PhotoSelectAndUploadUtils.getInstance().selectPhotoReturn(data, requestCode, resultCode, this, UploadPhotoActivity.class, "save_company_photo&img_type=1", new PhotoSelectAndUploadUtils.UploadCallback() {
            @Override
            public void onStart() {
                // The dialog is closed by the handler once the upload result arrives.
                showLoadingDialog(EnterpriseFeaturesActivity.this, "上传中");
            }

            @Override
            public void onResult(String result) {
                // 仍然需要发到主线程处理数据
                Message message = new Message();
                message.what = uploadResultWhat;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    private void loadEnterpriseImages() {
        // The one request that fills the whole page. It is called from initData and again from
        // onLoadRetryClick.
        VolleyApi.request(this, "get_company_picture", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if(object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        // applyCompanyData appends to the lists rather than replacing them.
                        applyCompanyData(data);
                        setPageState(2, "");
                    } else {
                        setPageState(3, object.optString("msg"));
                    }
                } catch (Exception e) {
                    setPageState(3, e.getLocalizedMessage());
                    Logger.logV(e.getLocalizedMessage());
                }
            }
        });
    }

    private void applyCompanyData(JSONObject data) {
        // optJSONArray returns null for a missing key, so any absent list makes length() throw.
        // loadEnterpriseImages catches that and shows failure state 3.
        JSONArray photoArray = data.optJSONArray("photo_list");
        JSONArray projectArray = data.optJSONArray("introduce_list");
        JSONArray managerArray = data.optJSONArray("manager_list");

        for (int i = 0 ; i < photoArray.length(); i ++) {
            photos.add(photoArray.optJSONObject(i));
        }

        for (int i = 0; i < projectArray.length(); i ++) {
            projects.add(projectArray.optJSONObject(i));
        }

        for (int i = 0; i < managerArray.length(); i ++) {
            managers.add(managerArray.optJSONObject(i));
        }

        // All three sections are redrawn, because every list may have changed.
        refreshPhotos();
        refreshProjects();
        refreshManagers();
    }


    /**
     * 刷新企业图片
     */
    private void refreshPhotos() {
        try {
            int count = photos.size();
            enterpriseImageTitle.setText(count <= 0 ? "企业图片" : ("企业图片(" + count + "/20)"));
            // The empty placeholder shows only when there are no photos; the grid shows otherwise.
            enterpriseImageLayout.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
            enterpriseImageWidget.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
            // The grid is rebuilt from scratch on every call, so cells never carry stale indexes.
            enterpriseImageWidget.removeAllViews();

            // The tag must already hold a Boolean (set in initData). A null tag would throw here,
            // and the catch below would leave the grid empty.
            boolean expanded = (boolean)enterpriseImageWidget.getTag();
            // The toggle appears only at 8 or more photos. Seven photos plus the upload tile
            // already fill the 8 collapsed cells, so nothing would be hidden.
            showAllImageButton.setVisibility(count <= 7 ? View.GONE : View.VISIBLE);
            showAllImageButton.setCompoundDrawablesRelativeWithIntrinsicBounds(expanded ? R.mipmap.enterprise_top_icon : R.mipmap.enterprise_down_icon, 0, 0 , 0);
            showAllImageButton.setText(expanded ? "收起部分图片" : "展开全部图片");

            if(count == 0) {
                return;
            }

            // 处理展开逻辑
            int max = !expanded && count >= 8 ? 8 : (count < 20 ? count + 1 : count);

            // Collapsed, at most 8 cells are built. Otherwise one extra cell is added for the
            // upload tile while there are fewer than 20 photos. For example, 12 photos collapsed give 8 cells (upload tile plus photos
            // 0 to 6), and 12 photos expanded give 13 cells.
            for (int i = 0; i < max; i ++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.common_item_enterprise_image, null);

                // 获取相应的控件
                ImageView image = view.findViewById(R.id.iv_image);
                ImageView delete = view.findViewById(R.id.iv_deleteButton);
                FrameLayout frameLayout = view.findViewById(R.id.fl_image);

                // 判断上传按钮是否显示（第0个且未达到20张）
                boolean uploadShow = i == 0 && count < 20;

                // Only cell 0 can be the upload tile, and only below 20 photos. At 20 or more,
                // every cell shows a photo and uploading from the grid is no longer offered.
                if(uploadShow) {
                    adjustImageLayout(frameLayout, image, 5);
                    image.setImageResource(R.mipmap.enterprise_add_img);
                    delete.setVisibility(View.INVISIBLE);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 上传图片
                            PhotoSelectAndUploadUtils.getInstance().photoSelect(EnterpriseFeaturesActivity.this);
                        }
                    });
                } else {
                    // With the upload tile in cell 0, photos shift by one and cell i shows photo
                    // i-1. For example, 5 photos give 6 cells, and cell 3 shows photo 2. With 20
                    // or more photos there is no tile, so cell i shows photo i.
                    int index = count >= 20 ? i : (i- 1);
                    JSONObject object = photos.get(index);
                    final String photoId = object.optString("photo_id");
                    String photoUrl = object.optString("photo_url");

                    adjustImageLayout(frameLayout, image, 5);
                    ImageLoader.getInstance().display(this, photoUrl, image, R.mipmap.weijiazaizhaopianx1);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list position is captured when the grid is drawn. deletePhoto
                            // removes that position only after the server confirms the deletion.
                            deletePhoto(photoId, index);
                        }
                    });
                }

                enterpriseImageWidget.addView(view);
            }

        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    /**
     * 刷新公司产品
     */
    private void refreshProjects() {
        try {
            int count = projects.size();
            // The small add link shows only for 1 or 2 products, and the large empty-state layout
            // only for none. So no add control is visible once there are 3 or more.
            addProjectText.setVisibility(count <= 0 || count >= 3 ? View.GONE : View.VISIBLE);
            addProjectLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
            projectListLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            projectListLayout.removeAllViews();

            if(count == 0) {
                return;
            }

            for (int i = 0; i < count; i ++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.common_item_enterprise_features_project, null);
                final ImageView image = view.findViewById(R.id.iv_productIntroduce);
                ImageView edit = view.findViewById(R.id.iv_edit);
                TextView imageNumberWidget = view.findViewById(R.id.tv_productImageNumber);
                TextView titleWidget = view.findViewById(R.id.tv_productTitle);
                TextView positionWidget = view.findViewById(R.id.tv_positionName);
                TextView detailsWidget = view.findViewById(R.id.tv_productIntroduce);
                final JSONObject project = projects.get(i);
                // Writes the list position into the shared object itself. openEditActivity sends
                // it through toString, and the edit screen returns it as index.
                project.put("index", String.valueOf(i));
                final JSONArray pictures = project.optJSONArray("imgs");

                // 显示图片地址与个数
                String imgUrl = pictures != null && pictures.length() > 0 ? pictures.optJSONObject(0).optString("photo_url") : null;
                // Only the first picture is used as the cover. With no pictures, no image is
                // loaded into the view.
                if(imgUrl != null) {
                    ImageLoader.getInstance().display(this, imgUrl, image, R.mipmap.weijiazaizhaopianx1);
                }

                imageNumberWidget.setVisibility(View.VISIBLE);
                // If "imgs" is missing, the count shows as zero.
                imageNumberWidget.setText("1/" + (pictures == null ? 0 : pictures.length()));

                titleWidget.setText(project.optString("name"));
                positionWidget.setVisibility(View.GONE);
                detailsWidget.setText(project.optString("details"));

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 编辑
                        openEditActivity(true, project.toString());
                    }
                });
                // The viewer always opens at the first picture. A null "imgs" array is ignored by
                // showBigPicture.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查看大图
                        showBigPicture(pictures, 0);
                    }
                });

                projectListLayout.addView(view);
            }
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    /**
     * 刷新创业团队
     */
    private void refreshManagers() {
        try {
            int count = managers.size();
            // Team members follow the same rule as products, but the cap is 5: the add link shows
            // only for 1 to 4 entries.
            addTeamText.setVisibility(count <= 0 || count >= 5 ? View.GONE : View.VISIBLE);
            addTeamLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
            managerListLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            if(count == 0) {
                return;
            }

            // The list is cleared only when there are managers to draw. With none, the list layout
            // is hidden by the visibility settings above.
            managerListLayout.removeAllViews();

            for (int i = 0; i < count; i ++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Team members reuse the product item layout. The picture count is hidden, and the
                // position text is shown with a leading slash.
                View view = inflater.inflate(R.layout.common_item_enterprise_features_project, null);
                final ImageView image = view.findViewById(R.id.iv_productIntroduce);
                ImageView edit = view.findViewById(R.id.iv_edit);
                TextView imageNumberWidget = view.findViewById(R.id.tv_productImageNumber);
                TextView titleWidget = view.findViewById(R.id.tv_productTitle);
                TextView positionWidget = view.findViewById(R.id.tv_positionName);
                TextView detailsWidget = view.findViewById(R.id.tv_productIntroduce);
                final JSONObject manager = managers.get(i);
                manager.put("index", String.valueOf(i));
                final JSONArray pictures = manager.optJSONArray("imgs");

                // 显示图片地址
                String imgUrl = pictures != null && pictures.length() > 0 ? pictures.optJSONObject(0).optString("photo_url") : null;
                if(imgUrl != null) {
                    ImageLoader.getInstance().display(this, imgUrl, image, R.mipmap.weijiazaizhaopianx1);
                }

                imageNumberWidget.setVisibility(View.GONE);

                titleWidget.setText(manager.optString("name"));
                positionWidget.setVisibility(View.VISIBLE);
                positionWidget.setText("/" + manager.optString("position"));
                detailsWidget.setText(manager.optString("details"));

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 管理编辑
                        openEditActivity(false, manager.toString());
                    }
                });

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查看大图
                        showBigPicture(pictures, 0);
                    }
                });

                managerListLayout.addView(view);
            }
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
        }
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();

        // Retry repeats the initial load, showing state 1 again before the request.
        setPageState(1, "");
        loadEnterpriseImages();
    }

    public void setPageState(int loadstate, String failMsg){
        // scrollView is passed as the content view whose visibility the base class switches with
        // each state.
        super.showLoadingState(loadstate, scrollView, failMsg);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Closes the page after the base class has handled the back click.
        finish();
    }

    /**
     * 删除指定企业图片
     */
    private void deletePhoto(String photoId, final int index) {
        showLoadingDialog(this, "删除中...");
        // The photo id is appended to the action string as a query parameter. No body is sent.
        VolleyApi.request(this, "delete_company_photo&photo_id=" + photoId, null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if(object.optBoolean("success")) {
                        // The removal relies on index still matching the list as it was when the
                        // grid was drawn.
                        photos.remove(index);
                        refreshPhotos();
                        ToastHelper.showToast("删除成功");
                    } else {
                        ToastHelper.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.logV(e.getLocalizedMessage());
                } finally {
                    // Closes the dialog whether the response succeeds, fails or does not parse.
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 计算图片的大小
     */
    private int computeImageSize() {
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(this);
        // Divides what is left of the screen width, after subtracting dp2px(70), by four. For
        // example, a width of 1080 with dp2px(70) returning 210 gives (1080 - 210) / 4 = 217.
        return ((metrics.widthPixels - AppUtils.dp2px(70.0F)) / 4);
    }
    /**
     * 控制图片布局的大小
     * @param frameLayout 容器
     * @param image 需要调整大小的图片
     * @param inset 内缩的数值
     */
    private void adjustImageLayout(FrameLayout frameLayout, ImageView image, int inset) {

        // 调整容器的大小
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        // The cast requires the fl_image view's parent in the item layout to be a LinearLayout.
        // The item is inflated with a null root, but this child still gets its parent's params. A
        // mismatch throws, and the exception is logged by refreshPhotos.
        params.width = imageSize;
        params.height = imageSize;
        frameLayout.setLayoutParams(params);

        // 调整内部图片的大小
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) image.getLayoutParams();
        // The inner image is shrunk by dp2px(inset) in each dimension, so it sits inside the
        // square cell. The margin comes from the image's own gravity or margins in the layout.
        params2.width = imageSize - AppUtils.dp2px(inset);
        params2.height = imageSize - AppUtils.dp2px(inset);
        image.setLayoutParams(params2);
    }

    /**
     * 打开编辑界面
     */
    private void openEditActivity(boolean isProject, String project) {
        // The flag picks both the target screen and the extra key, so each edit screen reads its
        // own key.
        Class<?> activity = isProject ? EditEnterpriseProjectActivity.class : EditEnterpriseManagerActivity.class;
        Intent intent = new Intent(this, activity);
        // An empty string means a new item. Otherwise it carries the item's JSON, including the
        // index written by the refresh methods.
        intent.putExtra(isProject ? EditEnterpriseProjectActivity.projectDataKey : EditEnterpriseManagerActivity.teamDataKey, project);
        startActivityForResult(intent, editRequestCode);
    }

    /**
     * 查看图片大图
     */
    private void showBigPicture(JSONArray pictures, int index) {
        // A null array opens nothing. An empty array still opens the viewer with no URLs.
        if(pictures == null) {
            return;
        }

        ArrayList<String> urls = new ArrayList<>();

        for (int j = 0; j < pictures.length(); j ++) {
            // Each entry must be an object. If optJSONObject returns null here, the
            // NullPointerException is not caught in this method.
            urls.add(pictures.optJSONObject(j).optString("photo_url"));
        }

        // The last argument is passed as null; this activity does not use it.
        LookAtTheBigPictureActivity.start(this, index, urls, null);
    }
}
