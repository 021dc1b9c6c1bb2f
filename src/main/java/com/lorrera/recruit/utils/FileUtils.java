/*
 * Reads and writes whole files as UTF-8 strings, and before either operation creates the fixed set
 * of directories listed in AppPaths so that paths under them have a parent. Errors are printed
 * rather than thrown, so callers see only an empty string on a failed read and nothing at all on a
 * failed write.
 */
package com.lorrera.recruit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 文件处理工具类
 */
public class FileUtils {

    /** 确保文件路径存在 */
    public static void ensureDirectories() {
        String[] dirs = new String[]{
                AppPaths.userDir,
                AppPaths.imageDir,
                AppPaths.tempDataDir,
                AppPaths.crashLogDir,
                AppPaths.logDir,
                AppPaths.externalAppDir,
                AppPaths.externalCacheDir,
                AppPaths.resumeDir
        };
        for (int i = 0, count = dirs.length; i < count; ++i) {
            File path = new File(dirs[i]);
            if (!path.exists()) {
                // mkdirs also creates missing parents; its result is not checked, so a directory
                // that cannot be created only shows up later as a failed write or read.
                path.mkdirs();
            }
        }
    }

    /**
     * 写文件
     */
    public static void writeFile(String path, String value) {
        ensureDirectories();
        FileOutputStream stream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();}
            // FileOutputStream without the append flag truncates, so each write replaces the whole
            // file.
            stream = new FileOutputStream(file);
            stream.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读文件
     */
    public static String readFile(String path) {
        ensureDirectories();
        String res = "";
        FileInputStream inputStream = null;
        try{
            File file = new File(path);
            if (!file.exists()) {
                // A missing file reads as an empty string, the same result as an empty file.
                return "";
            }
            inputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return res;
    }
}
