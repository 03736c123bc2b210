/*
 * Covers the Modules tab of the home screen. A module row opens its contents, or, for a test-link
 * module, the screen that sends the link by email. The list loads again after a pause that came
 * mid-load, a module whose contents are all at 100% gets a tick, and a later module is greyed out,
 * shows its date and opens nothing.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taldelia.activity.EmailTestLinkActivity;
import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.ModuleDetailActivity;
import com.taldelia.utilities.Cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ModulesTest extends AppTest {

    private ListView modulesTab(InitialActivity home) {
        tab(home, R.id.modulesRG);
        return (ListView) home.findViewById(R.id.listview_modules);
    }

    @Test
    public void modulesOpenTheirContentsOrTheTestLink() {
        ListView list = modulesTab(signIn(STUDENT, STUDENT_PASSWORD));
        View first = row(list, 1);
        assertEquals("Getting Started", text(first, R.id.listview_module_title_textview));
        touch(first.findViewById(R.id.listViewRelatvieLayout));
        ModuleDetailActivity detail = startNext(ModuleDetailActivity.class);
        assertEquals("Getting Started", text(detail, R.id.title));

        // Row 2 is a test-link module, so it opens the email screen instead of a module detail.
        touch(row(list, 2).findViewById(R.id.listViewRelatvieLayout));
        EmailTestLinkActivity test = startNext(EmailTestLinkActivity.class);
        assertEquals("Mid-course test", text(test, R.id.testLinkTitle));
        test.findViewById(R.id.emailTestLinkButton).performClick();
        // Read without waiting: the chooser must already have started by the time the click
        // returns.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send Intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Test link is : https://example.com/tests/mid-course",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLoadStoppedByAPauseStartsAgainAndTheListLaysOut() {
        InitialActivity home = signIn(STUDENT, STUDENT_PASSWORD);
        // performClick without idling, so the tab's load is still in progress.
        home.findViewById(R.id.modulesRG).performClick();
        // Runs one main-looper task at a time until the list exists, so the pause falls between
        // the list appearing and its data arriving.
        while (home.findViewById(R.id.listview_modules) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);

        // row waits for the adapter, so this passes only if the load starts again after the
        // resume.
        ListView list = (ListView) home.findViewById(R.id.listview_modules);
        assertEquals("Getting Started", text(row(list, 1), R.id.listview_module_title_textview));
        layOut(list);
        // Laid out, the list has the header, the three modules and the footer as children.
        assertEquals("header, 3 modules and footer", 5, list.getChildCount());
        assertNotSame("each view has one place", list.getChildAt(0), list.getChildAt(4));
    }

    @Test
    public void completedModuleIsTickedAndALaterOneGreyedWithItsDate() {
        InitialActivity home = signIn(STUDENT, STUDENT_PASSWORD);
        // All three contents of "Getting Started" are at 100% before the tab is built, so its row
        // gets the tick.
        for (String id : new String[] {"c-video-1", "c-audio-1", "c-pdf-1"}) {
            Cache.progressUpdate.add(progress(id));
        }
        ListView list = modulesTab(home);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.listview_played_image)
                .getVisibility());

        View later = row(list, 3);
        assertEquals("Meal Planning", text(later, R.id.listview_module_title_textview));
        // The expected date is formatted with the same pattern and default locale as the row, from
        // the module's millisecond value.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                .format(new Date(4102444800000L)), text(later, R.id.listview_textview_hidden));
        assertEquals(View.VISIBLE, later.findViewById(R.id.listview_textview_hidden)
                .getVisibility());
        touch(later.findViewById(R.id.listViewRelatvieLayout));
        // A greyed row starts no activity when touched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
