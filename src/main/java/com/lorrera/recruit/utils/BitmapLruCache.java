/*
 * Keeps decoded bitmaps in memory under string keys, evicting the least recently used entries once
 * their total byte size passes one eighth of the app's per-process memory class.
 */
package com.lorrera.recruit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorrera.recruit.app.AppContextHolder;

/**
 * 内存图片缓存
 */
public class BitmapLruCache {

    private LruCache<String,Bitmap> cache;

    public BitmapLruCache() {
        ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        //最大分配内存
        int memory = activityManager.getMemoryClass();
        //取1/8最为缓存,单位是byte
        int cacheSize = memory / 8 * 1024 * 1024;
        // Capacity is in bytes because sizeOf reports each bitmap's byte count; the division by 8
        // happens in megabytes first, so a memory class of 60 gives 7 MB, or 7340032 bytes.
        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key,value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted,key,oldValue,newValue);
            }

            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    /**
     * 取得缓存图片
     */
    public Bitmap get(String key) {
        // Null or empty keys always miss.
        if (!TextUtils.isEmpty(key)){
            return cache.get(key);
        }
        return null;
    }

    /**
     * 缓存加入
     */
    public void put(String key, Bitmap value) {
        // Null or empty keys and null bitmaps are ignored; an existing entry for the key is
        // removed before the new one is inserted.
        if (!TextUtils.isEmpty(key) && value != null){
            cache.remove(key);
            cache.put(key, value);
        }
    }
}
