/*
 * Hosts a two-tab study screen and a popup menu of web pages. Two tab labels switch a
 * NoScrollViewPager between StudyActFragment and StudyClassFragment. Pager selections from any
 * source route back to selectTab, which keeps the label colours and underline icons in step. A
 * third label opens a lazily built popup whose four entries each open X5WebViewActivity with a
 * path appended to AppPaths.getH5Url(), then close the popup. All these clicks arrive at one
 * onClick switch.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.widget.NoScrollViewPager;

/**
 * 【要】HR学堂主界面
 */
public class HRLearnFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Kept for the fragment's lifetime; nothing here clears it, so later onCreateView calls reuse
     * the same pager and adapter.
     */
    private View rootView;// 使用缓存,防止重新加载Fragment

    private NoScrollViewPager viewPager;
    private TextView studyActText;
    private TextView studyClassText;
    private TextView startCenterText;
    private PopupWindow centerPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated against container for layout params but not attached; the framework
            // attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_study, container, false);
            initViews();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup mParent = (ViewGroup) rootView.getParent();
        if (mParent != null) {
            mParent.removeView(rootView);
        }
        // Runs on every onCreateView, including cached reuse, but has no body.
        initLayout();
        return rootView;
    }

    private void initViews() {
        studyActText = (TextView) rootView.findViewById(R.id.tv_studyAct);
        studyClassText = (TextView) rootView.findViewById(R.id.tv_studyClass);
        startCenterText = (TextView) rootView.findViewById(R.id.tv_startCenter);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewPager);

        // The three labels, and later the popup entries, all call this fragment's onClick.
        studyActText.setOnClickListener(this);
        studyClassText.setOnClickListener(this);
        startCenterText.setOnClickListener(this);

        // The child fragment manager keeps the two study pages nested inside this fragment, not in
        // the activity.
        StudyPagerAdapter adapter = new StudyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void initLayout() {

    }

    @Override
    public void onClick(View v) {
        // Tab labels, the popup opener and popup entries share one switch; base handling runs
        // after it for every click.
        switch (v.getId()) {
            case R.id.tv_studyAct: {
                selectTab(0);
                break;
            }
            case R.id.tv_studyClass: {
                selectTab(1);
                break;
            }
            case R.id.tv_startCenter: {
                showCenterPopup();
                break;
            }

            case R.id.tv_hrLearnClass: {// 购买课程
                // Every popup entry follows the same pattern: base H5 URL plus a fixed path as the
                // "url" extra, then dismiss the popup.
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getH5Url() + "get_my_buy_course");
                dismissCenterPopup();
                break;
            }
            case R.id.tv_hrLearnAction: {// 活动报名
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getH5Url() + "get_my_attend_activity");
                dismissCenterPopup();
                break;
            }
            case R.id.tv_classRecord: {// 学习记录
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getH5Url() + "coursor_coursestudylist");
                dismissCenterPopup();
                break;
            }
            case R.id.tv_hrAccountManage: {// 账号管理
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppPaths.getH5Url() + "hrinfo");
                dismissCenterPopup();
                break;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCenterPopup() {
        // Built once and reused; construction needs a context, so it runs only when getActivity()
        // returns one.
        if (centerPopup == null) {
            Context context = getActivity();
            if (context != null) {
                centerPopup = new PopupWindow(context);
                View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_study_center, null);
                centerPopup.setContentView(contentView);
                // Setting a background drawable along with outside-touchable lets taps outside the
                // popup dismiss it.
                centerPopup.setOutsideTouchable(true);
                centerPopup.setAnimationStyle(R.style.Alert_Dialog);
                Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.study_core_backgound);
                centerPopup.setBackgroundDrawable(drawable);
                centerPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                centerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Entry clicks are routed to onClick, which opens the matching page and dismisses
                // the popup.
                contentView.findViewById(R.id.tv_hrLearnClass).setOnClickListener(this);
                contentView.findViewById(R.id.tv_hrLearnAction).setOnClickListener(this);
                contentView.findViewById(R.id.tv_classRecord).setOnClickListener(this);
                contentView.findViewById(R.id.tv_hrAccountManage).setOnClickListener(this);
            }
        }
        // Opens below the label that triggered it.
        centerPopup.showAsDropDown(startCenterText);
    }

    private void dismissCenterPopup() {
        // The isShowing check makes repeated calls harmless when the popup is already closed or
        // was never built.
        if (centerPopup != null && centerPopup.isShowing()) {
            centerPopup.dismiss();
        }
    }


    /**
     * 选中某个位置
     */
    private void selectTab(int position) {
        int normalColor = getResources().getColor(R.color.color_base_font);
        int selectColor = getResources().getColor(R.color.color_base_blue);
        Context context = getContext();
        // The indicator icon goes in the bottom slot of the relative compound drawables, so only
        // the selected label gets an underline; without a context the icons are left unchanged.
        if (context != null) {
            studyActText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, null, position == 0 ? ContextCompat.getDrawable(context, R.mipmap.activity_piece_icon) : null);
            studyClassText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, null, position == 1 ? ContextCompat.getDrawable(context, R.mipmap.activity_piece_icon) : null);
        }


        studyActText.setTextColor(position == 0 ? selectColor : normalColor);
        studyClassText.setTextColor(position == 1 ? selectColor : normalColor);
        // This fires onPageSelected when the page changes, which calls selectTab again with the
        // same position. That second call does not change the page, so the loop stops.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Tab labels follow any page change, whether from setCurrentItem or the pager itself.
        selectTab(arg0);
    }

    private class StudyPagerAdapter extends FragmentStatePagerAdapter {

        public StudyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment: 0 gives StudyActFragment, and 1, the only other
            // position allowed by getCount, gives StudyClassFragment.
            return position == 0 ? new StudyActFragment() : new StudyClassFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the popup means a later showCenterPopup builds a fresh one from the current
        // activity.
        centerPopup = null;
    }

}
