/*
 * Covers the PDF reader opened from the handout row of "Getting Started". The file is downloaded
 * into the media folder and opened, and a link on the page starts a view Intent. On pause, 100%
 * progress is posted along with any queued offline progress; the queue lives in the "pref"
 * preferences and shrinks only when sending succeeds. The saved file opens again with no network,
 * and a download that fails shows a "not available" dialog.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.radaee.reader.PDFReader;
import com.taldelia.activity.PDFReaderAct;
import com.taldelia.utilities.EndpointManager;
import com.taldelia.utilities.LocalStoreManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PdfTest extends AppTest {

    /**
     * Kept so that a second openHandout in the same test reuses the detail list instead of signing
     * in again.
     */
    private ListView contents;

    /** Opens the handout of "Getting Started" (row 4) and waits for the reader. */
    private ActivityController<PDFReaderAct> openHandout() {
        if (contents == null) {
            contents = openGettingStarted();
        }
        touch(row(contents, 4).findViewById(R.id.cell_modules_relative_layout));
        ActivityController<PDFReaderAct> reader = launchNext(PDFReaderAct.class);
        // The progress bar is hidden once the download has finished and the document is open.
        idleUntil("the reader", () -> reader.get().findViewById(R.id.progressbar)
                .getVisibility() == View.GONE);
        return reader;
    }

    private static int pages(PDFReaderAct reader) {
        return ((PDFReader) reader.findViewById(R.id.view)).PDFGetDoc().GetPageCount();
    }

    @Test
    public void aPdfOpensFollowsItsLinkRecordsItAndStaysForOffline() throws Exception {
        ActivityController<PDFReaderAct> controller = openHandout();
        PDFReaderAct reader = controller.get();
        assertEquals("Food groups handout", text(reader, R.id.Title));
        assertEquals(1, pages(reader));
        // The download is saved under the content id plus ".pdf".
        assertTrue(new File(LocalStoreManager.getMediaFolder(), "c-pdf-1.pdf").length() > 0);

        View page = reader.findViewById(R.id.view);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (20,20) on the page, where the document has its link.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com/food-groups", link.getDataString());

        // Pausing the reader posts the handout's progress; the test polls the server until it
        // reads 100.
        controller.pause();
        idleUntil("100% posted", () -> {
            return Integer.valueOf(100).equals(serverProgress().get("c-pdf-1"));
        });

        setNetwork(false, false);
        // With the network off, the reader opens the saved file instead of downloading.
        assertEquals(1, pages(openHandout().get()));
    }

    @Test
    public void theOfflineQueueIsSentWithItsContentIds() throws Exception {
        // One queued entry: percentSize is the count, and each percentValueN holds "content
        // id,percent,module name".
        app.getSharedPreferences("pref", 0).edit().putInt("percentSize", 1)
                .putString("percentValue0", "c-video-1,97,Getting Started").commit();
        openHandout().pause();
        // The queue counts as sent once percentSize is back to 0. The server then holds exactly
        // the queued video and the handout.
        idleUntil("the queue sent", () ->
                app.getSharedPreferences("pref", 0).getInt("percentSize", 0) == 0);
        Map<String, Integer> progress = serverProgress();
        assertEquals(Integer.valueOf(97), progress.get("c-video-1"));
        assertEquals(Integer.valueOf(100), progress.get("c-pdf-1"));
        assertEquals(2, progress.size());
    }

    @Test
    public void aBriefLeaveDuringTheDownloadStillOpensTheDocument() {
        contents = openGettingStarted();
        touch(row(contents, 4).findViewById(R.id.cell_modules_relative_layout));
        // A pause and resume straight after launch, while the file is still downloading; the
        // document must still open.
        ActivityController<PDFReaderAct> reader = launchNext(PDFReaderAct.class).pause().resume();
        idleUntil("the reader", () -> reader.get().findViewById(R.id.progressbar)
                .getVisibility() == View.GONE);
        assertEquals(1, pages(reader.get()));
    }

    @Test
    public void aFailedPostKeepsTheOfflineQueue() throws Exception {
        app.getSharedPreferences("pref", 0).edit().putInt("percentSize", 1)
                .putString("percentValue0", "c-video-1,97,Getting Started").commit();
        ActivityController<PDFReaderAct> reader = openHandout();
        // The server is stopped before the pause, so the progress post fails.
        stopServer();
        reader.pause();
        CountDownLatch posted = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countDown runs only after
        // the AsyncTask work the pause queued ahead of it.
        AsyncTask.SERIAL_EXECUTOR.execute(posted::countDown);
        assertTrue(posted.await(20, TimeUnit.SECONDS));
        // Lets the failed post's main-thread callbacks run before the queue is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getSharedPreferences("pref", 0).getInt("percentSize", 0));
    }

    @Test
    public void aBrokenDownloadSaysTheContentIsNotAvailable() {
        // The reader is started directly with the extras it reads, for a file the server does not
        // have.
        Intent intent = new Intent(app, PDFReaderAct.class)
                .putExtra("url", EndpointManager.BASE_URL + "files/missing.pdf")
                .putExtra("id", "c-missing").putExtra("name", "Missing");
        Robolectric.buildActivity(PDFReaderAct.class, intent).setup();
        dialog("The content you are trying to view is not available. Please try again later");
        // File.length is 0 both for a missing file and for an empty one, so either passes.
        assertEquals(0, new File(LocalStoreManager.getMediaFolder(), "c-missing.pdf").length());
    }
}
