package com.br.talrolor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.screens.NewsDetailFragment;
import server.Server;
import utils.AccountManager;
import utils.AppUtils;
import utils.SessionManager;

/** Drives the app as a user would: starts the server replacement and the app, follows the screens it opens. */
public class AppDriver {

    /** Starts the server replacement (once) with fresh data and forgets the last run's hand-offs. */
    public static void startServer() throws Exception {
        Server.start();
        // These statics keep their values from one test to the next, so each run clears them
        // before the app reads them again.
        AppUtils.loginStatus = "";
        AppUtils.targetScreen = "";
        AppUtils.cacheStatus = "";
        NewsDetailFragment.searchTriggered = false;
    }

    /** Launches the app from its launcher activity, lets the splash timer run and returns the screen it opens. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This advances the paused main looper's clock by 800 ms, so the splash's delayed start
        // runs. If the splash waits longer, follow fails with "no activity was started".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return follow(splash);
    }

    /** Launches the app for a user who has seen the tutorial. */
    public static Activity launchAgain() {
        // This must be saved before launch() so the splash sees it.
        new AccountManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        return launch();
    }

    /** The server replacement's reader, logged in, on the Dashboard the app opens for her. */
    public static DashboardActivity readerOnDashboard() throws Exception {
        startServer();
        logIn("token-ayesha", "1", "reader@example.com", "Ayesha Khan", "", "secret");
        // The cast fails if the splash opens anything but the Dashboard.
        return (DashboardActivity) launchAgain();
    }

    /** Saves a logged-in session as login does. */
    public static void logIn(String token, String id, String email, String name, String image, String password) {
        new SessionManager(RuntimeEnvironment.getApplication()).saveSessionWithPassword(token, id, email, name, image, password);
        AppUtils.loginStatus = "login";
    }

    /** Starts the activity the given one started last. */
    public static Activity follow(Activity from) {
        // This consumes the recorded intent. A second follow on the same activity gets the next
        // one, or null, and then fails the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), next);
        try {
            // Only explicit intents can be followed, because getComponent is null for an implicit
            // one.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // This is wall-clock time, because answers come from other threads. The looper is idled,
        // then the condition is polled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast left from earlier passes at once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static Fragment fragment(Activity activity, int container) {
        return activity.getFragmentManager().findFragmentById(container);
    }

    /** The texts a user sees on the screen, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false under any hidden parent, so returning here drops the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so the list holds no blanks. Buttons and EditTexts are
        // TextViews, so their texts count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Back as Android does it (Robolectric's own Back only finishes the activity): the fragment back stack
     * is popped first. Registered in robolectric.properties.
     */
    @Implements(Activity.class)
    public static class FrameworkBack extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // popBackStackImmediate returns false only when the back stack is empty, and the
            // activity finishes only then. It runs at once, so the test sees the previous fragment
            // straight after Back.
            if (!activity.getFragmentManager().popBackStackImmediate()) {
                activity.finish();
            }
        }
    }
}
