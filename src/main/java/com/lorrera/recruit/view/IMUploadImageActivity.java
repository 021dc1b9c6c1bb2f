/*
 * Previews a photo from the path in the choosephoto extra and returns the path of a compressed
 * copy when the user sends it. loadImage decodes the file downsampled to the screen, applies the
 * EXIF rotation, and shows it with zoom through PhotoViewAttacher. It then posts thumbRunnable to
 * handler, which writes the JPEG and sends message 257. Send either returns at once when
 * thumbReady is set or sets sendPending so the handler returns once the write finishes.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.ToastHelper;

import java.io.IOException;

public class IMUploadImageActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imageView;
	private PhotoViewAttacher imageAttacher;
	private RelativeLayout topArea;
	private String photoPath;
	/**
	 * Rotation in degrees from readRotationDegree; -1 until the image is loaded.
	 */
	private int orientation = -1;
	private String thumbPath = "";
	private boolean thumbReady = false;
	private Bitmap bitmap;
	/**
	 * Set when send is pressed before the compressed copy exists; handled by message 257.
	 */
	private boolean sendPending = false;
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ry_upload_image);
		initViews();
		loadImage();
	}

	public void initViews() {
		photoPath = getIntent().getStringExtra("choosephoto");
		topArea = (RelativeLayout) findViewById(R.id.toparea);
		topArea.getBackground().setAlpha(110);
		this.findViewById(R.id.cancel).setOnClickListener(this);
		this.findViewById(R.id.send).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.iv_image);
		imageAttacher = new PhotoViewAttacher(imageView);
		startTime = System.currentTimeMillis();
	}

	private void loadImage() {
		bitmap = decodeSampledBitmap(photoPath);// 按照屏幕大小缩小采样
		if (bitmap == null) {
			ToastHelper.showToast("照相获取失败,请检查是否开启了汇博企业App读写权限");
			finish();
			return;
		}
		orientation = readRotationDegree(photoPath);
		// Only 90, 180 and 270 degrees trigger a rotation; 0 leaves the decoded bitmap as is.
		if (orientation > 0) {
			bitmap = rotateBitmap(bitmap);
		}
		imageView.setImageBitmap(bitmap);
		// Posting runs the JPEG write as a later main-thread task, after the image has been set on
		// the view.
		handler.post(thumbRunnable);
	}

	private Bitmap rotateBitmap(Bitmap bm) {
		Matrix m = new Matrix();
		m.postRotate(orientation);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		return bm;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel:
			// 取消
			handler.removeCallbacks(thumbRunnable);
			finish();
			break;
		case R.id.send:
			// 发送
			if (thumbReady)
				returnImagePath();
			else
				sendPending = true;
			break;
		}
	}

	/*
	 * 读取图片旋转参数
	 */
	public int readRotationDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exiff = new ExifInterface(path);
			// Any other orientation value, or an IOException from reading the file, gives 0
			// degrees.
			int orientation = exiff.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;

	}

	private synchronized void returnImagePath() {
		if (thumbPath != null) {
			Intent intent = new Intent();
			intent.putExtra("ImagePath", thumbPath); // 缩略图
			// -1 is the value of Activity.RESULT_OK.
			setResult(-1, intent);
			finish();
		}
	}

	/*
	 * 根据屏幕大小按比率缩放
	 */
	private Bitmap decodeSampledBitmap(String file_path) {
		Bitmap bm;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file_path, options);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		float screenHeight = windowManager.getDefaultDisplay().getHeight();
		float screenWidth = windowManager.getDefaultDisplay().getWidth();
		int ratio;
		// Example: a 4000x3000 landscape photo on a 1080-wide screen gives 4000/1080 = 3.7,
		// truncated to 3; square images and images that fit the screen use 1.
		if (w > h && w > screenWidth) {
			ratio = (int) (options.outWidth / screenWidth);
		} else if (w < h && h > screenHeight) {
			ratio = (int) (options.outHeight / screenHeight);
		} else {
			ratio = 1;
		}
		options.inSampleSize = ratio > 0 ? ratio : 1;
		bm = BitmapFactory.decodeFile(file_path, options);
		return bm;

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 257:

				handler.removeCallbacks(thumbRunnable);
				thumbReady = true;
				if (sendPending) {
					returnImagePath();
				}
				break;
			}
		}

	};

	Runnable thumbRunnable = new Runnable() {

		@Override
		public void run() {
			// The millisecond timestamp gives each write its own file name under
			// AppPaths.imageDir.
			thumbPath = AppPaths.imageDir + "/" + System.currentTimeMillis() + "imThumb.jpg";
			BitmapUtils.saveCompressedJpeg(bitmap, thumbPath);
			Message msg = new Message();
			msg.what = 257;
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap's pixels once the screen is gone.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

}
