/*
 * TextView that paints a background color behind every occurrence of a search key in its text.
 * setHighlightText shows plain text when either argument is empty; otherwise highlight builds a
 * SpannableString with one BackgroundColorSpan per match.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightTextView extends AppCompatTextView{

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighlightText(CharSequence text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            super.setText(text, BufferType.NORMAL);
        } else {
            super.setText(highlight(text.toString(), key), BufferType.NORMAL);
        }
    }

    /**
     * Matching runs over a lowercased copy of the text, while the offsets are applied to a
     * spannable of the original text, so its casing is kept. Matches do not overlap: key "aa" in
     * "aaa" highlights only 0..2.
     */
    private SpannableString highlight(String text, String key) {
        SpannableString spannableString = new SpannableString(text);
        // The key is quoted before compiling, so characters like '.' or '(' match literally.
        Pattern pattern = Pattern.compile(Pattern.quote(key));
        Matcher matcher = pattern.matcher(new SpannableString(text.toLowerCase()));
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Each match gets its own span, with the color resolved through the context from
            // AppContextHolder rather than the view's own.
            spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(AppContextHolder.getContext(),
                    R.color.color_e3f1ff)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
