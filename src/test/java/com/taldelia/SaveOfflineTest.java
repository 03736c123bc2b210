/*
 * Covers the rows of a module's detail list and saving their content for offline use. A save tap
 * starts DownloadService with the content's url and id. runDownloads then runs each recorded start
 * on the test thread, writing the files named by content id into the media folder. The arrow on
 * each row shows its state, and Cache.stopContentArrayList carries a request to stop a running
 * download. The Downloads tab of the home screen lists saved items by module and removes them one
 * at a time or all at once.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taldelia.activity.ModuleDetailActivity;
import com.taldelia.activity.PDFReaderAct;
import com.taldelia.activity.VideoActivity;
import com.taldelia.service.DownloadService;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SaveOfflineTest extends AppTest {

    /** Runs the downloads the app started, as the system runs an IntentService. */
    private void runDownloads() {
        Intent download;
        // getNextStartedService consumes each recorded start, so the loop ends when none are left.
        // Starts recorded by downloads that are run here are picked up too.
        while ((download = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            // handleIntent runs the service body on the test thread, so each download has finished
            // before the next one starts.
            Robolectric.buildIntentService(DownloadService.class, download).create()
                    .handleIntent();
        }
        // Lets the UI updates the downloads posted reach the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The arrow's state is read from the resource id of its background: red down for not saved,
     * green down for saved, and red stop while a download runs.
     */
    private static int arrow(View row) {
        return shadowOf(row.findViewById(R.id.cell_modules_right_top_image).getBackground())
                .getCreatedFromResId();
    }

    private static File saved(String name) {
        return new File(LocalStoreManager.getMediaFolder(), name);
    }

    @Test
    public void rowsShowTypeDurationAndProgressAndOpenTheirContent() {
        ListView list = openGettingStarted();
        View video = row(list, 1);
        assertEquals("Course overview", text(video, R.id.cell_modules_title_textview));
        // Duration and progress come from the server's data: the video is at 40%, while the audio,
        // with no record, reads "New".
        assertEquals("01:35", text(video, R.id.cell_module_time_textview));
        assertEquals("40%", text(video, R.id.cell_modules_tag));
        assertEquals("New", text(row(list, 2), R.id.cell_modules_tag));
        // The handout has no duration, so its time view is hidden.
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.cell_module_time_textview)
                .getVisibility());
        assertEquals(R.drawable.curved_red_down, arrow(video));

        touch(video.findViewById(R.id.cell_modules_relative_layout));
        VideoActivity player = startNext(VideoActivity.class);
        // The player gets the content id and module name as Intent extras.
        assertEquals("c-video-1", player.getIntent().getStringExtra("id"));
        assertEquals("Getting Started", player.getIntent().getStringExtra("moduleName"));
        touch(row(list, 4).findViewById(R.id.cell_modules_relative_layout));
        assertEquals("c-pdf-1", startNext(PDFReaderAct.class).getIntent().getStringExtra("id"));

        setNetwork(false, false);
        touch(row(list, 2).findViewById(R.id.cell_modules_relative_layout));
        // Content that is not saved cannot open offline.
        dialog("Please connect to the Internet");
    }

    @Test
    public void saveAllThenOpenOfflineAndRemoveInDownloads() {
        ListView list = openGettingStarted();
        // The list's context is the detail screen that holds the Save All button.
        ModuleDetailActivity detail = (ModuleDetailActivity) list.getContext();
        detail.findViewById(R.id.saveAll).performClick();
        ok(dialog("Are you sure you want to download all of the content in this module?"));
        runDownloads();
        assertTrue(saved("c-video-1.mp4").exists());
        assertTrue(saved("c-audio-1.mp3").exists());
        assertTrue(saved("c-pdf-1.pdf").exists());
        assertEquals(R.drawable.curved_green_down, arrow(row(list, 1)));
        detail.findViewById(R.id.saveAll).performClick();
        // A second Save All finds every item saved and only says so.
        dialog("All of the content in this module are downloaded.");

        // home is the screen openGettingStarted signed in to, still alive under the detail screen.
        tab(home, R.id.downlodsRG);
        ListView downloads = (ListView) home.findViewById(R.id.listViewContent);
        assertEquals("Getting Started", text(row(downloads, 0), R.id.headerText));
        // One module header plus its three saved items.
        assertEquals(4, downloads.getAdapter().getCount());
        showAgain(home);
        downloads = (ListView) home.findViewById(R.id.listViewContent);
        row(downloads, 0);
        // The tab's view is rebuilt on the same fragment; the count must stay 4, not grow to 8.
        assertEquals("saved items are not repeated", 4, downloads.getAdapter().getCount());
        // Position 3 in the downloads list is the handout.
        assertARecycledHandoutRowDropsItsTick(downloads, 3);
        setNetwork(false, false);
        touch(row(downloads, 1).findViewById(R.id.cell_modules_relative_layout));
        VideoActivity player = startNext(VideoActivity.class);
        // Offline, the video plays from the saved file's path.
        assertEquals(saved("c-video-1.mp4").getPath(),
                shadowOf((android.widget.VideoView) player.findViewById(R.id.videoview))
                        .getVideoPath());

        // In the Downloads tab the arrow removes the file, and the list drops that row.
        row(downloads, 1).findViewById(R.id.cell_modules_right_top_image).performClick();
        assertFalse(saved("c-video-1.mp4").exists());
        assertEquals(3, downloads.getAdapter().getCount());

        home.findViewById(R.id.removeAll).performClick();
        ok(dialog("Are you sure you want to remove all your downloaded content?"));
        // Remove All empties the media folder and shows the empty-state view.
        assertEquals(0, LocalStoreManager.getMediaFiles().length);
        assertEquals(View.VISIBLE, home.findViewById(R.id.noDataDownloads).getVisibility());
    }

    @Test
    public void saveAllWithCaptionsQueuesEachItemOnceWithItsUrl() {
        // With close captions turned on, Save All must still queue each item once.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putBoolean("isCloseCaption", true).commit();
        ListView list = openGettingStarted();
        ((ModuleDetailActivity) list.getContext()).findViewById(R.id.saveAll).performClick();
        ok(dialog("Are you sure you want to download all of the content in this module?"));

        // The starts are only read, not run, so no file is written.
        List<String> ids = new ArrayList<String>();
        Intent download;
        while ((download = shadowOf(app).getNextStartedService()) != null) {
            assertNotNull("no row is queued without a url", download.getStringExtra("url"));
            ids.add(download.getStringExtra("id"));
        }
        assertEquals(Arrays.asList("c-video-1", "c-audio-1", "c-pdf-1"), ids);
    }

    @Test
    public void savingNeedsWifi() {
        ListView list = openGettingStarted();
        // Connected, but on mobile data only.
        setNetwork(true, false);
        row(list, 1).findViewById(R.id.cell_modules_right_top_image).performClick();
        dialog("Saving requires a Wi-Fi connection.");
        // The Wi-Fi check comes before any download starts.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aSecondTapStopsTheDownload() {
        ListView list = openGettingStarted();
        row(list, 2).findViewById(R.id.cell_modules_right_top_image).performClick();
        // The first tap starts the download, and the arrow turns to stop.
        assertEquals(R.drawable.straight_red_stop, arrow(row(list, 2)));
        // The second tap asks for a stop: the content id goes into Cache.stopContentArrayList and
        // the arrow goes back to down.
        row(list, 2).findViewById(R.id.cell_modules_right_top_image).performClick();
        assertEquals(R.drawable.straight_red_down, arrow(row(list, 2)));
        assertTrue(Cache.stopContentArrayList.contains("c-audio-1"));

        // The queued download then runs; it writes no file, and the id leaves the stop list.
        runDownloads();
        assertFalse(saved("c-audio-1.mp3").exists());
        assertTrue(Cache.stopContentArrayList.isEmpty());
        assertEquals(R.drawable.straight_red_down, arrow(row(list, 2)));
    }

    @Test
    public void aMissingFileFailsTheDownload() {
        ListView list = openGettingStarted();
        row(list, 1).findViewById(R.id.cell_modules_right_top_image).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // Changes the url so the server has no such file.
        download.putExtra("url", download.getStringExtra("url").replace("overview", "missing"));
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();

        ok(dialog("File not found. Download could not complete at this moment"));
        assertFalse(saved("c-video-1.mp4").exists());
        // After the failure, the arrow is back to not saved.
        assertEquals(R.drawable.curved_red_down, arrow(row(list, 1)));
    }
}
