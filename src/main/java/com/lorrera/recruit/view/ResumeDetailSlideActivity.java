/*
 * Shows a swipeable pager of resume detail pages, one ResumeDetailFragment per map in a list
 * handed over through intent extras. onCreate first reads the extras: the list, the
 * resume_id/apply_id pair that picks the starting page, and context strings. It then builds the
 * pager and jumps to that page. The static start helpers wrap a single map into a one-element list
 * under the same keys. The adapter copies the context strings into each page map before giving it
 * to a fragment, and records the visible fragment so back presses reach it. A toast hints when the
 * user keeps swiping past the last page.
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
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.widget.GuideDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 简历信息详情
public class ResumeDetailSlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    /**
     * One map per page; the adapter's count and pages come straight from this list, so it must not
     * be null by the time the pager is built.
     */
    private List<HashMap<String, String>> slideDataList=new ArrayList<>();
    /**
     * Set on the first scroll callback at the last page and never cleared, so that first arrival
     * is silent and every later callback at that index shows the hint.
     */
    private boolean endReached=false;
    private Toast toast;
    /**
     * Page shown first; stays 0 unless a page matches both ids from the extras.
     */
    private int currentIndex=0;
    public HashMap<String, String> resumeDetailsMap=new HashMap<>();
    /**
     * Assigned by the adapter's setPrimaryItem; null until the pager has made a page primary.
     */
    private ResumeDetailFragment currentFragment=null;
    private String resumeSource;
    private String releaseJobName;
    private String releaseJobFlag;
    /**
     * Ids appended by showLoadFailed and returned by getRecordedIds; a plain list, so duplicates
     * are kept.
     */
    private ArrayList<String> recordedIds = new ArrayList<>();
    private String searchResumeKeyword;
    private String releaseJobId;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_detail_slide);
        // Must run before setupViewPager, because it fills the list the adapter counts and sets
        // the index the pager jumps to.
        readIntentExtras();
        setupViewPager();
    }

    /**
     * 加载初始化的数据
     */
    private void readIntentExtras()
    {
        try
        {
            Bundle bundleExtras=getIntent().getExtras();
            if (bundleExtras!=null)
            {
                // A value of another type makes the cast throw; the catch below absorbs it and the
                // list keeps its initial empty value.
                slideDataList=(ArrayList<HashMap<String, String>>) bundleExtras.getSerializable("resumeSlideDataList");
                // finish() only asks the activity to close, so the method returns after it.
                if (slideDataList==null||slideDataList.size()<=0)
                {
                    // Reset to an empty list so the pager built right after in onCreate sees zero
                    // pages rather than a null list.
                    slideDataList=new ArrayList<>();
                    finish();
                    return;
                }
                //得到开始页的索引
                String startInitId=bundleExtras.getString("resume_id", "");
                // Bundle.getString returns the default for a missing key or an explicit null, so
                // an absent apply_id reads as "" and matches the normalised page value below.
                String startInitApplyId=bundleExtras.getString("apply_id", "");
                // These context strings default to "" and are copied into every page map by the
                // adapter.
                resumeSource=bundleExtras.getString("resumeSource", "");
                releaseJobName=bundleExtras.getString("releaseJobName", "");
                releaseJobFlag=bundleExtras.getString("releaseJobFlag", "");
                searchResumeKeyword=bundleExtras.getString("searchResumeKeyword", "");
                releaseJobId=bundleExtras.getString("releaseJobId", "");
                // With no resume_id, the start index stays at page 0.
                if (!TextUtils.isEmpty(startInitId))
                {
                    // The first page whose resume_id and apply_id both match wins, with a null or
                    // empty page apply_id treated as "". Example: pages [{resume_id 7, apply_id
                    // null}, {resume_id 7, apply_id "3"}]; resume_id 7 with apply_id "3" gives
                    // index 1, and with "" gives index 0.
                    for (int i=0; i<slideDataList.size(); i++)
                    {
                        String applyId=slideDataList.get(i).get("apply_id");
                        if (startInitId.equals(slideDataList.get(i).get("resume_id")))
                        {   //apply_id存在空的情况
                            if (TextUtils.isEmpty(applyId))
                            {
                                applyId="";
                            }
                            if (startInitApplyId.equals(applyId))
                            {
                                currentIndex=i;
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                // The list is still the initial empty one here, so the pager is built with no
                // pages.
                finish();
            }
            // The swipe guide appears only while the stored flag is false and there is more than
            // one page to swipe between.
            if (!AppPrefs.getResumeSlideDetailGuideFlag() && slideDataList.size()>1)
            {
                new GuideDialog(this,"2").show();
            }
        }
        catch (Exception ex)
        {
            String val=ex.getLocalizedMessage();
        }
    }

    public void showLoadFailed(String resumeId) {
        // Appends without checking for an existing entry.
        recordedIds.add(resumeId);
    }

    public ArrayList<String> getRecordedIds() {
        return recordedIds;
    }

    /**
     * 初始化ViewPageView
     */
    private void setupViewPager()
    {
        ViewPager viewPager=(ViewPager) findViewSafely(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        // The adapter is attached before setCurrentItem, because ViewPager ignores a current item
        // while it has no adapter.
        viewPager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * 参数APPlyID
     */
    public static void start(Activity activity, HashMap<String, String> data, String resumeId, String applyId)
    {
        // Returns silently on a null activity, an empty resumeId, or null or empty data.
        if (activity==null||TextUtils.isEmpty(resumeId)||data==null||data.size()<=0)
        {
            return;
        }
        // A one-element list gives a single page, so the swipe guide (which needs more than one
        // page) is not shown.
        ArrayList<HashMap<String, String>> dataList=new ArrayList<>();
        dataList.add(data);
        Intent intent=new Intent(activity, ResumeDetailSlideActivity.class);
        Bundle bundleExtras=new Bundle();
        bundleExtras.putSerializable("resumeSlideDataList", dataList);
        bundleExtras.putString("resume_id", resumeId);
        bundleExtras.putString("apply_id", applyId);
        intent.putExtras(bundleExtras);
        activity.startActivity(intent);
    }

    /**
     * Same as start, plus source and job context; searchResumeKeyword is not put either, so it
     * reads as "" in the activity.
     */
    public static void startWithDetails(Activity activity, HashMap<String, String> data, String resumeId, String apply_id, String resumeSource, String releaseJobId, String releaseJobName)
    {
        if (activity==null||TextUtils.isEmpty(resumeId)||data==null||data.size()<=0)
        {
            return;
        }
        ArrayList<HashMap<String, String>> dataList=new ArrayList<>();
        dataList.add(data);
        Intent intent=new Intent(activity, ResumeDetailSlideActivity.class);
        Bundle data_bundle=new Bundle();
        data_bundle.putSerializable("resumeSlideDataList", dataList);
        data_bundle.putString("resume_id", resumeId);
        data_bundle.putString("apply_id", apply_id);
        data_bundle.putString("resumeSource", resumeSource);
        data_bundle.putString("releaseJobName", releaseJobName);
        // "releaseJobFlag" is never put, so that extra reads back as "".
        data_bundle.putString("releaseJobId", releaseJobId);
        intent.putExtras(data_bundle);
        activity.startActivity(intent);
    }

    //ViewPager
    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
        /**
         * Resume信息到底层的Toast提示信息
         */
        if (slideDataList.size()>1)
        {
            // i is the index of the leftmost visible page, so this is true while the last page is
            // shown or dragged.
            if (i==(slideDataList.size()-1))
            {
                if (endReached)
                {
                    showToast("已经没有更多简历了");
                }
                endReached=true;
            }
        }
    }

    @Override
    public void onPageSelected(int i)
    {

    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    /**
     * toast 提示信息
     */
    private void showToast(String str)
    {
        // A toast that already exists is reused, so repeated calls keep one hint on screen.
        if (toast==null)
        {
            toast=Toast.makeText(this, str, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(str);
        }
        toast.show();
    }

    /**
     * Dropping the reference makes the next showToast build a new toast instead of reusing a
     * cancelled one.
     */
    private void cancelToast()
    {
        if (toast!=null)
        {
            toast.cancel();
            toast=null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancelled on pause so the hint does not stay on screen over the next screen.
        cancelToast();
    }

    @Override
    public void onBackPressed()
    {
        // Back presses go to the visible fragment's goBack; the default back handling is not
        // called here, and while no page is primary a back press does nothing.
        if (currentFragment!=null)
        {
            currentFragment.goBack();
        }
    }

    /**
     * Adapter
     */
    class SlidePagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * FragmentStatePagerAdapter keeps only nearby fragments alive and calls getItem again when
         * a page is re-created.
         */
        public SlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The map written to is the list's own entry, so the position and context keys stay on
            // the shared map. Repeated getItem calls for the same page overwrite the same keys.
            // Example: page 2 gets "position" = "2".
            HashMap<String, String> data=slideDataList.get(position);
            data.put("position", String.valueOf(position));
            data.put("resumeSource", resumeSource);
            data.put("releaseJobName", releaseJobName);
            data.put("releaseJobFlag", releaseJobFlag);
            data.put("searchResumeKeyword", searchResumeKeyword);
            data.put("releaseJobId", releaseJobId);
            ResumeDetailFragment fragment=new ResumeDetailFragment();
            Bundle args=new Bundle();
            args.putSerializable("data", data);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return slideDataList.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // The cast relies on getItem only ever producing ResumeDetailFragment pages.
            currentFragment=(ResumeDetailFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
