/*
 * Lets the user position a chosen poster image and saves what is visible on screen. The image at
 * the "choosephoto" path is decoded, rotated upright and shown with pinch-zoom, and translucent
 * top and bottom layers sit over it. The title bar's right button runs captureContent. That crops
 * a horizontal band from the window's drawing cache and writes it as JPEG over the same path. The
 * path then returns as "imagePath" with RESULT_OK.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.AppUtils;

public class UploadPosterPhotoActivity extends BaseActivity {

    private ImageView imageView;
    private PhotoViewAttacher attacher;
    private LinearLayout bottomLayout;
    private LinearLayout topLayout;
    private LinearLayout middleLayout;
    private int rotation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_poster);
        initViews();
    }

    public void initViews() {
        //参数
        photoPath = getIntent().getStringExtra("choosephoto");

        //背景图
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        middleLayout = (LinearLayout) findViewById(R.id.ll_middle);

        setTitleBar("上传海报", "保存", false, false, "#ffffff");
        // Both overlays get alpha 110 of 255, so the image stays visible through them.
        topLayout.getBackground().setAlpha(110);//0~255透明度值  0-透明255-不透明
        bottomLayout.getBackground().setAlpha(110);//0~255透明度值  0-透明255-不透明

        imageView = (ImageView) findViewById(R.id.iv_image);
        attacher = new PhotoViewAttacher(imageView);
        rotation = BitmapUtils.readRotationDegree(photoPath);//图片旋转角度
        // Decoding and rotation follow the same steps as the photo preview, and a failed decode
        // closes the screen before any view uses the bitmap.
        bitmap = BitmapUtils.decodeSampledBitmap(this, photoPath, 0, 0, true);
        if (bitmap == null) {
            ToastHelper.showToast("图片获取失败,请检查相关权限是否开启!");
            finish();
            return;
        }
        if (rotation > 0)
            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
        imageView.setImageBitmap(bitmap);
    }

    private String photoPath;
    private Bitmap bitmap;

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightTitleClick() {
        super.onRightTitleClick();
        // The cropped file is written before the result is set, so the caller finds the new image
        // at the returned path.
        captureContent();
        Intent intent = new Intent();
        intent.putExtra("imagePath", photoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }


    /**
     * Crops a band from the window's drawing cache. The band starts below the status bar, the
     * title bar and one "histogram" of height, and it is 1.5 histograms tall. For a 1920-pixel
     * screen with a 60-pixel status bar and a 144-pixel title, histogram is (1920-60-144)/3.5 =
     * 490, so the band runs from y=694 for 735 pixels.
     */
    public void captureContent() {
        //获取根view
        View view = getWindow().getDecorView();
        //启用绘图功能
        view.setDrawingCacheEnabled(true);
        //手动构建绘图缓存
        view.buildDrawingCache();
        //绘制一块bitmap
        Bitmap bitmap = view.getDrawingCache();

        //获取屏幕宽高
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;//状态栏的高度
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        //宽高不超过绘图缓存的尺寸
        if (screenWidth > bitmap.getWidth())
            screenWidth = bitmap.getWidth();
        if (screenHeight > bitmap.getHeight())
            screenHeight = bitmap.getHeight();
        //得到标题栏的高度
        int titleheight = AppUtils.dipToPx(this, 48.0F);
        //得到顶部view的高度
        int histogram = (int) ((screenHeight - statusBarHeight - titleheight) / 3.5);
        int xxx = (int) (histogram * 1.5);
        bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + titleheight + histogram, screenWidth, xxx);
        //释放view的绘图缓存
        view.destroyDrawingCache();
        BitmapUtils.saveCompressedJpeg(bitmap, photoPath);
    }


}
