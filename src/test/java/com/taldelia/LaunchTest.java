/*
 * Starts the splash screen with the package's launcher Intent and checks where it sends the user:
 * to sign-in when the loggedin preference is not set, and to the home screen once it holds "true".
 */
package com.taldelia;

import android.content.Context;
import android.content.Intent;

import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.LoginActivity;
import com.taldelia.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    private void launch() {
        // The same Intent that a tap on the app icon delivers.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    @Test
    public void launcherOpensSignInAndHomeOnceSignedIn() {
        launch();
        startNext(LoginActivity.class);

        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putString(app.getString(R.string.loggedin), "true").commit();
        launch();
        startNext(InitialActivity.class);
    }
}
