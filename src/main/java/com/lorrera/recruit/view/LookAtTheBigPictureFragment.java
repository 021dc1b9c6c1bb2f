/*
 * Shows one zoomable image page: it loads the small image first, then the large one if a URL was
 * given. newInstance stores both URLs in the arguments, and onCreate reads them back. Each time
 * onCreateView runs it starts the small load, and the load callback chains into the large load.
 * bigImageLoaded makes that chain step happen at most once per fragment instance.
 */
package com.lorrera.recruit.view;

import android.graphics.Bitmap;
import android.os.Bundle;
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

/**
 * @desc 查看大图(Fragment)
 */
public class LookAtTheBigPictureFragment extends BaseFragment {

    private View rootView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoViewAttacher;

    private String smallImageUrl;
    private String bigImageUrl;
    private boolean bigImageLoaded = false;

    public static LookAtTheBigPictureFragment newInstance(String smallImageUrl, String bigImageUrl) {
        LookAtTheBigPictureFragment fragment = new LookAtTheBigPictureFragment();
        Bundle args = new Bundle();
        args.putString("smallImageUrl", smallImageUrl);
        args.putString("bigImageUrl", bigImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smallImageUrl = getArguments().getString("smallImageUrl");
            bigImageUrl = getArguments().getString("bigImageUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation and only built once, but the small
        // image is loaded again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_big_image, container, false);
            imageView = (ImageView) rootView.findViewById(R.id.iv_image);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }
        loadImage(smallImageUrl);
        return rootView;
    }

    /**
     * 加载图片，小图加载完成后再加载大图
     */
    private void loadImage(String url) {

        ImageLoader.getInstance().display(getActivity(), url, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A null bitmap means the load failed: the spinner is hidden and a toast is shown.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (photoViewAttacher == null) {
                        photoViewAttacher = new PhotoViewAttacher(imageView);
                    } else {
                        // The old attacher is cleaned up and a new one is made, so zoom and tap
                        // handling follow the newly set bitmap.
                        photoViewAttacher.cleanup();
                        photoViewAttacher = new PhotoViewAttacher(imageView);
                    }

                    // 点击图片关闭页面
                    photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            if (getActivity() != null) {
                                // Tapping the photo closes the whole viewer activity.
                                getActivity().finish();
                            }
                        }
                    });

                    // The flag is set before the recursive call, so the large image's own callback
                    // takes the else branch and hides the spinner. The spinner stays visible only
                    // while the large image loads.
                    if (!TextUtils.isEmpty(bigImageUrl) && !bigImageLoaded) {
                        bigImageLoaded = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage(bigImageUrl);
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
