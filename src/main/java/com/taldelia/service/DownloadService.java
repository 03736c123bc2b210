/*
 * Handles each start request in turn on the IntentService worker thread, so only one download runs
 * at a time. onHandleIntent checks storage and opens the connection, then rejects non-200 replies
 * and bodies larger than the free space. copy then streams the body while polling Cache for stop
 * requests. Each handled outcome ends in one final publish, and copy adds intermediate ones, so a
 * receiver sees the latest state.
 */
package com.taldelia.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.taldelia.activity.LoginActivity;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves one content, given by the String extras "url", "type" and "id", for offline use. The url
 * is downloaded into a temporary file that becomes the content's saved file only when complete.
 * While it runs and when it ends, the sticky broadcast the screens register for carries "id",
 * "url" and "progress": 0 to 99 running, 100 done, -1 stopped or failed; a failure adds
 * "exception": "internet disconnected", "file not found", "memory full", or another text when no
 * storage is mounted.
 */
public class DownloadService extends IntentService {

	private static final String TAG = "DownloadService$";

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String url = intent.getStringExtra("url");
		final String id = intent.getStringExtra("id");
		File target = LocalStoreManager.getFileForMedia(id,
				intent.getStringExtra("type"));
		// Checked before any network work, so a missing card costs no download.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			publish(id, url, -1, "memory card not available");
			return;
		}
		File folder = target.getParentFile();
		// Creates the media folder so the final rename has somewhere to go.
		folder.mkdirs();
		// Beside the media folder, so that a partial file never counts as saved.
		File temp = new File(folder.getParentFile(), target.getName() + ".part");
		String exception = null;
		boolean stopped = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Reading the response code sends the request; any I/O failure from here on is
			// reported as "internet disconnected".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				exception = "file not found";
			} else if (connection.getContentLength() > folder.getUsableSpace()) {
				exception = "memory full";
			} else {
				stopped = copy(connection.getInputStream(), temp,
						connection.getContentLength(), id, url);
			}
		} catch (IOException e) {
			Logger.e(TAG, "IOException", e);
			exception = "internet disconnected";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A failed rename leaves exception null, so that -1 carries no "exception" extra; the
		// partial file is deleted in every failure case.
		if (exception != null || stopped || !temp.renameTo(target)) {
			temp.delete();
			publish(id, url, -1, exception);
		} else {
			publish(id, url, 100, null);
		}
	}

	/**
	 * Copies in to temp, sending the progress as it goes; true when the download was stopped by
	 * the user (its id in Cache.stopContentArrayList, which is then cleared) or by signing out.
	 */
	private boolean copy(InputStream in, File temp, long length, String id,
			String url) throws IOException {
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[8192];
			long total = 0;
			int lastProgress = -1;
			int count;
			while ((count = in.read(buffer)) > 0) {
				// Checked after each read and before writing. remove both detects and consumes the
				// user's stop request, so a later download of the same id is not stopped by it.
				if (Cache.stopContentArrayList.remove(id) || Cache.stopServiceOnLogout) {
					return true;
				}
				out.write(buffer, 0, count);
				total += count;
				// Scaled to 99 so that 100 only ever means the file was renamed into place: 500 of
				// 1000 bytes gives 49, and with no length the progress stays 0.
				int progress = length > 0 ? (int) (total * 99 / length) : 0;
				// Broadcasts only when the percent changes, at most about 100 times per download.
				if (progress != lastProgress) {
					publish(id, url, progress, null);
					lastProgress = progress;
				}
			}
			return false;
		} finally {
			out.close();
			in.close();
		}
	}

	private void publish(String id, String url, int progress, String exception) {
		Intent broadcast = new Intent(LoginActivity.DownloadReceiver.PROCESS_RESPONSE);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("id", id);
		broadcast.putExtra("url", url);
		broadcast.putExtra("progress", progress);
		if (exception != null) {
			broadcast.putExtra("exception", exception);
		}
		// Sticky, so a screen that registers later still receives the most recent progress
		// broadcast.
		sendStickyBroadcast(broadcast);
	}
}
