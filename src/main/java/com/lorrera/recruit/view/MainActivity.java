/*
 * Hosts five tab fragments in fl_main_container. Each fragment is created on its first selection
 * and afterwards only hidden or shown. Tab clicks, the MAIN_ACTION broadcast and launch routing
 * all switch tabs through selectTab. Badge views are stored in AppPaths.viewCache under their
 * badge number, and refreshTabBadge fills them from the counters in AppPaths. The static instance
 * lets other code call these methods. While inSubPage is set, the back key goes to the registered
 * BackPressListener; otherwise the task moves to the background.
 */
package com.lorrera.recruit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ParamCache;

import java.util.HashMap;

/**
 * 主页面: 首页、消息、简历、学堂、我的 五个标签
 */
public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this activity, so an
     * older activity being destroyed does not clear a newer one.
     */
    public static MainActivity instance;
    /**
     * 简历页筛选弹窗等子页面打开时为true, 返回键先交给BackPressListener
     */
    public static boolean inSubPage = false;

    /**
     * Tab indices into TAB_IDS and fragments, so their order must match TAB_IDS.
     */
    public static final int TAB_HOME = 0, TAB_MESSAGE = 1, TAB_RESUME = 2, TAB_LEARN = 3, TAB_ME = 4;

    /**
     * Position i is the tab index used by onClick and selectTab, so reordering this array changes
     * which fragment a click opens.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_home, R.id.tv_tab_message, R.id.tv_tab_resume,
            R.id.tv_tab_learn, R.id.tv_tab_me};
    /**
     * 角标, 下标为refreshTabBadge的编号(1起)
     */
    private static final int[] BADGE_IDS = {0, 0, R.id.tv_badge_message, R.id.tv_badge_resume, 0, R.id.tv_badge_me};

    /**
     * One slot per tab. A slot is null until that tab is first shown, and again after replaceTab
     * removes its fragment.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet. route picks the home tab only in that state, and replaceTab
     * resets to it so selectTab does not skip the same index.
     */
    private int currentTab = -1;
    private BackPressListener backPressListener;

    public interface BackPressListener {
        void onBack();
    }

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to currentTab, which selectTab ignores as unchanged.
            // Out-of-range values are ignored too.
            selectTab(intent.getIntExtra("CHANGE_FRAGMENT_VALUE", currentTab));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Slots holding 0 are skipped, so only badge numbers 2, 3 and 5 get a cached view.
        for (int i = 0; i < BADGE_IDS.length; i++) {
            if (BADGE_IDS[i] != 0) {
                AppPaths.viewCache.put(i, findViewById(BADGE_IDS[i]));
            }
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mainReceiver, new IntentFilter("MAIN_ACTION"));
        // The tab is chosen first, and any pending chat then opens above it.
        route(getIntent());
        openPendingChat();
        // Shows the starting badges from the current AppPaths counters.
        refreshTabBadge(2);
        refreshTabBadge(3);
        refreshTabBadge(5);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one instead of the
        // launching intent.
        setIntent(intent);
        route(intent);
    }

    /**
     * 按启动参数选择标签: 职位管理带入的职位筛选打开简历页, 推送参数打开消息/待回复页
     */
    private void route(Intent intent) {
        String jobId = intent.getStringExtra("job_id");
        if (!TextUtils.isEmpty(jobId)) {
            Bundle args = new Bundle();
            for (String key : new String[]{"job_id", "job_name", "state_name", "state_code"}) {
                args.putString(key, intent.getStringExtra(key));
            }
            // Uses replaceTab rather than selectTab so the resume fragment is rebuilt with the new
            // job filter even when it is already the current tab.
            replaceTab(TAB_RESUME, args);
            return;
        }
        HashMap<String, String> params = AppUtils.getLaunchParams(this);
        // Only the X5WebView branch reads params again, and it is reached only after whichPage
        // matched, which needs params to be non-null.
        String whichPage = params == null ? null : params.get("whichPage");
        if ("MessageFragment".equals(whichPage)) {
            selectTab(TAB_MESSAGE);
        } else if ("WaitReplyFragment".equals(whichPage)) {
            selectTab(TAB_RESUME);
        } else if ("InterviewManagerActivity".equals(whichPage)) {
            selectTab(TAB_HOME);
            AppUtils.startActivity(this, InterviewManagerActivity.class);
        } else if ("X5WebView".equals(whichPage) && !TextUtils.isEmpty(params.get("apiname"))) {
            selectTab(TAB_HOME);
            AppUtils.startActivityWithExtra(this, X5WebViewActivity.class, "url", AppPaths.getH5Url() + params.get("apiname"));
        } else if (currentTab < 0) {
            selectTab(TAB_HOME);
        }
    }

    /**
     * 冷启动时点击的云信通知: WelcomeActivity 把发送方缓存在 ParamCache "6", 登录后打开与其的聊天
     */
    private void openPendingChat() {
        String fromAccount = ParamCache.getParam("6");
        if (!TextUtils.isEmpty(fromAccount)) {
            // Emptied before the chat opens, so a later onCreate does not open it again.
            ParamCache.putParam("6", "");
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("im_targetUserId", fromAccount);
            startActivity(intent);
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_RESUME:
                return new ResumeFragment();
            case TAB_LEARN:
                return new HRLearnFragment();
            case TAB_ME:
                return new MyCenterFragment();
            default:
                return new HomePageFragment();
        }
    }

    /**
     * 以新的参数重建标签页(简历页按职位筛选)
     */
    private void replaceTab(int index, Bundle args) {
        if (fragments[index] != null) {
            // Removed synchronously, so the old fragment is gone before selectTab adds the new one
            // in its own transaction.
            getSupportFragmentManager().beginTransaction().remove(fragments[index]).commitNowAllowingStateLoss();
            fragments[index] = null;
        }
        fragments[index] = newTab(index);
        fragments[index].setArguments(args);
        // Forces selectTab to run even when index is already the current tab.
        currentTab = -1;
        selectTab(index);
    }

    public void selectTab(int index) {
        // Tapping the current tab again does nothing, so it neither clears inSubPage nor repeats
        // the transaction.
        if (index < 0 || index >= TAB_IDS.length || index == currentTab) {
            return;
        }
        // Switching tabs leaves any sub page, so the back key again moves the task to the
        // background.
        inSubPage = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.fl_main_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // The allowing-state-loss commit keeps a switch from throwing when it arrives from the
        // broadcast or onNewIntent after state is saved.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
    }

    /**
     * 刷新标签角标: 2-未读消息数(含小秘书新通知), 3-待处理简历数, 5-新面试消息
     */
    public void refreshTabBadge(int tabIndex) {
        // Numbers outside 1..5 get no view and return early.
        View badge = tabIndex > 0 && tabIndex < BADGE_IDS.length ? AppPaths.viewCache.get(tabIndex) : null;
        if (badge == null) {
            return;
        }
        // For example, unreadCount 95 plus totalCount 10 gives 105, shown as "99+". Badge 5 keeps
        // count 0 and gets no text.
        int count = tabIndex == 2 ? AppPaths.unreadCount + AppPaths.totalCount : tabIndex == 3 ? AppPaths.pendingCount : 0;
        // Badge 5 follows a flag instead of a count.
        boolean show = tabIndex == 5 ? AppPaths.debugLog : count > 0;
        if (badge instanceof TextView && tabIndex != 5) {
            ((TextView) badge).setText(count > 99 ? "99+" : String.valueOf(count));
        }
        // A count of 0 hides the badge rather than showing "0".
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackPressListener(BackPressListener listener) {
        // Only one listener is kept, so a later call replaces the earlier one.
        backPressListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tab view's position gives its tab index. Any other click goes to BaseActivity.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
                return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (inSubPage && backPressListener != null) {
            backPressListener.onBack();
            return;
        }
        // The activity stays alive in the background, so reopening the app finds the same tabs and
        // fragments.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mainReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
