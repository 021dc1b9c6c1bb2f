/*
 * Lets the user choose a 7, 14 or 21 day urgent-hiring promotion for one job and submit it.
 * onCreate gets an UrgentPresenter from RepositoryFactory and binds it to this activity as both
 * context and ErrorView. It then builds the views and fills them from Intent extras. Tapping an
 * option stores its code in promotionType and redraws the marks. The confirm button hands jobId
 * and promotionType to presenter.consumeUrgent.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.UrgentPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.contract.ErrorView;

public class SalesPromotionActivity extends BaseActivity implements ErrorView{


    private UrgentPresenter presenter = null;
    private String promotionType;//推广类型 1.7天 2.14天 3.21天
    private String jobId;
    private String day,price,endTime;//天数  金额   截止时间
    private TextView sevenTV,fourteenTV,twentyoneTV,endTimeTV,tiShiTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_promotion);
        // Every string field starts as "", so promotionType stays "" until an option is tapped;
        // initData then overwrites the other four with Intent extras.
        endTime =promotionType=jobId= day =price= "";
        presenter = RepositoryFactory.getInstance().createUrgentPresenter();
        presenter.init(this, this);
        // initViews must run before initData, because initData passes the option TextViews to the
        // presenter.
        initViews();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        sevenTV = (TextView) findViewById(R.id.tv_sales_promotion_seven);
        fourteenTV = (TextView) findViewById(R.id.tv_sales_promotion_fourteen);
        twentyoneTV = (TextView) findViewById(R.id.tv_sales_promotion_twentyOne);
        endTimeTV = (TextView) findViewById(R.id.tv_sales_promotion_end_time);
        endTimeTV.setVisibility(View.GONE);
        tiShiTV=(TextView)findViewById(R.id.tv_tishi);
        setTitleBar("急聘推广","",true,false,"#ffffff");
        sevenTV.setOnClickListener(this);
        fourteenTV.setOnClickListener(this);
        twentyoneTV.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }
    private void initData() {
        jobId =getIntent().getStringExtra("job_id");
        day=getIntent().getStringExtra("salesPromotionDay");
        price=getIntent().getStringExtra("salesPromotionPrice");
        endTime=getIntent().getStringExtra("salesPromotionEndTime");
        String station=getIntent().getStringExtra("station");
        // The notice about an existing promotion stays hidden unless an end time was passed in;
        // when shown, it offers to extend until that date.
        if(!TextUtils.isEmpty(endTime)){
            endTimeTV.setVisibility(View.VISIBLE);
            endTimeTV.setText(Html.fromHtml("职位当前已是<font color=#ff5105>急聘</font>,有效期至"+endTime+",是否需要延期"));
        }
        tiShiTV.setText(Html.fromHtml("将『" + station + "』设为<font color=#ff5105>『急聘』</font>,会展示特有标识,并在急聘专区展示,有助于提升招聘效果"));
        // The current day, end time and price go to the presenter together with the three option
        // views, so the presenter decides their content.
        presenter.showUrgentOptions(day,endTime,price,sevenTV,fourteenTV,twentyoneTV);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sales_promotion_seven:         //点击选中7天推广
                promotionType="1";
                updateTypeSelection();
                break;
            case R.id.tv_sales_promotion_fourteen:     //点击选中14天推广
                promotionType="2";
                updateTypeSelection();
                break;
            case R.id.tv_sales_promotion_twentyOne:    //点击选中21天推广
                promotionType="3";
                updateTypeSelection();
                break;
            case R.id.btn_ok:    //确认推广

                // If confirm is pressed before any option is tapped, promotionType is still the ""
                // set in onCreate.
                presenter.consumeUrgent(jobId,promotionType);
                break;
        }
        // Every click, handled here or not, is then passed on to BaseActivity.onClick.
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showLoadFailed(String msg) {
        showLoadingDialog(this,msg);
    }

    @Override
    public void showHint(String hint) {
       dismissLoadingDialog();

    }

    //显示选中状态并赋值
    private void updateTypeSelection() {
        // Exactly one option is marked when promotionType matches one of them. For example, "2"
        // gives fourteenTV tag "2" and the pop_icon_success drawable on its right, while the other
        // two get tag "" and the unselected icon. With "" none is marked.
        sevenTV.setTag(promotionType.equals("1") ? promotionType + "" : "");
        fourteenTV.setTag(promotionType.equals("2") ? promotionType + "" : "");
        twentyoneTV.setTag(promotionType.equals("3") ? promotionType + "" : "");
        sevenTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, promotionType.equals("1") ? R.mipmap.pop_icon_success : R.mipmap.top_marketing_btn_unselected, 0);
        fourteenTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, promotionType.equals("2") ? R.mipmap.pop_icon_success : R.mipmap.top_marketing_btn_unselected, 0);
        twentyoneTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, promotionType.equals("3") ? R.mipmap.pop_icon_success : R.mipmap.top_marketing_btn_unselected, 0);

    }


}
