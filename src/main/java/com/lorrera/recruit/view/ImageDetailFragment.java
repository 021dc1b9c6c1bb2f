/*
 * Shows one zoomable image inside a pager page and closes the host activity on tap. newInstance
 * stores a normal and a large image URL as arguments, and onActivityCreated starts loading the
 * normal one. Each successful load shows the bitmap, rebuilds the PhotoViewAttacher and, the first
 * time, starts loading the large image with the spinner visible. The next success hides the
 * spinner; a failed load hides it and shows a toast.
 */
package com.lorrera.recruit.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastHelper;

public class ImageDetailFragment extends Fragment {
	private String imageUrl;
	private String bigImageUrl;
	private ImageView imageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher imageAttacher;
	/**
	 * Set before the large image is requested, so the recursive loadImage call happens once and
	 * the second callback only hides the spinner.
	 */
	private boolean bigImageLoading = false;

	public static ImageDetailFragment newInstance(String imageUrl, String big_image_url) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putString("bagua_big_url", big_image_url);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both URLs fall back to empty strings, and the large image is then
		// skipped.
		imageUrl = getArguments() != null ? getArguments().getString("url") : "";
		bigImageUrl = getArguments() != null ? getArguments().getString("bagua_big_url") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadImage(imageUrl);
	}

	private void loadImage(String imageUrl) {
		ImageLoader.getInstance().display(getActivity(), imageUrl, new ImageLoader.OnBitmapLoadedListener() {

			@Override
			public void onLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					// The old attacher is cleaned up before a new one is bound to the same view
					// for the newly set bitmap.
					if (imageAttacher == null) {
						imageAttacher = new PhotoViewAttacher(imageView);
					} else {
						imageAttacher.cleanup();
						imageAttacher = new PhotoViewAttacher(imageView);
					}
					imageAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
						public void onPhotoTap(View v, float x, float y) {
							// The listener registered through setOnPhotoTapListener finishes the host activity.
							getActivity().finish();
						}
					});
					// An empty large URL ends loading after the first image.
					if (!TextUtils.isEmpty(bigImageUrl)) {
						if (!bigImageLoading) {
							bigImageLoading = true;
							progressBar.setVisibility(View.VISIBLE);
							loadImage(bigImageUrl);
						} else {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					progressBar.setVisibility(View.GONE);
					ToastHelper.showToast("下载图片失败");
				}
			}
		});
	}
}
