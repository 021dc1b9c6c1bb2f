/*
 * Loads images for views or callbacks through one shared instance, trying the in-memory cache
 * first, then a file in AppPaths.imageDir, then a Volley download. A decoded disk hit is copied
 * into memory, and a download is put in memory and written to disk as JPEG under the same key.
 * Every path ends in applyBitmap, which sets the view and/or calls the listener. It falls back to
 * the default image when there is no bitmap or, with checkTag, when the view's tag no longer
 * equals the url.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lorrera.recruit.app.HttpClientHolder;

/**
 * 图片缓存管理
 */
public class ImageLoader {

    public interface OnBitmapLoadedListener {
        void onLoaded(Bitmap bitmap);
    }

    private static ImageLoader instance;
    /**
     * Shared by every request because callers go through getInstance.
     */
    private BitmapLruCache memoryCache = new BitmapLruCache();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 加载、缓存、缩放
     */
    public void display(Activity activity, final String url, ImageView imageView, int defaultImageId) {
        loadAndDisplay(activity, url, imageView, defaultImageId, null, false, true);
    }

    /**
     * 加载、缓存
     */
    public void display(Activity activity, final String url, OnBitmapLoadedListener listener) {
        // No view and no default image are passed, so the bitmap reaches only the listener.
        loadAndDisplay(activity, url, null, -1, listener, false, true);
    }

    /**
     * 加载、缓存、缩放
     * @param checkTag          是否和tagId的路径比较
     */
    public void display(Activity activity, final String url, ImageView imageView, int defaultImageId, boolean checkTag) {
        loadAndDisplay(activity, url, imageView, defaultImageId, null, checkTag,true);
    }

    /**
     * 加载、缓存
     *
     * @param checkTag          是否和tagId的路径比较
     * @param sample            是否允许压缩图片
     */
    public void loadAndDisplay(Activity activity, final String url, ImageView imageView, int defaultImageId, OnBitmapLoadedListener listener, boolean checkTag,boolean sample) {
        try {
            // Returns silently: neither the view nor the listener is touched.
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }
            // The cache key is the URL's hash and the derived file name, so URLs ending in the same
            // file name get their own memory and disk entries.
            final String fileName = Integer.toHexString(url.hashCode()) + "_" + ImageLoader.getFileName(url);
            //从内存缓存加载
            Bitmap bitmap = memoryCache.get(fileName);
            if (bitmap == null) {
                //先判断本地sdcard是否存有图片缓存,根据控件的宽高压缩图片
                int width = imageView == null ? 0 : imageView.getWidth();
                int height = imageView == null ? 0 : imageView.getHeight();
                bitmap = BitmapUtils.decodeSampledBitmap(activity, AppPaths.imageDir + "/" + fileName, width, height, sample);
                if (bitmap != null) {
                    //把sdcard内缓存的图片，缓存到内存中
                    memoryCache.put(fileName, bitmap);
                    applyBitmap(imageView, checkTag, listener, url, bitmap, defaultImageId);
                } else {
                    // The download is capped at the size from computeTargetSize.
                    downloadBitmap(url, imageView, defaultImageId, computeTargetSize(imageView, activity), listener, checkTag);
                }
            } else {
                applyBitmap(imageView, checkTag, listener, url, bitmap, defaultImageId);

            }
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
        }
    }

    /**
     * 下载远程图片，压缩缓存
     * @param url                   图片网址
     * @param imageView             显示控件
     * @param defaultImageId        默认图片
     * @param size                  图片大小
     * @param listener              回调
     * @param checkTag              检查标记
     */
    private void downloadBitmap(final String url, final ImageView imageView, final int defaultImageId, int[] size, final OnBitmapLoadedListener listener, final boolean checkTag) {

        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                //添加内存缓存
                String fileName = Integer.toHexString(url.hashCode()) + "_" + getFileName(url);
                memoryCache.put(fileName, bitmap);
                //本地缓存图片
                BitmapUtils.saveCompressedJpeg(bitmap, AppPaths.imageDir + "/" + fileName);
                applyBitmap(imageView, checkTag, listener, url, bitmap, defaultImageId);
            }
        }, size[0], size[1], Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request takes the no-bitmap path: default image, then the listener with
                // null.
                applyBitmap(imageView, checkTag, listener, url, null, defaultImageId);
            }
        });

        HttpClientHolder.getPlainClient().add(request);
    }

    /**
     * 计算显示的宽度
     */
    private int[] computeTargetSize(ImageView imageView, Activity activity) {
        int[] size = new int[] { 0, 0 };
        if (activity == null) {
            return size;
        }

        int width = imageView == null ? 0 : imageView.getWidth();
        int height = imageView == null ? 0 : imageView.getHeight();
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
        // If either side is 0 the screen size is used; otherwise both sides grow by 1.5, so a 200
        // by 100 view asks for at most 300 by 150.
        int targetWidth = width == 0 || height == 0 ? metrics.widthPixels : (int) (width * 1.5);
        int targetHeight = width == 0 || height == 0 ? metrics.heightPixels : (int) (height * 1.5);
        size[0] = targetWidth;
        size[1] = targetHeight;
        return size;
    }

    /**
     * 判断Tag是否相同
     */
    private boolean isTagMatch(ImageView imageView, String tag) {
        // A null view or an empty tag never matches.
        if (imageView == null || TextUtils.isEmpty(tag)) {
            return false;
        }

        // Any tag object counts if its toString equals the url.
        if (imageView.getTag() != null && imageView.getTag().toString().equals(tag)) {
            return true;
        }
        return false;
    }

    /**
     * 显示图片
     */
    private void applyBitmap(ImageView imageView, boolean checkTag, OnBitmapLoadedListener listener, String url, Bitmap bitmap, int defaultImageId) {
        if (bitmap == null) {
            if (imageView != null && defaultImageId > 0) {
                imageView.setImageResource(defaultImageId);
            }
            if (listener != null) {
                listener.onLoaded(null);
            }
            return;
        }

        // With checkTag, a null view or a tag set to another url gets the default image and a null
        // callback instead of this bitmap.
        if (checkTag) {
            if (isTagMatch(imageView, url)) {
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onLoaded(bitmap);
                }
            } else {
                if (imageView != null && defaultImageId > 0) {
                    imageView.setImageResource(defaultImageId);
                }
                if (listener != null) {
                    listener.onLoaded(null);
                }
            }
            return;
        }

        // Without checkTag the listener runs before the view is updated.
        if (listener != null) {
            listener.onLoaded(bitmap);
        }
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 图片文件名
     */
    public static String getFileName(String url) {
        String fileName = "";
        if (!TextUtils.isEmpty(url)) {
            int length = url.length();
            // URLs shorter than 15 characters are used whole.
            if (length < 15) {
                fileName = url;
            } else {
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                // A last segment under 8 characters falls back to the url from index 8 onward: a
                // 22-character url ending in /ab.png has a 6-character segment, so the name is its
                // last 14 characters, slashes included.
                if (fileName.length() < 8) {
                    fileName = url.substring(8, length);
                } else {
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                }
            }
        }
        return fileName;
    }
}
