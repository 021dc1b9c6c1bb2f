/*
 * Base fragment that gives subclasses a shared loading/failure overlay, a reusable progress dialog
 * and click dispatch. A subclass passes its inflated view to bindLoadingViews and then drives the
 * overlay with showState: state 1 shows the animation, state 2 shows the content view, and any
 * other value shows the failure image and text. Clicks on the overlay, and on views bound through
 * findViewAndBindClick, reach onClick, which forwards them to the overridable onRetry, onBackClick
 * and onTitleRightClick hooks. onResume and onPause record page start and end with the statistics
 * SDK.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.LoadingDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class BaseFragment extends Fragment implements View.OnClickListener{

	private ImageView animImage;//加载动画图片
	private ImageView failImage;//加载失败图片
	private TextView loadingText;//状态提示文本
	private LoadingDialog loadingDialog=null;//加载进度对话框
	private RelativeLayout loadingLayout;//加载状态layout

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView( inflater,  container,  savedInstanceState);
		return view;
	}
	
	/**
	 * Must run before showState, which does nothing while loadingLayout is null. If an id is
	 * missing, setOnClickListener throws and the catch swallows the error.
	 */
	public void bindLoadingViews(View view){
		try {
			// Binds on every call with a non-null view, so a recreated view replaces the old one.
			if(view!=null){
				loadingLayout=(RelativeLayout) view.findViewById(R.id.rl_loading_or_fail);
				animImage = (ImageView) view.findViewById(R.id.iv_loading_anima);
				failImage = (ImageView) view.findViewById(R.id.iv_loading_fail);
				loadingText = (TextView) view.findViewById(R.id.tv_loading_first);
				loadingLayout.setOnClickListener(this);//全局监听点击事件
			}
		} catch (Exception e) {
			e.getLocalizedMessage();	
		}
	}
    
    /*确认对话框*/
	public void showConfirmDialog(Activity mContext,String msg) {
    	// Shows msg with 确定 as the first button text; touching outside the dialog does not close
    	// it.
    	CommonDialog dialog = new CommonDialog(mContext,msg,1);
    	dialog.setButtonTexts("确定", "");
    	dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Here only the overlay gets this listener; the back and title-right ids reach this switch
		// only if a subclass binds them, for example with findViewAndBindClick(v, id, true).
		switch (v.getId()) {
		case R.id.iv_back://头部返回按钮
			onBackClick();
			break;
		case R.id.tv_title_right://头部右边的按钮
			onTitleRightClick();
			break;
		case R.id.rl_loading_or_fail://遮罩点击时重新加载数据
			onRetry();
			break;
		}
	}

	public void onRetry() {

	}

	public void onBackClick() {

	}

	public void onTitleRightClick() {

	}

	// 显示加载中或加载失败界面
	public void showState(int state, View dataV, String msg) {
		// Example: state 2 shows dataV, hides the overlay and falls into the else branch, but
		// showLoadFailed then sees the overlay gone and changes nothing; state 3 shows the overlay
		// with grey failure text.
		try {
			if(loadingLayout!=null){
				if(dataV!=null){//主体布局可见性变化
					dataV.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
				}
				loadingLayout.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
				if (state == 1) {// 加载中
					// 显示加载动画和加载文字
					loadingText.setTextColor(Color.parseColor("#333333"));
					loadingText.setText(getResources().getString(R.string.loading_text));
					toggleLoadingAnim(true);
				} else {
					// 显示加载失败按钮和图片
					loadingText.setTextColor(Color.parseColor("#999999"));
					showLoadFailed(msg);
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();	
		}
	}

	private void showLoadFailed(String msg) {
		try {
			// The no-information image is set first and replaced only for the two network phrases.
			// NODATA gets a fixed text, an empty msg gets the default text, and any other msg is
			// shown as is.
			if(loadingLayout.getVisibility() == View.VISIBLE){
				// 隐藏动画
				toggleLoadingAnim(false);
				failImage.setImageResource(R.mipmap.img_no_information);
				// A null msg falls through to the default failure text.
				if (msg != null && (msg.contains("网络不给力呀") || msg.contains("网络不给力，请稍后再试"))) {
					loadingText.setText(getResources().getString(R.string.loading_failed_network_error02));
					failImage.setImageResource(R.mipmap.img_no_network);
				}else if("NODATA".equals(msg)){
					loadingText.setText("暂无信息");
				}else {
					loadingText.setText(TextUtils.isEmpty(msg) ? "对不起没找到你想要的信息" : msg);
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();	
		}
	}

	/**
	 * 显示与隐藏加载动画
	 */
	private void toggleLoadingAnim(boolean isShow) {
		// Requires bindLoadingViews to have run and the image's drawable to be an
		// AnimationDrawable; both callers wrap the call in try blocks. The two images are always
		// shown one at a time.
		AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
		if (isShow) {
			anim.start();
		} else {
			anim.stop();
		}
		animImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
		failImage.setVisibility(!isShow ? View.VISIBLE : View.GONE);
	}

	// 显示加载进度条(再次调用时更新进度条文字)
	public void showLoading(Activity context, String text) {
		// The dialog is built only once, and a null context with no dialog yet shows nothing.
		// Later calls change the message and show the same dialog again.
		if (loadingDialog == null) {
			if(context!=null){
				loadingDialog = new LoadingDialog(context,text);
				loadingDialog.show();
			}
		} else {
			loadingDialog.setMessage(text);
			loadingDialog.show();
		}
	}

	// 消除进度条
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public <T extends View> T findView(View v, int id) {
		return findViewAndBindClick(v, id, false);
	}

	public <T extends View> T findViewAndBindClick(View v, int id,boolean isFindViewSafely) {
		T localView = null;
		View view = null;
		try {
			// A null v throws here and the catch returns null. isFindViewSafely decides only
			// whether the found view gets this fragment as its click listener.
			view = v.findViewById(id);
			if (isFindViewSafely && view != null) {
				view.setOnClickListener(this);
			}
			// The cast is unchecked, so a view of the wrong type fails at the caller's assignment
			// rather than in this catch.
			@SuppressWarnings("unchecked")
			T t = (T) view;
			localView = t;
		} catch (Exception e) {
			localView = null;
		}
		return localView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Closes any open progress dialog before the fragment is torn down.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MiStatInterface.recordPageStart(this.getActivity(),"");
	}

	@Override
	public void onPause() {
		super.onPause();
		MiStatInterface.recordPageEnd();
	}
}
