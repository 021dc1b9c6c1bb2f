package com.lorrera.recruit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /** Logs in with the seed company account through the login screen; returns the main screen. */
    public com.lorrera.recruit.view.MainActivity loginAsCompany() {
        com.lorrera.recruit.utils.AppPrefs.setPrivacyPolicy(true);
        launch(com.lorrera.recruit.view.LoginActivity.class);
        ((android.widget.EditText) view(R.id.et_userName)).setText("xinghe");
        ((android.widget.EditText) view(R.id.et_userPwd)).setText("hr123456");
        click(R.id.btn_login);
        return followTo(com.lorrera.recruit.view.MainActivity.class, 10000);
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
        waitFor("\"" + text + "\" on " + screen(), () -> texts().stream().anyMatch(t -> t.contains(text)), timeoutMs);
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

    private static View find(View v, String text) {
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
}
