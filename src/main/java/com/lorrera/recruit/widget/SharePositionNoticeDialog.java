/*
 * Dialog telling the user about sharing a position. Its submit button opens PosterActivity with
 * the poster URLs, but only if there is at least one URL, and always closes the dialog. The close
 * icon just closes it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.view.PosterActivity;

import java.io.Serializable;
import java.util.List;

public class SharePositionNoticeDialog extends BaseDialog {

    private Activity activity;
    private List<String> posterUrls;

    public SharePositionNoticeDialog(Activity activity,List<String> posterUrls) {
        super(activity,R.style.Alert_Dialog);
        this.activity = activity;
        this.posterUrls = posterUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_position_notice);
        setCanceledOnTouchOutside(false);
        // setupWindowGravity comes from BaseDialog; here it is called with 0.7 and centered
        // gravity after the content view is set.
        setupWindowGravity(0.7f, Gravity.CENTER);

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list skips the poster screen, but the dialog still closes.
                if(posterUrls != null && posterUrls.size() > 0){
                    Intent intent = new Intent(activity, PosterActivity.class);
                    // The cast needs the runtime list to be Serializable, such as an ArrayList;
                    // otherwise it throws ClassCastException.
                    intent.putExtra("posterImageUrl", (Serializable) posterUrls);
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
