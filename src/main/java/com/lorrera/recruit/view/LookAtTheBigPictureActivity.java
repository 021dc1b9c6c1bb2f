/*
 * Full-screen image viewer that pages through a list of images, one fragment per image, and shows
 * a "current of total" indicator. Callers use start or startWithUrls, which put the image URL
 * lists, the starting index and the caller's short class name into the intent. readIntentExtras
 * reads them back under the same keys before the adapter is created. The small-image list sets the
 * page count, and each page gets the small and large URL at the same position.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 查看大图
 */
public class LookAtTheBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ShowBigImageViewPager viewPager;
    private TextView tvIndicator;
    private String whichPage = "";
    private int currentImageIndex = 0;
    /**
     * Both lists are replaced by the intent extras in readIntentExtras, so these initial empty
     * lists never reach the adapter.
     */
    private List<String> bigImageList = new ArrayList<>();
    private List<String> smallImageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);

        // The extras must be read before the adapter is set, because getCount reads
        // smallImageList.
        readIntentExtras();
        viewPager = (ShowBigImageViewPager) findViewSafely(R.id.viewpager);
        tvIndicator = (TextView) findViewSafely(R.id.tv_indicator);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);

        String indicatorText = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        tvIndicator.setText(indicatorText);
        viewPager.setCurrentItem(currentImageIndex);
    }

    /**
     * @desc 获取Extra中传过来的值
     */
    private void readIntentExtras() {
        whichPage = getIntent().getStringExtra("whichPage");
        bigImageList = getIntent().getStringArrayListExtra("bigImageListData");
        smallImageList = getIntent().getStringArrayListExtra("smallImageListData");
        currentImageIndex = getIntent().getIntExtra("currentImageIndex", 0);
    }

    // 下面三个方法是实现滑动大图界面的ViewPage监听回调
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageScrollStateChanged(int state) {}
    /**
     * The indicator is 1-based: selecting position 2 of 5 pages shows 3 and 5 through the
     * viewpager_indicator format.
     */
    @Override
    public void onPageSelected(int position) {
        String indicatorText = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
        tvIndicator.setText(indicatorText);
    }

    public static void start(Activity activity, int currentImageIndex,List<String> smallImageList, List<String> bigImageList) {

        // Nothing opens without an activity and at least one small image, since the pager count
        // comes from the small list.
        if (activity == null || smallImageList == null || smallImageList.size() == 0)
            return;
        String activityName = activity.getLocalClassName();
        // Names under "view." keep only the part after the last dot, so
        // "view.resume.ResumeActivity" becomes "ResumeActivity". Other names are passed unchanged.
        activityName = activityName.startsWith("view.") ? activityName.substring(activityName.lastIndexOf(".") + 1, activityName.length()) : activityName;
        Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
        intent.putExtra("whichPage", activityName);
        intent.putExtra("currentImageIndex", currentImageIndex);
        intent.putExtra("smallImageListData", (Serializable) smallImageList);
        // A null large list is sent as an empty one, which leaves every page with only its small
        // image.
        if (bigImageList == null){
            bigImageList = new ArrayList<>();
        }
        intent.putExtra("bigImageListData", (Serializable) bigImageList);
        activity.startActivity(intent);
    }

    /**
     * Wraps a single small URL, and an optional large URL, into one-element lists. An empty small
     * URL opens nothing.
     */
    public static void startWithUrls(Activity activity, String smallImageUrl, String bigImageUrl) {

        if (TextUtils.isEmpty(smallImageUrl))
            return;
        List<String> bigImageList = new ArrayList<>();
        List<String> smallImageList = new ArrayList<>();
        if (!TextUtils.isEmpty(smallImageUrl))
            smallImageList.add(smallImageUrl);
        if (!TextUtils.isEmpty(bigImageUrl))
            bigImageList.add(bigImageUrl);

        start(activity,0,smallImageList,bigImageList);


    }
    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments and saves the state of the
     * others, so getItem can be called again for a page.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ImagePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            String smallImageUrl = "";
            String bigImageUrl = "";
            // An index past the end of either list is caught here. Any URL not yet read stays an
            // empty string.
            try {
                smallImageUrl = smallImageList.get(position);
                if (bigImageList != null && bigImageList.size() > 0)
                    bigImageUrl = bigImageList.get(position);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return LookAtTheBigPictureFragment.newInstance(smallImageUrl, bigImageUrl);
        }

        @Override
        public int getCount() {
            return smallImageList.size();
        }
    }
}
