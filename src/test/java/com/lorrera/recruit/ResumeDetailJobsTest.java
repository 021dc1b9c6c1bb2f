/*
 * Robolectric tests drive the resume detail screen of the recruiting app against the in-process
 * RecruitServer, and check both what the screen shows and the rows the server stores. Each test
 * starts the server with the storage permissions granted and a fixed location, and tearDown clears
 * the location and stops the server afterwards. A test reaches the detail screen either through
 * the Java position on Home (openFromHome) or by starting ResumeDetailSlideActivity the way the
 * application lists do (openApplication). clickOnPage then acts on the page the pager shows. The
 * server is read and changed through RecruitServer.rows and state and the lookup helpers app,
 * invite and fav.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import com.baidu.location.LocationClient;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import recruitserver.RecruitServer;

/** One resume: viewing and sliding, contact details, inviting, deciding, favourite/report/forward/share. */
@RunWith(RobolectricTestRunner.class)
public class ResumeDetailJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Driver.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // The server starts and the permissions are granted before any activity is launched,
        // because every test logs in and opens screens right after.
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Driver.locateAtTheYubeiOffice();
    }

    @After
    public void tearDown() {
        // The location is static, so it is cleared here; otherwise the next test would inherit it.
        LocationClient.setLocation(null);
        RecruitServer.stop();
    }

    @Test
    public void resumeOpensFromHomeSlidesToTheNextAndIsMarkedViewed() {
        // Row 0 of the Java list is 王磊, which openFromHome waits for before it clicks.
        Activity main = openFromHome(0);
        d.waitForText("王磊", 8000);
        d.waitForText("山城软件有限公司", 3000);
        assertTrue(!d.view(R.id.project_content_area).isShown()); // no projects: the section hides its content with it
        ViewPager pager = d.view(R.id.viewpager);
        pager.setCurrentItem(1); // slide to the next resume of the list
        d.waitForText("李娜", 8000);

        // The back button finishes the detail screen, and returnTo brings the main screen back
        // before the checks run.
        d.click(R.id.iv_back);
        Activity detail = d.current();
        assertTrue(detail.isFinishing());
        d.returnTo(main, detail);
        // Both resumes were shown, the first directly and the second after the slide, so each of
        // them must be recorded as viewed.
        assertTrue(com.lorrera.recruit.utils.AppUtils.isResumeViewed("201"));
        assertTrue(com.lorrera.recruit.utils.AppUtils.isResumeViewed("202"));
    }

    @Test
    public void openingAnApplicationMarksItRead() {
        d.loginAsCompany();
        HashMap<String, String> entry = new HashMap<>();
        entry.put("resume_id", "201");
        entry.put("apply_id", "701");
        ResumeDetailSlideActivity.start(d.current(), entry, "201", "701"); // how the application lists open it
        d.followTo(ResumeDetailSlideActivity.class, 3000);
        d.waitForText("王磊", 8000);
        // The server records the application as read with status 4 a little after the page loads,
        // so the test polls instead of asserting once.
        Driver.waitFor("application 701 read", () -> "4".equals(String.valueOf(app("701").get("status"))), 5000);
    }

    @Test
    public void contactDetailsCostAPointAndOpenTheDialler() {
        // This runs before the resume opens, so the detail page loads without that application.
        applications().removeIf(a -> "201".equals(a.get("resume_id"))); // 王磊 never applied: his contact must be bought
        openFromHome(0);
        d.waitForText("王磊", 8000);
        clickOnPage(R.id.tv_getContactInfo);
        d.waitForText("下载该简历将消耗1个简历点，当前剩余5个", 5000);
        d.clickText("确定");
        Driver.waitFor("the dialler", () -> dialled() != null, 5000);
        // Confirming the dialog both charges the point and starts a dial intent with the phone
        // number stored for resume 201.
        assertEquals("tel:13700000201", dialled().getData().toString());
        assertEquals("4", String.valueOf(RecruitServer.company().get("over_resume_down_num")));
        assertTrue(RecruitServer.rows("downloads").stream().anyMatch(x -> "201".equals(x.get("resume_id"))));

        clickOnPage(R.id.tv_getContactInfo); // bought once: the next tap dials at once, at no cost
        assertEquals("tel:13700000201", dialled().getData().toString());
        // The balance is still 4, which shows that the second tap made no charge.
        assertEquals("4", String.valueOf(RecruitServer.company().get("over_resume_down_num")));
    }

    @Test
    public void anApplicantsContactIsFreeAndNoPointsLeftSendsToRecharge() {
        // The download points and the spread balance are set to zero, so only the account balance
        // could pay for a download.
        Map<String, Object> co = RecruitServer.company();
        co.put("over_resume_down_num", 0L);
        co.put("spread_overage", 0L);
        co.put("account_overage", 5L); // less than one download costs
        applications().removeIf(a -> "202".equals(a.get("resume_id"))); // 李娜 neither applied nor was downloaded
        downloads().removeIf(x -> "202".equals(x.get("resume_id")));
        openFromHome(3); // 陈杰 applied to the Java position: his contact is free
        d.waitForText("陈杰", 8000);
        clickOnPage(R.id.tv_getContactInfo);
        Driver.waitFor("the dialler", () -> dialled() != null, 5000);
        assertEquals("tel:13700000203", dialled().getData().toString());
        // Taking an applicant's contact still leaves a mark: application 702 gets linkway "1".
        assertEquals("1", app("702").get("linkway"));

        ViewPager pager = d.view(R.id.viewpager);
        pager.setCurrentItem(1);
        d.waitForText("李娜", 8000);
        clickOnPage(R.id.tv_getContactInfo);
        // With no points and too little balance, the app shows this prompt instead of dialling.
        d.waitForText("简历点和余额不足，请先充值", 5000);
        d.clickText("去充值");
        d.followTo(RechargeActivity.class, 3000);
        // Going to recharge must not create a download row for 李娜.
        assertTrue(downloads().stream().noneMatch(x -> "202".equals(x.get("resume_id"))));
    }

    @Test
    public void aResumeNotOpenToTheCompanyOffersContactUsInsteadOfADownload() {
        openApplication("207", "", "孙丽"); // never applied, never downloaded, not public
        clickOnPage(R.id.tv_getContactInfo);
        d.waitForText("该简历暂未公开，如需获取请联系我们", 5000); // download_resume check: code -7
        d.clickText("立即联系");
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 3000);
        // The contact page is the web view opened on a URL that ends in "callus".
        assertTrue(page.getIntent().getStringExtra("url").endsWith("callus"));
        // The point count is still 5, so the refused download was not charged.
        assertEquals("5", String.valueOf(RecruitServer.company().get("over_resume_down_num")));
        assertTrue(downloads().stream().noneMatch(x -> "207".equals(x.get("resume_id"))));
    }

    @Test
    public void inviteThroughTheInvitePageThenTheMenuNoLongerOffersIt() throws Exception {
        ResumeDetailSlideActivity detail = openApplication("201", "701", "王磊");
        clickOnPage(R.id.tv_invite);
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 3000);
        // The invite page's URL carries the resume and application ids that the page posts back.
        String url = Driver.pageUrl(d.current());
        assertTrue(url, url.contains("apiname=invite&resume_id=201&apply_id=701"));
        String answer = Driver.http(url, "audition_time=2030-01-08+10%3A00%3A00&address=" + enc("金开大道68号") + "&tel=023-60000001&remark=");
        assertTrue(answer, answer.contains("commonReturn('1')"));
        Driver.bridge(d.current()).commonReturn("1"); // the answer page's script
        d.returnTo(detail, page);
        // After the bridge call the application's state becomes "invited".
        assertEquals("invited", app("701").get("state"));
        assertTrue(RecruitServer.rows("invites").stream().anyMatch(i -> "701".equals(i.get("apply_id")) && "2030-01-08 10:00:00".equals(i.get("audition_time"))));

        clickOnPage(R.id.iv_getMore);
        // The menu still offers deletion, while the invite-related choices are gone.
        assertTrue(d.texts().contains("简历删除"));
        assertTrue(!d.texts().contains("待定") && !d.texts().contains("已邀请")); // pending / invite are gone
    }

    @Test
    public void markInvitedFromTheMenuWithADayAndTime() {
        ResumeDetailSlideActivity detail = openApplication("202", "703", "李娜");
        clickOnPage(R.id.iv_getMore);
        d.clickText("已邀请");
        Activity invite = d.followTo(com.lorrera.recruit.view.ResumeDetailInviteInterview.class, 3000);
        // The test reads the day that the invite screen preset, so the expected audition time
        // follows whatever day it chose, with the time taken as 10:00:00.
        String day = ((android.widget.TextView) d.view(R.id.tv_interviewDate)).getText().toString();
        d.click(R.id.btn_ok);
        // The invite screen finishes itself once the server has accepted the invite, which is the
        // signal to go on.
        Driver.waitFor("invite recorded", () -> invite.isFinishing(), 5000);
        d.returnTo(detail, invite);
        assertEquals("invited", app("703").get("state"));
        assertTrue(RecruitServer.rows("invites").stream().anyMatch(i -> "703".equals(i.get("apply_id"))
                && (day + " 10:00:00").equals(i.get("audition_time"))));
    }

    @Test
    public void decidePendingThenUnsuitableThenDelete() {
        ResumeDetailSlideActivity detail = openApplication("201", "701", "王磊");
        clickOnPage(R.id.iv_getMore);
        d.clickText("待定");
        d.waitForText("确定将该简历设置为待定吗？", 2000);
        d.clickText("确定");
        // Pending is stored as status 10 on the application.
        Driver.waitFor("pending", () -> "10".equals(String.valueOf(app("701").get("status"))), 5000);

        clickOnPage(R.id.tv_notMatch);
        d.waitForText("确定该简历不符合应聘职位的要求，不需要参加面试？", 2000);
        d.clickText("确定");
        // Marking the candidate unsuitable sets the state to "refused".
        Driver.waitFor("unsuitable", () -> "refused".equals(app("701").get("state")), 5000);

        clickOnPage(R.id.iv_getMore);
        d.clickText("简历删除");
        d.waitForText("您确定要删除该简历吗？", 2000);
        d.clickText("确定");
        Driver.waitFor("back to the list", detail::isFinishing, 5000); // which drops the row
        // Deletion hides the application on the server (hidden "1") instead of removing it.
        assertEquals("1", app("701").get("hidden"));
        // The result intent maps resume ids to markers, and "-1" for 201 tells the list which row
        // to drop.
        HashMap<?, ?> back = (HashMap<?, ?>) shadowOf(detail).getResultIntent().getSerializableExtra("returnResumeListData");
        assertEquals("-1", back.get("201"));
    }

    @Test
    public void interviewResultIsRecordedForAnInvitedCandidate() {
        // Application 704 has already been invited, and its invite row has id 801.
        openApplication("204", "704", "刘芳");
        clickOnPage(R.id.iv_getMore);
        assertTrue(!d.texts().contains("待定")); // already invited
        d.clickText("简历设置面试结果");
        Driver.pickOption(0); // the first result: 通过面试
        // The chosen interview result is stored on the invite as status "1".
        Driver.waitFor("result stored", () -> "1".equals(invite("801").get("status")), 5000);
    }

    @Test
    public void favouriteWithANewTagThenReportOnlyOnce() {
        openApplication("201", "701", "王磊");
        clickOnPage(R.id.iv_getMore);
        d.clickText("收藏");
        ((android.widget.EditText) d.view(R.id.et_editText)).setText("后端储备");
        // Confirming with a new tag name creates the tag and files the favourite under it.
        d.click(R.id.tv_sure);
        Driver.waitForToast("收藏简历成功");
        Map<String, Object> tag = null;
        // The loop keeps the last tag row whose name matches the one typed.
        for (Map<String, Object> t : RecruitServer.rows("fav_tags")) if ("后端储备".equals(t.get("tag_name"))) tag = t;
        // The favourite row must point at the newly created tag.
        assertEquals(tag.get("tag_id"), fav("201").get("tag_id"));
        clickOnPage(R.id.iv_getMore);
        assertTrue(d.texts().contains("取消收藏"));
        d.clickText("取消收藏");
        d.clickText("确定");
        Driver.waitForToast("取消收藏成功");
        // fav returns null once the favourite row is gone.
        assertEquals(null, fav("201"));

        clickOnPage(R.id.iv_getMore);
        d.clickText("举报");
        clickRow("虚假简历");
        d.waitForText("我们会尽快核实处理", 5000);
        // The first report gets report_id "1".
        assertEquals("1", RecruitServer.rows("reports").get(0).get("report_id"));
        d.clickText("确定");
        clickOnPage(R.id.iv_getMore);
        d.clickText("已举报");
        d.waitForText("您已举报过该简历了,我们会仔细核实", 2000); // a second report is not sent
        // Still exactly one report row after the second attempt.
        assertEquals(1, RecruitServer.rows("reports").size());
    }

    @Test
    public void forwardToAColleagueShareAndRemark() throws Exception {
        ResumeDetailSlideActivity detail = openApplication("201", "701", "王磊");
        clickOnPage(R.id.iv_sendResume);
        // The colleague list loads from the server, so the test waits for 李明 before acting.
        d.followTo(com.lorrera.recruit.view.ResumeDetailRecommendOtherHrActivity.class, 5000);
        d.waitForText("李明", 3000);
        d.click(R.id.tv_shareResume);
        d.clickText("微信"); // the share sheet; this phone has no WeChat
        // The toast text shows that the share sheet checked for WeChat.
        assertEquals("未检测到微信,请安装后分享", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The share dialog is dismissed so that later clicks reach the forward screen and not the
        // sheet.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        d.click(R.id.tv_title_right); // nobody chosen yet
        d.waitForText("请至少选择一个直聘帐号", 2000);
        d.clickText("确定");
        clickRow("李明");
        d.click(R.id.tv_title_right);
        // The forward is stored as a message row for account 12 whose text names the candidate.
        Driver.waitFor("sent to 李明", () -> RecruitServer.rows("messages").stream()
                .anyMatch(m -> "12".equals(m.get("account_id")) && String.valueOf(m.get("msg")).contains("王磊")), 5000);

        // The forward screen is left so the menu clicks below reach the detail page again.
        d.backTo(detail);
        clickOnPage(R.id.iv_getMore);
        d.clickText("简历标记");
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 3000);
        String url = Driver.pageUrl(d.current());
        // The remark page's URL carries the resume id.
        assertTrue(url, url.contains("apiname=remark&resume_id=201"));
        String answer = Driver.http(url, "content=" + enc("周三电话沟通，薪资可谈"));
        // The non-greedy group captures the text up to the first "')", which is the remark the
        // answer page hands to resumeDetailMark.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("resumeDetailMark\\('(.*?)'\\)").matcher(answer);
        assertTrue(answer, m.find());
        Driver.bridge(d.current()).resumeDetailMark(m.group(1)); // the answer page's script
        d.returnTo(detail, page);
        // The remark passed through the bridge appears on the detail page.
        d.waitForText("周三电话沟通，薪资可谈", 3000);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, picks the Java position on Home and opens the resume in that row; returns the main screen. */
    private Activity openFromHome(int position) {
        d.loginAsCompany();
        Activity main = d.current();
        // Home shows the position name cut short with "..", so the click must match the shortened
        // text.
        d.waitForText("Java开发工程..", 10000);
        d.clickText("Java开发工程..");
        RecyclerView list = d.view(R.id.rv_resumeList);
        // The test waits for at least five rows with 王磊 first, so positions 0 to 4 exist and the
        // list holds the Java position's data, not an earlier list.
        Driver.waitFor("Java resumes", () -> list.getAdapter().getItemCount() > 4
                && "王磊".equals(((org.json.JSONObject) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).optString("user_name")), 8000);
        list.scrollToPosition(position);
        // Scrolling lays out rows only when the looper runs, and findViewHolderForAdapterPosition
        // returns null for a row that is not laid out yet.
        Driver.step();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        d.followTo(ResumeDetailSlideActivity.class, 3000);
        return main;
    }

    /** Clicks the view of the page the pager shows (its neighbours are built as well). */
    private void clickOnPage(int id) {
        // The pager builds the neighbouring pages too, so a view id matches on several fragments;
        // only the one whose user-visible hint is set is the page on screen.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) d.current()).getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                f.getView().findViewById(id).performClick();
                // Idling runs the work the click posted, so callers can check its effect right
                // away.
                Driver.idle();
                return;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Logs in and opens one application's resume the way the application lists do. */
    private ResumeDetailSlideActivity openApplication(String resumeId, String applyId, String name) {
        d.loginAsCompany();
        HashMap<String, String> entry = new HashMap<>();
        entry.put("resume_id", resumeId);
        entry.put("apply_id", applyId);
        ResumeDetailSlideActivity.start(d.current(), entry, resumeId, applyId);
        ResumeDetailSlideActivity detail = d.followTo(ResumeDetailSlideActivity.class, 3000);
        d.waitForText(name, 8000);
        // The name can appear before the whole resume is laid out, so the test also waits for the
        // scroll view to be shown.
        Driver.waitFor("the resume shown", () -> d.current().findViewById(R.id.scrollview).isShown(), 8000);
        return detail;
    }

    private static String enc(String s) throws Exception {
        // Form encoding turns spaces into "+" and other non-ASCII text into UTF-8 percent escapes,
        // the form Driver.http posts.
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** Clicks the row (of the screen or a shown dialog) that shows this text. */
    private void clickRow(String text) {
        java.util.List<android.view.View> roots = new java.util.ArrayList<>();
        for (android.app.Dialog dl : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Each shown dialog is put in front, so dialogs are searched before the activity and
            // the dialog seen last comes first.
            if (dl.isShowing()) roots.add(0, dl.getWindow().getDecorView());
        }
        roots.add(d.current().getWindow().getDecorView());
        for (android.view.View root : roots) {
            android.view.View v = Driver.findText(root, text);
            // The text view itself usually has no click listener, so the search climbs to the
            // first ancestor that has one, which is the row.
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
            }
            if (v != null) {
                v.performClick();
                Driver.idle();
                return;
            }
        }
        // The screen description in the message helps when the text is on no shown window.
        throw new AssertionError("no row showing " + text + " on " + d.screen());
    }

    private static Map<String, Object> invite(String id) {
        // Returns null when no invite has that id.
        for (Map<String, Object> i : RecruitServer.rows("invites")) if (id.equals(i.get("id"))) return i;
        return null;
    }

    private static Map<String, Object> fav(String resumeId) {
        for (Map<String, Object> f : RecruitServer.rows("favs")) if (resumeId.equals(f.get("resume_id"))) return f;
        return null;
    }

    private Intent dialled() {
        // The dial may be started from the application context or from the activity, so both are
        // checked.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (i == null) i = shadowOf(d.current()).peekNextStartedActivity();
        // Only a dial intent counts, so other started screens give null.
        return i != null && Intent.ACTION_DIAL.equals(i.getAction()) ? i : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> applications() {
        // The server's applications list is returned as it is, and tests change it before opening
        // a resume.
        return (List<Map<String, Object>>) RecruitServer.state("applications");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> downloads() {
        // The server's download list is returned as it is, and tests both prune it and check it.
        return (List<Map<String, Object>>) RecruitServer.state("downloads");
    }

    private static Map<String, Object> app(String id) {
        // Returns null when no application has that id.
        for (Map<String, Object> a : RecruitServer.rows("applications")) if (id.equals(a.get("id"))) return a;
        return null;
    }

}
