/*
 * Hands out one shared factory whose methods each construct a new presenter or helper on every
 * call. Nothing is cached, so two screens calling the same method get separate objects. Presenters
 * are built with no arguments, while the PickerHelper needs the calling Activity.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.presenter.ActivityListPresenter;
import com.lorrera.recruit.presenter.AutoApplyPresenter;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.presenter.CompanyResourcePresenter;
import com.lorrera.recruit.presenter.ConsumeListPresenter;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.presenter.CoursePresenter;
import com.lorrera.recruit.presenter.DownloadListPresenter;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.presenter.FavoritePresenter;
import com.lorrera.recruit.presenter.InfoListPresenter;
import com.lorrera.recruit.presenter.InviteApplyPresenter;
import com.lorrera.recruit.presenter.InvitePresenter;
import com.lorrera.recruit.presenter.LecturerCoursePresenter;
import com.lorrera.recruit.presenter.LecturerPresenter;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.presenter.PayListPresenter;
import com.lorrera.recruit.presenter.PositionListPresenter;
import com.lorrera.recruit.presenter.PositionManagePresenter;
import com.lorrera.recruit.presenter.PositionPresenter;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.presenter.RefreshPresenter;
import com.lorrera.recruit.presenter.RefuseApplyPresenter;
import com.lorrera.recruit.presenter.ResumeApplyPresenter;
import com.lorrera.recruit.presenter.ResumeDetailPresenter;
import com.lorrera.recruit.presenter.SearchFilterPresenter;
import com.lorrera.recruit.presenter.SearchPresenter;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.presenter.SpreadListPresenter;
import com.lorrera.recruit.presenter.TopMarketingPresenter;
import com.lorrera.recruit.presenter.UrgentPresenter;

public class RepositoryFactory {

    /**
     * Private so that getInstance is the only way to reach the factory.
     */
    private RepositoryFactory(){

    }

    public static RepositoryFactory getInstance(){
        // Always returns the single instance held by SingletonHolder.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder{
        /**
         * The JVM initializes SingletonHolder once, on the first getInstance call, so the factory
         * is created lazily and concurrent first calls still see one instance.
         */
        private static RepositoryFactory instance = new RepositoryFactory();
    }

    /**
     * Returns a new SearchFilterPresenter each time; callers that need shared state must keep
     * their own reference.
     */
    public SearchFilterPresenter createSearchFilterPresenter(){
        return new SearchFilterPresenter();
    }

    /**
     * Builds a PickerHelper, not a presenter, and passes it the given activity; a new helper is
     * made on each call.
     */
    public PickerHelper createActivityHelper(Activity activity){
        return new PickerHelper(activity);
    }

    public LoginPresenter createLoginPresenter(){
        return new LoginPresenter();
    }

    public SearchPresenter createSearchPresenter(){
        return new SearchPresenter();
    }

    public ResumeDetailPresenter createResumeDetailPresenter(){
        return new ResumeDetailPresenter();
    }

    public SearchResumePresenter createSearchResumePresenter(){
        return new SearchResumePresenter();
    }

    public ResumeApplyPresenter createResumeApplyPresenter(){
        return new ResumeApplyPresenter();
    }

    public InviteApplyPresenter createInviteApplyPresenter(){
        return new InviteApplyPresenter();
    }

    public RefuseApplyPresenter createRefuseApplyPresenter(){
        return new RefuseApplyPresenter();
    }

    public AutoApplyPresenter createAutoApplyPresenter(){
        return new AutoApplyPresenter();
    }

    public DownloadListPresenter createDownloadListPresenter(){
        return new DownloadListPresenter();
    }

    public FavoritePresenter createFavoritePresenter(){
        return new FavoritePresenter();
    }

    public PositionManagePresenter createPositionManagePresenter(){
        return new PositionManagePresenter();
    }

    public PositionPresenter createPositionPresenter(){
        return new PositionPresenter();
    }

    public PositionListPresenter createPositionListPresenter(){
        return new PositionListPresenter();
    }

    public InvitePresenter createInvitePresenter(){
        return new InvitePresenter();
    }

    public UrgentPresenter createUrgentPresenter(){
        return new UrgentPresenter();
    }

    public TopMarketingPresenter createTopMarketingPresenter(){
        return new TopMarketingPresenter();
    }

    public InfoListPresenter createInfoListPresenter(){
        return new InfoListPresenter();
    }

    public CompanyResourcePresenter createCompanyResourcePresenter(){
        return new CompanyResourcePresenter();
    }

    public FairSignPresenter createFairSignPresenter(){
        return new FairSignPresenter();
    }

    public MessagePresenter createMessagePresenter(){
        return new MessagePresenter();
    }

    public RefreshPresenter createRefreshPresenter(){
        return new RefreshPresenter();
    }

    public ChatPresenter createChatPresenter(){
        return new ChatPresenter();
    }

    public RechargePresenter createRechargePresenter(){
        return new RechargePresenter();
    }

    public ConsumeListPresenter createConsumeListPresenter(){
        return new ConsumeListPresenter();
    }

    public SpreadListPresenter createSpreadListPresenter(){
        return new SpreadListPresenter();
    }

    public PayListPresenter createPayListPresenter(){
        return new PayListPresenter();
    }

    public BlacklistPresenter createBlacklistPresenter(){
        return new BlacklistPresenter();
    }

    public  ActivityListPresenter createActivityListPresenter(){
        return new ActivityListPresenter();
    }

    public CoursePresenter createCoursePresenter(){
        return new CoursePresenter();
    }

    public LecturerPresenter createLecturerPresenter(){
        return new LecturerPresenter();
    }

    public LecturerCoursePresenter createLecturerCoursePresenter(){
        return new LecturerCoursePresenter();
    }

    /**
     * This returns a ChatJobPresenter, not a ChatPresenter. createChatPresenter is the one
     * that builds ChatPresenter.
     */
    public ChatJobPresenter createChatJobPresenter(){
        return new ChatJobPresenter();
    }

}
