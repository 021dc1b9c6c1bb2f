/*
 * Previews a chosen photo before it is used. The file path comes from the "choosephoto" extra. The
 * image is decoded, turned upright by the rotation degree read for that file, and shown with
 * pinch-zoom through PhotoViewAttacher. Send writes the bitmap back as JPEG over the same path and
 * returns that path as "imagePath" with RESULT_OK. Cancel just closes the screen. The bitmap is
 * recycled in onDestroy.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.BitmapUtils;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;
    private PhotoViewAttacher attacher;
    private RelativeLayout bottomArea;
    private RelativeLayout topArea;
    private RelativeLayout photoArea;
    private int rotation = -1;
    private Button cancelButton;
    private Button sendButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        initViews();
    }

    public void initViews() {
        //参数
        photoPath = getIntent().getStringExtra("choosephoto");

        //背景图
        bottomArea = (RelativeLayout) findViewById(R.id.bottomarea);
        topArea = (RelativeLayout) findViewById(R.id.toparea);
        photoArea = (RelativeLayout) findViewById(R.id.photoarea);

        // Alpha 110 out of 255 makes the top bar's background partly see-through.
        topArea.getBackground().setAlpha(110);//0~255透明度值  0-透明 255-不透明

        cancelButton = (Button) findViewById(R.id.cancel);
        sendButton = (Button) findViewById(R.id.send);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.iv_image);
        attacher = new PhotoViewAttacher(imageView);
        startTime = System.currentTimeMillis();
        // The rotation is read from the file before decoding and applied afterwards, and only a
        // positive value rotates.
        rotation = BitmapUtils.readRotationDegree(photoPath);//图片旋转角度
        bitmap = BitmapUtils.decodeSampledBitmap(this, photoPath, 0, 0, true);
        // If decoding fails the screen closes, and returning early skips setImageBitmap on a null
        // bitmap.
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {//使用该张图片
            // The compressed image replaces the file at the original path, so the caller gets back
            // the same path it sent.
            BitmapUtils.saveCompressedJpeg(bitmap, photoPath);
            Intent intent = new Intent();
            intent.putExtra("imagePath", photoPath);
            setResult(RESULT_OK, intent);
            finish();
        }

        if (id == R.id.cancel) {
            finish();
        }
    }

    long startTime = 0;

    @Override
    protected void onDestroy() {
        // Frees the pixel memory when the screen closes, and the null check covers the early exit
        // after a failed decode.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }


}
