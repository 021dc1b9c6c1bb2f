package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.TextLinkSpan;
import com.lorrera.recruit.widget.BaseDialog;

/**
 * 首次启动的服务协议和隐私政策确认框
 * <p>
 * The two titles in the text open PrivacyContentActivity on the bundled pages. Back and outside
 * taps do nothing; only 不同意 or 同意 answer, through the choice listener, and the caller
 * decides what happens to the dialog.
 */
public class AppVersion extends BaseDialog {

    private final Activity activity;
    private OnChoiceListener choiceListener;

    public interface OnChoiceListener {
        void onChoice(boolean agreed);
    }

    public AppVersion(Activity activity) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.choiceListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
        setupWindow();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View buildContent() {
        int padding = dp(20);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        card.setBackground(roundRect(ContextCompat.getColor(activity, R.color.white)));

        TextView titleView = new TextView(activity);
        titleView.setText("服务协议和隐私政策");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_base_font));
        card.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView contentView = new TextView(activity);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(ContextCompat.getColor(activity, R.color.color_666666));
        contentView.setLineSpacing(dp(4), 1f);
        SpannableStringBuilder text = new SpannableStringBuilder(
                "欢迎使用！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读");
        appendLink(text, "《服务协议》", "service");
        text.append("和");
        appendLink(text, "《隐私政策》", "privacy");
        text.append("，了解我们如何收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述内容。");
        contentView.setText(text);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(12);
        card.addView(contentView, contentParams);

        LinearLayout buttons = new LinearLayout(activity);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
        buttonsParams.topMargin = padding;
        card.addView(buttons, buttonsParams);
        LinearLayout.LayoutParams disagreeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        disagreeParams.rightMargin = dp(6);
        buttons.addView(newButton("不同意", R.color.color_f3f3f3, R.color.color_base_font_secondary, false), disagreeParams);
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        agreeParams.leftMargin = dp(6);
        buttons.addView(newButton("同意", R.color.base_color, R.color.white, true), agreeParams);

        FrameLayout root = new FrameLayout(activity);
        root.setPadding(dp(30), 0, dp(30), 0);
        root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /**
     * @param privacyType the privacy_type extra PrivacyContentActivity reads
     */
    private void appendLink(SpannableStringBuilder text, String title, final String privacyType) {
        int start = text.length();
        text.append(title);
        TextLinkSpan link = new TextLinkSpan(ContextCompat.getColor(activity, R.color.base_color));
        link.setClickHandler(new TextLinkSpan.TextClickHandler() {
            @Override
            public void textClick() {
                Intent intent = new Intent(activity, PrivacyContentActivity.class);
                intent.putExtra("privacy_type", privacyType);
                activity.startActivity(intent);
            }
        });
        text.setSpan(link, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private TextView newButton(String text, int backgroundColor, int textColor, final boolean agreed) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(ContextCompat.getColor(activity, textColor));
        button.setBackground(roundRect(ContextCompat.getColor(activity, backgroundColor)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceListener != null) {
                    choiceListener.onChoice(agreed);
                }
            }
        });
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
                activity.getResources().getDisplayMetrics());
    }
}
