/*
 * Hosts two tabs, received resumes and getting more resumes, plus a drop-down "more" menu. The tab
 * choice swaps a child fragment into fl_content. The root view is inflated once and cached across
 * onCreateView calls. toggleLoadingAnim changes tab styling and the shown fragment together.
 * AppPaths.uploadPending forces the received tab each time the view is created.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.widget.RecommendResumePopup;

// 职位的简历
public class ResumeFragment extends BaseFragment implements View.OnClickListener {
    private TextView getMoreResumeTab;
    private TextView receiveResumeTab;
    /**
     * Cached across onCreateView calls so the tab views and their state survive view re-creation.
     */
    private View rootView;
    private TextView moreTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_resume, null);
            initViews();
        }
        // A cached view can still be attached to its previous container; adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Runs on every onCreateView, including when the cached view is reused.
        restoreTabState();
        return rootView;
    }

    private void initViews() {
        // Only this first received-resumes fragment gets this fragment's arguments; instances
        // created later by toggleLoadingAnim get none.
        ReceiveResumeFragment delegate = new ReceiveResumeFragment();
        if (getArguments() != null) {
            delegate.setArguments(getArguments());
        }
        receiveResumeTab = (TextView) rootView.findViewById(R.id.tv_receive_resume);
        getMoreResumeTab = (TextView) rootView.findViewById(R.id.tv_get_more_resume);
        moreTab = (TextView) rootView.findViewById(R.id.tv_more);
        findViewAndBindClick(rootView, R.id.tv_more, true);
        // The two tab views use this class as their listener directly.
        receiveResumeTab.setOnClickListener(this);
        getMoreResumeTab.setOnClickListener(this);
        // 默认是已收简历
        showFragment(delegate);
        // A disabled tab marks the selected one, so the already-selected tab can't be clicked
        // again.
        receiveResumeTab.setEnabled(false);
    }

    private void restoreTabState() {
        // A pending upload switches to the received tab, which also replaces the child fragment.
        if (AppPaths.uploadPending) {
            toggleLoadingAnim(true);
        } else {
            AppPaths.uploadPending = false;
        }
    }

    @Override
    public void onClick(View sender) {
        switch (sender.getId()) {
            case R.id.tv_more:
                // 更多
                RecommendResumePopup popup = new RecommendResumePopup(getActivity());
                // Each menu choice opens its own activity through AppUtils.startActivity.
                popup.setListener(new RecommendResumePopup.RecommendMenuListener() {
                    @Override
                    public void onCollect() {
                        AppUtils.startActivity(getActivity(), CollectioResumeActivity.class);
                    }

                    @Override
                    public void onRecommend() {
                        AppUtils.startActivity(getActivity(), ResumeRecommendActivity.class);
                    }
                });
                popup.showAsDropDown(moreTab);
                break;
            case R.id.tv_get_more_resume:
                // 获取更多简历
                toggleLoadingAnim(false);
                break;
            case R.id.tv_receive_resume:
                toggleLoadingAnim(true);
                break;
            default:
                break;
        }
    }

    /**
     * 展示fragment
     */
    private void showFragment(Fragment fragment) {
        // Skipped when the fragment has no manager, for example while detached.
        if (getFragmentManager() != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 切换tab
     */
    private void toggleLoadingAnim(boolean isChecked) {
        // true selects the received tab: it becomes disabled, blue and gets the bottom icon, while
        // the other tab is enabled, plain-coloured and icon-less; false mirrors this. Nothing
        // changes when no context is available.
        Context context = getContext();
        if (context != null) {
            int color = ContextCompat.getColor(context, R.color.color_base_font);
            int colorAccent = ContextCompat.getColor(context, R.color.color_base_blue);
            receiveResumeTab.setEnabled(!isChecked);
            getMoreResumeTab.setEnabled(isChecked);
            //改变颜色
            receiveResumeTab.setTextColor(isChecked ? colorAccent : color);
            getMoreResumeTab.setTextColor(isChecked ? color : colorAccent);
            //设置图标
            receiveResumeTab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, isChecked ? getContext().getResources().getDrawable(R.mipmap.activity_piece_icon) : null);
            getMoreResumeTab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, isChecked ? null : getContext().getResources().getDrawable(R.mipmap.activity_piece_icon));

            // A fresh child fragment is created on every switch, so the previous tab's list state
            // is not kept.
            showFragment(isChecked ? new ReceiveResumeFragment() : new GetResumeFragment());
        }
    }

}
