/*
 * Runs the app's screens by hand under Robolectric, with nothing but this class starting
 * activities. startBackend points system properties at a local backend server, and launch resets
 * the app's static state and builds the launcher activity. next and last take the activity starts
 * the app has queued on the shadow application and build them one by one, while settle and
 * settleUntil move the main looper forward in step with wall-clock time so replies from Volley's
 * threads can land. texts, tapText, find and collect walk the view trees of an activity and of its
 * showing dialogs to read and click visible text. The static process and queue fields carry one
 * launch's App and request queue to the next launch, which stops them.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.prisavan.utils.PollingTask;
import com.prisavan.utils.StudyLogger;
import com.prisavan.utils.VideoProgressReporter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Drives the app under Robolectric as the host does: starts activities as they are asked for and reads screens. */
public class Screens {

    /** Starts the backend stand-in and points the app, its study log and GrowingIO's hosts, at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start();
        // Every property gets the same base URL, so the API, the collect host and the three
        // message and track hosts all resolve to this one server.
        System.setProperty("app.apiBaseUrl", server.baseUrl());
        System.setProperty("app.collectHost", server.baseUrl());
        for (String host : new String[]{"growingio.touch.messageHost", "growingio.push.messageHost", "growingio.push.trackHost"}) {
            System.setProperty(host, server.baseUrl());
        }
        return server;
    }

    /**
     * Lets the time pass on the main looper, in step with the clock (requests run on Volley's threads): as much on
     * each, however busy the machine.
     */
    public static void settle(long millis) throws InterruptedException {
        // Both clocks must reach the span before the loop ends: at least millis of looper time and
        // at least millis of real time. Looper time is rounded up to steps of 20, so settle(50)
        // idles three steps, 60 ms in all, and on a slow machine it goes on sleeping until the
        // wall clock has also passed 50 ms.
        long end = System.currentTimeMillis() + millis;
        for (long idled = 0; idled < millis || System.currentTimeMillis() < end; idled += 20) {
            // idleFor moves the paused main looper's clock forward and runs what falls due, such
            // as postDelayed tasks and timers. The sleep gives Volley's threads real time to post
            // their replies to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets the time pass until the condition holds (a reply has come), for ten seconds at most. */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so no time passes when it already holds. At
        // the ten-second limit this returns without failing, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(50);
        }
    }

    /** Lets the time pass until the screen, a dialog over it or the latest toast shows each text (see settleUntil). */
    public static void settleUntil(Activity activity, String... texts) throws InterruptedException {
        // Matching compares each TextView's whole text with equals, so a text counts only when one
        // view shows exactly it, not when it is part of a longer text.
        settleUntil(() -> {
            List<String> shown = texts(activity);
            if (ShadowToast.getLatestToast() != null) {
                // The latest toast's view is searched as well, because a toast is not in the
                // activity's window or in any dialog.
                collect(ShadowToast.getLatestToast().getView(), shown);
            }
            return shown.containsAll(Arrays.asList(texts));
        });
    }

    /**
     * The App instance and request queue from the previous launch. Both are null before the first
     * launch, so that launch skips the clean-up.
     */
    private static App process;
    private static RequestQueue queue;

    /** Starts the manifest's launcher activity, as the home screen does. */
    public static Activity launch() {
        // a launch is a new process: the former one's online check, session refresh, its screens' timers and the
        // replies still on their way stop (a late one would find no log-in and open the log-in screen), and the app's
        // statics start afresh, as the tests before left them otherwise
        if (process != null) {
            process.stopMonitor();
            process.stopSessionRefresh();
            // Reads App's private static activityStack and looks at each screen's own declared
            // fields. Fields inherited from a superclass are not visited.
            for (Activity screen : ReflectionHelpers.<List<Activity>>getStaticField(App.class, "activityStack")) {
                for (java.lang.reflect.Field field : screen.getClass().getDeclaredFields()) {
                    // Static fields are read as null, so only instance timers belonging to the
                    // screen are stopped.
                    Object timer = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : ReflectionHelpers.getField(screen, field.getName());
                    if (timer instanceof VideoProgressReporter) {
                        ((VideoProgressReporter) timer).cancel(); // players' reports
                    } else if (timer instanceof PollingTask) {
                        ((PollingTask) timer).stop(); // question screens' time polls
                    } else if (timer instanceof StudyLogger) {
                        ((StudyLogger) timer).cancel(); // study logs
                    }
                }
            }
            // The old queue is stopped only when App has replaced it since the last launch. If App
            // still holds the same queue, the new launch goes on using it.
            if (queue != App.requestQueue) {
                // The filter accepts every request, so nothing queued or in flight is delivered
                // afterwards.
                queue.cancelAll(request -> true);
                queue.stop();
            }
        }
        process = App.getInstance();
        queue = App.requestQueue;
        App.firstLaunch = true;
        App.enabledFlag = true;
        App.loggedFlag = false;
        App.showTryLogin = false;
        // account is private, so it is cleared through reflection.
        ReflectionHelpers.setStaticField(App.class, "account", null);
        // Each getNextStartedActivity call removes one queued intent. Looping until null empties
        // the queue, so next only sees starts made from here on.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // and the starts the app asked for before are gone with the old process
        }
        // the host's network has no type name, which a phone's has
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow factory takes no type name, so the private field is written directly and
        // getTypeName returns WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // The launch intent names the launcher activity's class, which start needs in order to
        // load it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /** Starts the next activity that the app asks for within the time, or returns null when there is none. */
    public static Activity next(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long idled = 0;
        do {
            // The looper idles before the queue is read, so a start posted through a Handler in
            // this step is already queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idled += 20;
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An implicit intent has no component and is resolved through the package manager to
            // one of the app's activities. Without a match, for example an action handled by
            // another app, it is printed and skipped.
            if (intent != null && intent.getComponent() == null) {
                ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (app == null) {
                    System.out.println("(outside the app: " + intent.getAction() + ")");
                    // continue jumps to the loop condition and skips the sleep, so the next queued
                    // start is read after only another 20 ms of looper time.
                    continue;
                }
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
            }
            if (intent != null) {
                // Only the first queued start is built; any later ones stay queued for the next
                // call.
                return start(intent);
            }
            Thread.sleep(20);
        } while (idled < millis || System.currentTimeMillis() < end); // as settle does
        return null;
    }

    /**
     * Logs the number in through the screens as a user does: the SMS screen (see smsScreen), then the code the backend
     * keeps for the number. Returns the last screen the app opens afterwards (home, or the exam choice for a user
     * without courses).
     */
    public static Activity login(BackendServer backend, String phone) throws InterruptedException {
        return login(backend, phone, smsScreen());
    }

    /** Logs the number in from the SMS screen given, as login does. */
    public static Activity login(BackendServer backend, String phone, Activity screen) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.enterNum_et)).setText(phone);
        screen.findViewById(R.id.getshortokenter_btn).performClick();
        screen = next(8000);
        ((TextView) screen.findViewById(R.id.telphone_num_et))
                .setText(backend.store.getAsJsonObject("smsCodes").get(phone).getAsString());
        screen.findViewById(R.id.finsh_ok_btn).performClick();
        // last is used because a log-in can start several screens one after another, and the test
        // needs the final one.
        return last(8000);
    }

    /**
     * From the launcher to the SMS log-in screen: the open-screen ad, the log-in choice (agreeing to the consent dialog
     * when it shows), its log-in button, which falls back to the SMS screen without a carrier network.
     */
    public static Activity smsScreen() throws InterruptedException {
        launch();
        // The first start after the launch is the ad screen, and id_jump skips it.
        next(8000).findViewById(R.id.id_jump).performClick();
        Activity screen = next(2000);
        // The settle gives the consent dialog time to show before the shown dialogs are searched.
        settle(300);
        // getShownDialogs also lists dialogs that were dismissed, so only a dialog still showing
        // and holding okuse_tv is clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.okuse_tv) != null) {
                dialog.findViewById(R.id.okuse_tv).performClick();
            }
        }
        screen.findViewById(R.id.login_btn).performClick();
        return next(2000);
    }

    /** Starts the activities the app asks for until it asks for no more, and returns the last one (or null). */
    public static Activity last(long millis) throws InterruptedException {
        // The first start may take up to millis, and each later one gets 1.5 s. Example: home
        // starts after 2 s and the exam choice 0.5 s later, so next(8000) returns home, the first
        // next(1500) the exam choice, and the second null, which leaves the exam choice as the
        // result.
        Activity screen = next(millis);
        for (Activity then = next(1500); then != null; then = next(1500)) {
            screen = then;
        }
        return screen;
    }

    private static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so its views and listeners are ready to click.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class missing from the classpath is rethrown unchecked, so callers need not
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts of a screen: the activity's and those of the dialogs showing over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // The activity's texts come first, then those of each showing dialog in the order the
        // dialogs were shown.
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in getShownDialogs, so isShowing keeps their old texts out.
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /**
     * Taps the visible text on the screen or a dialog over it, as a finger would: the nearest view that handles clicks,
     * or the list row holding it. Fails when the text isn't showing.
     */
    public static void tapText(Activity activity, String text) throws InterruptedException {
        // This waits up to ten seconds for the text but goes on even if it never shows; the search
        // below then fails with what is showing.
        settleUntil(activity, text);
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Each showing dialog is put at the front, so the last one shown is searched first
                // and the activity last, the order in which windows lie on top of each other.
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        List<View> found = new ArrayList<>();
        for (View root : roots) {
            find(root, text, found);
        }
        // List.sort is stable, so matches that handle clicks come first, and within each group the
        // window order above is kept.
        found.sort((a, b) -> Boolean.compare(b.hasOnClickListeners(), a.hasOnClickListeners())); // buttons first
        for (View match : found) {
            for (View view = match; view != null; ) {
                ViewParent parent = view.getParent();
                if (view.hasOnClickListeners()) {
                    view.performClick();
                    return;
                }
                // Rows of a list are clicked through the list's item-click listener, not through
                // their own, so the row is given to performItemClick with its position and id.
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                // At the window's root the parent is not a View, which ends the walk for this
                // match and moves on to the next one.
                view = parent instanceof View ? (View) parent : null;
            }
        }
        throw new AssertionError("not showing: " + text + " in " + texts(activity));
    }

    private static void find(View view, String text, List<View> found) {
        // Only the view's own visibility is checked, but the recursion never enters a hidden
        // group, so nothing under a hidden view is found either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so the list holds only texts a user could see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
