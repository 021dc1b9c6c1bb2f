/*
 * Draws one line made of a text string followed by a row of drawable resource images, and shortens
 * the text with a trailing "..." when text and images together are wider than the view. Callers
 * supply content through updateContent, or through setText and setImageIndexList. updateContent
 * stores the image ids, caches the first image's height and invalidates. onDraw then goes through
 * drawContent, which decides how much text to keep, and on to drawTextAndImages. The shortened
 * text is written back into the text field, so it stays for later draws and for getText.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用此控件之前，需调用setImageIndexList()设置图片，setText()设置文字
 */

public class CustomTextImageMix extends View {

    /**
     * 要设置的文字
     */
    private String text;
    /**
     * 文字大小
     */
    private int textSize;
    /**
     * 要设置的文字颜色
     */
    private int textColor;
    /**
     * 图片之间的间距
     */
    private int imageGap;
    /**
     * 文字图片间距
     */
    private int textImageGap;

    /**
     * 第一张图片的高度
     */
    private int imageHeight = 0;
    /**
     * Shared by measuring, text drawing and bitmap drawing. Its text size and fake-bold flag are
     * set only in the constructor.
     */
    private Paint paint;
    /**
     * Read once, right after the text size is set, so the line height used by onMeasure and
     * drawTextAndImages reflects the constructor size.
     */
    private Paint.FontMetricsInt fontMetrics;

    private int viewWidth = 0;
    /**
     * Width left for the text in the current draw. trimTextToFit also subtracts textSize from it
     * as padding.
     */
    private float remainWidth = 0;
    private String textStyle;
    private final String ellipsis = "...";
    /**
     * Number of characters kept when the images leave too little room for the text. Defaults to 3
     * if the attribute is absent.
     */
    private int maxTextLength = 0;

    private List<Integer> imageIndexList = new ArrayList<>(); //图片的id列表

    public CustomTextImageMix(Context context) {
        this(context, null);
    }

    public CustomTextImageMix(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextImageMix(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index from the Custom_textImage styleable. maxTextLength falls
        // back to 3 and textColor falls back to opaque black.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Custom_textImage, defStyleAttr, 0);
        text = a.getString(2);
        textSize = (int) a.getDimension(5, 2.1311653E09F);
        textColor = a.getColor(3, 0xFF000000);
        imageGap = (int) a.getDimension(0, 2.1311653E09F);
        textImageGap = (int) a.getDimension(4, 2.1311653E09F);
        maxTextLength = a.getInteger(1, 3);
        textStyle = a.getString(6);

        paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Only the exact value "bold" turns on fake bold; any other style string is ignored.
        if (!TextUtils.isEmpty(textStyle) && textStyle.equals("bold")) {
            paint.setFakeBoldText(true);//加粗字体
        }
        fontMetrics = paint.getFontMetricsInt();

        a.recycle();

    }


    public void setText(String content) {
        updateContent(null, content);
    }

    public void setImageIndexList(List<Integer> list) {
        updateContent(list, "");
    }

    /**
     * The image list is cleared on every call, so setText removes any images. Call setText before
     * setImageIndexList, which passes empty text and so keeps the current text. A null or empty
     * list leaves imageHeight at its previous value. Non-empty content is trimmed and every space
     * is removed, so " a b " becomes "ab".
     */
    public void updateContent(List<Integer> list, String content) {
        imageIndexList.clear();
        if (list != null && list.size() > 0) {
            imageIndexList.addAll(list);
            imageHeight = getImageHeight(imageIndexList.get(0));
        }
        if (!TextUtils.isEmpty(content)) {
            text = content.trim().replace(" ", "");
        }
        invalidate();
    }

    /**
     * f返回目前设置的文字
     */
    public String getText() {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        // Changes only the paint; the textColor field keeps the attribute value.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger of the first image's height and the font's top-to-bottom line
        // height, passed through MeasureSpec.getSize. Width takes the spec size whatever its mode.
        int textHeight = fontMetrics.bottom - fontMetrics.top;
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(imageHeight > textHeight ? imageHeight : textHeight);

        setMeasuredDimension(measureWidth, measureHeight);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (TextUtils.isEmpty(text) && imageIndexList.size() == 0) return;

        // Width is read at draw time so the fitting logic works with the laid-out width.
        viewWidth = getWidth();

        /*
        文字和所有图片显示在一行
         */
        drawContent(canvas);
    }

    /**
     * 界面上绘制文字和图片
     */
    private void drawContent(Canvas canvas) {

        if (!TextUtils.isEmpty(text) && imageIndexList.size() == 0) {//只有文字
            /**
             * 处理文字，
             */
            remainWidth = viewWidth;
            trimTextToFit();
            drawTextAndImages(canvas);
        } else if (TextUtils.isEmpty(text) && imageIndexList.size() > 0) { //只有图片
            drawTextAndImages(canvas);
        } else { //文字和图片都有
            // The text width gets textSize added as padding, matching the textSize that
            // trimTextToFit subtracts.
            float allImageWidth = getAllImageWidth();
            float textWidth = paint.measureText(text) + textSize;
            if (textWidth + allImageWidth <= viewWidth) { //都在一条线上
                drawTextAndImages(canvas);
            } else { //文字不能都显示出来
                float minTextWidth = getMinTextWidth();
                // Example: viewWidth 300 and two 40px images, with textImageGap 8 and imageGap 6,
                // give allImageWidth 94 and leave 206 for the text.
                remainWidth = viewWidth - allImageWidth;//剩余可以留给文字的宽度
                // When even maxTextLength characters plus the ellipsis cannot fit, the text is cut
                // to that length regardless of the width available.
                if (remainWidth <= 0 || remainWidth < minTextWidth) { //文字完全显示不了
                    text = text.length() > maxTextLength ? (text.substring(0, maxTextLength) + ellipsis) : text;
                    drawTextAndImages(canvas);
                } else {
                    /**
                     * 处理文字，
                     */
                    trimTextToFit();
                    drawTextAndImages(canvas);
                }
            }
        }
    }

    /**
     * 在界面上绘制文字和图片
     */
    private void drawTextAndImages(Canvas canvas) {
        if (canvas == null) return;

        float left = 0;
        Rect rect = new Rect();
        boolean isNotTextEmpty = !TextUtils.isEmpty(text);

        if (isNotTextEmpty) {
            paint.getTextBounds(text, 0, text.length(), rect);
            float top;
            // When the images are taller than textSize, the baseline centres the ascent-to-descent
            // box inside imageHeight. Otherwise -fontMetrics.top puts the top of the font at y 0.
            if (imageHeight > textSize) {
                top = (imageHeight - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
            } else {
                top = -fontMetrics.top;
            }
            canvas.drawText(text, rect.left, top, paint);
        }
        // The first image starts after the width of the text bounds. With no text, rect stays
        // empty and left is 0.
        left = Math.abs(rect.left) + Math.abs(rect.right);

        float nextImageWidth = 0;
        // Each image starts imageGap past the previous image's right edge. The first image adds
        // textImageGap only when there is text. Example: text bounds 100, textImageGap 8, first
        // image 40 wide and imageGap 6 put the images at 108 and 154.
        for (int i = 0; i < imageIndexList.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIndexList.get(i));
            if (i == 0) {
                nextImageWidth = bitmap.getWidth();
                left += isNotTextEmpty ? textImageGap : 0;
            } else {
                left += imageGap + nextImageWidth;
                nextImageWidth = bitmap.getWidth();
            }
            // Only the start position is checked, so an image that starts inside the view but runs
            // past its right edge is still drawn and gets clipped.
            if (left <= viewWidth) {
                // Images are centred against half the line height when the first image is not
                // taller than textSize. Integer division rounds both halves down.
                float imageTop = imageHeight > textSize ? 0 : Math.abs((-fontMetrics.top + fontMetrics.bottom) / 2 - bitmap.getHeight() / 2);
                canvas.drawBitmap(bitmap, left, imageTop, paint);
            }
        }
    }

    /**
     * 检查文字能否在剩余宽度内显示，不能全显示完则截断文字并加省略号
     */
    private void trimTextToFit() {
        // Does nothing when there is no text or no room left. The caller must set remainWidth
        // before each call.
        if (TextUtils.isEmpty(text) || remainWidth <= 0) return;

        float textWidth = paint.measureText(text);
        remainWidth = remainWidth - textSize;

        if (textWidth > remainWidth) {
            float ellipsisWidth = getEllipsisWidth();
            // breakText counts how many characters fit in the room left after the ellipsis.
            // Example: remainWidth 206 and textSize 30 leave 176, and an ellipsis 20 wide leaves
            // 156 for the characters.
            int endLength = paint.breakText(text, true, remainWidth - ellipsisWidth, null);
            text = text.substring(0, endLength) + ellipsis;
        }
    }

    private float getMinTextWidth() {
        if (TextUtils.isEmpty(text)) return 0f;

        // Uses the same cut as the fallback in drawContent, so the comparison there measures
        // exactly what would be drawn.
        String trimStr = text.length() > maxTextLength ? (text.substring(0, maxTextLength) + ellipsis) : text;
        return paint.measureText(trimStr);
    }

    private float getEllipsisWidth() {
        return paint.measureText(ellipsis);
    }

    /**
     * Returns the image widths plus textImageGap before the first image (0 when there is no text)
     * and imageGap before each later image. This is the same spacing drawTextAndImages uses.
     */
    private int getAllImageWidth() {
        if (imageIndexList.size() <= 0) return 0;

        int sum = 0;
        int textImageGap = TextUtils.isEmpty(text) ? 0 : this.textImageGap;
        for (int i = 0; i < imageIndexList.size(); i++) {
            if (i == 0) {
                sum += getImageWidth(imageIndexList.get(i)) + textImageGap;
            } else {
                sum += getImageWidth(imageIndexList.get(i)) + imageGap;
            }
        }
        return sum;
    }

    /**
     * 获取图片宽度
     *
     * @param resId 资源图片Id
     */
    private int getImageWidth(int resId) {
        //获取图片的宽度
        try {
            // inJustDecodeBounds reads only the size into options, without allocating pixels. On
            // an exception the method returns 0.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            return options.outWidth;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return 0;
    }

    /**
     * 获取图片高度
     *
     * @param resId 资源图片Id
     */
    private int getImageHeight(int resId) {
        //获取图片的高度
        try {
            // Uses the same bounds-only decode as getImageWidth and returns the height, or 0 on an
            // exception.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            return options.outHeight;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return 0;
    }
}
