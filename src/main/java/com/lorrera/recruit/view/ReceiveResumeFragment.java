/*
 * Hosts the received-resume lists in a child container, starting with the wait-reply list and
 * swapping in another list when a filter is picked from ReceiveResumePopup. rootView is inflated
 * once and reused across onCreateView calls. Arguments given to this fragment go only to the first
 * WaitReplyFragment it creates. While the popup is shown, the static MainActivity.inSubPage flag
 * is true; it is reset when the popup is dismissed, a filter is picked or the fragment pauses.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.widget.GuideDialog;
import com.lorrera.recruit.widget.ReceiveResumePopup;

/**
 * 接收简历
 * 待回复
 */
public class ReceiveResumeFragment extends BaseFragment {

    private View rootView;
    private ReceiveResumePopup filterPopup;
    private Bundle arguments = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and fills the content only once; later calls reuse the same view, detaching it
        // from any old parent because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recive_resume, null);
            initArgumentsAndLogin();
            switchContent(0);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 接收外界传递过来的参数
     */
    private void initArgumentsAndLogin() {
        if (getArguments() != null) {
            arguments = getArguments();
        }

        //接单页显示引导页
        if (!AppPrefs.getResumeReceiveResumeGuide()) {
            GuideDialog guideDialog = new GuideDialog(getActivity(), "1");
            guideDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换内容页
     */
    private void switchContent(int filterIndex) {
        // Index 0 shows the wait-reply list, 1 the invited list, 2 the unsuitable list, and any
        // other index the resume filter page.
        Fragment to;
        switch (filterIndex) {
            case 0:
                //跳转待回复页面
                to = new WaitReplyFragment();
                // The arguments are handed over once and then cleared, so switching back to index
                // 0 later creates a WaitReplyFragment without them.
                if (arguments != null) {
                    to.setArguments(arguments);
                    //参数使用完毕进行置空
                    arguments = null;
                }
                break;

            case 1:
                //已邀面
                to = new AlreadyInvitationFragment();
                break;

            case 2:
                //不合适
                to = new NotMatchFragment();
                break;

            default:
                //筛选简历页面
                to = new FilterResume();
                break;
        }

        FragmentManager fm = getFragmentManager();
        // The manager is null when the fragment is not attached, in which case the switch is
        // skipped.
        if (fm == null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_receive_resume_content, to);
        ft.commit();
    }

    /**
     * Works as a toggle: a call while the popup is showing closes it, and otherwise it opens a new
     * popup below dividingLine with the given counts and marks MainActivity as in a sub-page.
     */
    public void showFilterPopup(int filterIndex, View dividingLine, int invitationCount, int waitReplyCount, int notMatchCount, int filterCount) {
        if (filterPopup != null && filterPopup.isShowing()) {
            //当执行了dismiss  更改了子页 恢复子页标记
            MainActivity.inSubPage = false;
            filterPopup.dismiss();
            filterPopup = null;
        } else {
            filterPopup = new ReceiveResumePopup(getActivity(), filterIndex, new ReceiveResumePopup.OnResumeFilterListener() {
                @Override
                public void onFilterSelected(int position) {
                    switchContent(position);
                    MainActivity.inSubPage = false;
                    filterPopup = null;
                }
            }, invitationCount, waitReplyCount, notMatchCount, filterCount);
            MainActivity.inSubPage = true;
            filterPopup.showAsDropDown(dividingLine);
        }
    }

    /**
     * Does nothing unless the popup is showing; otherwise it closes the popup and clears the
     * sub-page flag.
     */
    public void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            MainActivity.inSubPage = false;
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    /**
     * Closes the popup on pause so that MainActivity.inSubPage is not left set while the fragment
     * is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissFilterPopup();
    }
}
