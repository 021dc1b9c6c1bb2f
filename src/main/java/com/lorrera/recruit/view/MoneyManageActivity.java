/*
 * Shows a funds-management screen with three money values, three record tabs on a ViewPager and
 * one action button whose role follows the selected tab. Clicks on the tab labels and swipes of
 * the pager both go through selectTab, which restyles the labels, retags and relabels the button
 * and moves the pager. The button opens RechargeActivity while tagged "1"; on the second tab it is
 * tagged "2" and opens a CallPhoneDialog with dialogUrl. dialogUrl is filled only through
 * showLoadFailed, and the money values only through setMoneyValues.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.widget.CallPhoneDialog;

import java.util.ArrayList;
import java.util.List;

public class MoneyManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView money01Text;
    private TextView money02Text;
    private TextView money03Text;
    private TextView titleText2;

    private TextView rechargeRecordText;//充值记录
    private TextView promotionRecordText;//推广金记录
    private TextView consumeRecordText;//消费记录
    /**
     * Empty until showLoadFailed sets it; while empty the button does nothing on the second tab.
     */
    private String dialogUrl = "";
    private Button confirmButton;// 充值！

    /**
     * Fragment order matches the tab indexes used by selectTab: 0 recharge, 1 promotion funds, 2
     * consumption.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_manager);
        initViews();
    }

    private void initViews() {
        money01Text = findViewById(R.id.tv_money01);
        money02Text = findViewById(R.id.tv_money02);
        money03Text = findViewById(R.id.tv_money03);
        titleText2 = findViewById(R.id.tv_titleSearchMoreResume);
        rechargeRecordText = findViewById(R.id.tv_recharge_record);
        promotionRecordText = findViewById(R.id.tv_tui_guang_jin);
        consumeRecordText = findViewById(R.id.tv_consume_record);
        confirmButton = findViewById(R.id.btn_ok);
        // Tag "1" matches the first tab, which the pager shows at start, so the button opens
        // recharge.
        confirmButton.setTag("1");
        fragments.add(new RechargeRecordFragment());
        fragments.add(new TuiGuangjinRecordFragment());
        fragments.add(new ConsumeRecordFragment());
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        titleText2.setText("资金管理");
        findViewById(R.id.iv_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rechargeRecordText.setOnClickListener(this);
        promotionRecordText.setOnClickListener(this);
        consumeRecordText.setOnClickListener(this);
        findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The tag written by selectTab picks the action: "1" for recharge, anything else
                // for the phone dialog.
                if (confirmButton.getTag() != null) {
                    if (confirmButton.getTag().equals("1")) {
                        AppUtils.startActivity(MoneyManageActivity.this, RechargeActivity.class);
                    } else {
                        if(!TextUtils.isEmpty(dialogUrl)){
                            new CallPhoneDialog(MoneyManageActivity.this, dialogUrl).show();
                        }
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recharge_record:
                selectTab(0);
                break;
            case R.id.tv_tui_guang_jin:
                selectTab(1);
                break;
            case R.id.tv_consume_record:
                selectTab(2);
                break;

        }
    }

    /**
     * Example: index 1 highlights the promotion label, tags the button "2" and sets its text to
     * "购买\n推广金"; indexes 0 and 2 restore "1" and "充 值".
     */
    private void selectTab(int index) {
        int defaultTextColor = getResources().getColor(R.color.color_333333);
        int selectTextColor = getResources().getColor(R.color.color_4e74d9);

        rechargeRecordText.setBackground(index == 0 ? getResources().getDrawable(R.drawable.shape_fragment_recive_resume_select_condition) : null);
        promotionRecordText.setBackground(index == 1 ? getResources().getDrawable(R.drawable.shape_fragment_recive_resume_select_condition) : null);
        consumeRecordText.setBackground(index == 2 ? getResources().getDrawable(R.drawable.shape_fragment_recive_resume_select_condition) : null);

        rechargeRecordText.setTextColor(index == 0 ? selectTextColor : defaultTextColor);
        promotionRecordText.setTextColor(index == 1 ? selectTextColor : defaultTextColor);
        consumeRecordText.setTextColor(index == 2 ? selectTextColor : defaultTextColor);
        confirmButton.setTag(index == 1 ? "2" : "1");
        confirmButton.setText(index == 1 ? "购买\n推广金" : "充 值");
        // When the page changes, ViewPager reports it through onPageSelected, which calls back
        // here with the same index; that second setCurrentItem targets the current page, so the
        // loop ends.
        viewPager.setCurrentItem(index);
    }

    public void showLoadFailed(String msg) {
        dialogUrl = msg;
    }

    public void setMoneyValues(String str01, String str02, String str03) {
        money01Text.setText(str01);
        money02Text.setText(str02);
        money03Text.setText(str03);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the prebuilt fragments from the list by position, so the page count always equals
     * the number of fragments added in initViews.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
