/*
 * Takes a recharge amount and a payment choice, then starts the chosen payment through a presenter
 * obtained from RepositoryFactory. The two payment icons hold the selection in their view tags.
 * selectPayType writes those tags and the OK click reads them. The Alipay path is given a Handler,
 * and its message 257 passes a status back to the presenter together with the amount still in the
 * input field.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.contract.LoadingView;
import com.lorrera.recruit.widget.CommonDialog;

public class RechargeActivity extends BaseActivity implements LoadingView {
	private EditText amountEdit;
	private ImageView alipayIcon;
	private ImageView wechatIcon;
	private RechargePresenter rechargeManager;

	/**
	 * For message 257 the field text is read again at that moment, so the amount passed on is
	 * whatever the field holds when the result arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 257:
				String status = (String) msg.obj;
				rechargeManager.handleAlipayResult(status, amountEdit.getText().toString(), handler);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		rechargeManager = RepositoryFactory.getInstance().createRechargePresenter();
		rechargeManager.attach(this, this);
		initView();
		initData();
	}

	private void initView() {
		setTitleBar("资金管理", "", true, false, "#ffffff");
		amountEdit = (EditText) findViewById(R.id.et_recharge);
		alipayIcon = (ImageView) findViewById(R.id.iv_alipay);
		wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
		// Alipay starts selected, with tag "1" on its icon and "0" on WeChat. These are the same
		// values selectPayType(1) sets.
		alipayIcon.setTag("1");
		wechatIcon.setTag("0");
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.rl_alipay).setOnClickListener(this);
		findViewById(R.id.rl_wechat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:

			try {
				String price = amountEdit.getText().toString();
				// Empty text skips the number check. Non-numeric text such as "abc" makes
				// Double.valueOf throw and lands in the catch. Both cases show the same dialog as
				// "0" or "-5".
				if (!TextUtils.isEmpty(price) && Double.valueOf(price) > 0) {
					if (alipayIcon.getTag() != null && alipayIcon.getTag().toString().equals("1")) {
						rechargeManager.startAlipay(price, handler);
					} else if (wechatIcon.getTag() != null && wechatIcon.getTag().toString().equals("2")) {
						rechargeManager.startWeixinPay(price,"");
					}
				} else
					new CommonDialog(this, "请输入正确的充值金额", 1).show();
			} catch (Exception ex) {
				new CommonDialog(this, "请输入正确的充值金额", 1).show();
				ex.getLocalizedMessage();
			}

			break;
		case R.id.rl_alipay:
			selectPayType(1);
			break;
		case R.id.rl_wechat:
			selectPayType(2);
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onBackClick() {
		finish();
		super.onBackClick();
	}

	/**
	 * For which 1, Alipay gets the success icon and tag "1" and WeChat gets "0". For which 2,
	 * WeChat gets tag "2" and Alipay gets "0". Either way only one method stays marked.
	 */
	private void selectPayType(int which) {
		alipayIcon.setImageResource(which == 1 ? R.mipmap.pop_icon_success : R.mipmap.top_marketing_btn_unselected);
		wechatIcon.setImageResource(which == 2 ? R.mipmap.pop_icon_success : R.mipmap.top_marketing_btn_unselected);
		alipayIcon.setTag(which == 1 ? "1" : "0");
		wechatIcon.setTag(which == 2 ? "2" : "0");
	}

	/**
	 * Shows msg in the base class loading dialog.
	 */
	@Override
	public void showError(String msg) {
		super.showLoadingDialog(this, msg);
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
	}

	private void initData() {
	}
}
