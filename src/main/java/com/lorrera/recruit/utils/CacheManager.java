/*
 * Reports and clears the contents of a directory given as a path, but only while external storage
 * is mounted. getCacheSize adds up file lengths through computeDirSize and turns the total into a
 * short size text with formatSize. clearCache removes the whole tree through deleteRecursively.
 * Every method is static and none keeps state between calls.
 */
package com.lorrera.recruit.utils;

import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    public static String getCacheSize(String path){
        String sizeText = "";
        // 获取到缓存的目录地址
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = new File(path);
            // 最后获取该目录的大小
            double cacheSize = computeDirSize(cacheDir);
            sizeText = formatSize(cacheSize);
        } else {
            // When storage is not mounted, formatSize(0) gives "0K", so the caller never gets back
            // the empty starting text.
            sizeText = formatSize(0);
        }
        return sizeText;
    }

    /**
     * 清除缓存，即删除指定目录及其下的所有内容
     */
    public static void clearCache(String path){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = new File(path);
            deleteRecursively(cacheDir);
        }
    }

    /***
        *
        * 递归删除 文件/文件夹
        *
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete only removes an empty
        // directory. The first failed delete stops the walk and returns false, leaving the
        // remaining entries in place; clearCache ignores this result.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursively(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory != null && fileOrDirectory.delete();
    }

    /**
     * 计算文件夹大小
     */
    private static long computeDirSize(File dir) {
        long size = 0;
        // If dir cannot be listed, listFiles returns null and the loop throws. The catch absorbs
        // that and returns the total counted so far. A failing subdirectory loses only its own
        // total, because the inner call catches the error and returns its partial sum.
        try {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件夹
                if (fileList[i].isDirectory()) {
                    size = size + computeDirSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /* 格式化数据 */
    private static String formatSize(double size) {
        // Divides by 1024 at each step and stops at the first unit whose next step would drop
        // below 1. For example, 1572864 bytes gives 1536 KB, then 1.5 MB, then below 1 GB, so the
        // result is "1.50MB". Anything under 1024 bytes reads "0K". Going through Double.toString
        // keeps the decimal as printed, so a kiloByte of 1.005 rounds half-up to "1.01KB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        } else {
            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                BigDecimal bg = new BigDecimal(Double.toString(kiloByte));
                return bg.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal bg = new BigDecimal(Double.toString(megaByte));
                    return bg.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toPlainString() + "MB";
                } else {
                    double teraByte = gigaByte / 1024;
                    if (teraByte < 1) {
                        BigDecimal bg = new BigDecimal(Double.toString(gigaByte));
                        return bg.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "GB";
                    } else {
                        BigDecimal bg = new BigDecimal(Double.toString(teraByte));
                        return bg.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "TB";
                    }

                }
            }

        }
    }
}
