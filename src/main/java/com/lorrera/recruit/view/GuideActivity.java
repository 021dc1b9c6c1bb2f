/*
 * Runs a four-page swipe introduction, then opens the login screen. The pages are inflated once
 * into a list that the pager adapter adds to and removes from its container. Each page change
 * recolours four indicator dots and hides the dot row on the last page. The button on the last
 * page stores an empty account token, sets the guide flag, starts LoginActivity and finishes this
 * activity.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 【要】欢迎引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Position in this list is the pager position; updateCircles assumes exactly four pages, with
     * index 3 last.
     */
    private List<View> pages = new ArrayList<>();

    private View firstCircle;
    private View secondCircle;
    private View threeCircle;
    private View fourCircle;
    private LinearLayout circleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages.add(inflater.inflate(R.layout.activity_guide_first_page, null));
        pages.add(inflater.inflate(R.layout.activity_guide_second_page, null));
        pages.add(inflater.inflate(R.layout.activity_guide_three_page, null));
        pages.add(inflater.inflate(R.layout.activity_guide_four_page, null));

        // The dots live in the activity layout, not inside the pages, so they stay in place while
        // pages swipe.
        firstCircle = findViewById(R.id.view_circle_first);
        secondCircle = findViewById(R.id.view_circle_second);
        threeCircle = findViewById(R.id.view_circle_three);
        fourCircle = findViewById(R.id.view_circle_four);

        circleLayout = (LinearLayout) findViewById(R.id.ll_circle);

        viewPager = (ViewPager) findViewSafely(R.id.viewPager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);

        // Only the last page is searched for the button, so the other page layouts need not
        // contain it.
        pages.get(pages.size() - 1).findViewById(R.id.btn_goMainActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
    }

    private void goToLogin() {
        // The token is emptied and the guide flag set before login starts; finish removes this
        // screen from the back stack.
        AppPrefs.setAccountToken("");
        AppPrefs.setGuideFlag(true);
        AppUtils.startActivity(this, LoginActivity.class);
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached view is added and returned as its own key, which isViewFromObject matches
            // by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed from the container but kept in pages, so swiping back re-adds the same view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        updateCircles(position);
    }

    /**
     * 更新圆点显示
     */
    private void updateCircles(int position) {
        // 显示最后一页不显示小圆点
        circleLayout.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
        // Each dot gets the selected shape only when its index equals position, so exactly one dot
        // is highlighted for positions 0 to 3.
        firstCircle.setBackground(getResources().getDrawable(position == 0 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
        secondCircle.setBackground(getResources().getDrawable(position == 1 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
        threeCircle.setBackground(getResources().getDrawable(position == 2 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
        fourCircle.setBackground(getResources().getDrawable(position == 3 ? R.drawable.shape_guide_circle_select : R.drawable.shape_guide_circle_default));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
