/*
 * Shows one full-window guide image chosen by a type string, and closes only through a confirm
 * button, recording that the guide was seen. onCreate blocks the back key and outside taps, then
 * initViews picks the image and places the confirm button. A click on either confirm image goes to
 * onConfirmClick, which sets the preference flag for that type and dismisses. Types other than
 * "1", "2", "3" and "5" get no image, and a confirm click for them neither stores a flag nor
 * dismisses.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;

public class GuideDialog extends Dialog implements View.OnClickListener {
    /**
     * The type string from the constructor, which selects both the image and the flag stored on
     * confirm.
     */
    private String guideType;
    private ImageView ivOkTop, ivOkBottom;

    private ImageView ivGuide;

    private int step = 1;

    public GuideDialog(Activity context, String guideType) {
        super(context, R.style.style_lorrera_recruit);
        this.guideType = guideType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);

        setCanceledOnTouchOutside(false);

        // 监听返回键
        setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Returning true consumes both the down and the up event of the back key, so back
                // never cancels the dialog. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        initViews();
    }

    private void initViews() {
        ivGuide = (ImageView) findViewById(R.id.iv_guide);
        ivOkTop = (ImageView) findViewById(R.id.iv_okTop);
        ivOkBottom = (ImageView) findViewById(R.id.iv_okBottom);
        ivOkBottom.setOnClickListener(this);
        ivOkTop.setOnClickListener(this);

        // false shows the bottom confirm image and hides the top one.
        setButtonsVisible(false);

        if ("1".equals(guideType)) {
            ivGuide.setImageResource(R.mipmap.resume_guide_img01);
        } else if ("2".equals(guideType)) {
            ivGuide.setImageResource(R.mipmap.resume_detail_guide);
        } else if ("3".equals(guideType)) {
            ivGuide.setImageResource(R.mipmap.guide_home_page);
        } else if ("5".equals(guideType)) {
            ivGuide.setImageResource(R.mipmap.guide_chat);
            // Type 5 moves the bottom confirm image to the centre of its parent with no bottom
            // margin, which requires that parent to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivOkBottom.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            lp.bottomMargin = AppUtils.dpToPx(0.0F);
            ivOkBottom.setLayoutParams(lp);
        }

    }

    @Override
    public void onClick(View v) {
        // Both confirm images share the same handling.
        switch (v.getId()) {
            case R.id.iv_okBottom:
            case R.id.iv_okTop:
                onConfirmClick();
                break;
        }
    }

    private void setButtonsVisible(boolean acceptFirst) {
        ivOkBottom.setVisibility(acceptFirst ? View.GONE : View.VISIBLE);
        ivOkTop.setVisibility(acceptFirst ? View.VISIBLE : View.GONE);
    }

    private void onConfirmClick() {
        if (guideType.equals("1")) {
            step += 1;
            AppPrefs.setResumeReceiveResumeGuide(true);
            step = 0;
            dismiss();
        } else if (guideType.equals("2")) {
            AppPrefs.setResumeSlideDetailGuideFlag(true);
            dismiss();
        } else if (guideType.equals("3")) {
            AppPrefs.setFindGuideFlag(true);
            dismiss();
        } else if ("5".equals(guideType)) {
            AppPrefs.setChatGuideFlag(true);
            dismiss();
        }
    }
}
