package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /****
     * Read the picture from the inputstream to a bytearray.
     *
     * @param inStream
     * @return byte[]
     *
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();

        return outStream.toByteArray();
    }

    /**
     * Decode image in best quality and sampled.
     *
     * @param context   the context
     * @param imagePath the absolute path to image file.
     * @param reqWidth  the side to compress image, to scale width.
     * @param reqHeight the side to compress image, to scale height.
     * @param fitScreenSize false to decode the file without sampling.
     * @return compressed image with scaled quality
     */
    public static Bitmap decodeSampledBitmap(Activity context, String imagePath, int reqWidth, int reqHeight, boolean fitScreenSize) {

        if (TextUtils.isEmpty(imagePath) || context == null) return null;

        File file = new File(imagePath);
        if (!file.exists()) return null;
        //对大尺寸的图片按照width和height进行采样解码，以节省内存。
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {

            if (!fitScreenSize) return BitmapFactory.decodeFile(imagePath);
            if (reqWidth == 0 || reqHeight == 0) {
                DisplayMetrics metrics = AppUtils.getDisplayMetrics(context);
                reqWidth = metrics.widthPixels;//屏幕宽为宽度适配的比例
                reqHeight = metrics.heightPixels;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//仅解码边缘来获取宽度，避免给每张图像分配内存
            options.inPreferredConfig = Bitmap.Config.RGB_565;//使用16bit降低颜色通道位深，以增加解码速度，但是会影响解码质量
            BitmapFactory.decodeFile(imagePath, options);
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Save the jpeg compressed image to file, with quality between 10-100.
     *
     * @param bitmap   the bitmap to be saved
     * @param jpegPath the absolute path to save image file.
     * @return true if file saved successfully, false if saved failed.
     */
    public static boolean saveCompressedJpeg(Bitmap bitmap, String jpegPath) {

        if (TextUtils.isEmpty(jpegPath) || bitmap == null) return false;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int options = 80;
            int streamSize = bos.toByteArray().length;

            while (streamSize / 1024 > 100 && options > 11) {
                bos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                streamSize = bos.toByteArray().length;
            }

            File file = new File(jpegPath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            bos.close();
        } catch (IOException ex) {

            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Compress the bitmap to byte array, when the compressed bitmap exceed the limit of ByteArray upload size, compress the bitmap with lower quality.
     * 10<quality<=100
     *
     * @param bitmap  the bitmap to compress
     * @param maxSize the max size in byte
     * @return byte[] of image
     */
    public static byte[] compressToSize(Bitmap bitmap, int maxSize) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        int quality = 100;
        byte[] result = output.toByteArray();

        //when the compressed bitmap exceed the limit of ByteArray upload size, compress the bitmap with lower quality.
        //10<quality<=100
        while (result.length > maxSize && quality != 10) {
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
            result = output.toByteArray();
        }
        return result;
    }

    /**
     * Read the rotate degree of the image file with absolute path.
     *
     * @param path --the absolute path to image.
     * @return imaged degree
     */
    public static int readRotationDegree(String path) {
        int degree = -1;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotate the bitmap to angle of degree.
     *
     * @param origin     --the origin bitmap
     * @param rotateDegree the degree to rotate the bitmap.
     * @return the new bitmap with target degree
     */
    public static Bitmap rotateBitmap(Bitmap origin, int rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }
}
