package com.calberen.captain;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.activities.auth.login.LoginActivity;
import com.calberen.captain.activities.mystats.MainActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ApiServer;

/**
 * Base of the app's tests: the stand-in server on the address the build gives the app
 * (system property captain.api), reset before each test, and the steps a person takes on a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public abstract class AppTest {
    protected static ApiServer server;

    @Before
    public void resetServer() {
        if (server == null) {
            server = ApiServer.start(URI.create(AppGlobalConstant.DOMAIN).getPort());
        }
        server.reset();
        startHostServices();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ShownActivities());
    }

    /** The screens of this test, whose windows close with it. */
    private final List<Activity> shown = new ArrayList<>();

    private class ShownActivities implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) { shown.add(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /** What the device does for the app and Robolectric leaves out: it starts the manifest's content providers. */
    static void startHostServices() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The screens' windows close with the test, as with the app's process: the host would otherwise keep laying
     * out views whose static lists the next test replaces. */
    @After
    public void closeWindows() {
        for (Activity activity : shown) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
    }

    /** The saved session lives in static fields of AppSharedPreferences: the next test starts without it. */
    @After
    public void forgetSession() throws Exception {
        Field prefs = AppSharedPreferences.class.getDeclaredField("mSharedPref");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AppSharedPreferences.mPrefData = null;
    }

    /**
     * Lets any further replies land for half a second, as a person waits, before the next step or check: a region
     * selection can be reported more than once, and a code can be sent more than once.
     */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil("the replies", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return System.currentTimeMillis() > end;
        });
    }

    /** Runs the main looper (where replies arrive) until the condition holds; fails after 15 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Waits until the expected activity is started and returns its intent. The host keeps one list of
     * started intents for the whole app, so others started on the way (e.g. the permission request) are passed over.
     */
    protected static Intent waitForStart(Activity activity, Class<? extends Activity> expected) {
        Intent[] found = new Intent[1];
        waitUntil(expected.getSimpleName() + " started", () -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a view; a ripple layout hands its listeners to its only child, as on a device. */
    protected static void tap(View view) {
        assertNotNull(view);
        if (view instanceof MaterialRippleLayout) {
            view = ((MaterialRippleLayout) view).getChildView();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void longPress(View view) {
        if (view instanceof MaterialRippleLayout) {
            view = ((MaterialRippleLayout) view).getChildView();
        }
        assertTrue(view.isLongClickable());
        view.performLongClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void longPress(Activity activity, int id) {
        longPress(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types the code digit by digit into the four boxes; the last digit sends it. */
    protected static void typeCode(Activity otp, String code, int... boxes) {
        for (int i = 0; i < 4; i++) {
            type(otp, boxes[i], code.substring(i, i + 1));
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown on the screen, one line each, as a person reads it. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Logs in through the log-in screen and returns the home screen that it opens. */
    protected static MainActivity logIn(String userName, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_name_login, userName);
        type(login, R.id.password_login, password);
        tap(login, R.id.btn_login);
        return start(MainActivity.class, waitForStart(login, MainActivity.class));
    }
}
