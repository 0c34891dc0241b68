/*
 * Test support that starts the app the way a new process would: the feed server once per JVM, the
 * manifest's content providers, a calendar provider, the device clock, and resets of static state
 * that would otherwise carry over between tests in the same JVM. Tests call startMain or startApp
 * first, then startNext to follow the intents screens send, idle to wait for looper and AsyncTask
 * work, and texts and row to read and tap what is shown.
 */
package com.belvito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import api.AppConfig;
import app.league.LeagueRepository;
import app.notify.MatchNotificationManager;
import calendarstub.CalendarProvider;
import feedstub.FeedServer;

/**
 * Test support, not a test: starts the feed stand-in and the app the way Android does (Robolectric
 * creates MainApplication from the manifest; activities are built from the intents the app sends).
 */
public final class AppRunner {

    /**
     * Null until the first startFeed; then kept for the life of the JVM, so later tests reuse the
     * same server and port.
     */
    private static FeedServer feed;

    private AppRunner() {
    }

    /** Starts the feed stand-in once and points the JVM's HTTP proxy at it: the app's feed requests reach it. */
    public static synchronized void startFeed() {
        // synchronized together with this check ensures only one server is started even if two
        // threads call it.
        if (feed != null) return;
        try {
            feed = FeedServer.start();
        } catch (Exception e) {
            // A startup failure aborts the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
        // These properties send the JVM's plain HTTP requests through the local server, so the app
        // needs no changed URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.port()));
    }

    /**
     * What Android does for a new process before any component runs: installs the content providers
     * the manifest declares (Robolectric creates only the application). Also starts the feed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void startApp() {
        idle(); // what an earlier test left running ends first
        startFeed();
        Context context = RuntimeEnvironment.getApplication();
        try {
            // GET_PROVIDERS lists the manifest's providers; each class is loaded by name and
            // created with its ProviderInfo so its authority is registered. The raw cast is needed
            // because the class is only known at runtime.
            for (ProviderInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers)
                Robolectric.buildContentProvider((Class) Class.forName(info.name)).create(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the device's calendar provider (a stand-in: Robolectric has none)
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // the device's clock reads now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // a new process holds no leagues, followed teams, flags, search text, ETags or broadcast
        // receivers in memory (what is saved on disk stays)
        LeagueRepository.leagues = new ArrayList();
        LeagueRepository.cache = new ArrayList();
        LeagueRepository.loading = false;
        MatchNotificationManager.pushTopics.clear();
        AppConfig.highlightChanged = false;
        AppConfig.matchListEtag = "";
        MainActivity.searchQuery = "";
        // Set through reflection because the field is not assigned directly here.
        ReflectionHelpers.setStaticField(AppConfig.class, "serverEtag", "");
        // Clearing the singleton makes the next getInstance build a new manager with no receivers
        // left by earlier activities.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The launcher activity, after its first load has finished. */
    public static MainActivity startMain() {
        startApp();
        // setup runs create, start and resume; idle then waits for the first league load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Builds the activity that {@code from} (or one of its fragments) started last, from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        // Each call takes the next started intent off the shadow's queue, so repeated calls follow
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started");
        try {
            // The class comes from the intent's component name, loaded with this class's loader.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName(), true,
                    AppRunner.class.getClassLoader());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and waits for background AsyncTasks until both are quiet. */
    public static void idle() {
        // The cast relies on AsyncTask's shared executor being a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Ends after three quiet rounds in a row, about 30 ms, or after 3000 rounds, whichever is
        // first; any busy round resets the count to 0.
        for (int i = 0; i < 3000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // a task handed to a new pool thread is neither active nor queued yet: count them all
            boolean busy = pool.getTaskCount() != pool.getCompletedTaskCount();
            // A round is quiet only if every pool task has completed and the main looper has
            // nothing left to run.
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the loop keeps waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The non-empty texts shown under {@code view}, in screen order. */
    public static List<String> texts(Object view) {
        List<String> out = new ArrayList<>();
        collect((View) view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views and their subtrees add nothing; children are visited in index order, depth
        // first.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The clickable row under {@code root} that shows {@code text}. */
    public static View row(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError(text + " not shown");
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /**
     * Depth-first like collect, returning the first shown TextView whose text equals text exactly,
     * or null.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
