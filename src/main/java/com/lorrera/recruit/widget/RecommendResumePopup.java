/*
 * A full-screen, focusable popup menu with two actions, collect and recommend. Each calls the
 * matching RecommendMenuListener method when one is set and then closes the popup, and a tap
 * elsewhere in the root view closes it as well. On Android N and later, showAsDropDown first sets
 * the height so the popup reaches from below the anchor to the bottom of the screen.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrera.recruit.R;

public class RecommendResumePopup extends PopupWindow {
    /**
     * Public and may be null; each menu tap checks it before use.
     */
    public RecommendMenuListener listener;
    public void setListener(RecommendMenuListener listener) {
        this.listener = listener;
    }
    public RecommendResumePopup(Activity context) {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.popup_collection_recommend_resume,null);
        // 设置布局
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Reuses the dialog style resource as the popup's window animation.
        setAnimationStyle(R.style.Alert_Dialog);

        view.findViewById(R.id.tv_CollectionResume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onCollect();
                }
                dismiss();

            }
        });
        // The root fills the popup, so a tap outside both menu items dismisses without notifying
        // the listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_recommendResume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onRecommend();
                }
                dismiss();
            }
        });
    }


    @Override
    public void showAsDropDown(View anchor) {
        // Below N the MATCH_PARENT height set in the constructor is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 获取 anchor 的全局可视区域
            Rect visibleFrame = new Rect();
            // Example: on a display 1920 pixels high with the anchor's visible bottom at 300, the
            // popup gets 1620 pixels. setHeight persists, so each call works this out again.
            anchor.getGlobalVisibleRect(visibleFrame);

            // 计算 PopupWindow 的可用高度
            int availableHeight = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;

            // 设置 PopupWindow 的高度
            setHeight(availableHeight);
        }

        // 调用父类的方法显示 PopupWindow
        super.showAsDropDown(anchor);
    }
    public interface RecommendMenuListener {
        void onCollect();
        void onRecommend();
    }

}
