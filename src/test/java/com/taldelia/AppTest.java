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
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.taldelia.model.Classes;
import com.taldelia.model.Modules;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.stub.CourseServer;
import com.taldelia.utilities.Cache;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device the app runs on: the course server stand-in, mounted storage, Wi-Fi, and a fresh
 * Cache for each test (an app process starts with one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String STUDENT = "student@taldelia.test";
    protected static final String STUDENT_PASSWORD = "learn123";
    protected static final String TEACHER = "teacher@taldelia.test";
    protected static final String TEACHER_PASSWORD = "teach123";

    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        if (System.getProperty("iin.baseUrl") == null) {
            CourseServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true, true);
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
        Cache.arrayList = new ArrayList<Modules>();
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

    /** Connected or not; on Wi-Fi or on mobile data. */
    protected void setNetwork(boolean connected, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED;
        NetworkInfo active = ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, state);
        shadowOf(cm).setActiveNetworkInfo(connected ? active : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected && wifi ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected && wifi
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper until condition holds; background tasks run on their own threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity of the given class and brings it up. */
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent[] started = new Intent[1];
        idleUntil("an activity to start", () ->
                (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Waits for a dialog with this message (other dialogs may come first) and returns it. */
    protected static AlertDialog dialog(String message) {
        idleUntil("the dialog \"" + message + "\"", () -> {
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return latest != null && latest.isShowing()
                    && message.equals(String.valueOf(shadowOf(latest).getMessage()));
        });
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** A finger down and up on the view, as the app's touch listeners read it. */
    protected static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
