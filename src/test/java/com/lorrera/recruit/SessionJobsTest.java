/*
 * Drives the app under Robolectric against the local RecruitServer through the shared Driver
 * helper, one scenario per test across splash ads, company registration, account binding, logout
 * and kick-out, settings, and vendor push and IM notifications. Before each test the server is
 * started and four runtime permissions granted; after it the location and server are reset, so
 * tests share no live session. Tests read and write the same AppPrefs, the server's tables (via
 * Driver.row and RecruitServer.company) and the splash ad cache file. serverWith swaps one seed
 * table and restarts the server, which also drops any session a test had. runPageScript stands in
 * for a served page's JavaScript by calling the matching JsBridge method reflectively.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lorrera.recruit.service.HwPushMessageReceiver;
import com.lorrera.recruit.service.MeiZuPushMessageReceiver;
import com.lorrera.recruit.service.MiPushMessageReceiver;
import com.lorrera.recruit.service.OppoPushMessageService;
import com.lorrera.recruit.service.ViVoPushMessageReceiver;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PrivacyContentActivity;
import com.lorrera.recruit.view.PushMessageActivity;
import com.lorrera.recruit.view.SettingActivity;
import com.lorrera.recruit.view.WelcomeActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.netease.nimlib.NimPeer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/** J1 splash ads, J4 register, J5 bind/unbind, J6 logout and kick-out, J7 settings, J8 push and IM notifications. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * JUnit builds a fresh instance for each test method, so every test gets its own Driver and
     * whatever activity it is following.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // Granting storage, camera and microphone up front keeps runtime permission prompts out of
        // the flows the tests follow.
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Tests assert on this file's contents and on its absence, so a list cached by an earlier
        // test must not carry over.
        new File(AppPaths.welcomeAdvCacheFile).delete();
    }

    @After
    public void tearDown() {
        // Clears the location some tests set with locateAtTheYubeiOffice, so the next test starts
        // without one.
        com.baidu.location.LocationClient.setLocation(null);
        // Stopping here lets the next setUp or serverWith start a new server from its seed.
        RecruitServer.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Restarts the server from the seed with one of its tables replaced. */
    private static void serverWith(String key, Object value) throws Exception {
        // The path is relative to the working directory, so tests must run from the project root.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        // put replaces the whole table under this key, so the new value must be a complete table
        // in the seed's own shape.
        seed.put(key, value);
        // A fresh temp file per call avoids clashing with other tables swapped in the same run; it
        // is removed when the JVM exits.
        File f = File.createTempFile("seed", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around this one start, so later plain Driver.startServer calls
        // in the same test go back to the default seed.
        System.setProperty("recruitserver.seed", f.getPath());
        try {
            Driver.startServer();
        } finally {
            // Cleared in finally so a start that throws cannot leave the property pointing at this
            // temp seed.
            System.clearProperty("recruitserver.seed");
        }
    }

    /** A returning user (consent given, the first-launch permission chain done) starts the app. */
    private WelcomeActivity launchAgain(Intent intent) {
        // The three preferences put the splash on its returning-user path, so it goes straight to
        // ads and then Main or Login without first-launch prompts.
        AppPrefs.setPrivacyPolicy(true);
        AppPrefs.setMessageCameraAndMicShowTime(0L);
        AppPrefs.setFirstStart259LoginOut(false);
        return d.launch(WelcomeActivity.class, intent);
    }

    private static Intent intent(Class<?> cls) {
        // Uses the application context, so the intent names only the target component.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Taps the link in a text view's spans that covers this phrase. */
    private static void clickSpan(TextView tv, String phrase) {
        // The cast fails with ClassCastException if the view's text carries no spans.
        Spanned text = (Spanned) tv.getText();
        // Only the first occurrence of the phrase is searched for links.
        int at = text.toString().indexOf(phrase);
        assertTrue(phrase + " in " + text, at >= 0);
        // getSpans returns any span overlapping the phrase; only the first is clicked, then idle
        // runs what the click posted before returning.
        for (ClickableSpan span : text.getSpans(at, at + phrase.length(), ClickableSpan.class)) {
            span.onClick(tv);
            Driver.idle();
            return;
        }
        // Reached only when no ClickableSpan covers the phrase.
        throw new AssertionError("no link on " + phrase);
    }

    private static String text(Activity a, int id) {
        // Works for EditText too, as it extends TextView; the id must exist on this activity or a
        // NullPointerException follows.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int apiCode(String token, String api) throws Exception {
        // Posts an empty body to the named API with the given token and returns its "code", or 0
        // when the reply has none; the tests read 0 as success and -3 as a session the server no
        // longer knows.
        return new JSONObject(Driver.http("http://appcom.example?ver=v1.0&mobilesys=android&token=" + token + "&apiname=" + api, "")).optInt("code");
    }

    /** Runs the bridge call the served page's script makes on the page's AndroidLocalInstance. */
    private static void runPageScript(X5WebViewActivity page, String html) throws Exception {
        // Captures the method name and the raw text between the parentheses; only the first call
        // in the page is used, and arguments that contain a closing parenthesis would be cut
        // short.
        Matcher m = Pattern.compile("AndroidLocalInstance\\.(\\w+)\\(([^)]*)\\)").matcher(html);
        assertTrue("a bridge call in " + html, m.find());
        // Driver.scriptArguments turns the raw argument text into the list of strings passed
        // below.
        List<String> args = Driver.scriptArguments(m.group(2));
        Object bridge = Driver.bridge(page);
        Class<?>[] types = new Class<?>[args.size()];
        // Every bridge parameter is taken as String, so a call like isBindCompnyAccount('0') looks
        // up the one-String overload; a name or arity JsBridge lacks throws NoSuchMethodException.
        java.util.Arrays.fill(types, String.class);
        JsBridge.class.getMethod(m.group(1), types).invoke(bridge, args.toArray());
        // Idling lets activity starts and finishes requested by the bridge run before the caller
        // follows them.
        Driver.idle();
    }

    // ------------------------------------------------------------------ J1 splash

    @Test
    public void splashShowsTheServersAdWithCountdownAndSkipGoesToLogin() {
        WelcomeActivity welcome = launchAgain(intent(WelcomeActivity.class));
        View ad = welcome.findViewById(R.id.iv_advertisement);
        // The ad view becomes visible only after the ad list has arrived and its image is set.
        Driver.waitFor("the ad", () -> ad.getVisibility() == View.VISIBLE, 5000);
        d.waitForText("跳过", 3000);
        // The countdown label is one digit from 0 to 3 followed by the skip word, so the check
        // holds at any tick while the splash waits.
        assertTrue(text(welcome, R.id.tv_time).matches("[0-3] 跳过"));
        assertTrue(fileText(AppPaths.welcomeAdvCacheFile).contains("ad1.png")); // the fetched list is cached
        // Skipping with no stored token leads to the login screen, and the splash finishes itself.
        d.click(R.id.tv_time);
        d.followTo(LoginActivity.class, 2000);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void anExpiredCachedAdIsDroppedAndAClickedAdOpensItsPageThenMovesOn() throws Exception {
        // The server serves a single ad whose show_top is "1" and whose click opens the callus H5
        // page, both checked below.
        JSONArray serverAds = new JSONArray().put(new JSONObject().put("imgurl", "/img/ad1.png")
                .put("click_url", "http://appcom.example/h5/?apiname=callus").put("show_top", "1").put("end_time", "@+1d"));
        serverWith("ads", serverAds);
        String expired = new JSONArray().put(new JSONObject().put("imgurl", "http://appcom.example/img/old_ad.png")
                .put("click_url", "").put("show_top", "0").put("end_time", String.valueOf(System.currentTimeMillis() / 1000 - 60))).toString();
        // setUp only deleted the file; its directory may not exist yet on a fresh run.
        new File(AppPaths.welcomeAdvCacheFile).getParentFile().mkdirs();
        Files.write(new File(AppPaths.welcomeAdvCacheFile).toPath(), expired.getBytes(StandardCharsets.UTF_8));

        WelcomeActivity welcome = launchAgain(intent(WelcomeActivity.class));
        View ad = welcome.findViewById(R.id.iv_advertisement);
        Driver.waitFor("the server's ad", () -> ad.getVisibility() == View.VISIBLE, 5000);
        String cache = fileText(AppPaths.welcomeAdvCacheFile);
        // After the fetch the cache holds the server's list, and the expired entry is gone from
        // it.
        assertFalse(cache.contains("old_ad"));
        assertTrue(cache.contains("apiname=callus"));

        // The click goes through the ad view's own listener, as a tap would.
        ad.performClick();
        Driver.idle();
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 2000);
        assertEquals("http://appcom.example/h5/?apiname=callus", Driver.pageUrl(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_title_bgm).getVisibility()); // show_top "1"
        // Advances time so a countdown still running would have finished the splash by now.
        Driver.step();
        assertFalse(welcome.isFinishing()); // the countdown stopped while the page is open

        page.onBackPressed(); // back from the ad page
        // Drives the splash through restart, start and resume by hand, as returning to it would,
        // so its resume path runs and moves on.
        Instrumentation inst = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        inst.callActivityOnRestart(welcome);
        inst.callActivityOnStart(welcome);
        inst.callActivityOnResume(welcome);
        Driver.idle();
        assertTrue(welcome.isFinishing());
        // With no token stored, the splash's next screen is Login rather than Main.
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoAdsOrOfflineTheSplashMovesOnToMainOrLogin() throws Exception {
        // An empty ad list leaves nothing to show, so the splash moves on without the countdown.
        serverWith("ads", new JSONArray());
        // Logging in first stores a token, which sends the splash to Main.
        d.loginAsCompany();
        WelcomeActivity welcome = launchAgain(intent(WelcomeActivity.class));
        d.followTo(MainActivity.class, 5000);
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_advertisement).getVisibility());
        assertFalse(new File(AppPaths.welcomeAdvCacheFile).exists()); // an empty list is not cached

        // With the token cleared the same splash now leads to Login.
        AppPrefs.setAccountToken("");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so no ad list can be fetched.
        shadowOf(cm).setActiveNetworkInfo(null);
        launchAgain(intent(WelcomeActivity.class));
        d.followTo(LoginActivity.class, 5000);
    }

    private static String fileText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any read failure, such as a missing file, yields "" so contains checks fail by
            // assertion instead of throwing.
            return "";
        }
    }

    // ------------------------------------------------------------------ J4 register

    @Test
    public void registerPageCreatesACompanyAccountThatTheLoginScreenLogsIn() throws Exception {
        AppPrefs.setPrivacyPolicy(true);
        d.launch(LoginActivity.class);
        // The register entry is a link inside the notice text, not a button.
        clickSpan(d.view(R.id.tv_notice), "注册企业");
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 2000);
        String url = Driver.pageUrl(page);
        // The register page URL starts with the H5 host's appcom path and ends with
        // apiname=register.
        assertTrue(url, url.startsWith("http://m.example/appcom/?") && url.endsWith("apiname=register"));
        // A null body makes this a GET of the page, which shows the company-name field.
        assertTrue(Driver.http(url, null).contains("企业名称"));

        // The form fields are sent URL-encoded, as the page's form posts them; the reply page
        // carries the bridge call that follows.
        String reply = Driver.http(url, "company_name=%E6%96%B0%E7%A6%BE%E7%A7%91%E6%8A%80&username=xinhe_new&password=pass1234");
        runPageScript(page, reply); // registerCompanySuccess(name, password)
        LoginActivity login = d.followTo(LoginActivity.class, 2000);
        // The bridge call fills the login fields with the new account's name and password.
        assertEquals("xinhe_new", text(login, R.id.et_userName));
        assertEquals("pass1234", text(login, R.id.et_userPwd));
        d.click(R.id.btn_login);
        d.followTo(MainActivity.class, 10000);
        // The server's accounts row shows the registration stored the company name.
        assertEquals("新禾科技", Driver.row("accounts", "username", "xinhe_new").get("company_name"));
        assertFalse(AppPrefs.getAccountToken().isEmpty());
    }

    // ------------------------------------------------------------------ J5 bind / unbind

    @Test
    public void bindingACompanyAccountAsksForReloginWithItsCredentials() {
        // An SMS login by phone number gives a person session with no company account bound.
        Driver.showTab(d.smsLogin("13900000009"), MainActivity.TAB_ME);
        d.waitForText("未绑定企业", 5000);
        clickSpan(d.view(R.id.tv_noBindCompanyAccount), "点击绑定");
        ((EditText) d.view(R.id.et_company_name)).setText("xinghe_li");
        ((EditText) d.view(R.id.et_company_pwd)).setText("hr654321");
        // A successful bind sends the user back to Login with the bound account's name filled in.
        d.click(R.id.btn_ok);
        LoginActivity login = d.followTo(LoginActivity.class, 10000);
        d.waitForText("绑定成功，请重新登录验证身份", 2000);
        assertEquals("xinghe_li", text(login, R.id.et_userName));
        // String.valueOf makes the person id comparable with the accounts column whatever type the
        // row holds.
        String person = String.valueOf(Driver.row("persons", "mobile", "13900000009").get("person_id"));
        assertEquals(person, Driver.row("accounts", "username", "xinghe_li").get("person_id"));

        d.click(R.id.btn_login);
        d.followTo(MainActivity.class, 10000);
        // Logging in again with the bound account sets the bind flag.
        assertTrue(AppPrefs.getBindAccount());
    }

    @Test
    public void bindDialogChecksItsFieldsAndShowsTheServersRefusal() {
        Driver.showTab(d.smsLogin("13900000009"), MainActivity.TAB_ME);
        d.waitForText("未绑定企业", 5000);
        // Tapping the top info block while unbound opens the bind dialog.
        d.click(R.id.cl_topInfo); // a gated entry shows the bind dialog
        // Submitting empty fields shows the length rule for the user name.
        d.click(R.id.btn_ok);
        d.waitForText("请输入长度为2-30位的用户名", 1000);

        ((EditText) d.view(R.id.et_company_name)).setText("xinghe_li");
        ((EditText) d.view(R.id.et_company_pwd)).setText("wrong-pw");
        d.click(R.id.btn_ok);
        // A wrong password is refused with the server's own message.
        d.waitForText("企业账号或密码错误", 5000);

        ((EditText) d.view(R.id.et_company_name)).setText("xinghe");
        ((EditText) d.view(R.id.et_company_pwd)).setText("hr123456");
        d.click(R.id.btn_ok);
        // This account is already tied to another phone, and the refusal text comes from the
        // server.
        d.waitForText("该企业账号已绑定其他手机号", 5000);
        // After both refusals the account row still has no person id and the app still records no
        // binding.
        assertEquals("", Driver.row("accounts", "username", "xinghe_li").get("person_id"));
        assertFalse(AppPrefs.getBindAccount());
    }

    @Test
    public void unbindingOnTheAccountPageLogsOutAndThePhoneLoginIsNoLongerBound() throws Exception {
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        // For a company session the top info block opens the account page.
        d.click(R.id.cl_topInfo);
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 2000);
        String url = Driver.pageUrl(page);
        // The account page offers unbinding while the account is bound.
        assertTrue(Driver.http(url, null).contains("解除绑定"));
        runPageScript(page, Driver.http(url, "action=unbind")); // isBindCompnyAccount('0')
        LoginActivity login = d.followTo(LoginActivity.class, 2000);
        d.waitForText("解绑成功，请重新登录账号", 2000);
        assertEquals("", text(login, R.id.et_userName)); // remembered credentials dropped
        // The server cleared the account's person id.
        assertEquals("", Driver.row("accounts", "username", "xinghe").get("person_id"));

        // Logging in by the phone number again now shows the unbound state.
        Driver.showTab(d.smsLogin("13900000001"), MainActivity.TAB_ME);
        d.waitForText("未绑定企业", 5000);
        assertFalse(AppPrefs.getBindAccount());
    }

    // ------------------------------------------------------------------ J6 logout, -3, kick-out

    @Test
    public void logoutFromSettingsClearsTheSessionHereAndOnTheServer() throws Exception {
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        Driver.settle(1500); // the Me tab's replies have arrived
        String token = AppPrefs.getAccountToken();
        // The session works before logout: the API answers code 0.
        assertEquals(0, apiCode(token, "get_company_resource"));
        d.click(R.id.iv_titleSetting);
        SettingActivity settings = d.followTo(SettingActivity.class, 2000);
        // Logging out finishes settings and returns to Login.
        d.click(R.id.btn_login_out);
        d.followTo(LoginActivity.class, 2000);
        assertTrue(settings.isFinishing());
        // Token, bind flag and company name are all cleared locally.
        assertEquals("", AppPrefs.getAccountToken());
        assertFalse(AppPrefs.getBindAccount());
        assertEquals("", AppPrefs.getCompanyName());
        // Polled because the server may drop the session after the screen has already changed;
        // exceptions count as not yet.
        Driver.waitFor("the server to drop the session", () -> {
            try {
                return apiCode(token, "get_company_resource") == -3;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    @Test
    public void anExpiredTokenReplyShowsLoginOnceAndClearsTheToken() throws Exception {
        MainActivity main = d.loginAsCompany();
        // Restarting reseeds the server, so the token from the login above is no longer known.
        Driver.startServer(); // the server no longer knows the token (expired)
        Driver.showTab(main, MainActivity.TAB_ME); // the Me tab asks for the company's resources
        d.followTo(LoginActivity.class, 10000);
        // The -3 reply leads to this toast and the login screen.
        assertEquals("登录已过期,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.getAccountToken());
        // Advancing time lets any further -3 replies from the Me tab arrive.
        Driver.step();
        // Drains every activity start recorded on Main; none may be a second Login.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) { // further -3 replies open no second login
            assertFalse(next.toString(), LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void theWebKickOutClearsTheSessionAndShowsLogin() throws Exception {
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        Driver.settle(1500); // the Me tab's replies have arrived
        d.click(R.id.cl_topInfo);
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 2000);
        // Restarting forgets this session, so the page's next request finds it gone.
        Driver.startServer(); // logged in elsewhere: this session is gone
        // The served page then carries the kick-out bridge call.
        runPageScript(page, Driver.http(Driver.pageUrl(page), null)); // loginCommonOut()
        assertEquals("您的账号在别处登录", ShadowToast.getTextOfLatestToast());
        // The web page closes itself before Login opens.
        assertTrue(page.isFinishing());
        d.followTo(LoginActivity.class, 2000);
        assertEquals("", AppPrefs.getAccountToken());
        assertFalse(AppPrefs.getBindAccount());
    }

    // ------------------------------------------------------------------ J7 settings

    @Test
    public void settingsCheckForUpdatesClearTheCacheAndShowPolicyAndAgreement() throws Exception {
        Driver.locateAtTheYubeiOffice(); // the home list waits for a fix
        MainActivity main = d.loginAsCompany();
        // agreement_url is static and set only when the home list's header reply arrives, so it is
        // polled rather than read once.
        Driver.waitFor("the home list's header (with the agreement text)", () -> !SettingActivity.agreement_url.isEmpty(), 10000);
        // Marks external storage mounted so the cache size covers files there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File cached = new File(AppPaths.imageDir, "cached.png");
        cached.getParentFile().mkdirs();
        // A 3 KB file in the image directory makes the cache size non-zero, shown in KB.
        Files.write(cached.toPath(), new byte[3 * 1024]);
        Driver.showTab(main, MainActivity.TAB_ME);
        d.click(R.id.iv_titleSetting);
        SettingActivity settings = d.followTo(SettingActivity.class, 2000);
        assertTrue(text(settings, R.id.tv_cacheNumber).endsWith("KB")); // downloaded images and this file

        d.click(R.id.rl_check_update);
        // The version check ends with the up-to-date toast when the server offers nothing newer.
        Driver.waitFor("the version reply", () -> "未发现新版本，当前是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The check entry is enabled again after the reply.
        assertTrue(settings.findViewById(R.id.rl_check_update).isEnabled());

        d.click(R.id.rl_clearCache);
        // Clearing shows "0K" and deletes files under the image directory.
        assertEquals("0K", text(settings, R.id.tv_cacheNumber));
        assertFalse(cached.exists());

        d.click(R.id.rl_userProtocol); // the agreement the home tab received, read only here
        assertEquals(RecruitServer.company().get("agreement_word"), ((TextView) d.view(R.id.tv_protocol)).getText().toString());
        // The submit button is hidden, so the agreement opened from settings is read only.
        assertEquals(View.GONE, d.view(R.id.btn_submit).getVisibility());
        // Dismissed so the next click reaches the settings screen and not the dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        d.click(R.id.rl_privacyPolicy);
        PrivacyContentActivity policy = d.followTo(PrivacyContentActivity.class, 2000);
        // The privacy policy is loaded from the app's bundled asset.
        assertEquals("file:///android_asset/privacy_policy.htm",
                shadowOf((android.webkit.WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        d.waitForText("隐私政策", 1000);
        assertNotNull(policy.getAssets().open("privacy_policy.htm"));
    }

    @Test
    public void anAgreementTheServerAsksForIsShownOnTheHomeTabAndAgreedTo() throws Exception {
        // The server's company row now asks for the agreement, which the home tab shows after
        // login.
        RecruitServer.company().put("need_agreement", "1");
        Driver.locateAtTheYubeiOffice();
        d.loginAsCompany();
        // Polled because the dialog opens only after the home list replies, which needs a location
        // first.
        Driver.waitFor("the agreement dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(RecruitServer.company().get("agreement_word"), ((TextView) d.view(R.id.tv_protocol)).getText().toString());
        // The agreement must be ticked before submitting.
        d.click(R.id.tv_agreeProtocol);
        d.click(R.id.btn_submit);
        // The server records the agreement by setting need_agreement back to "0".
        Driver.waitFor("the agreement recorded", () -> "0".equals(RecruitServer.company().get("need_agreement")), 5000);
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndAForcedOneClosesOnCancel() throws Exception {
        // An empty forcever makes the update optional.
        serverWith("version", new JSONObject().put("vercode", "5").put("forcever", "").put("forceinfo", "必须更新")
                .put("info", "新增职位海报").put("downurl", "/files/recruit.apk"));
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        d.click(R.id.iv_titleSetting);
        d.followTo(SettingActivity.class, 2000);
        d.click(R.id.rl_check_update);
        d.waitForText("新增职位海报", 5000);
        d.click(R.id.btn_update); // downloads the package; the stand-in file is no package signed like this app
        // The download finishes and the install attempt reports this failure toast.
        Driver.waitFor("the download", () -> "更新apk失败!".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // forcever is now set, so the update is forced.
        serverWith("version", new JSONObject().put("vercode", "5").put("forcever", "3").put("forceinfo", "必须更新")
                .put("info", "新增职位海报").put("downurl", "/files/recruit.apk"));
        // serverWith restarted the server, which dropped the session, so the test logs in again.
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        d.click(R.id.iv_titleSetting);
        SettingActivity settings = d.followTo(SettingActivity.class, 2000);
        d.click(R.id.rl_check_update);
        d.waitForText("必须更新", 5000);
        // Cancelling a forced update finishes the settings screen.
        d.click(R.id.btn_cancel);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theAccountPagesChatSwitchStopsAndResumesImNotifications() {
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        Driver.settle(1500); // the Me tab's replies have arrived
        // An incoming text from a peer posts a notification while notifications are on.
        NimPeer.receiveText("p_302", "在吗", null);
        Driver.idle();
        assertEquals(1, imNotifications().size()); // on by default
        d.click(R.id.cl_topInfo);
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 2000);
        Driver.bridge(page).setChatNotify("0"); // the page's 关
        NimPeer.receiveText("p_301", "您好", null);
        Driver.idle();
        // With notifications off, the second message posts nothing new.
        assertEquals(1, imNotifications().size());
        Driver.bridge(page).setChatNotify("1"); // and 开
        NimPeer.receiveText("p_301", "您好", null);
        Driver.idle();
        // Turning them on again lets the third message post a second notification.
        assertEquals(2, imNotifications().size());
    }

    private static List<android.app.Notification> imNotifications() {
        // Counts every notification the app posted, not only IM ones; each test starts with none.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
    }

    // ------------------------------------------------------------------ J8 push and IM notifications

    @Test
    public void eachVendorsPushTokenIsRegisteredWithTheServer() {
        // Logs in so the server has an account row for each token to be stored on.
        d.loginAsCompany();
        Context app = RuntimeEnvironment.getApplication();
        // each vendor's SDK reaches its receiver (or OPPO's service) by the action it sends
        assertEquals(MiPushMessageReceiver.class.getName(), receiverFor(app, "com.xiaomi.mipush.RECEIVE_MESSAGE"));
        // Each lookup resolves the action against this app's manifest only, through setPackage.
        assertEquals(HwPushMessageReceiver.class.getName(), receiverFor(app, "com.huawei.android.push.intent.REGISTRATION"));
        assertEquals(MeiZuPushMessageReceiver.class.getName(), receiverFor(app, "com.meizu.flyme.push.intent.REGISTER.FEEDBACK"));
        assertEquals(ViVoPushMessageReceiver.class.getName(), receiverFor(app, "com.vivo.pushclient.action.RECEIVE"));
        assertEquals(OppoPushMessageService.class.getName(), app.getPackageManager().queryIntentServices(
                new Intent("com.coloros.mcs.action.RECEIVE_MCS_MESSAGE").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);
        // The OPPO service receives a command message carrying its token, as the vendor SDK would
        // deliver it.
        new OppoPushMessageService().processMessage(app, new com.coloros.mcssdk.mode.CommandMessage(12289, "oppo-token", 0));
        // OPPO's brand value is not checked, hence the null brand.
        waitForToken("oppo-token", null);
        // Result code 0 with one token is a successful Xiaomi registration.
        new MiPushMessageReceiver().onCommandResult(app, new MiPushCommandMessage("register", 0, Collections.singletonList("mi-token")));
        waitForToken("mi-token", "xiaomi");
        new HwPushMessageReceiver().onToken(app, "hw-token", null);
        waitForToken("hw-token", "huawei");
        new MeiZuPushMessageReceiver().onRegisterStatus(app, new RegisterStatus("mz-token"));
        waitForToken("mz-token", "meizu");
        new ViVoPushMessageReceiver().onReceiveRegId(app, "vivo-token");
        waitForToken("vivo-token", "vivo");
    }

    private static String receiverFor(Context app, String action) {
        // Takes the first matching receiver; an action with no receiver throws
        // IndexOutOfBoundsException.
        return app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
    }

    private static void waitForToken(String token, String brand) {
        // First waits for the server's account row to hold the token and, when a brand is given,
        // the phone brand.
        Driver.waitFor(token + " on the server", () -> {
            Map<String, Object> a = Driver.row("accounts", "username", "xinghe");
            return token.equals(a.get("push_token")) && (brand == null || brand.equals(a.get("phone_brand")));
        }, 5000);
        // Then waits for the same token in the app's default preferences.
        Driver.waitFor(token + " stored", () -> token.equals(pushToken()), 2000);
    }

    @Test
    public void aFailedOrEmptyRegistrationSendsNothingAndOppoUnregisterClearsThePushState() {
        d.loginAsCompany();
        Context app = RuntimeEnvironment.getApplication();
        // A non-zero result code is a failed registration, and its token must not be sent.
        new MiPushMessageReceiver().onCommandResult(app, new MiPushCommandMessage("register", 70000001, Collections.singletonList("bad-token")));
        // A successful result with no token sends nothing either.
        new MiPushMessageReceiver().onCommandResult(app, new MiPushCommandMessage("register", 0, Collections.emptyList()));
        new HwPushMessageReceiver().onToken(app, "hw-token", null);
        waitForToken("hw-token", "huawei"); // only the good one arrived, after the others
        new OppoPushMessageService().processMessage(app, new com.coloros.mcssdk.mode.CommandMessage(12290, "", 0));
        // OPPO's unregister command leaves no push token stored.
        assertEquals("", pushToken());
    }

    private static String pushToken() {
        // Reads the same key the push receivers write, defaulting to "" when none is stored.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("push_token", "");
    }

    private static Intent push(String whichPage, String apiname) {
        Intent i = intent(PushMessageActivity.class);
        // whichPage picks the screen PushMessageActivity opens.
        i.putExtra("whichPage", whichPage);
        i.putExtra("job_flag", "j501");
        // apiname is put only when given, as only the web page target uses it.
        if (apiname != null) i.putExtra("apiname", apiname);
        // Any text will do here: no test checks key_message.
        i.putExtra("key_message", "ignored");
        return i;
    }

    @Test
    public void aTappedPushOpensItsScreenWhileRunningAndFromAColdStart() throws Exception {
        d.loginAsCompany();
        Context app = RuntimeEnvironment.getApplication();
        // The push screen must be exported so vendor push SDKs can start it from outside the app.
        assertTrue(app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, PushMessageActivity.class), 0).exported);
        d.launch(PushMessageActivity.class, push("MessageFragment", null));
        MainActivity main = d.followTo(MainActivity.class, 2000);
        // The MessageFragment target selects the message tab on Main.
        assertTrue(main.findViewById(R.id.tv_tab_message).isSelected());
        d.launch(PushMessageActivity.class, push("InterviewManagerActivity", null));
        d.followTo(InterviewManagerActivity.class, 2000);
        d.launch(PushMessageActivity.class, push("X5WebView", "message"));
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 2000);
        // The web target builds an H5 URL ending in the pushed apiname.
        assertTrue(Driver.pageUrl(page).startsWith("http://appcom.example/h5/?") && Driver.pageUrl(page).endsWith("&apiname=message"));

        AppPrefs.setFirstStart259LoginOut(false); // a returning user
        AppPrefs.setMessageCameraAndMicShowTime(0L);
        MainActivity.instance.finish(); // the app is gone: the push starts it through the splash
        d.launch(PushMessageActivity.class, push("WaitReplyFragment", null));
        d.followTo(WelcomeActivity.class, 2000);
        main = d.followTo(MainActivity.class, 10000);
        // WaitReplyFragment selects the resume tab once the splash hands over to Main.
        assertTrue(main.findViewById(R.id.tv_tab_resume).isSelected());
    }

    @Test
    public void anImNotificationOpensTheChatWithItsSender() {
        d.loginAsCompany();
        // Receiving the message posts the notification tapped below.
        IMMessage msg = NimPeer.receiveText("p_302", "请问面试时间可以改到下午吗", null);
        Driver.idle();
        // the tapped notification; the system brings the running app's task to the front
        Intent tap = shadowOf(imNotifications().get(0).contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Opening the splash with the notification's saved intent and the brought-to-front flag
        // hands over to the chat at once.
        WelcomeActivity welcome = d.launch(WelcomeActivity.class, tap);
        // The splash finishes itself instead of running its countdown.
        assertTrue(welcome.isFinishing());
        d.followTo(ChatActivity.class, 2000);
        d.waitForText("请问面试时间可以改到下午吗", 5000);

        // from a cold start the splash runs first, then the main screen opens the chat
        Intent cold = intent(WelcomeActivity.class);
        // The message list goes in under the key the notification extra uses, as a fresh launch
        // from the notification would carry it.
        cold.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singletonList(msg)));
        launchAgain(cold);
        // The splash runs first; Main then opens the chat with the sender.
        d.followTo(MainActivity.class, 10000);
        d.followTo(ChatActivity.class, 2000);
        d.waitForText("请问面试时间可以改到下午吗", 5000);
    }
}
