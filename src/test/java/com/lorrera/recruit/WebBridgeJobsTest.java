/*
 * Tests web pages, background upkeep and screens that nothing in the app opens. The tests call
 * JsBridge methods straight from Java and then check the intents the page starts, its activity
 * result and the rows the local RecruitServer stores. Photo and poster uploads pass a gallery
 * result into the page, then into a crop screen, and the crop screen's result back to the page,
 * relaying results between screens by hand with receiveResult. Background upkeep covers the
 * default crash handler, the log service writing the log file, an incoming IM message reaching an
 * open chat, and a connectivity change. The remaining screens are started with an explicit intent
 * and checked by their result or the toast they show. Each test starts the server with storage and
 * camera permissions and logs in to IM as an account with no data; the server is stopped after
 * each test.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import com.lorrera.recruit.service.LogService;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.CrashHandler;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.utils.Logger;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ChatBlackActivity;
import com.lorrera.recruit.view.CommonCodeSingleSelectActivity;
import com.lorrera.recruit.view.DataTimePickerActivity;
import com.lorrera.recruit.view.GuideActivity;
import com.lorrera.recruit.view.ImageDetailFragment;
import com.lorrera.recruit.view.ImagePagerActivity;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.MoneyManageActivity;
import com.lorrera.recruit.view.ReleasePartTimeActivity;
import com.lorrera.recruit.view.ResumeDetailChatJobActivity;
import com.lorrera.recruit.view.TreeListActivity;
import com.lorrera.recruit.view.UploadPhotoActivity;
import com.lorrera.recruit.view.UploadPosterPhotoActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.BindPersonalAccountDialog;
import com.lorrera.recruit.widget.CustomTextImageMix;
import com.netease.nimlib.NimPeer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * J48 (web pages and the native functions of their JS bridge, uploads), J49 (background upkeep), and the screens
 * nothing in the app opens, started by intent as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobsTest {
    /**
     * JUnit creates a new test instance for each method, so each test has its own Driver.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        NIMClient.getService(AuthService.class).login(new LoginInfo("nobody", "x")); // an empty IM store
    }

    @After
    public void tearDown() {
        RecruitServer.stop();
    }

    /** Logs in and opens a web page from the Me tab (评价管理), as the app opens its pages. */
    private X5WebViewActivity openPageFromMe() {
        // Opens the Me tab of the freshly logged-in main screen, where the evaluation-management
        // entry lives.
        Driver.showTab(d.loginAsCompany(), MainActivity.TAB_ME);
        d.click(R.id.tv_evaluationManage);
        X5WebViewActivity page = d.followTo(X5WebViewActivity.class, 5000);
        // The page URL is the mobile base URL followed by "appraise".
        assertEquals(AppPaths.getMobileUrl() + "appraise", Driver.pageUrl(page));
        // Empties the page's queue of started intents, so each later nextStarted call sees only
        // what that bridge call started.
        while (nextStarted(page) != null) {
            // screens the main screen started earlier (permission requests) are not this page's
        }
        return page;
    }

    private static Intent nextStarted(Activity a) {
        // Each call removes and returns the next recorded intent, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void j48APageCallsTheNativeServicesItIsOffered() {
        X5WebViewActivity page = openPageFromMe();
        JsBridge js = Driver.bridge(page);

        js.callPhone("023-62222222");
        Intent dial = nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialling opens the dialer with a tel: URI; it does not place the call.
        assertEquals("tel:023-62222222", dial.getDataString());

        js.openPdf("http://m.example/doc.pdf");
        // The PDF link is handed on unchanged as the data of the started intent.
        assertEquals("http://m.example/doc.pdf", nextStarted(page).getDataString());

        js.moneyManager();
        assertEquals(MoneyManageActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        js.share("星河招聘", "快来看看", "", "http://m.example/share", "1");
        d.click(R.id.tv_weChat);
        // The toast says the share target app is not installed, since this device has no such app.
        assertEquals("未检测到微信,请安装后分享", ShadowToast.getTextOfLatestToast());

        js.commonReturn("done");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // commonReturn puts its argument in the "result" extra, sets RESULT_OK and finishes the
        // page.
        assertEquals("done", shadowOf(page).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aPageSendsTheUserBackToTheLearnTabOrOutToLogin() {
        MainActivity main = d.loginAsCompany();
        X5WebViewActivity page = d.launch(X5WebViewActivity.class,
                new Intent(main, X5WebViewActivity.class).putExtra("url", AppPaths.getH5Url() + "get_my_buy_course"));
        Driver.bridge(page).goLearnActivity("");
        // An empty pay type is ignored and the page stays open.
        assertFalse(page.isFinishing()); // no pay type: stays
        Driver.bridge(page).goLearnActivity("1");
        Driver.idle();
        assertTrue(page.isFinishing());
        // Pay type "1" closes the page and selects the Learn tab on the main screen.
        assertTrue(main.findViewById(R.id.tv_tab_learn).isSelected());

        page = d.launch(X5WebViewActivity.class, new Intent(main, X5WebViewActivity.class).putExtra("url", AppPaths.getH5Url() + "hrinfo"));
        Driver.bridge(page).commonReturn("0");
        // Unlike "done" above, "0" finishes the page without setting a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode()); // "0" returns nothing
        Driver.bridge(page).loginCommonOut();
        assertEquals("您的账号在别处登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.getAccountToken());
        // loginCommonOut clears the token, shows the signed-in-elsewhere toast and starts the
        // login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    @Test
    public void j48APagesPhotoUploadGoesThroughTheCropScreenToTheServerAndBackToThePage() throws Exception {
        X5WebViewActivity page = openPageFromMe();
        Driver.bridge(page).commonUploadImage("appraise_img", "1");
        // The bridge call opens a photo source dialog; this button chooses the gallery.
        d.click(R.id.imgbook_btn);
        Intent pick = nextStarted(page);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Acts as the gallery, handing back the file URI of a real PNG.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        UploadPhotoActivity crop = d.followTo(UploadPhotoActivity.class, 3000);
        d.click(R.id.send);
        // The crop screen's intent, pointed at its class from the page, goes back with the crop's
        // result, so the page handles it as the answer to the crop request it started.
        shadowOf(page).receiveResult(crop.getIntent().setClass(page, UploadPhotoActivity.class),
                shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Driver.waitFor("the page's success callback",
                () -> String.valueOf(Driver.pageUrl(page)).startsWith("javascript:success("), 5000);
        Map<String, Object> up = Driver.last("uploads");
        assertEquals("appraise_img", up.get("img_type"));
        // The page's success callback names the photo the server stored.
        assertTrue(Driver.pageUrl(page).contains((String) up.get("photo_name")));
    }

    @Test
    public void j48APosterUploadUsesThePosterCropScreen() throws Exception {
        X5WebViewActivity page = openPageFromMe();
        // The upload count is taken first, so the new row can be found at index before.
        int before = RecruitServer.rows("uploads").size();
        Driver.bridge(page).commonUploadPosterImage("poster_img");
        d.click(R.id.imgbook_btn);
        shadowOf(page).receiveResult(nextStarted(page), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        UploadPosterPhotoActivity crop = d.followTo(UploadPosterPhotoActivity.class, 3000);
        // The right title button confirms the poster crop.
        crop.onRightTitleClick();
        shadowOf(page).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The count rises by exactly one, which shows the poster path uploads a single picture.
        Driver.waitFor("the poster upload", () -> RecruitServer.rows("uploads").size() == before + 1, 5000);
        assertEquals("poster_img", RecruitServer.rows("uploads").get(before).get("img_type"));
    }

    @Test
    public void leavingTheGalleryWithoutAPictureUploadsNothingAndAnEmptyNumberDialsNothing() {
        X5WebViewActivity page = openPageFromMe();
        int before = RecruitServer.rows("uploads").size();
        Driver.bridge(page).commonUploadImage("appraise_img");
        d.click(R.id.imgbook_btn);
        // A cancelled gallery with no data starts no crop screen and clears the pending upload
        // tag.
        shadowOf(page).receiveResult(nextStarted(page), Activity.RESULT_CANCELED, null);
        assertEquals(null, nextStarted(page));
        assertEquals("", X5WebViewActivity.uploadTag);

        Driver.bridge(page).callPhone("");
        // An empty number starts no dial intent.
        assertEquals(null, nextStarted(page));
        assertEquals(before, RecruitServer.rows("uploads").size());
    }

    /** A small real PNG picture in the app's files, as a gallery would hand one over. */
    private static File photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick.png");
        // 40 × 30 pixels of black RGB, written as a real PNG so the crop screen can decode it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void j49BackgroundUpkeepLogsAndRoutesMessagesAndNetworkChanges() throws Exception {
        // started with the application: the crash handler and the log service
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance());
        // Robolectric only records the service start. Building it with the recorded intent and
        // calling create runs its onCreate.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogService.class.getName(), service.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(LogService.class, service).create();
        Logger.logV("first line"); // the app's log call
        Logger.logV("second line");
        // Both calls end up in the log file in order, separated by a newline; a file that cannot
        // be read yet becomes "null" and does not match.
        Driver.waitFor("the log file", () -> String.valueOf(FileUtils.readFile(AppPaths.logFile)).endsWith("first line\nsecond line"), 3000);

        // a web page opens a chat; a message from the other side reaches it through the observer
        X5WebViewActivity page = openPageFromMe();
        // Registers the peer's profile, so the chat has a name to show for this IM id.
        NimPeer.setUserInfo("p_301", "王磊", "");
        // The last argument is the card JSON that the chat carries, here naming job 101.
        Driver.bridge(page).chat("p_301", "王磊", "", "{\"job_id\":\"101\"}");
        d.followTo(ChatActivity.class, 5000);
        // Simulates a text sent by the peer; the chat screen's message observer must show it.
        NimPeer.receiveText("p_301", "下午可以面试吗", null);
        d.waitForText("下午可以面试吗", 3000);

        // the chat screen's network receiver tracks the connection
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).clearAllNetworks();
        // With every network removed, the connectivity broadcast makes the receiver mark the
        // network as unavailable.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Driver.idle();
        assertFalse(AppPaths.networkAvailable);
    }

    // ------------------------------------------------------------ screens nothing in the app opens,
    // started by intent as the host would

    @Test
    public void guideLastPageMarksTheGuideSeenAndGoesToLogin() {
        GuideActivity guide = d.launch(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(3);
        Driver.idle();
        d.click(R.id.btn_goMainActivity);
        assertTrue(guide.isFinishing());
        // The guide-seen flag is stored in the default shared preferences under "guideFlag".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("guideFlag", false));
        d.followTo(LoginActivity.class, 2000);
    }

    @Test
    public void blacklistScreenListsTheBlockedCandidateAndUnblocksHim() {
        d.loginAsCompany();
        NimPeer.setUserInfo("p_308", "周明", "");
        // The candidate is blocked through the IM friend service before the blacklist screen
        // loads.
        NIMClient.getService(FriendService.class).addToBlackList("p_308");
        d.launch(ChatBlackActivity.class);
        // The screen shows the resume name linked to the IM id, not the IM profile name.
        d.waitForText(resumeName("p_308"), 5000);
        d.click(R.id.tv_deleteBlack);
        d.waitForText("确定将" + resumeName("p_308") + "从黑名单中移除?", 1000);
        d.click(R.id.btn_ok);
        Driver.waitFor("the unblock", () -> "解除黑名单成功".equals(ShadowToast.getTextOfLatestToast()), 3000);
        // Confirming removes the block in the IM service itself, not only from the list.
        assertFalse(NIMClient.getService(FriendService.class).isInBlackList("p_308"));
        // With its only entry gone, the list shows its empty text.
        d.waitForText("暂无信息", 1000);
    }

    @Test
    public void suitableJobsScreenStartsAChatWithThePickedJob() {
        d.loginAsCompany();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailChatJobActivity.class)
                .putExtra("targetId", "p_301").putExtra("targetName", "王磊").putExtra("targetUrl", "")
                .putExtra("resumeId", "301").putExtra("applyId", "").putExtra("jobId", "").putExtra("isDownResume", "0");
        ResumeDetailChatJobActivity screen = d.launch(ResumeDetailChatJobActivity.class, in);
        String station = firstPublishedStation();
        // The list loads from the server, so this polls until a row naming the first published job
        // is laid out.
        Driver.waitFor("the jobs", () -> rowOf(screen, station) != null, 5000);
        // Recommending a job sets RESULT_OK with its job_id and starts a chat about it.
        rowOf(screen, station).findViewById(R.id.tv_recommend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String jobId = shadowOf(screen).getResultIntent().getStringExtra("job_id");
        ChatActivity chat = d.followTo(ChatActivity.class, 3000);
        String card = ((Map<?, ?>) chat.getIntent().getSerializableExtra("param_map")).get("cardInfo").toString();
        // The chat's card holds both the picked job and the resume, as JSON inside the cardInfo
        // entry of param_map.
        assertTrue(card, card.contains("\"job_id\":\"" + jobId + "\"") && card.contains("\"resume_id\":\"301\""));
    }

    @Test
    public void partTimeScreenCopiesTheWeChatIdOnlyWithWeChatAndSavesTheQrCode() {
        ReleasePartTimeActivity screen = d.launch(ReleasePartTimeActivity.class);
        d.click(R.id.btn_openWeChat);
        // Without the messaging app installed, the button only shows a toast.
        assertEquals("请安装微信后再试", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package with this name, so the package manager reports the app as installed.
        shadowOf(screen.getPackageManager()).installPackage(wechat);
        d.click(R.id.btn_openWeChat);
        // With the package present, the button starts that app's launcher activity.
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted(screen).getComponent().getClassName());
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The ID shown on screen is copied to the clipboard before the app opens.
        assertEquals("示例招聘", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // A long press writes the QR code as a JPEG into the user directory and shows where it was
        // saved.
        d.view(R.id.iv_saveQrCodeImage).performLongClick();
        assertTrue(new File(AppPaths.userDir, "示例招聘二维码.jpg").length() > 0);
        assertEquals("二维码已保存到：" + AppPaths.userDir, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jobCategoryTreeReturnsTheTappedLabel() throws Exception {
        TreeListActivity tree = d.launch(TreeListActivity.class);
        // Uses the clickRow helper of another test class, which takes this test's Driver.
        ScanAndLearnJobsTest.clickRow(d, "技术");
        ScanAndLearnJobsTest.clickRow(d, "后端开发");
        ScanAndLearnJobsTest.clickRow(d, "Python");
        assertTrue(tree.isFinishing());
        JSONObject picked = new JSONObject(shadowOf(tree).getResultIntent().getStringExtra("data"));
        // The result's "data" extra is JSON; its code field holds the code of the tapped leaf.
        assertEquals("100103", picked.optString("code"));
    }

    @Test
    public void singleSelectCodesDescendToTheSubLevelAndReturnTheJoinedName() {
        d.loginAsCompany();
        HashMap<String, String> map = new HashMap<>();
        // The apiname entry tells the picker which code list to fetch from the server.
        map.put("apiname", "get_search_area");
        CommonCodeSingleSelectActivity top = d.launch(CommonCodeSingleSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonCodeSingleSelectActivity.class).putExtra("param_map", map));
        // A seeded area with a non-empty child list, so choosing it opens a sub-level.
        Map<String, Object> province = areaWithChildren();
        d.waitForText((String) province.get("name"), 5000);
        ScanAndLearnJobsTest.clickRow(d, (String) province.get("name"));
        Intent down = nextStarted(top);
        // The top picker only records the start of the sub-level, so the sub-level is launched
        // here with that intent.
        CommonCodeSingleSelectActivity sub = d.launch(CommonCodeSingleSelectActivity.class, down);
        String city = (String) ((Map<?, ?>) ((List<?>) province.get("child")).get(0)).get("name");
        d.waitForText(city, 5000); // the sub-level: the province's cities, after its "all" row
        // The sub-level lists the province's "全部" row before its cities.
        ScanAndLearnJobsTest.clickRow(d, "全部" + province.get("name"));
        assertTrue(sub.isFinishing());
        // After the sub-level's result reaches the top picker, the top joins the two names with
        // "-" and returns the province code.
        shadowOf(top).receiveResult(down, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertEquals(province.get("name") + "-全部" + province.get("name"), shadowOf(top).getResultIntent().getStringExtra("name"));
        assertEquals(province.get("code"), shadowOf(top).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void deadlinePickerReturnsAFutureDateAndRefusesAPastOne() {
        DataTimePickerActivity picker = d.launch(DataTimePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataTimePickerActivity.class).putExtra("dateTime", "2099-01-05"));
        ((DatePicker) picker.findViewById(R.id.dpPicker)).updateDate(2099, 1, 10);
        picker.onRightTitleClick();
        assertTrue(picker.isFinishing());
        // The trailing space shows that a time part follows the date.
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("dateTime").startsWith("2099-02-10 "));

        picker = d.launch(DataTimePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataTimePickerActivity.class).putExtra("dateTime", "2001-03-04"));
        picker.onRightTitleClick();
        // A past date keeps the picker open and only shows a toast.
        assertFalse(picker.isFinishing());
        assertEquals("截止时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagePagerShowsTheChosenImageOfSeveral() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://appcom.example/img/course1.png");
        urls.add("http://appcom.example/img/course2.png");
        ImagePagerActivity pager = d.launch(ImagePagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class).putExtra("image_urls", urls).putExtra("image_index", 1));
        d.waitForText("2/2", 1000);
        ImageDetailFragment shown = null;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // The ViewPager keeps fragments next to the current one as well, so the visible-hint
            // flag is used to pick the page actually shown.
            if (f instanceof ImageDetailFragment && f.getUserVisibleHint()) {
                shown = (ImageDetailFragment) f;
            }
        }
        ImageView image = shown.getView().findViewById(R.id.image);
        View loading = shown.getView().findViewById(R.id.loading);
        // The loading indicator is hidden once the image finishes loading, and only then is the
        // drawable checked.
        Driver.waitFor("the image to load", () -> loading.getVisibility() == View.GONE, 5000);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void bindPersonalAccountDialogBindsThePhoneWithItsSmsCode() {
        MainActivity main = d.loginAsCompany();
        BindPersonalAccountDialog dialog = new BindPersonalAccountDialog(main);
        dialog.show();
        d.click(R.id.btn_login); // no phone yet
        d.waitForText("请输入正确的手机号码", 1000);
        // Closes the warning dialog so the binding dialog can be used again.
        d.click(R.id.btn_single_ok);

        ((EditText) dialog.findViewById(R.id.et_userName)).setText("13912345678");
        dialog.findViewById(R.id.tv_getCode).performClick();
        Driver.waitFor("an SMS code", () -> RecruitServer.lastSmsCode("13912345678") != null, 5000);
        ((EditText) dialog.findViewById(R.id.et_userPwd)).setText(RecruitServer.lastSmsCode("13912345678"));
        dialog.findViewById(R.id.btn_login).performClick();
        // The dialog closes only when the binding succeeds, and the app then asks for a fresh
        // login.
        Driver.waitFor("the binding", () -> !dialog.isShowing(), 5000);
        d.followTo(LoginActivity.class, 2000);
        d.waitForText("绑定成功，请重新登录验证身份", 1000);
        String personId = null;
        for (Map<String, Object> p : RecruitServer.rows("persons")) {
            if ("13912345678".equals(p.get("mobile"))) {
                personId = (String) p.get("person_id");
            }
        }
        // After binding, the person_id on the first company account equals the id of the person
        // stored with that phone number.
        assertEquals(personId, RecruitServer.rows("accounts").get(0).get("person_id"));
    }

    private static String resumeName(String im) {
        // Finds the resume whose im field equals this IM id; returns null if there is none.
        for (Map<String, Object> r : RecruitServer.rows("resumes")) {
            if (im.equals(r.get("im"))) {
                return (String) r.get("user_name");
            }
        }
        return null;
    }

    /** The row of the suitable-jobs list whose position name (drawn, not a text view) is this station. */
    private static View rowOf(ResumeDetailChatJobActivity screen, String station) {
        ViewGroup list = screen.findViewById(R.id.mListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The position name is a CustomTextImageMix, so it is compared through its getText;
            // only laid-out rows are searched.
            CustomTextImageMix name = list.getChildAt(i).findViewById(R.id.tv_position_name);
            if (name != null && station.equals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String firstPublishedStation() {
        // The station of the first row in the server's job table.
        return (String) RecruitServer.rows("jobs").get(0).get("station");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> areaWithChildren() {
        for (Map<String, Object> a : RecruitServer.rows("areas")) {
            // The child value must be a non-empty list; if no area has one, the method returns
            // null.
            if (a.get("child") instanceof List && !((List<?>) a.get("child")).isEmpty()) {
                return a;
            }
        }
        return null;
    }
}
