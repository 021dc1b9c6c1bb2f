/*
 * Drives the recruiter's position features under Robolectric. Each test signs in through Driver
 * against the stub RecruitServer that setUp starts, moves between screens by clicking, and then
 * checks two things: what the screen shows, and the rows the server stored, read through job,
 * station and count. Steps that run on a web page are played by submitPage. It fetches the URL the
 * web view loaded, posts that page's form, and replays the bridge calls named in the reply on
 * JsBridge. List checks build each row through row, which binds and lays out a fresh adapter view.
 * action then asserts that a control is visible, has a size and carries its label before the test
 * clicks it.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.PosterActivity;
import com.lorrera.recruit.view.PrecisionMarketingActivity;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.SalesPromotionActivity;
import com.lorrera.recruit.view.TopPromotionActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.SharePositionNoticeDialog;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * Jobs 31-37: publish a position through the pub_job page, manage, refresh, promote and share positions, manage
 * interviews, and the Me-tab dashboard. Web pages are served by the stub server; the test plays the page's part
 * (submits its form, then makes the JsBridge call the reply carries), as the X5 page would under a real engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Driver.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with the stub server started and these
        // permissions already granted.
        Driver.startServerAndGrant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Stops the stub server after every test, pairing with the start in setUp.
        RecruitServer.stop();
    }

    // ------------------------------------------------------------------ J31

    @Test
    public void publishFromHomeCreatesThePositionAndOffersItsPoster() throws Exception {
        MainActivity main = d.loginAsCompany();
        // Waiting for a seeded recruiting position means the home tab has loaded before its
        // publish entry is clicked.
        d.waitForText("前端开发工程师", 10000);
        d.click(R.id.rl_releasePositionTop);
        // The screen is kept because submitPage reads the URL its web view loaded.
        X5WebViewActivity web = d.followTo(X5WebViewActivity.class, 5000);

        // Fields go in as name/value pairs, and submitPage asserts that each name is a field of
        // the fetched form. The bridge calls in the reply are what finish the web screen, which
        // the next line checks.
        submitPage(web, "station", "Android开发工程师", "salary_text", "9000-13000元", "days", "30");
        assertTrue(web.isFinishing());
        d.returnTo(main, web);

        // The bridge call records in AppPrefs that a position was released. The server row is then
        // looked up by station name, because the stub server assigns the id.
        assertTrue(AppPrefs.getReleasePosition());
        assertTrue(station("Android开发工程师") != null && "pub".equals(station("Android开发工程师").get("status")));
        // waitFor polls for up to three seconds, which covers the delay before the notice dialog
        // appears.
        Driver.waitFor("the share-poster notice", () -> shownDialog() instanceof SharePositionNoticeDialog, 3000); // a second later
        d.click(R.id.tv_submit);
        PosterActivity poster = d.followTo(PosterActivity.class, 3000);
        // The poster screen receives its image URLs as a serializable list extra; a single new job
        // yields exactly one.
        List<?> urls = (List<?>) poster.getIntent().getSerializableExtra("posterImageUrl");
        assertEquals(1, urls.size());
        // The expected path uses the job_id read back from the stored row, so it matches whatever
        // id the stub assigned.
        assertTrue(String.valueOf(urls.get(0)).endsWith("/img/poster" + station("Android开发工程师").get("job_id") + ".png"));

        d.backTo(main);
        d.click(R.id.rl_positionManagementTop); // the new position is in the recruiting list
        d.followTo(PositionManagementActivity.class, 3000);
        // Three positions are seeded with status pub (the other publish test asserts that count),
        // so the new one makes the heading read four.
        d.waitForText("招聘中(4)", 5000);
    }

    @Test
    public void publishPageWithoutAStationIsRefusedAndAResultOtherThanOneChangesNothing() throws Exception {
        MainActivity main = d.loginAsCompany();
        // Selects the tab whose page shows the company name and holds the publish entry.
        main.selectTab(4);
        d.waitForText("星河网络科技有限公司", 5000);
        d.click(R.id.tv_releasePosition);
        X5WebViewActivity web = d.followTo(X5WebViewActivity.class, 5000);
        // With an empty station the reply carries the refusal text and no bridge call that closes
        // the page. The web screen therefore stays open and the pub count stays at three.
        String reply = submitPage(web, "station", "");
        assertTrue(reply.contains("请填写职位名称"));
        assertFalse(web.isFinishing());
        assertEquals(3, count("jobs", "status", "pub"));

        // The flag is reset first, so the later false check shows that commonReturn("0") did not
        // set it.
        AppPrefs.setReleasePosition(false);
        new JsBridge().commonReturn("0"); // the page closed without publishing
        assertTrue(web.isFinishing());
        // A result other than one finishes the page with RESULT_CANCELED rather than a success
        // result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        d.returnTo(main, web);
        assertFalse(AppPrefs.getReleasePosition());
        // No share-poster dialog is showing, because nothing was published.
        assertEquals(null, shownDialog());
    }

    // ------------------------------------------------------------------ J32

    @Test
    public void recruitingPositionsAreDelayedSetAsQualityStoppedAndOpened() {
        RecruitServer.company().put("service_type", "2"); // quality mode: the 设置精品 button shows
        PositionManagementActivity pm = openPositionManagement();
        // The row's job id comes from the adapter's JSON item, so the server lookups that follow
        // target the same job.
        String jobId = rowJob(0).optString("job_id");
        // The old end time is kept; only its date part is compared after the delay.
        String endBefore = job(jobId).get("end_time").toString();

        row(0).performClick(); // the detail page
        X5WebViewActivity detail = d.followTo(X5WebViewActivity.class, 3000);
        assertTrue(loadedUrl(detail).endsWith("apiname=jobdetail&job_id=" + jobId));
        d.backTo(pm);

        action(row(0), R.id.rl_delay, "延期").performClick();
        Driver.pickOption(0); // 7 days
        Driver.waitForToast("设置职位延期成功");
        // minusDays takes the first ten characters (the yyyy-MM-dd part) of the new end time and
        // subtracts seven days. The result must equal the old date, which means the first option
        // moved the end date forward by exactly one week.
        assertEquals(endBefore.substring(0, 10), minusDays(job(jobId).get("end_time").toString(), 7));

        // The label and the dialog text depend on the row's current is_quality flag, so the test
        // follows whichever way the seed has it.
        boolean quality = "1".equals(rowJob(0).optString("is_quality"));
        action(row(0), R.id.rl_setQualityPosition, quality ? "取消精品" : "设置精品").performClick();
        d.waitForText(quality ? "取消后该职位将不再享有精品展示" : "设置精品职位将消耗1个精品点", 5000);
        dialogOk();
        d.waitForText(quality ? "已取消精品职位" : "设置精品职位成功", 5000);
        assertEquals(quality ? "0" : "1", job(jobId).get("is_quality"));
        assertEquals(quality ? "0" : "1", rowJob(0).optString("is_quality"));

        int stopBefore = count("jobs", "status", "stop");
        // The stop dialog differs for rows with a reply promise (the next test meets 日回复承诺), so
        // the scan looks for the first row whose re_apply_type is empty.
        int plain = 0;
        while (!rowJob(plain).optString("re_apply_type").isEmpty()) plain++; // a row without a reply promise
        String stopId = rowJob(plain).optString("job_id");
        action(row(plain), R.id.rl_stop, "停止招聘").performClick();
        d.waitForText("确定关闭吗", 3000);
        dialogOk();
        // With one of the three seeded recruiting positions stopped, the heading falls to two.
        d.waitForText("招聘中(2)", 5000);
        assertEquals("stop", job(stopId).get("status"));
        assertEquals(stopBefore + 1, count("jobs", "status", "stop"));
    }

    @Test
    public void pendingResumesOfAPositionAreOpenedAndRefusedWhenItStops() {
        PositionManagementActivity pm = openPositionManagement();
        int promised = -1;
        // The scan keeps the last row whose re_apply_type is "2", that is, a position with a reply
        // promise.
        for (int i = 0; i < rows(); i++) if ("2".equals(rowJob(i).optString("re_apply_type"))) promised = i;
        String jobId = rowJob(promised).optString("job_id");
        assertTrue(Integer.parseInt(rowJob(promised).optString("no_reply_num")) > 0);
        row(promised).findViewById(R.id.tv_recruitWaitReplay).performClick(); // to the received resumes of this job
        // getNextStartedActivity takes the intent off Robolectric's queue without launching it. pm
        // stays the current screen, and the next click's intent is the next one read.
        Intent toResumes = shadowOf(pm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toResumes.getComponent().getClassName());
        assertEquals(jobId, toResumes.getStringExtra("job_id"));
        row(promised).findViewById(R.id.tv_recruitUnread).performClick(); // the unread ones of this job
        // The unread entry starts the same main screen, this time with state_code "2".
        assertEquals("2", shadowOf(pm).getNextStartedActivity().getStringExtra("state_code"));

        // Clicked directly rather than through action, because for this row stopping opens the
        // reply-promise dialog with its 回绝并停招 choice.
        row(promised).findViewById(R.id.rl_stop).performClick();
        d.waitForText("日回复承诺", 3000);
        d.clickText("回绝并停招");
        d.waitForText("招聘中(2)", 5000);
        assertEquals("stop", job(jobId).get("status"));
        // Every application of the stopped job that is not hidden must have left the "wait" state;
        // hidden ones are skipped.
        for (Map<String, Object> a : RecruitServer.rows("applications")) {
            if (jobId.equals(a.get("job_id")) && !"1".equals(a.get("hidden"))) assertFalse("wait".equals(a.get("state")));
        }
    }

    @Test
    public void endedPositionIsRepublishedAndRejectedPositionIsDeleted() throws Exception {
        PositionManagementActivity pm = openPositionManagement();
        // Switches the list to ended positions, where the seeded 行政专员 row appears.
        d.click(R.id.tv_end_recruit);
        d.waitForText("行政专员", 5000);
        ((com.daimajia.swipe.SwipeLayout) row(0).findViewById(R.id.swipe)).getSurfaceView().performClick(); // opens the modify page
        X5WebViewActivity modify = d.followTo(X5WebViewActivity.class, 3000);
        assertTrue(loadedUrl(modify).contains("apiname=modify_job&job_id=504"));
        submitPage(modify, "station", "行政专员", "days", "15");
        d.returnTo(pm, modify);
        // Republishing moves job 504 back to recruiting, so the ended heading shows zero.
        d.waitForText("结束招聘(0)", 3000);
        assertEquals("pub", job("504").get("status"));

        d.click(R.id.tv_recurit_no_pass);
        d.waitForText("测试工程师", 5000);
        // The delete control belongs to the rejected row; the confirmation dialog is answered
        // through the top dialog's button.
        row(0).findViewById(R.id.tv_delete).performClick();
        d.waitForText("删除后该职位无法恢复", 3000);
        dialogOk();
        d.waitForText("审核未通过(0)", 5000);
        // job returns null because no jobs row with id 505 is left.
        assertEquals(null, job("505"));
    }

    // ------------------------------------------------------------------ J33

    @Test
    public void refreshUsesTheFreeDailyRefreshThenOpensTheNotRefreshedPage() {
        RecruitServer.company().put("service_type", "0"); // the service whose screen has the refresh bar
        PositionManagementActivity pm = openPositionManagement();
        // The refresh time is kept so the change can be detected without knowing the server's
        // clock format.
        String before = job("501").get("refresh_time").toString();
        d.click(R.id.btn_refresh_position);
        Driver.waitForToast("刷新成功");
        assertFalse(before.equals(job("501").get("refresh_time").toString()));
        // Using the free refresh stamps free_refresh_day with today's ISO date.
        assertEquals(java.time.LocalDate.now().toString(), RecruitServer.company().get("free_refresh_day"));

        d.click(R.id.btn_refresh_position); // every job was refreshed within the hour
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 5000);
        assertTrue(loadedUrl(page).endsWith("apiname=refresh_single_job"));
        d.backTo(pm);
    }

    @Test
    public void paidRefreshNeedsFundsAndIsConfirmedBeforeTheDebit() {
        Map<String, Object> co = RecruitServer.company();
        // Today's free refresh is marked as used and points and both balances are zero, which
        // forces the insufficient-funds dialog.
        co.put("free_refresh_day", java.time.LocalDate.now().toString());
        co.put("last_refresh_point", 0L);
        co.put("spread_overage", 0L);
        co.put("account_overage", 0L);
        co.put("service_type", "0");
        PositionManagementActivity pm = openPositionManagement();
        d.click(R.id.btn_refresh_position);
        d.waitForText("余额不足，请先充值", 5000);
        dialogOk();
        d.followTo(RechargeActivity.class, 3000);
        d.backTo(pm);

        // 100 goes into promotion funds and 300 into the account, enough for the 15-yuan charge.
        co.put("spread_overage", 100L);
        co.put("account_overage", 300L);
        d.click(R.id.btn_refresh_position);
        d.waitForText("继续刷新将花费15元", 5000); // 3 positions at 5 yuan, paid from promotion funds first
        String before = job("501").get("refresh_time").toString();
        dialogOk();
        // Promotion funds pay first: 100 − 15 = 85, and the account balance stays at 300.
        Driver.waitFor("consume_refresh_job", () -> "85".equals(String.valueOf(co.get("spread_overage"))), 5000);
        assertEquals("300", String.valueOf(co.get("account_overage")));
        assertFalse(before.equals(job("501").get("refresh_time").toString()));
        // Exactly one consume row of the refresh type records the debit.
        assertEquals(1, count("consumes", "consume_type", "刷新职位"));
    }

    @Test
    public void rowRefreshAsksBeforeSpendingARefreshPoint() {
        Map<String, Object> co = RecruitServer.company();
        // With today's free refresh used, a row refresh has to spend a refresh point.
        co.put("free_refresh_day", java.time.LocalDate.now().toString());
        openPositionManagement();
        int i = 0;
        while (!"1".equals(rowJob(i).optString("can_refresh"))) i++;
        String jobId = rowJob(i).optString("job_id");
        action(row(i), R.id.tv_refreshPosition, "刷新职位").performClick();
        d.waitForText("本次刷新将消耗1个刷新点，当前剩余5个", 5000);
        dialogOk();
        // Points go from the five named in the dialog down to four.
        Driver.waitFor("refresh_job_new", () -> "4".equals(String.valueOf(co.get("last_refresh_point"))), 5000);
        // The refreshed job may move within the list, so the wait accepts either row 0 showing 刚刚
        // or the job's own row no longer being refreshable.
        Driver.waitFor("the row re-dated", () -> "刚刚".equals(rowJob(0).optString("refresh_time_text"))
                || "0".equals(findRow(jobId).optString("can_refresh")), 3000);
        assertEquals("刚刚", findRow(jobId).optString("refresh_time_text"));

        // The same index is clicked again without action's checks; the refusal toast is shown and
        // the points stay at four, so no request was made.
        row(i).findViewById(R.id.tv_refreshPosition).performClick(); // refreshed within the hour: no request
        assertEquals("一小时内不能重复刷新", ShadowToast.getTextOfLatestToast());
        assertEquals("4", String.valueOf(co.get("last_refresh_point")));
    }

    // ------------------------------------------------------------------ J34

    @Test
    public void urgentAndTopPromotionArePaidAndShownOnTheRow() {
        Map<String, Object> co = RecruitServer.company();
        PositionManagementActivity pm = openPositionManagement();
        String jobId = rowJob(0).optString("job_id");

        action(row(0), R.id.rl_positionEngage, "推广").performClick();
        d.click(R.id.ll_positionEngage);
        SalesPromotionActivity urgent = d.followTo(SalesPromotionActivity.class, 3000);
        // The seven-day option prices the urgent promotion at 20 yuan in the confirmation.
        d.click(R.id.tv_sales_promotion_seven);
        d.click(R.id.btn_ok);
        d.waitForText("职位急聘7天应付20元", 3000);
        dialogOk();
        Driver.waitFor("consume_urgent", urgent::isFinishing, 5000);
        // 80 is left in promotion funds after the 20-yuan charge.
        assertEquals("80", String.valueOf(co.get("spread_overage")));
        assertFalse(String.valueOf(job(jobId).get("urgent_end_time")).isEmpty());
        d.returnTo(pm, urgent);
        // is_ugent is the flag name the server's row JSON uses.
        assertEquals("1", findRow(jobId).optString("is_ugent"));

        row(0).findViewById(R.id.rl_positionEngage).performClick();
        d.click(R.id.ll_positionTop);
        TopPromotionActivity top = d.followTo(TopPromotionActivity.class, 3000);
        d.click(R.id.iv_add_top_keywords); // a new keyword next to the ones running
        ViewGroup rowsArea = top.findViewById(R.id.ll_top_marketing_slect_time);
        // The newly added keyword row is the last child of the rows area.
        View newRow = rowsArea.getChildAt(rowsArea.getChildCount() - 1);
        ((EditText) newRow.findViewById(R.id.et_top_marketing_keywords)).setText("安卓");
        // Two clicks on add give two days, and the dialog asks 60 yuan, which is 30 per day.
        newRow.findViewById(R.id.iv_top_add).performClick();
        newRow.findViewById(R.id.iv_top_add).performClick();
        d.click(R.id.btn_ok);
        d.waitForText("置顶2天应付60元", 3000);
        dialogOk();
        Driver.waitFor("consume_top", top::isFinishing, 5000);
        // Promotion funds go from 80 to 20 after the 60-yuan charge.
        assertEquals("20", String.valueOf(co.get("spread_overage")));
        d.returnTo(pm, top);
        assertTrue(findRow(jobId).optJSONArray("top_list").toString().contains("安卓"));
    }

    @Test
    public void promotionWithoutEnoughFundsShowsTheMessageAndPrecisionNeedsAQualityJob() {
        Map<String, Object> co = RecruitServer.company();
        // 10 yuan in total is short of the 40 that the fourteen-day option needs.
        co.put("spread_overage", 0L);
        co.put("account_overage", 10L);
        PositionManagementActivity pm = openPositionManagement();
        row(0).findViewById(R.id.rl_positionEngage).performClick();
        d.click(R.id.ll_positionEngage);
        SalesPromotionActivity urgent = d.followTo(SalesPromotionActivity.class, 3000);
        d.click(R.id.btn_ok); // no duration picked
        d.waitForText("请先选择急聘推广时间", 3000);
        // The dialog's single OK button is clicked on the top dialog, because the screen below may
        // use the same ids.
        dialogButton(R.id.btn_single_ok);
        d.click(R.id.tv_sales_promotion_fourteen);
        d.click(R.id.btn_ok);
        dialogOk();
        Driver.waitForToast("余额不足，本次需40元，请先充值");
        // On refusal the urgent screen stays open and the account balance is unchanged.
        assertFalse(urgent.isFinishing());
        assertEquals("10", String.valueOf(co.get("account_overage")));
        d.backTo(pm);

        co.put("service_type", "2");
        d.click(R.id.tv_end_recruit);
        // Leaving the recruiting tab and coming back reloads the list, now built under the quality
        // service type; the wait is for its three rows.
        d.click(R.id.tv_recruiting); // the list is rebuilt in quality mode
        Driver.waitFor("the recruiting list", () -> listRows() == 3, 5000);
        int plain = 0;
        while ("1".equals(rowJob(plain).optString("is_quality"))) plain++;
        row(plain).findViewById(R.id.rl_positionEngage).performClick();
        d.click(R.id.ll_promotion);
        d.waitForText("只有精品职位才能进行置顶推广或精准推广", 3000);
    }

    @Test
    public void precisionPromotionIsSavedAndReturnedToTheRow() {
        PositionManagementActivity pm = openPositionManagement();
        String jobId = rowJob(0).optString("job_id");
        row(0).findViewById(R.id.rl_positionEngage).performClick();
        d.click(R.id.ll_promotion);
        PrecisionMarketingActivity spread = d.followTo(PrecisionMarketingActivity.class, 3000);
        ((EditText) d.view(R.id.et_inputMyPrice)).setText("3");
        ((EditText) d.view(R.id.et_inputDailyBudget)).setText("2");
        d.click(R.id.btn_save);
        d.waitForText("每日预算不能低于出价", 3000);
        dialogButton(R.id.btn_single_ok);
        ((EditText) d.view(R.id.et_inputDailyBudget)).setText("50");
        d.click(R.id.btn_save);
        Driver.waitFor("save_job_spread", spread::isFinishing, 5000);
        @SuppressWarnings("unchecked")
        Map<String, Object> sp = (Map<String, Object>) job(jobId).get("spread");
        assertEquals("3", sp.get("bid"));
        assertEquals("50", sp.get("budget"));
        d.returnTo(pm, spread);
        // The row's spread_data text shows that the list reloaded with the running promotion.
        assertTrue(findRow(jobId).optJSONObject("spread_data").optString("spread_string").startsWith("推广中"));
        action(row(0), R.id.rl_generalizeArea, "精准推广：推广中").performClick(); // the running promotion, shown on its row
        d.followTo(PrecisionMarketingActivity.class, 3000);
    }

    // ------------------------------------------------------------------ J35

    @Test
    public void posterOfARecruitingRowIsSavedAndWeChatIsNeededToShare() {
        openPositionManagement();
        String jobId = rowJob(0).optString("job_id");
        action(row(0), R.id.rl_sharePoster, "分享海报").performClick();
        d.click(R.id.tv_poster);
        PosterActivity poster = d.followTo(PosterActivity.class, 3000);
        List<?> urls = (List<?>) poster.getIntent().getSerializableExtra("posterImageUrl");
        assertTrue(String.valueOf(urls.get(0)).endsWith("/img/poster" + jobId + ".png"));

        // The save target is created before the click because the save needs the directory to
        // exist.
        new java.io.File(com.lorrera.recruit.utils.AppPaths.userDir).mkdirs(); // on a phone the app's log service has made it
        d.click(R.id.iv_savePicture);
        Driver.waitForToast("图片已保存到：" + com.lorrera.recruit.utils.AppPaths.userDir);
        // The saved file's name is the poster URL's file name with ".jpg" appended, for example
        // poster501.png.jpg for job 501.
        java.io.File saved = new java.io.File(com.lorrera.recruit.utils.AppPaths.userDir, "poster" + jobId + ".png.jpg");
        assertTrue(saved.getPath(), saved.length() > 0);

        d.click(R.id.tv_shareWeChat); // no WeChat on this phone
        assertEquals("未检测到微信,请安装后分享", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ J36

    @Test
    public void interviewResultIsRecordedAndTheMeBadgeClears() {
        MainActivity main = d.loginAsCompany();
        main.selectTab(4);
        d.waitForText("星河网络科技有限公司", 5000);
        // The Me tab shows the interview badge while invites are unseen.
        Driver.waitFor("the interview badge", () -> d.view(R.id.tv_interviewManagementNewMsg).getVisibility() == View.VISIBLE, 5000);
        d.click(R.id.rl_interviewManagement);
        InterviewManagerActivity im = d.followTo(InterviewManagerActivity.class, 3000);
        d.click(R.id.tv_interview_expired); // the interview held two days ago
        // The expired filter leaves the single interview from two days ago.
        Driver.waitFor("the expired list", () -> listRows() == 1, 5000);
        row(0).findViewById(R.id.rl_interview_resulet).performClick();
        Driver.pickOption(0); // 通过面试
        Driver.waitForToast("设置面试结果成功");
        // The result goes onto invite 802 as status "1".
        assertEquals("1", Driver.row("invites", "id", "802").get("status"));
        d.click(R.id.rl_interview_state);
        Driver.pickOption(0); // 状态不限: the decided interview stays listed
        Driver.waitFor("the unfiltered list", () -> list().getVisibility() == View.VISIBLE && listRows() == 1, 5000);

        row(0).findViewById(R.id.rl_interview_contact).performClick();
        Intent dial = shadowOf(im).getNextStartedActivity();
        // The contact control starts a dial intent whose tel: URI carries the candidate's stored
        // mobile number.
        assertEquals("tel:" + Driver.row("resumes", "resume_id", "203").get("mobile"), dial.getDataString());

        d.backTo(main);
        // Opening the interview list marked every invite seen on the server.
        assertEquals(0, count("invites", "seen", "0")); // the list marked them seen
        Driver.pauseAndResume(main); // back on the Me tab: reloaded from the server
        Driver.waitFor("the badge cleared", () -> d.view(R.id.tv_interviewManagementNewMsg).getVisibility() != View.VISIBLE, 5000);
    }

    @Test
    public void interviewTimeFilterAndAResultSetOnlyOnce() {
        d.loginAsCompany();
        d.launch(InterviewManagerActivity.class);
        // Tomorrow's option is index 2 of the time picker; with it, invite 801 is the only row.
        d.waitForText("暂无信息", 5000); // nothing today
        d.click(R.id.rl_interview_time);
        Driver.pickOption(2); // 明天
        Driver.waitFor("tomorrow's interview", () -> listRows() == 1, 5000);
        assertEquals("801", ((org.json.JSONObject) adapter().getItem(0)).optString("id"));
        d.click(R.id.rl_interview_state);
        Driver.pickOption(5); // 待设置: no result yet
        Driver.waitFor("the not-yet-set list", () -> list().getVisibility() == View.VISIBLE && listRows() == 1, 5000);

        row(0).findViewById(R.id.rl_interview_resulet).performClick();
        // The popup is kept so that later clicks can show, by identity, whether a new picker
        // opened.
        PopupWindow resultPicker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Driver.pickOption(3); // 面试结果待定
        Driver.waitForToast("设置面试结果成功");
        assertEquals("4", Driver.row("invites", "id", "801").get("status"));
        // Clears the recorded toasts so the following wait can only match a toast from the second
        // result.
        ShadowToast.reset();
        row(0).findViewById(R.id.rl_interview_resulet).performClick(); // still open: 待定 can be decided later
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A different popup instance shows that the picker opened again for an undecided result.
        assertTrue(again != resultPicker);
        Driver.pickOption(1); // 未通过面试
        Driver.waitForToast("设置面试结果成功");
        assertEquals("2", Driver.row("invites", "id", "801").get("status"));
        row(0).findViewById(R.id.rl_interview_resulet).performClick(); // decided: no picker any more
        // The latest popup is still the previous one, so no picker opened for a decided interview.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == again);
    }

    // ------------------------------------------------------------------ J37

    @Test
    public void meTabShowsTheAccountDashboardFromTheServer() {
        MainActivity main = d.loginAsCompany();
        main.selectTab(4);
        d.waitForText("张晓", 5000);
        d.waitForText("星河网络科技有限公司", 0);
        // The dashboard fields come from the server's company data at login.
        assertEquals("免费", ((TextView) d.view(R.id.tv_freeRefresh)).getText().toString());
        assertEquals(View.GONE, d.view(R.id.tv_companyInfoPercent).getVisibility()); // 85% complete
        assertEquals(View.VISIBLE, d.view(R.id.rl_adv_area).getVisibility());

        d.click(R.id.rl_refreshPosition); // service type 1: refreshing is done in position management
        PositionManagementActivity pm = d.followTo(PositionManagementActivity.class, 3000);
        // The entry passes the free-refresh state to position management as the string extra "0".
        assertEquals("0", pm.getIntent().getStringExtra("freeRefresh"));

        d.backTo(main);
        // The changed percent and service type show only after the pause and resume reload the Me
        // tab.
        RecruitServer.company().put("company_percent", 60L);
        RecruitServer.company().put("service_type", "0"); // here the entry refreshes in place
        Driver.pauseAndResume(main);
        d.waitForText("完善度：60%", 5000);
        d.click(R.id.rl_refreshPosition);
        Driver.waitForToast("刷新成功");
        assertEquals(java.time.LocalDate.now().toString(), RecruitServer.company().get("free_refresh_day"));
        // Once the free refresh is used, its label is hidden.
        assertEquals(View.GONE, d.view(R.id.tv_freeRefresh).getVisibility()); // today's free refresh is used
    }

    // ================================================================== helpers

    private PositionManagementActivity openPositionManagement() {
        MainActivity main = d.loginAsCompany();
        main.selectTab(4);
        d.waitForText("星河网络科技有限公司", 5000);
        d.click(R.id.tv_positionManagement);
        PositionManagementActivity pm = d.followTo(PositionManagementActivity.class, 3000);
        // Returns only after the heading shows the server's pub count, for example 招聘中(3) with the
        // seeded three, so the list has loaded.
        d.waitForText("招聘中(" + count("jobs", "status", "pub") + ")", 5000);
        return pm;
    }

    /** The last shown dialog, or null. */
    private static android.app.Dialog shownDialog() {
        android.app.Dialog last = null;
        // ShadowDialog lists every dialog shown so far; the last one still showing counts as the
        // top one.
        for (android.app.Dialog dl : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (dl.isShowing()) last = dl;
        return last;
    }

    /** Clicks a button of the dialog shown on top (its ids may also be used by the screen below). */
    private static void dialogButton(int id) {
        android.app.Dialog top = shownDialog();
        assertNotNull("a dialog", top);
        View b = top.findViewById(id);
        assertNotNull("button " + id + " on the dialog", b);
        b.performClick();
        // Lets work posted by the click run before the caller checks the result.
        Driver.idle();
    }

    private static void dialogOk() {
        dialogButton(R.id.btn_ok);
    }

    /** The list of the current screen (or of its shown fragment). */
    private ListView list() {
        return d.view(R.id.mListView);
    }

    private ListAdapter adapter() {
        ListAdapter a = list().getAdapter();
        // Unwraps a header-wrapped adapter so that indexes and items refer to the data rows, not
        // to header or footer views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private int rows() {
        return adapter().getCount();
    }

    private int listRows() {
        // Returns zero while no adapter is set, so waits can poll before the list loads.
        return list().getAdapter() == null ? 0 : adapter().getCount();
    }

    /** Row i as the list's adapter draws it for the user, laid out at a phone's width. */
    private View row(int i) {
        // With a null convertView, every call builds a new view bound to item i. Clicks on it run
        // the adapter's listeners, not clicks on the view inside the list. The 1080-pixel exact
        // width with an unspecified height lays it out at its natural size.
        View v = adapter().getView(i, null, list());
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** A row's action as a person meets it: shown, with a size and showing its label. */
    private static View action(View row, int id, String label) {
        View a = row.findViewById(id);
        // Walks from the control up to the row, requiring each ancestor to be visible.
        for (View v = a; v != row; v = (View) v.getParent()) assertEquals(label + " shown", View.VISIBLE, v.getVisibility());
        // Width and height are nonzero only because row laid the view out.
        assertTrue(label + " has a size", a.getWidth() > 0 && a.getHeight() > 0);
        assertTrue(label + " on " + a, label(a, label));
        return a;
    }

    private static boolean label(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        // A TextView counts only if it is visible, has a width and contains the text; otherwise a
        // ViewGroup's children are searched depth-first.
        if (v instanceof TextView && v.getWidth() > 0 && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (label(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private org.json.JSONObject rowJob(int i) {
        return (org.json.JSONObject) adapter().getItem(i);
    }

    private org.json.JSONObject findRow(String jobId) {
        // A linear scan over the adapter items that fails the test if no row carries the job id.
        for (int i = 0; i < rows(); i++) if (jobId.equals(rowJob(i).optString("job_id"))) return rowJob(i);
        throw new AssertionError("no row for job " + jobId);
    }

    /** The URL the web page's engine was given. */
    private static String loadedUrl(X5WebViewActivity web) {
        ViewGroup x5 = web.findViewById(R.id.mWebView);
        for (int i = 0; i < x5.getChildCount(); i++) {
            // The engine view is a platform WebView child, whose Robolectric shadow records the
            // last URL loaded.
            if (x5.getChildAt(i) instanceof android.webkit.WebView) {
                return shadowOf((android.webkit.WebView) x5.getChildAt(i)).getLastLoadedUrl();
            }
        }
        throw new AssertionError("no engine view in the X5 web view");
    }

    /**
     * Plays the page the web view loaded: fetches it, posts its form with these fields, and makes each
     * AndroidLocalInstance call of the reply on the bridge. Returns the reply.
     */
    private String submitPage(X5WebViewActivity web, String... fields) throws IOException {
        String url = loadedUrl(web);
        String form = Driver.http(url, null);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Each given name must appear as a name attribute in the fetched page before it is
            // posted.
            assertTrue("the page has a field " + fields[i], form.contains("name=\"" + fields[i] + "\""));
            // Builds a URL-encoded body, for example station=…&days=30, with values encoded as
            // UTF-8.
            body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        String reply = Driver.http(url, body.toString());
        // Captures the bridge method name and a comma-separated run of single-quoted arguments
        // with backslash escapes. AndroidLocalInstance.commonReturn('1') yields commonReturn and
        // '1'.
        Matcher call = Pattern.compile("AndroidLocalInstance\\.(\\w+)\\(((?:'(?:[^'\\\\]|\\\\.)*'\\s*,?\\s*)*)\\)").matcher(reply);
        while (call.find()) {
            List<String> args = Driver.scriptArguments(call.group(2));
            for (Method m : JsBridge.class.getMethods()) {
                // Methods are matched by name and argument count; each match is invoked on a new
                // JsBridge with the parsed string arguments.
                if (m.getName().equals(call.group(1)) && m.getParameterCount() == args.size()) {
                    try {
                        m.invoke(new JsBridge(), args.toArray());
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // Lets the screens handle what the bridge calls posted before the reply is returned.
        Driver.idle();
        return reply;
    }

    private static Map<String, Object> job(String id) {
        return Driver.row("jobs", "job_id", id);
    }

    private static Map<String, Object> station(String name) {
        return Driver.row("jobs", "station", name);
    }

    private static int count(String table, String key, String value) {
        int n = 0;
        // Values are compared through String.valueOf, so numeric fields such as the Long 0 match
        // "0", and a missing key reads "null".
        for (Map<String, Object> r : RecruitServer.rows(table)) if (value.equals(String.valueOf(r.get(key)))) n++;
        return n;
    }

    private static String minusDays(String time, int days) {
        // Parses the leading yyyy-MM-dd of a stored time as an ISO date and returns the date that
        // many days earlier.
        return java.time.LocalDate.parse(time.substring(0, 10)).minusDays(days).toString();
    }
}
