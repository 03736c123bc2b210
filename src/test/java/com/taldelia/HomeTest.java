/*
 * Covers the signed-in home screen: the class welcome page loaded into a WebView, an offline start
 * that rebuilds Cache from what the sign-in saved, a recreate that must not stack a second tab
 * view, and an expired session that clears the saved login and goes back to sign-in.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.LoginActivity;
import com.taldelia.utilities.Cache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
    }

    @Test
    public void homeShowsTheClassWelcomeAndEnablesTheTabs() throws Exception {
        InitialActivity home = signIn(STUDENT, STUDENT_PASSWORD);

        WebView welcome = (WebView) home.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        File page = new File(shadowOf(welcome).getLastLoadedUrl().substring("file://".length()));
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8")
                .contains("Welcome to Nutrition Basics"));
        assertTrue(home.findViewById(R.id.searchRG).isEnabled());
        assertTrue(home.findViewById(R.id.downlodsRG).isEnabled());
        assertEquals("Home", text(home, R.id.testLinkTitle));
        // Hidden for the student; only the admin gets the class label.
        assertEquals(View.GONE, home.findViewById(R.id.classText).getVisibility());
    }

    @Test
    public void offlineHomeRebuildsTheCacheFromTheSavedLogin() {
        signIn(STUDENT, STUDENT_PASSWORD);
        // Sign-in has saved its data; Cache is emptied as if the app process had restarted, and
        // the network goes down.
        resetCache();
        setNetwork(false, false);

        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        dialog("Please connect to the Internet");
        idleUntil("tabs", () -> home.findViewById(R.id.modulesRG).isEnabled());
        assertEquals(3, Cache.modules.size());
        assertEquals("cred-student-1", Cache.credentialId);
        // The 40 is the video's progress, which the detail list shows as "40%".
        assertEquals(40, Cache.progressUpdate.get(0).getProgress().intValue());

        // Without a saved progress file the modules still come back, with no progress.
        resetCache();
        // Deletes the app-private file named "progress", which the offline start would otherwise
        // read the progress from.
        app.deleteFile("progress");
        InitialActivity again = Robolectric.buildActivity(InitialActivity.class).setup().get();
        dialog("Please connect to the Internet");
        idleUntil("tabs", () -> again.findViewById(R.id.modulesRG).isEnabled());
        assertEquals(3, Cache.modules.size());
        assertTrue(Cache.progressUpdate.isEmpty());
    }

    @Test
    public void aRecreatedHomeShowsOneScreen() {
        signIn(STUDENT, STUDENT_PASSWORD);
        ActivityController<InitialActivity> controller =
                Robolectric.buildActivity(InitialActivity.class).setup();
        // Recreate must replace the tab's view, not add a second one, so main_fragment should
        // still hold exactly one child.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.main_fragment))
                .getChildCount());
    }

    @Test
    public void expiredSessionSignsOut() {
        // Writes the preferences a past sign-in would leave, so the home screen starts as if
        // signed in.
        prefs().edit().putString(app.getString(R.string.loggedin), "true")
                .putString(app.getString(R.string.classId), "class-a")
                .putString("credentialId", "cred-student-1").commit();
        // A cookie that no sign-in in this test produced is sent with the home screen's requests.
        Cache.cookie = "session=ended";

        Robolectric.buildActivity(InitialActivity.class).setup();
        ok(dialog("Your session has expired.\nPlease Sign In again."
                + "\nIf you Sign In from another account, you will lose all your downloaded content."));

        startNext(LoginActivity.class);
        // After OK the saved login reads "false", so the next launch goes to sign-in.
        assertEquals("false", prefs().getString(app.getString(R.string.loggedin), null));
        assertEquals("false", prefs().getString(app.getString(R.string.classId), null));
    }
}
