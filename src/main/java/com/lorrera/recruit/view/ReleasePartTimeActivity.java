/*
 * Shows a static page that directs the user to a WeChat public account in one of two ways. The
 * button copies a fixed account name to the clipboard and launches WeChat if it is installed. A
 * long press on the QR image saves it as a JPEG under the user directory.
 */
package com.lorrera.recruit.view;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.ToastHelper;

import java.io.File;

/**
 * 发布兼职
 */
public class ReleasePartTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_part_time);
        initContent();
    }

    private void initContent() {
        setTitleBar("发布兼职", "", true, true, "");
        TextView tv_notice = (TextView) findViewSafely(R.id.tv_notice);
        TextView tv_openWeChat = (TextView) findViewSafely(R.id.tv_openWeChat);
        tv_notice.setText(AppUtils.fromHtml("你也可以<font color=#426fe6>保存下方二维码</font>，微信中长按识别添加公众号"));
        tv_openWeChat.setText(AppUtils.fromHtml("如未跳转至微信，请<font color=#426fe6>打开微信</font>，搜索<font color=#426fe6>已复制的微信号</font>"));
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.btn_openWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check looks up WeChat by package name, and a toast appears instead when
                // WeChat is missing.
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    // The account name is copied first so the user can paste it into WeChat's
                    // search once the app opens.
                    AppUtils.copyToClipboard("示例招聘");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // An explicit component targets WeChat's launcher activity. NEW_TASK starts it
                    // in its own task.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                }
                else {
                    ToastHelper.showToast("请安装微信后再试");
                }

            }
        });

        findViewById(R.id.iv_saveQrCodeImage).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Decodes the bundled QR image and writes it to a fixed file name, so each save
                // overwrites the earlier file.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.part_time_public_qrcode);
                if (BitmapUtils.saveCompressedJpeg(bitmap, AppPaths.userDir + File.separator + "示例招聘二维码.jpg")) {
                    ToastHelper.showToast("二维码已保存到：" + AppPaths.userDir);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
