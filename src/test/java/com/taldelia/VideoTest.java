/*
 * Robolectric tests of the player screen for the "Getting Started" module. play opens the module's
 * list once, taps a row, launches VideoActivity and then fakes what the media system would do,
 * setting a duration and firing the prepared callback. seek drives the seek bar listener as a user
 * drag. The first test checks the time labels, thirty-second rewind, pause and full screen, and
 * that leaving the screen posts the watched percent and shows it on the row. The second checks
 * that a percent recorded offline is queued in preferences and sent with the next post once back
 * online.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.taldelia.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class VideoTest extends AppTest {

    /**
     * Kept across play calls so the module list is opened once and later rows are tapped in the
     * same list.
     */
    private ListView contents;

    /** Plays row of "Getting Started" (1 video, 2 audio) until its media is prepared. */
    private ActivityController<VideoActivity> play(int row, int duration) {
        if (contents == null) {
            contents = openGettingStarted();
        }
        touch(row(contents, row).findViewById(R.id.cell_modules_relative_layout));
        ActivityController<VideoActivity> player = launchNext(VideoActivity.class);
        VideoView video = (VideoView) player.get().findViewById(R.id.videoview);
        // Robolectric's VideoView never loads media, so the duration is set on its shadow before
        // the prepared callback reads it.
        shadowOf(video).setDuration(duration);
        // The callback is fired by hand with a null MediaPlayer, so the app's listener must not
        // rely on that argument.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return player;
    }

    private static void seek(VideoActivity player, int position) {
        SeekBar bar = (SeekBar) player.findViewById(R.id.videoProgress);
        // fromUser is true, as for a real drag, so the activity treats the change as a seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, position, true);
    }

    @Test
    public void playSeekAndLeaveRecordsTheWatchedPercent() throws Exception {
        ActivityController<VideoActivity> controller = play(1, 100000);
        VideoActivity player = controller.get();
        VideoView video = (VideoView) player.findViewById(R.id.videoview);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/overview.mp4"));
        assertTrue(video.isPlaying());
        // A duration of 100000 ms is 100 seconds, shown as "01:40".
        assertEquals("01:40", text(player, R.id.endTime));

        seek(player, 80000);
        player.findViewById(R.id.thirtySecBackButton).performClick();
        // Seeking to 80000 and going back thirty seconds gives 80000 - 30000 = 50000, shown as
        // "00:50".
        assertEquals(50000, video.getCurrentPosition());
        assertEquals("00:50", text(player, R.id.startTime));
        player.findViewById(R.id.pauseVideo).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.playVideo).getVisibility());

        player.findViewById(R.id.fullScreenMode).performClick();
        assertTrue((player.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        player.findViewById(R.id.normalScreenMode).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.fullScreenMode).getVisibility());

        // 90000 of 100000 ms is 90 percent; pausing the controller is what triggers the post,
        // which is awaited before the row is checked.
        seek(player, 90000);
        controller.pause();
        idleUntil("the percent posted", () -> {
            return Integer.valueOf(90).equals(serverProgress().get("c-video-1"));
        });
        assertEquals("90%", text(row(contents, 1), R.id.cell_modules_tag));
    }

    @Test
    public void offlinePercentIsQueuedAndSentWithTheNextPost() throws Exception {
        ActivityController<VideoActivity> video = play(1, 100000);
        // 97000 of 100000 ms gives 97 percent, recorded while the network is off.
        seek(video.get(), 97000);
        setNetwork(false, false);
        video.pause();
        SharedPreferences queue = app.getSharedPreferences("pref", 0);
        // With no network the percent is queued in the "pref" preferences: percentSize counts
        // entries, and percentValue0 holds content id, percent and module title joined by commas.
        assertEquals(1, queue.getInt("percentSize", 0));
        assertEquals("c-video-1,97,Getting Started", queue.getString("percentValue0", null));
        assertEquals(View.VISIBLE, row(contents, 1).findViewById(R.id.cell_modules_tag_checked)
                .getVisibility());

        setNetwork(true, true);
        // Back online, the audio row is played for 60000 ms and left at 30000, which is 50
        // percent.
        ActivityController<VideoActivity> audio = play(2, 60000);
        seek(audio.get(), 30000);
        audio.pause();
        // Posting the audio percent also sends the queued entry, so the queue empties and the
        // server ends up with both 97 and 50.
        idleUntil("the queue sent", () -> queue.getInt("percentSize", 0) == 0);
        assertEquals(Integer.valueOf(97), serverProgress().get("c-video-1"));
        assertEquals(Integer.valueOf(50), serverProgress().get("c-audio-1"));
    }
}
