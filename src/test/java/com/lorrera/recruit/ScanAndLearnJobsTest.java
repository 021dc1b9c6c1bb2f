/*
 * Robolectric tests for QR scanning and for the HR school (learn) tab, run against a local
 * RecruitServer. Scans skip the camera: scan passes the QR text to the CaptureFragment in the
 * scanner's container and waits for the main thread to idle. Each test then checks the screen the
 * scan led to, the latest toast, and server tables such as scan_logins, fair_signs, activities,
 * study_history and orders. The no-argument openScanner logs in as a company and stores the
 * MainActivity in main, which j45 uses later. The static openScanner and clickRow take a Driver,
 * so any test that holds one can call them.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.view.ClassScanActivity;
import com.lorrera.recruit.view.ErWeiMaScanActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PLVideoTextureActivity;
import com.lorrera.recruit.view.RecruitSignListActivity;
import com.lorrera.recruit.view.ScanLoginActivity;
import com.lorrera.recruit.view.ScanResultActivity;
import com.lorrera.recruit.view.TalentMarketScanSignActivity;
import com.lorrera.recruit.view.TeacherActActivity;
import com.lorrera.recruit.view.TeacherClassActivity;
import com.lorrera.recruit.view.TeacherHomePage;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/** J44-J47: scanning QR codes (PC login, job fair, activity check-in) and the HR school. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndLearnJobsTest {
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // The camera permission is granted up front, alongside storage, so opening the scanner is
        // not held up by a permission request.
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        RecruitServer.stop();
    }

    /**
     * Set only by the no-argument openScanner, so it stays null in tests that never call it.
     */
    private MainActivity main;

    private ErWeiMaScanActivity openScanner() {
        main = d.loginAsCompany();
        return openScanner(d, main);
    }

    /** Me tab → scan icon → camera granted → the scanner; the QR text goes in through the camera stand-in. */
    static ErWeiMaScanActivity openScanner(Driver d, MainActivity main) {
        // The scanner is opened from the scan icon on the Me tab, and the test waits for its
        // activity to start.
        Driver.showTab(main, MainActivity.TAB_ME);
        d.click(R.id.iv_titleScan);
        return d.followTo(ErWeiMaScanActivity.class, 5000);
    }

    private static void scan(ErWeiMaScanActivity scanner, String qr) {
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).handleDecode(qr);
        Driver.idle();
    }

    @Test
    public void j44ScanningThePcQrCodeAndConfirmingLogsThePcSiteIn() {
        ErWeiMaScanActivity scanner = openScanner();
        // A type 2 scan_login code opens the confirm screen and marks the server's login row
        // "scanned" before anything is confirmed.
        scan(scanner, "{\"type\":\"2\",\"apiname\":\"scan_login\",\"ssid\":\"pc-77\"}");
        ScanLoginActivity confirm = d.followTo(ScanLoginActivity.class, 5000);
        assertEquals("scanned", RecruitServer.rows("scan_logins").get(0).get("state"));

        // Confirming sets the row to "login", shows 登录成功 and closes the screen.
        d.click(R.id.btn_login);
        Driver.waitFor("the login reply", confirm::isFinishing, 5000);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("login", RecruitServer.rows("scan_logins").get(0).get("state"));

        // Scanning the same ssid again still opens the confirm screen, but the server refuses, and
        // the screen stays open.
        scan(d.launch(ErWeiMaScanActivity.class), "{\"type\":\"2\",\"apiname\":\"scan_login\",\"ssid\":\"pc-77\"}");
        d.followTo(ScanLoginActivity.class, 5000); // a used code does not log in twice
        d.click(R.id.btn_login);
        Driver.waitFor("the refusal", () -> "该二维码已使用".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(!d.current().isFinishing());
    }

    @Test
    public void j45FairCheckInByScanShowsTheBoothAndJoinsTheRecords() {
        ErWeiMaScanActivity scanner = openScanner();
        // A type 3 fair code checks in at once. The success header shows booth B3, and fair_signs
        // holds 2 rows afterwards.
        scan(scanner, "{\"type\":\"3\",\"apiname\":\"fair_scan_sign\"}");
        d.followTo(TalentMarketScanSignActivity.class, 5000);
        d.waitForText("展位:B3", 2000);
        assertEquals(View.VISIBLE, d.view(R.id.rl_signSuccessTop).getVisibility());
        assertEquals(2, RecruitServer.rows("fair_signs").size());

        main.findViewById(R.id.tv_jobFairSign).performClick(); // Me → 招聘签到
        d.followTo(RecruitSignListActivity.class, 3000);
        // The sign list on the Me tab shows today's date in yyyy-MM-dd form, which confirms the
        // new check-in appears there.
        d.waitForText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), 5000);
    }

    @Test
    public void j46ActivityCheckInByScanConfirmsTheAttendeeOnce() {
        ErWeiMaScanActivity scanner = openScanner();
        // A type 5 code shows the attendee's details, and confirming sets attendee 1's signed
        // field to "1".
        scan(scanner, "{\"type\":\"5\",\"apiname\":\"get_attend_info\",\"id\":\"1\"}");
        d.followTo(ClassScanActivity.class, 5000);
        d.waitForText("王经理", 5000);
        d.click(R.id.tv_sureSign);
        d.waitForText("签到成功", 5000);
        assertEquals("1", attendee("1").get("signed"));
    }

    @Test
    public void j47HrSchoolListsActivitiesAndCoursesAndFiltersTheBoutiqueOnes() {
        MainActivity main = d.loginAsCompany();
        main.selectTab(MainActivity.TAB_LEARN);
        d.waitForText("HR沙龙：校园招聘", 5000);
        d.click(R.id.tv_studyClass);
        // The courses tab lists 3 courses, and the boutique filter narrows them to 2.
        d.waitForText("共3节相关课程", 5000);
        d.click(R.id.tv_class_good);
        d.waitForText("共2节相关课程", 5000);
    }

    @Test
    public void j47ACourseDetailPageOpensTheLecturersHomeWithActivitiesAndCourses() {
        MainActivity main = d.loginAsCompany();
        main.selectTab(MainActivity.TAB_LEARN);
        d.waitForText("HR沙龙：校园招聘", 5000);
        clickRow("HR沙龙：校园招聘");
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 5000);
        assertTrue(Driver.pageUrl(page).endsWith("activity_detail&id=1"));
        // The bridge method is called directly, as the page's script would, to open lecturer 601's
        // home page.
        Driver.bridge(page).goLecturerInfoActivity("601");
        d.followTo(TeacherHomePage.class, 5000);
        d.waitForText("杨老师", 5000);
        d.click(R.id.rl_act);
        d.followTo(TeacherActActivity.class, 5000);
        d.waitForText("HR沙龙：校园招聘", 5000);
        ((ListView) d.view(R.id.mListView)).setSelection(2); // scrolled to the second activity (the header is row 0)
        d.waitForText("劳动法实务讲座", 2000);
        // The home page is launched again with teacherId 601 to reach its course list.
        d.launch(TeacherHomePage.class, new Intent(RuntimeEnvironment.getApplication(), TeacherHomePage.class)
                .putExtra("teacherId", "601"));
        d.click(R.id.rl_class);
        d.followTo(TeacherClassActivity.class, 5000);
        d.waitForText("结构化面试技巧", 5000);
    }

    @Test
    public void j47CourseVideoReportsStudyProgressAndWeChatPayAsksForTheApp() {
        d.loginAsCompany();
        X5WebViewActivity page = d.launch(X5WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                X5WebViewActivity.class).putExtra("url", AppPaths.getH5Url() + "coursor_detail&course_id=1"));
        // After the call, the video intent is taken from the page and its activity is built by
        // hand. Going back and tearing it down makes the app report progress.
        Driver.bridge(page).playH5Video("http://video.example/c1.mp4", 1, 95L, 1, 2, 3); // left at 95 s
        Intent play = shadowOf(page).getNextStartedActivity();
        ActivityController<PLVideoTextureActivity> video = Robolectric.buildActivity(PLVideoTextureActivity.class, play).setup();
        video.get().onBackPressed();
        video.pause().stop().destroy();
        Driver.waitFor("the study record", () -> RecruitServer.rows("study_history").size() == 1, 5000);
        // The single study record stores chapter "2" and position "95" from the bridge call's
        // arguments.
        assertEquals("2", RecruitServer.rows("study_history").get(0).get("chapter_id"));
        assertEquals("95", RecruitServer.rows("study_history").get(0).get("cur_paly_time")); // it went on from there

        // No WeChat app on this host: the pay call asks to install it, and no order is made.
        int orders = RecruitServer.rows("orders").size();
        Driver.bridge(page).studyWeChatPay("1");
        d.waitForText("你尚未安装微信,是否现在下载安装", 2000);
        d.click(R.id.btn_ok);
        // Confirming the install prompt opens the WeChat download page.
        assertEquals("http://weixin.qq.com/m", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(orders, RecruitServer.rows("orders").size());
    }

    @Test
    public void aSecondFairCheckInTheSameDayFailsAndAnUnboundAccountMayNotScan() {
        ErWeiMaScanActivity scanner = openScanner();
        // A second fair check-in on the same day shows the refusal and the empty header, and
        // fair_signs stays at 2.
        scan(scanner, "{\"type\":\"3\",\"apiname\":\"fair_scan_sign\"}");
        d.followTo(TalentMarketScanSignActivity.class, 5000);
        scanner = d.launch(ErWeiMaScanActivity.class);
        scan(scanner, "{\"type\":\"3\",\"apiname\":\"fair_scan_sign\"}");
        d.followTo(TalentMarketScanSignActivity.class, 5000);
        d.waitForText("今日已签到，请勿重复签到", 2000);
        assertEquals(View.VISIBLE, d.view(R.id.rl_scanEmptyTop).getVisibility());
        assertEquals(2, RecruitServer.rows("fair_signs").size());

        // An SMS login with a new number has no company bound. Its scan is refused with a toast,
        // the scanner closes, and no check-in is added.
        scanner = openScanner(d, d.smsLogin("13900000009")); // a new phone: a person with no company
        scan(scanner, "{\"type\":\"3\",\"apiname\":\"fair_scan_sign\"}");
        assertEquals("您还没有绑定企业账号，请绑定后扫码签到", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        assertEquals(2, RecruitServer.rows("fair_signs").size());
    }

    @Test
    public void activityCodesSignInOnceAndAnUnknownCodeIsShownAsText() {
        ErWeiMaScanActivity scanner = openScanner();
        // A type 1 activity code signs in once; a repeat scan gets 您已签到, and activity 2 keeps a
        // single attendee.
        scan(scanner, "{\"type\":\"1\",\"apiname\":\"scan_activity_sign\",\"activity_id\":\"2\"}");
        d.waitForText("签到成功", 5000);
        scanner = d.launch(ErWeiMaScanActivity.class);
        scan(scanner, "{\"type\":\"1\",\"apiname\":\"scan_activity_sign\",\"activity_id\":\"2\"}");
        Driver.waitFor("the refusal", () -> "您已签到".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(1, ((List<?>) RecruitServer.rows("activities").get(1).get("attendees")).size());

        scanner = d.launch(ErWeiMaScanActivity.class);
        // The same code with a source field shows a mismatch message instead of signing in.
        scan(scanner, "{\"type\":\"1\",\"source\":\"kuaimi\",\"apiname\":\"scan_activity_sign\",\"activity_id\":\"1\"}");
        d.waitForText("扫码失败，请APP和电脑端登陆企业保持一致", 1000);

        scanner = d.launch(ErWeiMaScanActivity.class);
        // Text that is not one of the app's codes opens the result screen, which shows it as plain
        // text.
        scan(scanner, "https://example.com/not-ours");
        d.followTo(ScanResultActivity.class, 2000);
        d.waitForText("https://example.com/not-ours", 1000);
    }

    @Test
    public void anAttendeeAlreadySignedIsToldSoAndAnUnknownAttendeeIsRefused() {
        String code = "{\"type\":\"5\",\"apiname\":\"get_attend_info\",\"id\":\"1\"}";
        // The first scan signs attendee 1 in, a second scan is answered with 账号已签到, and an unknown
        // id 999 gets 未找到报名信息.
        scan(openScanner(), code);
        d.followTo(ClassScanActivity.class, 5000);
        d.waitForText("山城软件有限公司", 5000);
        d.click(R.id.tv_sureSign);
        d.waitForText("签到成功", 5000);

        scan(d.launch(ErWeiMaScanActivity.class), code); // the same code scanned again
        d.followTo(ClassScanActivity.class, 5000);
        d.waitForText("王经理", 5000);
        d.click(R.id.tv_sureSign);
        d.waitForText("账号已签到", 1000);

        scan(d.launch(ErWeiMaScanActivity.class), code.replace("\"1\"", "\"999\""));
        d.followTo(ClassScanActivity.class, 5000);
        d.waitForText("未找到报名信息", 5000);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> attendee(String attendId) {
        for (Map<String, Object> act : RecruitServer.rows("activities")) {
            for (Map<String, Object> at : (List<Map<String, Object>>) act.get("attendees")) {
                if (attendId.equals(at.get("attend_id"))) {
                    return at;
                }
            }
        }
        return null;
    }

    private void clickRow(String text) {
        clickRow(d, text);
    }

    /** Taps the list row (the nearest clickable parent) that shows this text. */
    static void clickRow(Driver d, String text) {
        // Walks up from the matched text to the nearest ancestor that has a click listener and
        // clicks it, since the TextView itself is often not clickable.
        View v = findText(d.current().getWindow().getDecorView(), text);
        assertTrue("no row \"" + text + "\" on " + d.screen(), v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Driver.idle();
    }

    private static View findText(View v, String text) {
        // Depth-first search for the first shown TextView whose whole text equals the given text;
        // partial matches do not count.
        if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
