/*
 * Shows a notice that names a company and a position count, and lets the user choose whether to
 * open a membership. onCreate builds the notice as HTML with the company name and the closing term
 * in an accent colour. Each button dismisses first and then calls its listener method, if a
 * listener is set.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

public class OpenMemberDialog extends BaseDialog {
    private int memberCount;
    private String companyName;

    /**
     * menumerCount becomes memberCount, which the notice shows as plain text after the company
     * name.
     */
    public OpenMemberDialog(Activity context, int menumerCount, String companyName) {
        super(context, R.style.Alert_Dialog);
        this.memberCount = menumerCount;
        this.companyName = companyName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_page_not_main_enterprise_member);

        setupWindow();

        TextView tvContent = (TextView) findViewById(R.id.tv_notice);
        // Goes through AppUtils.fromHtml, so the font tags colour companyName and the closing
        // term, while memberCount sits between them uncoloured.
        tvContent.setText(AppUtils.fromHtml("<font color=#ff5b40>" + companyName + "</font>等" + memberCount
                + "个职位需要开通<font color=#ff5b40>企业会员</font>后对外展示"));

        findViewById(R.id.tv_notOpenMember).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNotOpenMember();
            }
        });
        findViewById(R.id.tv_openMember).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onOpenMember();
            }
        });
    }

    private MemberDialogListener listener;

    public void setListener(MemberDialogListener listener) {
        this.listener = listener;
    }

    public interface MemberDialogListener {
        void onOpenMember();

        void onNotOpenMember();
    }
}
