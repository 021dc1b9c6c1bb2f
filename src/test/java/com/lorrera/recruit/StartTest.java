/*
 * Drives the app's start path under Robolectric against a local RecruitServer. Each test first
 * starts the server and grants the storage, camera and audio permissions, and always stops the
 * server afterwards. The tests cover accepting and declining consent, a password login followed by
 * a visit to each of the five tabs, reuse and expiry of a stored login, a rejected password, and
 * SMS-code login. All screen work goes through the shared Driver field, which launches activities,
 * follows the activity each step starts and waits for text to appear.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.EditText;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.HRLearnFragment;
import com.lorrera.recruit.view.HomePageFragment;
import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.MessageFragment;
import com.lorrera.recruit.view.MyCenterFragment;
import com.lorrera.recruit.view.ResumeFragment;
import com.lorrera.recruit.view.WelcomeActivity;
import android.support.v4.app.Fragment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recruitserver.RecruitServer;

/** The start path: privacy consent, login (password and SMS), and the five-tab main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Driver.
     */
    private final Driver d = new Driver();

    @Before
    public void setUp() throws Exception {
        // The permissions are granted before any activity is launched, so no screen in these tests
        // starts without them.
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so the server started in setUp is always stopped.
        RecruitServer.stop();
    }

    @Test
    public void firstLaunchAsksConsentThenLogsInWithPasswordToTheFiveTabs() {
        d.launch(WelcomeActivity.class);
        d.waitForText("服务协议和隐私政策", 2000);
        d.clickText("同意");
        // Consent is written to the preferences when the button is pressed, before the app moves
        // on to the login screen.
        assertTrue(AppPrefs.getPrivacyPolicy());
        d.followTo(LoginActivity.class, 15000);

        ((EditText) d.view(R.id.et_userName)).setText("xinghe");
        ((EditText) d.view(R.id.et_userPwd)).setText("hr123456");
        d.click(R.id.btn_login);
        // The main activity is kept so that the loop below can switch its tabs directly.
        MainActivity main = d.followTo(MainActivity.class, 10000);

        d.waitForText("前端开发工程师", 10000); // the home tab shows the company's positions from the server
        Class<?>[] tabs = {HomePageFragment.class, MessageFragment.class, ResumeFragment.class,
                HRLearnFragment.class, MyCenterFragment.class};
        // Index i both selects tab i and picks the expected fragment class from tabs[i], so the
        // array must list the fragments in tab order.
        for (int i = 0; i < tabs.length; i++) {
            main.selectTab(i);
            // Lets the fragment transaction from the tab switch finish before the fragment list is
            // read.
            Driver.idle();
            Fragment shown = null;
            // Fragments of tabs shown earlier can still be in the manager, so only a visible
            // instance of the expected class counts; if several match, the last one wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (tabs[i].isInstance(f) && f.isVisible()) {
                    shown = f;
                }
            }
            // A fragment that is attached but has no view yet also fails this check.
            assertTrue(tabs[i].getSimpleName() + " shown", shown != null && shown.getView() != null);
        }
    }

    @Test
    public void declinedConsentClosesTheApp() {
        WelcomeActivity welcome = d.launch(WelcomeActivity.class);
        d.clickText("不同意");
        // Declining finishes the welcome screen and leaves the consent flag false.
        assertTrue(welcome.isFinishing());
        assertEquals(false, AppPrefs.getPrivacyPolicy());
    }

    @Test
    public void storedFreshTokenGoesStraightToMain() {
        d.loginAsCompany();
        // With this flag cleared, the relaunch goes straight to the main screen, using the token
        // saved by the login.
        AppPrefs.setFirstStart259LoginOut(false);
        d.launch(WelcomeActivity.class);
        d.followTo(MainActivity.class, 15000);

        // 16 × 24 × 60 × 60 × 1000 = 1,382,400,000 ms, which is 16 days before now and one day
        // past the 15-day limit.
        AppPrefs.setLastLoginTimeFlag(System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000);
        d.launch(WelcomeActivity.class);
        d.followTo(LoginActivity.class, 15000); // a login older than 15 days asks again
        // When the old login is rejected, the stored token is cleared to an empty string.
        assertEquals("", AppPrefs.getAccountToken());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSmsCodeLogsIn() {
        // Consent is set directly so the test can open the login screen without going through the
        // welcome flow.
        AppPrefs.setPrivacyPolicy(true);
        d.launch(LoginActivity.class);
        ((EditText) d.view(R.id.et_userName)).setText("xinghe");
        ((EditText) d.view(R.id.et_userPwd)).setText("wrong-pass");
        ByteArrayOutputStream calls = new ByteArrayOutputStream(); // the server prints each call's fields
        PrintStream out = System.out;
        // Switching quiet mode off makes the server print its calls. With auto-flush on, the
        // captured stream holds each line as soon as it is printed.
        System.setProperty("recruitserver.quiet", "false");
        System.setOut(new PrintStream(calls, true));
        try {
            d.click(R.id.btn_login);
            d.waitForText("账号或密码错误，请重新输入", 10000);
        } finally {
            // Restored in finally, so a timed-out wait does not leave standard output captured or
            // the server verbose for later tests.
            System.setOut(out);
            System.setProperty("recruitserver.quiet", "true");
        }
        assertTrue(calls.toString().contains("company_login"));
        // The server saw a login call, but never the password exactly as typed.
        assertFalse("password sent as typed", calls.toString().contains("wrong-pass"));

        // Switches to SMS login. The same two fields then take the phone number and the code.
        d.click(R.id.tv_loginType);
        ((EditText) d.view(R.id.et_userName)).setText("13900000001");
        d.click(R.id.tv_getCode);
        // The code is read from the server's own record because it is never shown on screen.
        Driver.waitFor("an SMS code", () -> RecruitServer.lastSmsCode("13900000001") != null, 10000);
        ((EditText) d.view(R.id.et_userPwd)).setText(RecruitServer.lastSmsCode("13900000001"));
        d.click(R.id.btn_login);
        d.followTo(MainActivity.class, 10000);
    }
}
