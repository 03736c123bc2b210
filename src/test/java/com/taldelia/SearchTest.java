/*
 * Robolectric tests of the home screen's search tab, run through the helper search, which types a
 * query into the search box and returns the result list. The first test checks several things: the
 * hit rows for queries that match by title, tag or description; the no-result view; that showing
 * the screen again does not repeat results; that a tapped result opens the video screen; and that
 * leaving and re-entering the tab keeps the query without stacking text watchers. The second test
 * saves a result from its arrow by running the started download service in place.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taldelia.activity.VideoActivity;
import com.taldelia.service.DownloadService;
import com.taldelia.utilities.LocalStoreManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTest {

    /**
     * Signs in and opens the search tab only when home is still null, so later calls in the same
     * test reuse one activity and its search box.
     */
    private ListView search(String text) {
        if (home == null) {
            home = signIn(STUDENT, STUDENT_PASSWORD);
            tab(home, R.id.searchRG);
        }
        ((EditText) home.findViewById(R.id.seachBox)).setText(text);
        // Runs whatever is queued on the main looper, so results posted after the text change are
        // in the list before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) home.findViewById(R.id.listViewContent);
    }

    @Test
    public void searchMatchesTitlesTagsAndDescriptionsOfAvailableModules() {
        ListView results = search("OVERVIEW");
        // The upper-case query must still hit "Course overview", so matching is expected to ignore
        // case; row 0 is a header row and module rows follow it.
        assertEquals(3, results.getAdapter().getCount());
        assertEquals("Getting Started", text(row(results, 0), R.id.headerText));
        assertEquals("Course overview", text(row(results, 1), R.id.cell_modules_title_textview));

        // "Kitchen habits talk" has no "hydration" in its title, so this hit can only come through
        // the module's tags or description.
        results = search("hydration");
        assertEquals(3, results.getAdapter().getCount());
        assertEquals("Kitchen habits talk",
                text(row(results, 1), R.id.cell_modules_title_textview));

        // Likewise "printable" is not in the title "Food groups handout", so the match must come
        // from another field.
        results = search("printable");
        assertEquals("Food groups handout",
                text(row(results, 1), R.id.cell_modules_title_textview));

        // The query is passed as the assertion message, so a failure names the word that wrongly
        // found something.
        for (String none : new String[] {"zebra", "planning"}) {
            search(none);
            assertEquals(none, View.VISIBLE,
                    home.findViewById(R.id.noResultFound).getVisibility());
        }

        results = search("course");
        // With "course" still typed, the screen is shown again; the count must stay 3, so
        // redisplay must not append the results a second time.
        showAgain(home);
        assertEquals("results are not repeated", 3,
                ((ListView) home.findViewById(R.id.listViewContent)).getAdapter().getCount());
        // The list is looked up again so that the row touched belongs to the list shown after the
        // redisplay.
        results = (ListView) home.findViewById(R.id.listViewContent);
        touch(row(results, 1).findViewById(R.id.cell_modules_relative_layout));
        assertEquals("c-video-1", startNext(VideoActivity.class).getIntent()
                .getStringExtra("id"));

        EditText box = (EditText) home.findViewById(R.id.seachBox);
        // The watcher count is taken before a round trip through another tab; an equal count
        // afterwards means the left tab removed its watcher rather than adding one per visit.
        int watchers = shadowOf(box).getWatchers().size();
        tab(home, R.id.welcomeRG);
        tab(home, R.id.searchRG);
        assertEquals("the left tab's watcher is gone", watchers, shadowOf(box).getWatchers().size());
        assertEquals("course", ((EditText) home.findViewById(R.id.seachBox)).getText()
                .toString());
        assertEquals(3, ((ListView) home.findViewById(R.id.listViewContent)).getAdapter()
                .getCount());

        // The cancel control must empty the search box.
        home.findViewById(R.id.cancelSearchText).performClick();
        assertEquals("", ((EditText) home.findViewById(R.id.seachBox)).getText().toString());
    }

    @Test
    public void aResultIsSavedFromItsArrow() {
        ListView results = search("handout");
        assertARecycledHandoutRowDropsItsTick(results, 1);

        // Tapping the row's top-right arrow starts the download service rather than an activity.
        row(results, 1).findViewById(R.id.cell_modules_right_top_image).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the recorded intent is handed to a
        // DownloadService built here and handled directly.
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        // Lets the main thread apply what the finished download posts, such as the row's new icon.
        shadowOf(Looper.getMainLooper()).idle();

        // The saved file is named after the content id, "c-pdf-1" plus ".pdf", in the media
        // folder.
        assertTrue(new File(LocalStoreManager.getMediaFolder(), "c-pdf-1.pdf").exists());
        assertEquals(R.drawable.curved_green_down, shadowOf(row(results, 1)
                .findViewById(R.id.cell_modules_right_top_image).getBackground())
                .getCreatedFromResId());
    }
}
