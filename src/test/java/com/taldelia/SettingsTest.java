/*
 * Robolectric tests of the settings tab. The first test checks the version text, that turning
 * captions on survives a switch to another tab and back, and that terms of use opens a WebView on
 * the bundled asset page. The second test confirms the sign-out dialog and then expects several
 * things: the login screen, an empty Cache.modules and "false" stored under the loggedin
 * preference. It then waits until the fragment's private signoutStatus reads "success" and checks
 * that a fresh splash screen also goes to login.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.LoginActivity;
import com.taldelia.activity.SignoutFragment;
import com.taldelia.activity.SplashActivity;
import com.taldelia.activity.TermsOfUseActivity;
import com.taldelia.utilities.Cache;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    @Test
    public void captionsVersionAndTermsOfUse() {
        InitialActivity home = signIn(STUDENT, STUDENT_PASSWORD);
        tab(home, R.id.settingsRG);
        assertEquals("Version 6.0", text(home, R.id.version));

        // Clicking the visible "off" control turns captions on; the tab round trip then checks
        // that the setting was kept, not just the views swapped.
        home.findViewById(R.id.closedCaptionOff).performClick();
        tab(home, R.id.welcomeRG);
        tab(home, R.id.settingsRG);
        assertEquals("captions stay on", View.VISIBLE,
                home.findViewById(R.id.closedCaptionOn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.closedCaptionOff).getVisibility());

        home.findViewById(R.id.termsOfUse).performClick();
        TermsOfUseActivity terms = startNext(TermsOfUseActivity.class);
        assertEquals("file:///android_asset/www/termsofuse.html",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void signOutClearsTheUserAndTellsTheServer() throws Exception {
        InitialActivity home = signIn(STUDENT, STUDENT_PASSWORD);
        tab(home, R.id.settingsRG);
        // The fragment is fetched before signing out so its private field can still be read after
        // the app has moved on to the login screen.
        SignoutFragment settings = (SignoutFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment);
        home.findViewById(R.id.signout).performClick();
        ok(dialog("Are you sure you want to sign out? \nIf you login to another account, "
                + "you will lose all your downloaded content."));

        startNext(LoginActivity.class);
        assertEquals(0, Cache.modules.size());
        assertEquals("false", app.getSharedPreferences(
                app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.loggedin), null));
        // signoutStatus is private, so it is read by reflection; the wait polls it until the
        // logout reply has set it to "success".
        Field status = SignoutFragment.class.getDeclaredField("signoutStatus");
        status.setAccessible(true);
        idleUntil("the server to answer", () -> {
            try {
                return "success".equals(status.get(settings));
            } catch (IllegalAccessException e) {
                // Wrapping the checked exception lets it leave the condition, and a failed read
                // fails the test instead of waiting forever.
                throw new AssertionError(e);
            }
        });

        // With loggedin now "false", a newly started splash screen must lead to login rather than
        // home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        startNext(LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
