/*
 * Builds text in which one middle piece is a colored, non-underlined link, and turns a tap on that
 * piece into a callback that carries its text. setClickableText joins three strings and places a
 * TextLinkSpan over the middle one. The span's no-argument TextClickHandler goes through
 * dispatchTextClick to the caller's TextClickListener, which may be null.
 */
package com.lorrera.recruit.utils;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;

public class TextLinkSpan extends ClickableSpan {

    private int color;
    private TextLinkSpan.TextClickHandler callback;

    public interface TextClickHandler {
        void textClick();
    }

    public interface TextClickListener {
        void onTextClick(String text);
    }

    public TextLinkSpan(int color){
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        if (callback != null) callback.textClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);//设置文字颜色
        ds.setUnderlineText(false);
    }

    public void setClickHandler(TextClickHandler callback){
        this.callback = callback;
    }

    public static void setClickableText(TextView textView, String content1, String content2, String content3, TextClickListener clickListener){
        SpannableStringBuilder style = new SpannableStringBuilder(content1);
        style.append(content2);
        style.append(content3);

        // indexOf finds the first match, so if content1 already contains content2, the link covers
        // that earlier copy. Example: "Read ", "Terms", " now" gives start 5 and end 10.
        int start = style.toString().indexOf(content2);
        int end = start + content2.length();

        TextLinkSpan linkSpan = new TextLinkSpan(ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_color));
        linkSpan.setClickHandler(() -> dispatchTextClick(clickListener, content2));
        style.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView does not pass taps on to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
    }

    private static void dispatchTextClick(TextClickListener clickListener, String content) {
        if (clickListener != null) {
            clickListener.onTextClick(content);
        }
    }
}
