/*
 * Crops a bitmap to its centred square and paints it as an anti-aliased circle with a coloured
 * ring, as a Glide bitmap transformation. The constructor converts the dp stroke width to pixels
 * and prepares the ring paint once. transform passes each decoded bitmap to createCircleBitmap,
 * which draws the circle and then the ring onto a bitmap taken from Glide's pool when one is free.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.security.MessageDigest;

public class CircleBorderTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored, so the result size depends only on the
        // source and the stroke width.
        return createCircleBitmap(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Paint strokePaint;
    private float strokeWidth;

    public CircleBorderTransform(Context context, int strokeWidthDp, int strokeColor) {
        super();

        // Density comes from the system resources, not from the passed context: 2 dp at density 3
        // gives a 6 px stroke.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        this.strokeWidth = strokeWidthDp * scale;

        this.strokePaint = new Paint();
        this.strokePaint.setDither(true);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(strokeColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
    }

    // Crops the centre square of the source and draws it as a circle with a stroke border
    private Bitmap createCircleBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Example: a 200x300 source with a 6 px stroke gives size 200 - 3 = 197, x = 1 and y = 51.
        // Size must stay above zero, because createBitmap rejects non-positive dimensions.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (this.strokeWidth / 2));
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (this.strokePaint != null) {
            // A stroke is centred on its path, so pulling the radius in by half the stroke keeps
            // the ring inside the bitmap: with r = 98.5 and a 6 px stroke it covers radii 92.5 to
            // 98.5.
            canvas.drawCircle(r, r, r - (this.strokeWidth / 2), this.strokePaint);
        }
        return result;
    }
}
