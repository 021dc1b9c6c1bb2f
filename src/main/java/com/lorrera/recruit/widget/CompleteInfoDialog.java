package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 首页完善资料提示框：图片 + 提示语 + 两个按钮
 * <p>
 * The views exist from construction, so the setters work before or after show(). Either button
 * closes the dialog and then calls its listener, if any.
 */
public class CompleteInfoDialog extends BaseDialog {

    private final ImageView imageView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public interface OnButtonClickListener {
        void onClick(CompleteInfoDialog dialog);
    }

    public CompleteInfoDialog(Context context) {
        super(context, R.style.Alert_Dialog);
        int padding = dp(20);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(padding, padding, padding, padding);
        card.setBackground(roundRect(ContextCompat.getColor(context, R.color.white)));

        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        card.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(ContextCompat.getColor(context, R.color.color_base_font));
        messageView.setLineSpacing(dp(4), 1f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = padding;
        card.addView(messageView, messageParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
        buttonsParams.topMargin = padding;
        card.addView(buttons, buttonsParams);

        negativeButton = newButton(context, R.color.color_f3f3f3, R.color.color_base_font_secondary);
        positiveButton = newButton(context, R.color.base_color, R.color.white);
        LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        negativeParams.rightMargin = dp(6);
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        positiveParams.leftMargin = dp(6);
        buttons.addView(negativeButton, negativeParams);
        buttons.addView(positiveButton, positiveParams);
        setNegativeButton(null, null);
        setPositiveButton(null, null);

        FrameLayout root = new FrameLayout(context);
        root.setPadding(dp(40), 0, dp(40), 0);
        root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setCanceledOnTouchOutside(false);
    }

    public void setImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        bindButton(negativeButton, text, listener);
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    /**
     * A button without text stays hidden.
     */
    private void bindButton(TextView button, String text, final OnButtonClickListener listener) {
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(CompleteInfoDialog.this);
                }
            }
        });
    }

    private TextView newButton(Context context, int backgroundColor, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(ContextCompat.getColor(context, textColor));
        button.setBackground(roundRect(ContextCompat.getColor(context, backgroundColor)));
        return button;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(6));
        return drawable;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
