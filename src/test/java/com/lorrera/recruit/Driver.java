package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.widget.date.OptionPickerDialog;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import recruitserver.RecruitServer;

/**
 * Runs the app as a user would under Robolectric: the stub server as the JVM's HTTP proxy, the
 * launcher activity, and each activity the app starts, built from the intent it started.
 */
public final class Driver {
    private Activity current;

    /** A fresh server (seed state), pointed at through http.proxyHost/http.proxyPort. */
    public static void startServer() throws Exception {
        RecruitServer.stop();
        System.setProperty("recruitserver.quiet", "true");
        RecruitServer.startAsProxy();
    }

    /** A fresh server, and the runtime permissions the user has granted the app. */
    public static void startServerAndGrant(String... permissions) throws Exception {
        startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The phone stands at the company's Yubei office, with location granted. */
    public static void locateAtTheYubeiOffice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setLocation(new BDLocation(29.610, 106.550, BDLocation.TypeGpsLocation, "重庆市", "重庆市渝北区金开大道68号"));
    }

    /** Logs in with the seed company account through the login screen; returns the main screen. */
    public com.lorrera.recruit.view.MainActivity loginAsCompany() {
        com.lorrera.recruit.utils.AppPrefs.setPrivacyPolicy(true);
        launch(com.lorrera.recruit.view.LoginActivity.class);
        ((android.widget.EditText) view(R.id.et_userName)).setText("xinghe");
        ((android.widget.EditText) view(R.id.et_userPwd)).setText("hr123456");
        click(R.id.btn_login);
        return followTo(com.lorrera.recruit.view.MainActivity.class, 10000);
    }

    /** Logs in on the login screen with the code the server sent to this phone by SMS. */
    public MainActivity smsLogin(String phone) {
        com.lorrera.recruit.utils.AppPrefs.setPrivacyPolicy(true);
        launch(com.lorrera.recruit.view.LoginActivity.class);
        click(R.id.tv_loginType);
        ((EditText) view(R.id.et_userName)).setText(phone);
        click(R.id.tv_getCode);
        waitFor("an SMS code", () -> RecruitServer.lastSmsCode(phone) != null, 5000);
        ((EditText) view(R.id.et_userPwd)).setText(RecruitServer.lastSmsCode(phone));
        click(R.id.btn_login);
        return followTo(MainActivity.class, 10000);
    }

    /** Shows this tab of the main screen. */
    public static MainActivity showTab(MainActivity main, int tab) {
        main.selectTab(tab);
        idle();
        return main;
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        current = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return (T) current;
    }

    public Activity current() {
        return current;
    }

    /** Goes back to an activity already built (the one the current screen was started from). */
    public <T extends Activity> T backTo(T caller) {
        current = caller;
        idle();
        return caller;
    }

    /** Hands the result the finished screen set back to the screen that started it, as the system does. */
    public <T extends Activity> T returnTo(T caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return backTo(caller);
    }

    /** The same for the current screen. */
    public <T extends Activity> T returnTo(T caller) {
        return returnTo(caller, current);
    }

    /** The user leaves the app for a moment and comes back to the same screen. */
    public static void pauseAndResume(Activity a) {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
        idle();
    }

    /** Builds the activity the current one started last, or returns null if it started none. */
    public Activity follow() {
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null; // none, or one for another app (dialler, browser...)
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits (bounded) for the app to start an activity of this class, then builds it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T followTo(Class<T> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Activity from = current;
            Activity next = follow();
            if (next != null && cls.isInstance(next)) {
                return (T) next;
            }
            if (next == null) {
                current = from;
                step();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " was started; screen: " + screen());
    }

    /** Runs what is due on the main looper, letting 100 ms of its clock and 20 ms of real time pass. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps for this long, so that replies already on their way have arrived. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds; fails after the bounded wait. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Waits until a shown view of the current screen or of a shown dialog holds this text. */
    public void waitForText(String text, long timeoutMs) {
        waitFor("\"" + text + "\" on " + screen(), () -> shows(text), timeoutMs);
    }

    /** Whether a shown view of the current screen or of a shown dialog holds this text. */
    public boolean shows(String text) {
        return texts().stream().anyMatch(t -> t.contains(text));
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The texts of the shown views: the current activity's window, then each shown dialog's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current != null) {
            collect(current.getWindow().getDecorView(), out);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    public String screen() {
        return (current == null ? "(none)" : current.getClass().getSimpleName()) + " " + texts();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public <V extends View> V view(int id) {
        V v = current.findViewById(id);
        if (v == null) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (v = d.findViewById(id)) != null) {
                    break;
                }
            }
        }
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + screen());
        }
        return v;
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Clicks the shown view (of the screen or a shown dialog) whose text is exactly this. */
    public void clickText(String text) {
        List<View> roots = new ArrayList<>();
        roots.add(current.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            View v = find(root, text);
            if (v != null) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + screen());
    }

    /** Clicks the list row showing this text: the nearest parent of the text's view that takes clicks. */
    public void clickRow(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no row " + text + " on " + screen());
        }
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The shown text view under v whose trimmed text is this, or null. */
    public static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The first text view under v (shown or not) whose text is exactly this, or null. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

    /** Clicks a view of the dialog shown last (dialogs and screens reuse ids such as btn_ok). */
    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Turns the shown option picker's wheel with a finger to this option, and confirms. */
    public static void pickOption(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("an option picker", popup);
        OptionPickerDialog picker = (OptionPickerDialog) popup;
        assertTrue(picker.isShowing());
        idle(); // the popup is laid out
        View wheel = picker.getContentView().findViewById(R.id.wheel_option);
        float row = wheel.getHeight() / 7f / 2.2f * 2.8f; // the wheel's row height
        assertTrue("the wheel is laid out", row > 0);
        drag(wheel, row * 10); // down to the first option (the picker may open on an earlier choice)
        if (index > 0) {
            drag(wheel, -row * (index + 0.25f)); // up; on release the wheel settles on the row and reports it
        }
        findText(picker.getContentView(), "确定").performClick();
        idle();
    }

    /** A finger drags the view by dy pixels and lets go; then the wheel settles. */
    private static void drag(View view, float dy) {
        float y = 1000, end = y + dy;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        while (y != end) {
            y = dy > 0 ? Math.min(end, y + 5) : Math.max(end, y - 5);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, y != end ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, y, 0));
        }
        settle(1000);
    }

    /** The system web view inside the page's X5 web view (X5 falls back to it when its own engine is absent). */
    public static WebView webView(Activity page) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.mWebView)).getView();
    }

    /** The object the page's scripts call as AndroidLocalInstance. */
    public static JsBridge bridge(Activity page) {
        return (JsBridge) shadowOf(webView(page)).getJavascriptInterface("AndroidLocalInstance");
    }

    /** The URL the page's web view loaded last. */
    public static String pageUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The quoted arguments of a script's AndroidLocalInstance call, unescaped. */
    public static List<String> scriptArguments(String argumentList) {
        List<String> args = new ArrayList<>();
        Matcher a = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(argumentList);
        while (a.find()) {
            args.add(a.group(1).replace("\\'", "'").replace("\\\\", "\\"));
        }
        return args;
    }

    /**
     * A request as a web view, a browser or another device makes it, through the JVM's proxy setting (the stub
     * server); a form is posted when given. Returns the reply's body.
     */
    public static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** The first row of the server's table whose key has this value, or null. */
    public static Map<String, Object> row(String table, String key, String value) {
        for (Map<String, Object> r : RecruitServer.rows(table)) {
            if (value.equals(String.valueOf(r.get(key)))) {
                return r;
            }
        }
        return null;
    }

    /** The newest row of the server's table. */
    public static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = RecruitServer.rows(table);
        return rows.get(rows.size() - 1);
    }
}
