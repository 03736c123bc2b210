/*
 * Signs in with the admin account and goes through choosing a class. It checks that the sign-in
 * answer stays out of the log, that the class list has rounded end rows, that the choice is saved
 * in shared preferences, and that the home screen then shows the chosen class's modules.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.taldelia.activity.ClassActivity;
import com.taldelia.activity.InitialActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ClassChoiceTest extends AppTest {

    @Test
    public void adminPicksAClassAndSeesItsModules() {
        InitialActivity home = signIn(TEACHER, TEACHER_PASSWORD);
        // ShadowLog collects everything written through android.util.Log during the test, so every
        // message is scanned for the hash from the sign-in answer.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the sign-in answer is not logged", item.msg.contains("hash-admin-1"));
        }
        View classLabel = home.findViewById(R.id.classText);
        // The class label shows only for the admin; HomeTest checks it is hidden for the student.
        assertEquals(View.VISIBLE, classLabel.getVisibility());
        classLabel.performClick();
        // Paused while its classes load, the screen loads them when it comes back.
        ClassActivity classes = launchNext(ClassActivity.class).pause().resume().get();

        ListView list = (ListView) classes.findViewById(R.id.listview_modules);
        // Row 0 is the header, so rows 1 and 2 are the two classes.
        View first = row(list, 1);
        View last = row(list, 2);
        layOut(list);
        assertEquals("header, 2 classes and footer", 4, list.getChildCount());
        // The header and the footer must be different views; the same view placed twice would
        // break the list.
        assertNotSame("each view has one place", list.getChildAt(0), list.getChildAt(3));
        assertEquals("Nutrition Basics", text(first, R.id.listview_module_title_textview));
        assertEquals("Coaching Skills", text(last, R.id.listview_module_title_textview));
        assertEquals(R.drawable.listview_custom_shape_top_rounded,
                shadowOf(first.findViewById(R.id.listViewRelatvieLayout).getBackground()).getCreatedFromResId());
        assertEquals("the last class row is rounded at the bottom",
                R.drawable.listview_custom_shape_bottom_rounded,
                shadowOf(last.findViewById(R.id.listViewRelatvieLayout).getBackground()).getCreatedFromResId());

        // The choice is saved off the main thread, so the test waits until the classId preference
        // reads the second class.
        touch(last.findViewById(R.id.listViewRelatvieLayout));
        SharedPreferences prefs = app.getSharedPreferences(
                app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        idleUntil("the choice kept", () -> "class-b".equals(
                prefs.getString(app.getString(R.string.classId), null)));
        assertEquals("Coaching Skills", prefs.getString("className", null));
        // The row is fetched again because the chosen class's mark only appears in a newly built
        // row.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.listview_played_image)
                .getVisibility());

        // Done opens a new home screen, which loads the modules of the class that was just saved.
        classes.findViewById(R.id.doneButton).performClick();
        InitialActivity chosen = startNext(InitialActivity.class);
        idleUntil("home", () -> chosen.findViewById(R.id.modulesRG).isEnabled());
        assertEquals("Coaching Skills", text(chosen, R.id.classText));
        tab(chosen, R.id.modulesRG);
        assertEquals("Listening", text(row((ListView) chosen.findViewById(R.id.listview_modules), 1),
                R.id.listview_module_title_textview));
    }
}
