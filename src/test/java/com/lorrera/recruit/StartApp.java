package com.lorrera.recruit;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import com.lorrera.recruit.view.WelcomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recruitserver.RecruitServer;

/**
 * Starts the program: the stub server, then the launcher activity from the manifest under
 * Robolectric, printing each screen it reaches and that screen's visible texts. Permissions are
 * granted and a location fix is set first, as a user and the device would. Not a test (its
 * name keeps it out of the test run); README gives the command. Steps, in -Dstart (comma list):
 * agree (accept the privacy consent), login:ACCOUNT:PASSWORD, sms:PHONE (code from the server's
 * log), tab:N (0-4 on the main screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Driver d = new Driver();

    @Test
    public void start() throws Exception {
        Driver.startServerAndGrant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Driver.locateAtTheYubeiOffice(); // the device's location, through the location stand-in
        System.out.println("stub server on 127.0.0.1:" + RecruitServer.port() + " (the JVM's HTTP proxy)");
        d.launch(WelcomeActivity.class);
        settle();
        print();
        for (String step : System.getProperty("start", "").split(",")) {
            String[] a = step.trim().split(":");
            switch (a[0]) {
                case "agree":
                    d.clickText("同意");
                    break;
                case "login":
                    ((EditText) d.view(R.id.et_userName)).setText(a[1]);
                    ((EditText) d.view(R.id.et_userPwd)).setText(a[2]);
                    d.click(R.id.btn_login);
                    break;
                case "sms":
                    d.click(R.id.tv_loginType);
                    ((EditText) d.view(R.id.et_userName)).setText(a[1]);
                    d.click(R.id.tv_getCode);
                    Driver.waitFor("an SMS code", () -> RecruitServer.lastSmsCode(a[1]) != null, 10000);
                    ((EditText) d.view(R.id.et_userPwd)).setText(RecruitServer.lastSmsCode(a[1]));
                    d.click(R.id.btn_login);
                    break;
                case "tab":
                    ((com.lorrera.recruit.view.MainActivity) d.current()).selectTab(Integer.parseInt(a[1]));
                    break;
                default:
                    continue;
            }
            settle();
            print();
        }
        RecruitServer.stop();
    }

    /** Lets the app run for a few seconds, following each activity it starts. */
    private void settle() {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            Activity before = d.current();
            if (d.follow() == null) {
                Driver.step();
            } else if (before != d.current()) {
                end = System.currentTimeMillis() + 3000;
            }
        }
    }

    private void print() {
        System.out.println("== screen: " + d.current().getClass().getName());
        for (String t : d.texts()) {
            System.out.println("   " + t.replace('\n', ' '));
        }
    }
}
