/*
 * Exercises the company Me tab end to end under Robolectric against RecruitServer: web pages in
 * X5WebViewActivity driven through their JavaScript bridge, image uploads through the album and
 * crop screens, the showcase editor, membership rights, recharge and money records. Each test
 * starts the server with storage and camera permissions granted, then stops it and resets the
 * Alipay test switch. Page flows are checked from two sides: Driver.http fetches what the web view
 * would load so its HTML and forms can be inspected, and Driver.bridge makes the Android calls
 * that the page's script would make. Uploads run through pickAndSend, which answers the picker and
 * sends from the crop screen.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.lorrera.recruit.view.EditEnterpriseManagerActivity;
import com.lorrera.recruit.view.EditEnterpriseProjectActivity;
import com.lorrera.recruit.view.EnterpriseFeaturesActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.MoneyManageActivity;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.RightsAndInterestsActivity;
import com.lorrera.recruit.view.UploadPhotoActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * J38-J43 from the Me tab: company web pages with image upload, the showcase, membership rights,
 * recharge (unpaid), money records, and the evaluation / contact / feedback pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Driver.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // Grants storage and camera before any screen asks, so no permission prompt stands in the
        // way of the album and crop flows.
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Resets the paid answer so a value set by one test does not reach the next, then stops
        // the server.
        PayTask.setPaidForTest(false);
        RecruitServer.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in with the seed company account and shows the Me tab. */
    private MainActivity me() {
        // Shows the Me tab on the activity returned by the company login.
        return Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
    }

    /** Clicks a Me-tab entry that opens a web page; returns the URL the page's web view loaded. */
    private String openPage(int entry) {
        // Follows the started X5WebViewActivity and returns the URL its web view loaded; callers
        // then check apiname and other query parts.
        d.click(entry);
        d.followTo(X5WebViewActivity.class, 5000);
        return Driver.pageUrl(d.current());
    }

    /** A real PNG from the server, saved where a gallery pick finds it. */
    private static File galleryImage() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Downloads the server's logo so the file is a real PNG whose bytes can later be compared
        // with the uploaded copy.
        try (InputStream in = new URL("http://appcom.example/img/logo.png").openStream()) {
            Files.write(f.toPath(), in.readAllBytes());
        }
        return f;
    }

    /** Hands an activity's result back to the screen that started it, as the system does on finish. */
    private <T extends Activity> T returnTo(T host, Activity child) {
        // The child must already be finishing; only then is its result delivered to the host and
        // the host made current again.
        assertTrue(child.isFinishing());
        return d.returnTo(host, child);
    }

    /**
     * With the photo dialog shown: the user picks the album, chooses the file, and sends it from the crop
     * screen, whose result goes back to the screen that opened the dialog.
     */
    private void pickAndSend(File image) {
        Activity host = d.current();
        d.click(R.id.imgbook_btn);
        // The album button starts a GET_CONTENT request for a result, and the test answers it with
        // the file's Uri instead of running a picker.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Lets the host handle the result on the main looper before the crop screen is expected.
        Driver.idle();
        UploadPhotoActivity crop = d.followTo(UploadPhotoActivity.class, 3000);
        d.click(R.id.send);
        // The crop screen's result returns to the host that opened the dialog, which carries out
        // the upload.
        returnTo(host, crop);
    }


    // ------------------------------------------------------------------ J38 company pages

    @Test
    public void homeTipsLeadToTheInfoAndLicencePagesAndStopOnceBothAreDone() throws Exception {
        // Both flags are set to 0, so the home screen offers the completion tip first and the
        // licence tip after it.
        RecruitServer.company().put("is_info_full", "0");
        RecruitServer.company().put("is_audit", "0");
        MainActivity main = d.loginAsCompany();
        d.waitForText("去完善", 5000);
        d.clickText("去完善");
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 3000);
        String url = Driver.pageUrl(d.current());
        // The page URL must carry modify_company and a login token; Driver.http then posts the
        // company form the way the page would.
        assertTrue(url, url.contains("apiname=modify_company") && url.contains("token="));
        String answer = Driver.http(url, "company_name=" + java.net.URLEncoder.encode("星河网络科技有限公司", "UTF-8") + "&company_shortname=xh");
        // The server answers a save with a script calling the bridge's commonReturn with 1, a call
        // the test makes itself on the next line.
        assertTrue(answer, answer.contains("AndroidLocalInstance.commonReturn('1')"));
        Driver.bridge(d.current()).commonReturn("1"); // the saved page's script
        returnTo(main, page);
        // Once the page has closed, the server holds is_info_full 1.
        assertEquals("1", RecruitServer.company().get("is_info_full"));

        d.waitForText("去上传", 2000); // next tip: the licence
        d.clickText("去上传");
        page = d.followTo(X5WebViewActivity.class, 3000);
        WebView web = Driver.webView(d.current());
        // The last URL loaded on the shadow web view is kept so the page can be fetched again
        // later and checked for the upload.
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("apiname=company_audit"));
        File image = galleryImage();
        Driver.bridge(d.current()).commonUploadImage("company_audit", "1"); // the page's upload button
        Driver.idle();
        pickAndSend(image);
        // The app reports the upload by loading a javascript:success(...) URL into the web view,
        // whose argument carries the stored photo name.
        Driver.waitFor("the page's success(data) call",
                () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:success("), 5000);
        Map<String, Object> up = Driver.last("uploads");
        String name = String.valueOf(up.get("photo_name"));
        assertEquals("company_audit", up.get("img_type"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(name));
        // The bytes served back under the photo name must equal the picked file's bytes.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(image.toPath()),
                new URL("http://appcom.example/img/" + name).openStream().readAllBytes()));
        assertTrue(Driver.http(url, null).contains("/img/" + name)); // the page shows it back
        // Uploading the licence sets is_audit to 2 on the company.
        assertEquals("2", RecruitServer.company().get("is_audit")); // waits for review
        Driver.bridge(d.current()).commonReturn("1"); // success() ends the page
        returnTo(main, page);
        // No dialog shown during the test is still showing, so neither tip comes back, and the
        // prefs record both steps as done.
        for (android.app.Dialog dl : ShadowDialog.getShownDialogs()) assertFalse(dl.isShowing()); // the tips stop
        assertTrue(com.lorrera.recruit.utils.AppPrefs.getCompanyInfoFull() && com.lorrera.recruit.utils.AppPrefs.getCompanyAudit());
    }

    @Test
    public void companyInfoSavedOnItsPageShowsOnTheMeTabOnReturn() throws Exception {
        MainActivity main = me();
        String url = openPage(R.id.rl_companyInfo);
        assertTrue(url, url.contains("apiname=company_info"));
        // The page first shows the existing company name; the posted form then renames it.
        assertTrue(Driver.http(url, null).contains("星河网络科技有限公司"));
        String answer = Driver.http(url, "company_name=" + java.net.URLEncoder.encode("星河云科技有限公司", "UTF-8") + "&company_shortname=xh");
        assertTrue(answer, answer.contains("AndroidLocalInstance.commonReturn('1')"));
        X5WebViewActivity page = (X5WebViewActivity) d.current();
        Driver.bridge(d.current()).commonReturn("1"); // the answer page's script
        assertTrue(page.isFinishing());

        d.backTo(main); // back on the Me tab, which reloads on resume
        // Pausing and resuming main makes the Me tab reload, after which the new name appears.
        Driver.pauseAndResume(main);
        d.waitForText("星河云科技有限公司", 5000);
    }

    // ------------------------------------------------------------------ J39 showcase

    private ViewGroup photoGrid() {
        // Child 0 of the photo grid is the upload tile, so the newest photo sits at child 1.
        return d.view(R.id.al_addEnterpriseImage);
    }

    @Test
    public void showcasePhotoUploadAndDeleteAndANewProduct() throws Exception {
        me();
        d.click(R.id.rl_companyIntroduce);
        EnterpriseFeaturesActivity show = d.followTo(EnterpriseFeaturesActivity.class, 3000);
        // The label reads current/20 and starts with two photos.
        d.waitForText("企业图片(2/20)", 5000);
        d.waitForText("星河招聘云", 1000);

        photoGrid().getChildAt(0).findViewById(R.id.iv_image).performClick(); // the upload tile
        Driver.idle();
        pickAndSend(galleryImage());
        d.waitForText("企业图片(3/20)", 5000);
        // img_type 1 marks a showcase photo; its photo_id is kept to prove the delete removes that
        // exact row.
        String uploaded = String.valueOf(Driver.last("uploads").get("photo_id"));
        assertEquals("1", Driver.last("uploads").get("img_type"));

        photoGrid().getChildAt(1).findViewById(R.id.iv_deleteButton).performClick(); // the newest photo
        d.waitForText("企业图片(2/20)", 5000);
        // No remaining upload row has the deleted id.
        for (Map<String, Object> u : RecruitServer.rows("uploads")) assertFalse(uploaded.equals(u.get("photo_id")));

        d.click(R.id.tv_addProject);
        EditEnterpriseProjectActivity edit = d.followTo(EditEnterpriseProjectActivity.class, 3000);
        ((EditText) d.view(R.id.et_projectName)).setText("面试助手");
        ((EditText) d.view(R.id.et_projectIntro)).setText("视频面试与日程。");
        // The empty picture area opens the same photo dialog that pickAndSend expects.
        d.click(R.id.rl_notProjectImageLayout);
        pickAndSend(galleryImage());
        Driver.waitFor("the product picture", () -> ShadowToast.showedToast("上传成功"), 5000);
        ViewGroup pictures = d.view(R.id.al_addProjectImage);
        pictures.getChildAt(0).findViewById(R.id.iv_image).performClick(); // a second picture
        Driver.idle();
        pickAndSend(galleryImage());
        // Three children after the second picture: the two pictures and the add tile at child 0.
        Driver.waitFor("the second picture", () -> pictures.getChildCount() == 3, 5000);
        d.click(R.id.btn_saveButton);
        Driver.waitFor("the product saved", edit::isFinishing, 5000);
        returnTo(show, edit);
        d.waitForText("面试助手", 2000);
        Map<String, Object> p = Driver.last("introduces");
        assertEquals("面试助手", p.get("name"));
        // The stored product holds both pictures.
        assertEquals(2, ((List<?>) p.get("imgs")).size());

        ViewGroup products = d.view(R.id.ll_addProjectItem); // the second product's picture opens at its first
        // The new product is the second item, and its picture viewer opens at the first of its two
        // pictures.
        products.getChildAt(1).findViewById(R.id.iv_productIntroduce).performClick();
        d.followTo(com.lorrera.recruit.view.LookAtTheBigPictureActivity.class, 3000);
        assertEquals("1/2", ((TextView) d.view(R.id.tv_indicator)).getText().toString());
    }

    @Test
    public void teamMemberEditedThenDeleted() {
        me();
        d.click(R.id.rl_companyIntroduce);
        EnterpriseFeaturesActivity show = d.followTo(EnterpriseFeaturesActivity.class, 3000);
        // The existing member's position shows after a slash.
        d.waitForText("/创始人", 5000);
        ViewGroup team = d.view(R.id.ll_addManagerItem);
        team.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        EditEnterpriseManagerActivity edit = d.followTo(EditEnterpriseManagerActivity.class, 3000);
        assertEquals("何总", ((EditText) d.view(R.id.et_name)).getText().toString());
        ((EditText) d.view(R.id.et_position)).setText("董事长");
        d.click(R.id.btn_saveButton);
        Driver.waitFor("the member saved", edit::isFinishing, 5000);
        returnTo(show, edit);
        d.waitForText("/董事长", 2000);
        // The first managers row holds the edited position.
        assertEquals("董事长", RecruitServer.rows("managers").get(0).get("position"));

        team.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        edit = d.followTo(EditEnterpriseManagerActivity.class, 3000);
        d.click(R.id.btn_deleteButton);
        Driver.waitFor("the member deleted", edit::isFinishing, 5000);
        returnTo(show, edit);
        assertTrue(RecruitServer.rows("managers").isEmpty());
        // With no members left, the team list is hidden and the add-team entry is shown.
        assertEquals(View.GONE, team.getVisibility());
        assertEquals(View.VISIBLE, d.view(R.id.ll_addTeam).getVisibility());
    }

    @Test
    public void aProductWithoutANameIsNotSaved() {
        me();
        d.click(R.id.rl_companyIntroduce);
        d.followTo(EnterpriseFeaturesActivity.class, 3000);
        d.waitForText("星河招聘云", 5000);
        d.click(R.id.tv_addProject);
        EditEnterpriseProjectActivity edit = d.followTo(EditEnterpriseProjectActivity.class, 3000);
        ((EditText) d.view(R.id.et_projectIntro)).setText("没有名称");
        d.click(R.id.btn_saveButton);
        d.waitForText("请输入1-15个字的产品/项目名称", 1000);
        assertFalse(edit.isFinishing());
        // Only the product that was there before remains, so nothing was stored.
        assertEquals(1, RecruitServer.rows("introduces").size());
    }

    // ------------------------------------------------------------------ J40 membership

    @Test
    public void rightsPageShowsLevelEndDateAndQuotasFromTheServer() throws Exception {
        MainActivity main = me();
        ViewGroup banner = (ViewGroup) d.view(R.id.adgallery);
        // Waits until the banner area is visible and holds at least one child before clicking it.
        Driver.waitFor("the banner", () -> d.view(R.id.rl_adv_area).getVisibility() == View.VISIBLE && banner.getChildCount() > 0, 5000);
        banner.getChildAt(0).performClick();
        d.followTo(X5WebViewActivity.class, 3000);
        String page = Driver.http(Driver.pageUrl(d.current()), null);
        // The banner page, fetched with its URL, must show company content and not a logged-out
        // page, so the token in the URL is accepted.
        assertTrue(page, page.contains("星河网络科技有限公司") && !page.contains("loginCommonOut")); // the page, still logged in
        d.backTo(main);
        d.click(R.id.tv_myRightsAndInterests);
        d.followTo(RightsAndInterestsActivity.class, 3000);
        d.waitForText("金牌会员", 5000);
        // The first ten characters of vip_end_time, the date part, are followed by 到期.
        String end = String.valueOf(RecruitServer.company().get("vip_end_time")).substring(0, 10);
        assertEquals(end + "到期", ((TextView) d.view(R.id.tv_vipTimeOut)).getText().toString());
        // Quota left is 10 minus the published jobs counted on the server; with 4 published, for
        // example, it reads 6/10.
        long pub = RecruitServer.rows("jobs").stream().filter(j -> "pub".equals(j.get("status"))).count();
        d.waitForText((10 - pub) + "/10", 1000); // 可发布职位: left of the 10 allowed
        d.waitForText("聊一聊", 1000);
        assertTrue(d.texts().contains("3")); // chat points left
    }

    @Test
    public void aNonMembersHomeTipOpensTheVipPage() {
        // A non-member account type makes the home tip offer a paid membership.
        RecruitServer.company().put("is_member", "0");
        RecruitServer.company().put("account_type", "NotMemberTypeArea");
        d.loginAsCompany();
        d.waitForText("开通付费会员", 5000);
        d.clickText("开通付费会员");
        d.followTo(X5WebViewActivity.class, 3000);
        assertTrue(Driver.pageUrl(d.current()).endsWith("apiname=vip_level"));
    }

    @Test
    public void anExpiredMembershipShowsExpired() {
        // An end time in the past makes the rights page show 已过期.
        RecruitServer.company().put("vip_end_time", "2020-01-01 00:00:00");
        me();
        d.click(R.id.tv_myRightsAndInterests);
        d.followTo(RightsAndInterestsActivity.class, 3000);
        d.waitForText("已过期", 5000);
    }

    // ------------------------------------------------------------------ J41 recharge, J42 money records

    /** The money screen as the account page opens it (its 资金管理 link calls moneyManager()). */
    private MoneyManageActivity moneyScreen() throws Exception {
        me();
        // cl_topInfo opens the account page, whose HTML must contain the moneyManager bridge call;
        // the test then makes that call itself.
        String url = openPage(R.id.cl_topInfo);
        assertTrue(Driver.http(url, null).contains("AndroidLocalInstance.moneyManager()"));
        Driver.bridge(d.current()).moneyManager();
        return d.followTo(MoneyManageActivity.class, 3000);
    }

    private RechargeActivity rechargeScreen(String amount) throws Exception {
        moneyScreen();
        d.click(R.id.btn_ok); // 充 值
        RechargeActivity r = d.followTo(RechargeActivity.class, 3000);
        ((EditText) d.view(R.id.et_recharge)).setText(amount);
        return r;
    }

    @Test
    public void moneyRecordsShowBalancesAndTheThreeLists() throws Exception {
        moneyScreen();
        d.waitForText("R20240001", 5000);
        // The two balances as the server holds them, 300 and 100.
        assertEquals("300", ((TextView) d.view(R.id.tv_money01)).getText().toString());
        assertEquals("100", ((TextView) d.view(R.id.tv_money02)).getText().toString());
        d.click(R.id.tv_tui_guang_jin);
        d.waitForText("已使用：20元", 5000);
        d.click(R.id.btn_ok); // 购买推广金: by phone
        // Confirms the call dialog; the dial intent must use the company's customer_tel.
        Driver.clickInDialog(R.id.btn_ok);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:" + RecruitServer.company().get("customer_tel"), dial.getDataString());
        d.click(R.id.tv_consume_record);
        d.waitForText("置顶推广", 5000); // promotion-credit spending first
        d.click(R.id.tv_yu_e_xiao_fei);
        d.waitForText("简历下载", 5000); // then balance spending
    }

    @Test
    public void alipayRechargeMakesAnUnpaidOrderAndCreditsNothing() throws Exception {
        rechargeScreen("50");
        d.click(R.id.btn_ok); // Alipay is chosen at first
        d.waitForText("支付失败", 5000);
        Map<String, Object> o = Driver.last("orders");
        assertEquals("50", o.get("charge_amount"));
        assertEquals("alipay", o.get("channel"));
        // charge_state 0 marks the order unpaid, and the balance stays at 300.
        assertEquals("0", o.get("charge_state"));
        assertEquals(300L, ((Number) RecruitServer.company().get("account_overage")).longValue());

        d.clickText("重新支付"); // a retry is a new order, unpaid again
        d.waitForText("支付失败", 5000);
        // Three orders in all: the one present from the start plus the two attempts.
        assertEquals(3, RecruitServer.rows("orders").size());
    }

    @Test
    public void aPaidAnswerFromTheCashierAloneCreditsNothing() throws Exception {
        // The Alipay cashier answers paid, yet the order stays at charge_state 0 and the balance
        // is unchanged.
        PayTask.setPaidForTest(true);
        rechargeScreen("80");
        d.click(R.id.btn_ok);
        d.waitForText("支付成功", 5000);
        assertEquals("0", Driver.last("orders").get("charge_state"));
        assertEquals(300L, ((Number) RecruitServer.company().get("account_overage")).longValue());
    }

    /** WeChat's signing certificate, which the WeChat SDK checks the installed app against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void weChatRechargeHandsTheServersOrderToWeChatWhichNeverAnswers() throws Exception {
        // Registers a package with WeChat's name, signature and pay-entry metadata, so the WeChat
        // SDK finds WeChat installed.
        PackageInfo wechat = new PackageInfo(); // WeChat installed on this phone
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        rechargeScreen("60");
        d.click(R.id.rl_wechat);
        d.click(R.id.btn_ok);
        // A one-element array lets the lambda keep the intent it consumes; intents to other
        // packages are consumed and passed over until one targets WeChat's package.
        Intent[] sent = new Intent[1]; // the app's own screens started on the way are passed over
        Driver.waitFor("the pay request", () -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(sent[0].getComponent().getPackageName()), 5000);
        Map<String, Object> o = Driver.last("orders");
        assertEquals("weixin", o.get("channel"));
        assertEquals("60", o.get("charge_amount"));
        // The prepay id handed to WeChat is the server order's order_no.
        assertEquals(o.get("order_no"), sent[0].getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("0", o.get("charge_state"));
        assertEquals(300L, ((Number) RecruitServer.company().get("account_overage")).longValue());
    }

    @Test
    public void weChatMissingOrAWrongAmountMakesNoOrder() throws Exception {
        // An amount of 0 is refused with a dialog.
        rechargeScreen("0");
        d.click(R.id.btn_ok);
        d.waitForText("请输入正确的充值金额", 1000);
        Driver.clickInDialog(R.id.btn_single_ok);
        ((EditText) d.view(R.id.et_recharge)).setText("60");
        d.click(R.id.rl_wechat);
        d.click(R.id.btn_ok); // the real WeChat SDK finds no WeChat here
        d.waitForText("你尚未安装微信,是否现在下载安装", 1000);
        // Still only the order present from the start: neither the zero amount nor the missing
        // WeChat created one.
        assertEquals(1, RecruitServer.rows("orders").size());
    }

    // ------------------------------------------------------------------ J43 evaluations, contact, feedback

    @Test
    public void evaluationContactAndFeedbackPagesOpenFromMe() throws Exception {
        MainActivity main = me();
        assertTrue(openPage(R.id.tv_evaluationManage).contains("m.example/appcom/?") );
        assertTrue(Driver.pageUrl(d.current()).endsWith("apiname=appraise"));
        d.backTo(main);
        String callus = openPage(R.id.tv_contactSeller);
        assertTrue(callus, callus.contains("appcom.example/h5/?") && callus.endsWith("apiname=callus"));
        String tel = String.valueOf(RecruitServer.company().get("customer_tel"));
        // The contact page's HTML calls callPhone with the company's customer_tel; the test makes
        // that call through the bridge and checks the dial Uri.
        assertTrue(Driver.http(callus, null).contains("AndroidLocalInstance.callPhone('" + tel + "')"));
        Driver.bridge(d.current()).callPhone(tel); // the page's phone link
        assertEquals("tel:" + tel, shadowOf(d.current()).getNextStartedActivity().getDataString());
        d.backTo(main);
        assertTrue(openPage(R.id.tv_feedback).endsWith("apiname=message"));
    }

    @Test
    public void withoutABoundCompanyContactAndFeedbackStayOpenButEvaluationsAndRightsAskToBind() {
        MainActivity main = Driver.showTab(d.smsLogin("13900000009"), MainActivity.TAB_ME); // a new phone: a person with no company

        // Consumes every queued start intent, so the null checks below see only what each click
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the Me tab was shown
        }
        // Each gated entry starts nothing and shows the bind-company dialog, which is dismissed
        // before the next entry is tried.
        for (int gated : new int[]{R.id.tv_evaluationManage, R.id.tv_myRightsAndInterests, R.id.rl_companyIntroduce}) {
            d.click(gated);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.lorrera.recruit.widget.BindCompanyAccountDialog);
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Contact and feedback still open their pages for an account with no company.
        assertTrue(openPage(R.id.tv_contactSeller).endsWith("apiname=callus"));
        d.backTo(main);
        assertTrue(openPage(R.id.tv_feedback).endsWith("apiname=message"));
    }
}
