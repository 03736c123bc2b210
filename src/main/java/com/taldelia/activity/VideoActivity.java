/*
 * Wires a VideoView to its own play, pause, thirty-second-back, seek bar and full-screen controls.
 * Playback starts when the media is prepared. Play and pause swap the two buttons and start or
 * stop a once-a-second task that mirrors the position in the seek bar and the start time. The seek
 * bar works in milliseconds, its maximum being the duration. On pause, recordProgress updates the
 * shared Cache.progressUpdate list and either posts every queued entry plus the current one, or
 * appends the current one to the queue in the preferences.
 */
package com.taldelia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Plays the video or audio content named by the "id" and "type" extras: its saved file when there
 * is one, else the "url" extra. When the screen pauses, the watched percent is recorded for the
 * id, posted to the server when online and queued in the "pref" file when offline.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoActivity extends Activity {

	protected static final String TAG = "VideoActivity$";
	/**
	 * Milliseconds, the unit of VideoView positions.
	 */
	private static final int THIRTY_SECONDS = 30000;
	VideoView videoView;
	ImageView playVideo, pauseVideo, thirtySecBackButton, fullScreenMode,
			normalScreenMode;
	SeekBar videoProgress;
	TextView startTime, endTime, backButton;
	/**
	 * Made during construction on the main thread, so posted tasks run there and may touch the
	 * views.
	 */
	final Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms until removed; play() starts the chain and pause() ends it.
	 */
	final Runnable showPositionTask = new Runnable() {
		@Override
		public void run() {
			showPosition();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.layout_video_activity);
		FlurryAgent.logEvent("S_VIDEO");
		FlurryAgent.onPageView();
		videoView = (VideoView) findViewById(R.id.videoview);
		playVideo = (ImageView) findViewById(R.id.playVideo);
		pauseVideo = (ImageView) findViewById(R.id.pauseVideo);
		thirtySecBackButton = (ImageView) findViewById(R.id.thirtySecBackButton);
		fullScreenMode = (ImageView) findViewById(R.id.fullScreenMode);
		normalScreenMode = (ImageView) findViewById(R.id.normalScreenMode);
		videoProgress = (SeekBar) findViewById(R.id.videoProgress);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		backButton = (TextView) findViewById(R.id.back1);

		File savedFile = LocalStoreManager.getFileForMedia(getIntent()
				.getStringExtra("id"), getIntent().getStringExtra("type"));
		// A saved copy is preferred, so playback works offline once DownloadService has stored the
		// file.
		if (savedFile.exists()) {
			videoView.setVideoPath(savedFile.getPath());
		} else {
			videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		}
		Logger.i(TAG, "playing " + getIntent().getStringExtra("title"));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The seek bar's range is the duration in milliseconds, so its progress is the
				// playback position itself.
				videoProgress.setMax(videoView.getDuration());
				endTime.setText(formatTime(videoView.getDuration()));
				// Playback begins as soon as the media is ready, without a tap.
				play();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// At the end the controls go back to the play state and show the final position.
				pause();
			}
		});
		playVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		pauseVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
		thirtySecBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at 0: from 12000 ms, 12000 - 30000 is -18000, so the jump goes to the
				// start.
				videoView.seekTo(Math.max(0, videoView.getCurrentPosition()
						- THIRTY_SECONDS));
				showPosition();
			}
		});
		videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// showPosition's setProgress calls also land here with fromUser false; acting only
				// on user drags keeps those updates from seeking.
				if (fromUser) {
					videoView.seekTo(progress);
					startTime.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		fullScreenMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the status bar; the two buttons swap so that only the one for the other
				// mode shows.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				fullScreenMode.setVisibility(View.GONE);
				normalScreenMode.setVisibility(View.VISIBLE);
			}
		});
		normalScreenMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				normalScreenMode.setVisibility(View.GONE);
				fullScreenMode.setVisibility(View.VISIBLE);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("BTN_ACTION_BACK");
				onBackPressed();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the session opened in onStart, pairing the two across every start and stop.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing first fixes the position, so the percent recorded next matches what the user
		// saw.
		pause();
		recordProgress();
	}

	void play() {
		videoView.start();
		playVideo.setVisibility(View.GONE);
		pauseVideo.setVisibility(View.VISIBLE);
		// Removing before posting keeps repeated play() calls from running two update chains.
		handler.removeCallbacks(showPositionTask);
		handler.post(showPositionTask);
	}

	void pause() {
		videoView.pause();
		pauseVideo.setVisibility(View.GONE);
		playVideo.setVisibility(View.VISIBLE);
		handler.removeCallbacks(showPositionTask);
		// One last update, since the chain has just been stopped.
		showPosition();
	}

	void showPosition() {
		videoProgress.setProgress(videoView.getCurrentPosition());
		startTime.setText(formatTime(videoView.getCurrentPosition()));
	}

	/** mm:ss, for example 95000 ms gives "01:35". */
	static String formatTime(int milliseconds) {
		int seconds = milliseconds / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Updates or adds the id's entry in Cache.progressUpdate with the watched percent, then posts
	 * it with the queued entries, or queues "id,percent,moduleName" while offline.
	 */
	void recordProgress() {
		// With no known duration, as before the media is prepared, no percent can be computed, so
		// nothing is recorded.
		if (videoView.getDuration() <= 0) {
			return;
		}
		final String id = getIntent().getStringExtra("id");
		// The long product keeps position times 100 from overflowing an int; 45000 ms of 180000 ms
		// gives 25.
		final int percent = (int) ((long) videoView.getCurrentPosition() * 100 / videoView
				.getDuration());
		ProgressUpdate current = null;
		// Without a break, the last entry with this id is the one updated.
		for (ProgressUpdate progressUpdate : Cache.progressUpdate) {
			if (id.equals(progressUpdate.getContentId())) {
				current = progressUpdate;
			}
		}
		// The first record for an id is added to the shared list with the current credential id.
		if (current == null) {
			current = new ProgressUpdate();
			current.setContentId(id);
			current.setCredentialsId(Cache.credentialId);
			Cache.progressUpdate.add(current);
		}
		current.setProgress(percent);
		final SharedPreferences sharedPref = getSharedPreferences("pref", MODE_PRIVATE);
		final ArrayList<String> queue = new ArrayList<String>();
		// The queue is stored as percentValue0 to percentValue(n-1) plus percentSize n, and it is
		// loaded for both branches below.
		int size = sharedPref.getInt("percentSize", 0);
		for (int i = 0; i < size; i++) {
			queue.add(sharedPref.getString("percentValue" + i, ""));
		}
		if (!isOnline()) {
			// Offline, the entry "id,percent,moduleName" is appended and the whole list rewritten,
			// so a queue of 2 gains percentValue2 and a percentSize of 3.
			queue.add(id + "," + percent + "," + getIntent().getStringExtra("moduleName"));
			SharedPreferences.Editor edit = sharedPref.edit();
			for (int i = 0; i < queue.size(); i++) {
				edit.putString("percentValue" + i, queue.get(i));
			}
			edit.putInt("percentSize", queue.size());
			edit.apply();
			return;
		}
		// The anonymous task needs a final reference to the current entry.
		final ProgressUpdate posted = current;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ArrayList<ProgressUpdate> progressUpdates = new ArrayList<ProgressUpdate>();
				for (String entry : queue) {
					// The pattern also trims spaces around commas; only the id and percent are
					// read, and the module name is ignored.
					String[] parts = entry.split("\\s*,\\s*");
					ProgressUpdate progressUpdate = new ProgressUpdate();
					progressUpdate.setContentId(parts[0]);
					progressUpdate.setProgress(Integer.valueOf(parts[1]));
					progressUpdate.setCredentialsId(Cache.credentialId);
					progressUpdates.add(progressUpdate);
				}
				// The current entry goes last, after every queued one.
				progressUpdates.add(posted);
				try {
					return ApiCall.postProgress(progressUpdates);
				} catch (ConnectTimeoutException e) {
					Logger.e(TAG, "ConnectTimeoutException", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String status) {
				if ("success".equals(status)) {
					// On success the whole "pref" file is cleared, queue keys included; any other
					// status leaves the queue for the next post.
					sharedPref.edit().clear().apply();
				}
			}
		}.execute();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up also counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
