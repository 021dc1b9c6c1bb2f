/*
 * Robolectric tests that drive the resume lists of the Res tab against a local RecruitServer,
 * which is started before each test and stopped after it. Each test logs in as a company through
 * the shared Driver, opens the tab, acts by clicking views and confirming dialogs, and then checks
 * two things: the screen text and the server's own rows in the applications, invites, downloads
 * and favs tables. Rows are found by their text by scrolling every list position into view. Picker
 * screens go through pick, which requires the picker to finish and then steps back to the calling
 * screen.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.view.CollectioResumeActivity;
import com.lorrera.recruit.view.GetResumeConditionActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionSelectionActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.ResumeRecommendActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * Jobs 18-24, the resume lists of the Res tab: pending (待回复), invited (已邀请), not suitable (不合适),
 * auto-filtered (已过滤), downloaded (获取更多简历), favourite and recommended resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeListJobsTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own Driver.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // The server must be running and storage granted before any activity starts, because every
        // test logs in first.
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The next test's setUp starts the server again, so server rows changed here do not need
        // undoing.
        RecruitServer.stop();
    }

    // ------------------------------------------------------------------ J18 待回复

    @Test
    public void pendingApplicationsFilterRefuseAndOpen() {
        MainActivity main = resumeTab();
        // The default 待回复 list marks 王磊's application as unread; the header count of 4 comes from
        // the server.
        assertTrue(holds(listRow("王磊"), "未读"));
        assertTrue(d.shows("待回复(4)"));
        TextView badge = main.findViewById(R.id.tv_badge_resume);
        assertEquals("4", badge.getText().toString()); // the server's pending count

        // Filtering by the Java position must leave 2 of the 4 applications: 陈杰 stays and 李娜 drops
        // out.
        d.click(R.id.rl_selectAllJobCondition);
        pick(main, PositionSelectionActivity.class, "Java开发工程师");
        Driver.waitFor("only the Java applications", () -> findRow("李娜") == null && findRow("陈杰") != null, 5000);
        assertTrue(d.shows("待回复(2)"));

        // Refusing goes through a confirm dialog, and the test waits for the server row before
        // checking the header drops from 2 to 1.
        clickInRow("陈杰", R.id.tv_wait_reply_not_match);
        d.click(R.id.btn_ok);
        Driver.waitFor("application 702 refused", () -> "refused".equals(server("applications", "id", "702").get("state")), 5000);
        d.waitForText("待回复(1)", 5000);
        assertNull(findRow("陈杰"));

        // Opening the row shows the detail screen, which sets application 701's status to "4". The
        // test waits for the server before going back, so the later list and badge checks see that
        // change.
        clickInRow("王磊", R.id.rl_content);
        Activity detail = d.followTo(ResumeDetailSlideActivity.class, 5000);
        Driver.waitFor("application 701 read", () -> "4".equals(String.valueOf(server("applications", "id", "701").get("status"))), 5000);
        detail.onBackPressed();
        Driver.idle();
        d.returnTo(main, detail);
        assertTrue(holds(listRow("王磊"), "未回复"));
        assertEquals("3", badge.getText().toString()); // his unread application was read
    }

    @Test
    public void pendingStatusFilterPicksTheApplicationState() {
        resumeTab();
        d.click(R.id.rl_select_all_state_condition);
        Driver.pickOption(2); // 未读
        Driver.waitFor("the unread application only", () -> findRow("王磊") != null && findRow("赵敏") == null, 5000);
        d.click(R.id.rl_select_all_state_condition);
        Driver.pickOption(1); // 待定
        Driver.waitFor("the undecided application only", () -> findRow("李娜") != null && findRow("王磊") == null, 5000);
        assertTrue(holds(listRow("李娜"), "待定"));
    }

    /**
     * Job 502 is stopped directly in the server's live table before the tab loads, so the header
     * shows two stopped positions.
     */
    @Test
    public void stoppedPositionsAndTheRemainingApplicationsAreRefusedFromTheHeader() {
        // a colleague stops 前端开发工程师 too
        live("jobs").stream().filter(j -> "502".equals(j.get("job_id"))).forEach(j -> j.put("status", "stop"));
        resumeTab();
        d.waitForText("行政专员(待回复简历1份)", 5000);
        // Line breaks are stripped first because the header text can be split across lines.
        assertTrue(d.texts().stream().anyMatch(t -> t.replace("\n", "").contains("您有2个停招职位2份简历待回复")));
        // The button is looked up in the label's own parent, so the click reaches this position's
        // reject button and not the one of another stopped position.
        View stopped = Driver.findText(listRow("行政专员(待回复简历1份)"), "行政专员(待回复简历1份)");
        ((View) stopped.getParent()).findViewById(R.id.iv_rejectStop).performClick(); // this position's own button
        Driver.idle();
        Driver.waitFor("the stopped position's application refused", () -> "refused".equals(server("applications", "id", "707").get("state")), 5000);
        Driver.waitFor("its rows gone", () -> findRow("赵敏") == null && !d.shows("行政专员(待回复简历1份)"), 5000);
        // Only 赵敏's application 707 was refused, so 3 of the 4 pending applications remain.
        assertTrue(d.shows("待回复(3)")); // the other pending applications still count

        // 全部回绝 refuses the other stopped position's applications, here 703, after the confirm
        // dialog.
        Driver.findText(listRow("全部回绝"), "全部回绝").performClick(); // the other stopped position; the list reloads
        d.click(R.id.btn_ok);
        Driver.waitFor("application 703 refused", () -> "refused".equals(server("applications", "id", "703").get("state")), 5000);
        Driver.waitForToast("回绝所有成功");
        // apply_time only has whole seconds, so waiting more than a second makes the new
        // application strictly later than the moment the list was shown.
        Driver.settle(1100); // then 吴昊 applies, after the list was shown
        String now = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The row is copied into a HashMap because Map.of is immutable and the server may later
        // update the row, for example its state.
        live("applications").add(new java.util.HashMap<>(Map.of("id", "799", "job_id", "501", "resume_id", "208",
                "state", "wait", "status", 2L, "apply_time", now)));

        // 回绝剩余简历 refuses the pending applications. The wait skips 799 because that row was added
        // after the list loaded, and the test expects it to stay pending.
        Driver.findText(listRow("回绝剩余简历"), "回绝剩余简历").performClick();
        d.click(R.id.btn_ok);
        Driver.waitFor("the pending applications shown refused", () -> RecruitServer.rows("applications").stream()
                .noneMatch(a -> "wait".equals(a.get("state")) && !"799".equals(a.get("id"))), 5000);
        waitForRow("吴昊"); // the newer application is left, and shows after the reload
        assertEquals("wait", server("applications", "id", "799").get("state"));
        assertNull(findRow("王磊"));
    }

    // ------------------------------------------------------------------ J19 已邀请

    @Test
    public void invitedCandidatesByInterviewTimeWithRemarkAndDelete() {
        // The switch menu carries a count for each of the other lists, 1 each here.
        MainActivity main = resumeTab();
        PopupWindow menu = switchMenu();
        assertEquals("已邀请(1)", text(menu, R.id.tv_already_invitation));
        assertEquals("不合适(1)", text(menu, R.id.tv_not_match));
        assertEquals("已过滤(1)", text(menu, R.id.tv_filter_resume));
        menu.getContentView().findViewById(R.id.tv_already_invitation).performClick();
        Driver.idle();
        waitForRow("刘芳");
        // The expected interview time is read from invite 801, so the test holds no fixed date.
        String when = String.valueOf(server("invites", "id", "801").get("audition_time"));
        assertTrue(holds(listRow("刘芳"), "面试：" + when));
        assertTrue(d.shows("已邀请(1)"));

        // The interview is tomorrow, so 今天 gives an empty list and 明天 brings the row back.
        d.click(R.id.rl_select_all_state_condition);
        Driver.pickOption(1); // 今天: the interview is tomorrow
        d.waitForText("暂无信息", 5000);
        d.click(R.id.rl_select_all_state_condition);
        Driver.pickOption(2); // 明天
        waitForRow("刘芳");

        clickInRow("刘芳", R.id.tv_already_invitation_remarks);
        // The started intent is only inspected, not followed, so the list screen stays current for
        // the next click.
        Intent remark = shadowOf(main).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), remark.getComponent().getClassName());
        assertTrue(remark.getStringExtra("url").endsWith("remark&resume_id=204&apply_id=704"));

        clickInRow("刘芳", R.id.tv_already_invitation_del);
        d.click(R.id.btn_ok);
        // Deleting sets hidden to "1" on the server. Once the list is empty, the header shows no
        // count.
        Driver.waitFor("application 704 deleted", () -> "1".equals(server("applications", "id", "704").get("hidden")), 5000);
        d.waitForText("暂无信息", 5000);
        assertTrue(d.shows("已邀请") && !d.shows("已邀请(1)"));
    }

    // ------------------------------------------------------------------ J20 不合适

    @Test
    public void notSuitableListHoldsRefusedApplicationsAndDeletes() {
        // Refusing 李娜 first moves her into 不合适, so that list then counts 2, next to 吴昊's earlier
        // refusal.
        MainActivity main = resumeTab();
        clickInRow("李娜", R.id.tv_wait_reply_not_match);
        d.click(R.id.btn_ok);
        d.waitForText("待回复(3)", 5000);

        switchMenu().getContentView().findViewById(R.id.tv_not_match).performClick();
        Driver.idle();
        waitForRow("李娜");
        assertTrue(d.shows("不合适(2)"));
        assertNotNull(findRow("吴昊"));

        clickInRow("吴昊", R.id.tv_not_match_del);
        d.click(R.id.btn_ok);
        Driver.waitFor("application 705 deleted", () -> "1".equals(server("applications", "id", "705").get("hidden")), 5000);
        d.waitForText("不合适(1)", 5000);
        assertNull(findRow("吴昊"));

        // This deletes from the detail screen's more menu. The detail finishes itself, and the
        // list comes back empty.
        clickInRow("李娜", R.id.rl_content); // the last row, deleted from its resume
        Activity detail = d.followTo(ResumeDetailSlideActivity.class, 5000);
        Driver.waitFor("the resume shown", () -> detail.findViewById(R.id.scrollview).isShown(), 8000);
        d.click(R.id.iv_getMore);
        d.clickText("简历删除");
        d.clickText("确定");
        Driver.waitFor("back to the list", detail::isFinishing, 5000);
        d.returnTo(main, detail);
        d.waitForText("暂无信息", 5000);
    }

    @Test
    public void deletingARowAnotherDeviceRemovedShowsTheServersMessage() {
        // The deletion by another client is sent through VolleyApi directly, while 吴昊's row is
        // still on screen.
        MainActivity main = resumeTab();
        PopupWindow menu = switchMenu();
        menu.getContentView().findViewById(R.id.tv_not_match).performClick();
        Driver.idle();
        waitForRow("吴昊");
        // A one-element array lets the callback lambda record completion, because a captured local
        // must be effectively final.
        boolean[] done = {false};
        VolleyApi.request(main, "delete_resume&id=705&type=apply", null, r -> done[0] = true); // a colleague's phone
        Driver.waitFor("the other delete", () -> done[0], 5000);

        clickInRow("吴昊", R.id.tv_not_match_del);
        d.click(R.id.btn_ok);
        // The app's own delete then fails on the server. The server's message is shown as a toast,
        // and both the row and the count stay.
        Driver.waitFor("the server's refusal", () -> "记录不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNotNull(findRow("吴昊"));
        assertTrue(d.shows("不合适(1)"));
    }

    // ------------------------------------------------------------------ J21 已过滤

    @Test
    public void autoFilteredListAndDelete() {
        // 周强's application 706 is the only auto-filtered one, and deleting it hides it on the
        // server.
        resumeTab();
        PopupWindow menu = switchMenu();
        menu.getContentView().findViewById(R.id.tv_filter_resume).performClick();
        Driver.idle();
        waitForRow("周强");
        assertTrue(d.shows("已过滤(1)"));

        clickInRow("周强", R.id.tv_not_match_del);
        d.click(R.id.btn_ok);
        Driver.waitFor("application 706 deleted", () -> "1".equals(server("applications", "id", "706").get("hidden")), 5000);
        d.waitForText("暂无信息", 5000);
        assertTrue(d.shows("已过滤") && !d.shows("已过滤(1)"));
    }

    // ------------------------------------------------------------------ J22 获取更多简历

    @Test
    public void downloadedResumesDeleteThenFilterByPositionAndAccount() {
        // The downloaded list holds the resumes of 周强 and 李娜 and reports 简历共2份.
        MainActivity main = resumeTab();
        d.click(R.id.tv_get_more_resume);
        waitForRow("周强");
        assertNotNull(findRow("李娜"));
        assertTrue(d.shows("简历共2份"));

        clickInRow("周强", R.id.tv_wait_reply_not_match); // 删除
        d.click(R.id.btn_ok);
        // Deletion hides download 902, and the total drops to 1.
        Driver.waitFor("download 902 deleted", () -> "1".equals(server("downloads", "id", "902").get("hidden")), 5000);
        d.waitForText("简历共1份", 5000);
        clickInRow("李娜", R.id.rl_content); // the detail slides over the rows left, 李娜's alone
        Activity detail = d.followTo(ResumeDetailSlideActivity.class, 5000);
        // The detail pager gets one page per remaining row, so after the delete it has exactly 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        d.returnTo(main, detail);

        // The position filter keeps 李娜, and adding the account filter 李明 empties the list because
        // 张晓 downloaded her resume.
        d.click(R.id.ll_allPosition);
        pick(main, GetResumeConditionActivity.class, "前端开发工程师");
        waitForRow("李娜");
        assertTrue(d.shows("前端开发工程师"));

        d.click(R.id.ll_allDownHR);
        pick(main, GetResumeConditionActivity.class, "李明");
        d.waitForText("暂无信息", 5000); // 李娜's resume was downloaded by 张晓
        assertTrue(d.shows("李明"));
    }

    @Test
    public void dateFilterAsksForBothDates() {
        resumeTab();
        d.click(R.id.tv_get_more_resume);
        waitForRow("周强");
        d.click(R.id.ll_allDate);
        d.click(R.id.btn_submit);
        d.waitForText("请选择开始时间或结束时间", 2000);
        assertNotNull(findRow("周强"));
    }

    // ------------------------------------------------------------------ J23 收藏的简历

    @Test
    public void favouriteResumesByTagAndDelete() {
        // Favourites are reached through the more popup, which is read as the latest popup the
        // application showed.
        resumeTab();
        d.click(R.id.tv_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_CollectionResume).performClick();
        Activity favs = d.followTo(CollectioResumeActivity.class, 5000);
        waitForRow("陈杰");
        assertTrue(d.shows("简历共1份"));

        d.click(R.id.tv_select_all_job_condition);
        // Filtering by the 技术储备 tag still shows 陈杰. Deleting removes the only favs row, 1001.
        pick(favs, PositionSelectionActivity.class, "技术储备");
        waitForRow("陈杰");
        assertTrue(d.shows("技术储备"));

        clickInRow("陈杰", R.id.tv_already_invitation_del);
        d.click(R.id.btn_ok);
        Driver.waitFor("favourite 1001 removed", () -> RecruitServer.rows("favs").isEmpty(), 5000);
        d.waitForText("暂无信息", 5000);
    }

    // ------------------------------------------------------------------ J24 推荐的简历

    @Test
    public void recommendedResumesByPositionOpenWithTheirRecommendation() {
        // Recommended resumes: 2 in all, and 1 once filtered to 销售代表.
        resumeTab();
        d.click(R.id.tv_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_recommendResume).performClick();
        Activity rec = d.followTo(ResumeRecommendActivity.class, 5000);
        waitForRow("吴昊");
        assertNotNull(findRow("王磊"));
        assertTrue(d.shows("简历共2份"));

        d.click(R.id.tv_selectAllJobCondition);
        pick(rec, PositionSelectionActivity.class, "销售代表");
        Driver.waitFor("the sales recommendation only", () -> findRow("吴昊") != null && findRow("王磊") == null, 5000);

        listRow("吴昊").performClick();
        Activity detail = d.followTo(ResumeDetailSlideActivity.class, 5000);
        // The detail screen receives the recommendation's id 1101 as the recommend_id extra.
        assertEquals("1101", detail.getIntent().getStringExtra("recommend_id"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens the Res tab; its default list is 待回复. */
    private MainActivity resumeTab() {
        // Waiting for 王磊's row makes sure the default 待回复 list has loaded before a test acts on
        // it.
        MainActivity main = Driver.showTab(d.loginAsCompany(), MainActivity.TAB_RESUME);
        waitForRow("王磊");
        return main;
    }

    /**
     * Clicking the header opens the switch menu; the test fails if the latest popup is not
     * showing.
     */
    private PopupWindow switchMenu() {
        d.click(R.id.rl_changeResume);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /** The server's table itself (a copy is what {@link #server} reads). */
    @SuppressWarnings("unchecked")
    private static java.util.List<Map<String, Object>> live(String table) {
        // The unchecked cast assumes every table is a list of string-keyed maps.
        return (java.util.List<Map<String, Object>>) RecruitServer.state(table);
    }

    /**
     * The server's row matching key=value, or an AssertionError naming table, key and value if
     * there is none.
     */
    private static Map<String, Object> server(String table, String key, String value) {
        Map<String, Object> r = Driver.row(table, key, value);
        if (r == null) {
            throw new AssertionError("no " + table + " row " + key + "=" + value);
        }
        return r;
    }

    /** The row of the current screen's list that holds this text, scrolled into view; null if none. */
    private View findRow(String text) {
        // Only the first shown ListView on the current screen is searched, and the result is null
        // if the screen has none.
        ListView lv = findList(d.current().getWindow().getDecorView());
        if (lv == null) {
            return null;
        }
        for (int pos = 0; pos < lv.getCount(); pos++) {
            // A ListView only creates child views for visible rows, so each position is selected
            // and laid out in turn. The search stops with the list scrolled to the match.
            lv.setSelection(pos);
            Driver.idle();
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (holds(lv.getChildAt(i), text)) {
                    return lv.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Same as findRow, but a missing row fails the test and names the current screen.
     */
    private View listRow(String text) {
        View row = findRow(text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" on " + d.screen());
        }
        return row;
    }

    private void waitForRow(String text) {
        // The message is built when the wait starts, so it names the screen that was current at
        // that moment.
        Driver.waitFor("a row \"" + text + "\" on " + d.screen(), () -> findRow(text) != null, 5000);
    }

    private void clickInRow(String text, int id) {
        // The view id is looked up inside the matched row, so the click reaches that row's own
        // button.
        listRow(text).findViewById(id).performClick();
        Driver.idle();
    }

    /**
     * Depth-first search that returns the first shown ListView; hidden lists are skipped but their
     * children are still searched.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        // True when Driver.find locates the text anywhere inside v.
        return Driver.find(v, text) != null;
    }

    /** Picks a row on the picker screen the app started from {@code from}, hands its result back, and returns there. */
    private void pick(Activity from, Class<? extends Activity> picker, String rowText) {
        // The picker must finish right after the click, which shows its result was handed back.
        Activity p = d.followTo(picker, 5000);
        waitForRow(rowText);
        listRow(rowText).performClick();
        Driver.idle();
        assertTrue(p.isFinishing());
        d.returnTo(from, p);
    }
}
