package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.LoginActivity;
import com.taldelia.utilities.Cache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        assertEquals(View.GONE, home.findViewById(R.id.classText).getVisibility());
    }

    @Test
    public void offlineHomeRebuildsTheCacheFromTheSavedLogin() {
        signIn(STUDENT, STUDENT_PASSWORD);
        resetCache();
        setNetwork(false, false);

        InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
        dialog("Please connect to the Internet");
        idleUntil("tabs", () -> home.findViewById(R.id.modulesRG).isEnabled());
        assertEquals(3, Cache.arrayList.size());
        assertEquals("cred-student-1", Cache.credentialId);
        assertEquals(40, Cache.progressUpdate.get(0).getProgress().intValue());
    }

    @Test
    public void expiredSessionSignsOut() {
        prefs().edit().putString(app.getString(R.string.loggedin), "true")
                .putString(app.getString(R.string.classId), "class-a")
                .putString("credentialId", "cred-student-1").commit();
        Cache.cookie = "session=ended";

        Robolectric.buildActivity(InitialActivity.class).setup();
        ok(dialog("Your session has expired.\nPlease Sign In again."
                + "\nIf you Sign In from another account, you will lose all your downloaded content."));

        startNext(LoginActivity.class);
        assertEquals("false", prefs().getString(app.getString(R.string.loggedin), null));
        assertEquals("false", prefs().getString(app.getString(R.string.classId), null));
    }
}
