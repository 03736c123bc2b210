/*
 * Robolectric base for tests that drive the app's screens the way a user would. Before each test,
 * setUpDevice restarts the course server, mounts external storage, turns Wi-Fi on and empties
 * Cache, so no test sees state left by an earlier one. The helpers sign in, tap tabs, rows and
 * dialog buttons, and then wait with idleUntil. idleUntil keeps draining the main looper while the
 * app's background work runs on other threads. Robolectric only records the activities the app
 * starts, so startNext and launchNext take the next recorded Intent and build that activity from
 * it.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.LoginActivity;
import com.taldelia.activity.ModuleDetailActivity;
import com.taldelia.model.Classes;
import com.taldelia.model.Modules;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.stub.CourseServer;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device the app runs on: the course server stand-in (its data as the file gives it), mounted storage, Wi-Fi, and a fresh
 * Cache for each test (an app process starts with one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String STUDENT = "student@taldelia.test";
    protected static final String STUDENT_PASSWORD = "learn123";
    protected static final String TEACHER = "teacher@taldelia.test";
    protected static final String TEACHER_PASSWORD = "teach123";

    /**
     * Static so it outlives each test instance: the next setUpDevice can stop the previous server
     * and reuse its port.
     */
    private static CourseServer server;

    protected Application app;
    /** The home screen openGettingStarted signed in to. */
    protected InitialActivity home;

    @Before
    public void setUpDevice() throws Exception {
        // A fresh server for each test, on the port the app's EndpointManager has taken.
        int port = 0;
        // Only the first test in the JVM finds no server, so it passes port 0 to
        // CourseServer.start.
        if (server != null) {
            server.stop();
            port = Integer.parseInt(server.getBaseUrl().replaceAll("\\D", ""));
        }
        server = CourseServer.start(port);
        app = RuntimeEnvironment.getApplication();
        // Code that checks the external storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true, true);
        // Cache holds static fields that survive from one test to the next in the same JVM, so
        // without this reset a previous sign-in would leak into the next test.
        resetCache();
    }

    /** The Cache of a new app process. */
    protected static void resetCache() {
        // Lists are reset to new empty lists rather than null, because tests and app code add to
        // them straight away, for example Cache.progressUpdate.add in the tests.
        Cache.cookie = null;
        Cache.credentialId = null;
        Cache.adminHash = null;
        Cache.classId = null;
        Cache.className = null;
        Cache.currentUserEmail = null;
        Cache.isAdmin = false;
        Cache.userData = null;
        Cache.userWelcomeData = null;
        Cache.serverTime = 0;
        Cache.modules = new ArrayList<Modules>();
        Cache.progressUpdate = new ArrayList<ProgressUpdate>();
        Cache.classArrayList = new ArrayList<Classes>();
        Cache.startContentArrayList = new ArrayList<String>();
        Cache.stopContentArrayList = new ArrayList<String>();
        Cache.searchPause = "";
        Cache.loginProgress = false;
        Cache.stopServiceOnLogout = false;
        Cache.moduleClicked = false;
        Cache.isInsufficientStorageException = false;
    }

    /** Signs in from the sign-in screen and returns the home screen it opens, its data loaded. */
    protected InitialActivity signIn(String email, String password) {
        // setup() takes the sign-in screen through create, start and resume, so its views exist
        // before the fields are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts the sign-in; the home screen shows up as a recorded start, which
        // startNext waits for.
        login.findViewById(R.id.signin).performClick();
        InitialActivity home = startNext(InitialActivity.class);
        // Tabs open once modules are shown; an admin first picks a class.
        idleUntil("home to load", () -> home.findViewById(R.id.modulesRG).isEnabled()
                || home.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return home;
    }

    /**
     * Signs in as the student and opens "Getting Started" from the Modules tab; its rows are 0 gap,
     * 1 video, 2 audio, 3 gap, 4 pdf, 5 gap.
     */
    protected ListView openGettingStarted() {
        // Kept in the field so a test can go on to tap tabs of this same home screen after working
        // in the module detail.
        home = signIn(STUDENT, STUDENT_PASSWORD);
        tab(home, R.id.modulesRG);
        // Row 0 is the list header, so row 1 is the first module; touch is used because the row
        // reacts to touch events, not to clicks.
        touch(row((ListView) home.findViewById(R.id.listview_modules), 1)
                .findViewById(R.id.listViewRelatvieLayout));
        return (ListView) startNext(ModuleDetailActivity.class)
                .findViewById(R.id.listview_module_detail);
    }

    /** The student's progress as the course server holds it, by content id. */
    protected Map<String, Integer> serverProgress() {
        Map<String, Integer> progress = new HashMap<String, Integer>();
        try {
            // The student's credential id, the same value Cache.credentialId holds after the
            // student signs in. The call goes straight to the server from the test thread.
            for (ProgressUpdate entry : ApiCall.getprogressUpdate("cred-student-1", app)
                    .getContentProgress()) {
                progress.put(entry.getContentId(), entry.getProgress());
            }
        } catch (ConnectTimeoutException e) {
            // Rethrown unchecked so the method can run inside an idleUntil lambda, because a
            // BooleanSupplier cannot throw checked exceptions.
            throw new AssertionError(e);
        }
        return progress;
    }

    /** A progress record of 100% for the content. */
    protected static ProgressUpdate progress(String contentId) {
        ProgressUpdate done = new ProgressUpdate();
        done.setContentId(contentId);
        done.setProgress(100);
        return done;
    }

    /**
     * The handout's row at position, its view last showing the handout as read, is shown again
     * with no record for the handout: it reads "New" without the tick.
     */
    protected static void assertARecycledHandoutRowDropsItsTick(ListView list, int position) {
        // First pass: a record marks the handout as done, and getView with a null convertView
        // builds a fresh row that shows the tick.
        Cache.progressUpdate.add(progress("c-pdf-1"));
        View recycled = list.getAdapter().getView(position, null, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.cell_modules_tag_checked).getVisibility());
        // The handout's record is swapped for one about the video, so the progress list is not
        // empty but has no entry for this row.
        Cache.progressUpdate.clear();
        Cache.progressUpdate.add(progress("c-video-1"));
        // Passing the old view as convertView lets the adapter reuse it. The tick must be hidden
        // again and the tag reset, or the row would keep the state of its last use.
        list.getAdapter().getView(position, recycled, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.cell_modules_tag_checked).getVisibility());
        assertEquals("New", text(recycled, R.id.cell_modules_tag));
    }

    /** Taps a tab of the home screen. */
    protected static void tab(Activity home, int id) {
        home.findViewById(id).performClick();
        // Idling runs the fragment transaction and the posted work that the tab click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connected or not; on Wi-Fi or on mobile data. */
    protected void setNetwork(boolean connected, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Example: setNetwork(true, false) gives an active mobile network that is CONNECTED and a
        // Wi-Fi entry that is DISCONNECTED. This is what savingNeedsWifi relies on.
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED;
        NetworkInfo active = ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, state);
        // When disconnected there is no active network at all, not an inactive one.
        shadowOf(cm).setActiveNetworkInfo(connected ? active : null);
        // The Wi-Fi entry is set on its own, so code that looks up the network by TYPE_WIFI sees
        // it connected only when both flags are true.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected && wifi ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected && wifi
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper until condition holds; background tasks run on their own threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time, not looper time, because downloads and
        // server calls run on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check, so callbacks posted by background threads
            // have run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep gives the background threads time to move before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message names what was awaited, so a timeout points to the step that never happened.
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity of the given class and brings it up. */
    protected <T extends Activity> T startNext(Class<T> expected) {
        return launchNext(expected).get();
    }

    /** As startNext, with the controller that drives the activity's lifecycle. */
    protected <T extends Activity> ActivityController<T> launchNext(Class<T> expected) {
        // A one-element array because the lambda can only capture effectively final variables.
        // getNextStartedActivity consumes each recorded start, so the Intent must be kept when it
        // first appears.
        Intent[] started = new Intent[1];
        idleUntil("an activity to start", () ->
                (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Fails if the app started a different screen first; that start has already been consumed.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Built from the recorded Intent so its extras reach the activity; setup() brings it to
        // resumed.
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Waits for a dialog with this message (other dialogs may come first) and returns it. */
    protected static AlertDialog dialog(String message) {
        idleUntil("the dialog \"" + message + "\"", () -> {
            // Only the latest dialog is checked, so earlier dialogs left on the shadow do not stop
            // the wait.
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // String.valueOf turns the CharSequence message, even a null one, into a String that
            // can be compared.
            return latest != null && latest.isShowing()
                    && message.equals(String.valueOf(shadowOf(latest).getMessage()));
        });
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button's handler posts, such as dismissing the dialog or
        // starting a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on the view, as the app's touch listeners read it. */
    protected static void touch(View view) {
        // Down at time 0 and up at time 10, both at (1,1) inside the view, so listeners that look
        // for a down then an up see one whole tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list shows at position (headers counted), once the list has its adapter. */
    protected static View row(ListView list, int position) {
        // The adapter must hold more than position items; for example, position 2 needs a count of
        // at least 3.
        idleUntil("the list", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > position);
        // A null convertView makes the adapter inflate a new view that is not attached to the
        // list. Its listeners are live, but it is not the view on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Measures and lays the list out on a phone-sized screen, as a shown list is. */
    protected static void layOut(ListView list) {
        // Exact 480 by 800 specs make the ListView create its child views; until it is laid out,
        // getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The shown tab's view is made again on the same fragment, as on a return to it. */
    protected static void showAgain(FragmentActivity home) {
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.main_fragment);
        // Detaching tears down the fragment's view while keeping the fragment itself.
        fm.beginTransaction().detach(shown).commit();
        // Run right away so the detach is finished before the attach is committed; otherwise the
        // two could run as one batch.
        fm.executePendingTransactions();
        // Attaching builds the view again on the same fragment instance, which is what a return to
        // the tab does.
        fm.beginTransaction().attach(shown).commit();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The course server goes away, as on a lost connection to it. */
    protected static void stopServer() {
        // Later requests to the server, such as progress posts, then fail to connect.
        server.stop();
    }

    /**
     * Reads a TextView found under a row or other view.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView found in an activity's layout.
     */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
