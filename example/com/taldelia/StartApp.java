/*
 * Runs one Robolectric test that stages the app's startup and records the first real screen.
 * Control passes from the server start and the preference setup to the splash activity. A polling
 * loop then picks up whichever activity the splash started and builds it from that intent. The
 * main looper is driven by hand throughout, so posted work runs only where idle() is called. The
 * screen size and the native graphics mode set by the annotations decide the picture's size and
 * how it is drawn.
 */
package com.taldelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.taldelia.activity.SplashActivity;
import com.taldelia.stub.CourseServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command (mvn test -Pstart): the host's part only. It starts the course
 * server stand-in and the app's launcher activity under Robolectric, lets the splash delay pass,
 * prints which screen opened and saves a picture of it to target/start.png. With
 * -Dloggedin=true the stored loggedin value is "true" first, as after a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CourseServer server = CourseServer.start(0);
        System.out.println("Course server stand-in: " + server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // External storage must read as mounted, or code that checks it, such as DownloadService,
        // treats storage as missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (Boolean.getBoolean("loggedin")) {
            // commit() writes synchronously, so the value is stored before any activity is
            // launched.
            app.getSharedPreferences(app.getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE).edit()
                    .putString(app.getString(R.string.loggedin), "true").commit();
        }

        // The intent a launcher would send, so SplashActivity starts with the same action and
        // category as on a device.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent next = null;
        // Polls for up to 500 rounds of 10 ms, about 5 seconds. Each round sleeps, runs the main
        // looper's due tasks and checks whether an activity was started, and the loop ends at the
        // first one.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        // Robolectric only records a started activity, so the next screen is created here from the
        // recorded intent's class name and the intent itself.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
        // A further second of rounds lets the new screen's posted work run before it is drawn.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen opened: " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        // The decor view's laid-out size gives the bitmap size. With the 360x640dp screen at
        // xhdpi's factor of 2, that is 720x1280 pixels when the view fills the screen.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Resolved against the working directory, so the target folder must already exist for the
        // stream to open.
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        server.stop();
    }
}
