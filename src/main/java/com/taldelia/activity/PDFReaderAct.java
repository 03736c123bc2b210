/*
 * Downloads a PDF named by the intent's "url" extra, shows it in the reader view, and reports the
 * item as 100% complete when the screen is paused. onCreate inflates the layout and calls
 * downloadPdf, whose AsyncTask copies the bytes into a temp file, moves that file into a cache
 * folder and opens it in m_reader. onPause deletes the temp folder, records progress in the shared
 * Cache, and cancels the task. A finished item is either queued in SharedPreferences as
 * "id,percent,moduleName" text when offline or posted with postProgress when online. onResume
 * restarts the screen if a download was cut short.
 */
package com.taldelia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.Logger;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.pdfex.PDFView;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Of the reader listener callbacks, only OnAnnotClicked and OnOpenURI have bodies.
 */
public class PDFReaderAct extends Activity implements
		PDFReader.PDFReaderListener, PDFView.PDFAnnotListener {

	ProgressBar progress;
	String pdfUrl;
	private PDFReader m_reader = null;
	/**
	 * Created once; onPostExecute closes and reopens it, and onDestroy closes it.
	 */
	private final Document m_doc = new Document();
	private RelativeLayout m_layout;
	private RelativeLayout testLinkLayout;
	TextView title, backButton;
	protected static final String TAG = "PDFREADER$";
	/**
	 * Queued progress entries, each "id,percent,moduleName". onPause fills this from preferences
	 * and postProgress reads it.
	 */
	ArrayList<String> checkedList = new ArrayList<String>();
	SharedPreferences sharedPref;
	/**
	 * Built inside postProgress's background step and emptied in its onPostExecute.
	 */
	ArrayList<ProgressUpdate> progressUpdateArrayList = new ArrayList<ProgressUpdate>();
	String contentId;
	File tmpDir, tempFile, targetFile, file;
	URL url;
	URLConnection urlConn;
	InputStream inputStream;
	OutputStream outputStream;
	/**
	 * Kept so that onPause can cancel the download and onResume can test isCancelled.
	 */
	AsyncTask<Void, Void, String> pdfReaderTask;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global.Init(this);
		// requestWindowFeature only works before setContentView, which is why this branch runs
		// first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		} else
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		FlurryAgent.logEvent("S_PDF");
		FlurryAgent.onPageView();

		// "id" names both the cached file and the progress entry.
		pdfUrl = getIntent().getStringExtra("url");
		contentId = getIntent().getStringExtra("id");
		m_layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.reader, null);

		testLinkLayout = (RelativeLayout) m_layout
				.findViewById(R.id.testlinkLayout);
		m_reader = (PDFReader) m_layout.findViewById(R.id.view);
		progress = (ProgressBar) m_layout.findViewById(R.id.progressbar);
		Logger.i("tag in pdf reader", pdfUrl + "");
		Logger.i("tag in pdf reader",
				getIntent().getStringExtra("moduleName") + "");

		// This runs before setContentView but after inflation, because the task's callbacks use
		// m_reader and progress from the inflated layout.
		try {
			downloadPdf();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		setContentView(m_layout);

		title = (TextView) findViewById(R.id.Title);
		title.setText(getIntent().getStringExtra("name"));
		title.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));

		backButton = (TextView) findViewById(R.id.back);
		backButton.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));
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
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Target path is <root>/IIN/<id>.pdf and temp path is <root>/view/<id>.pdf. Root is the public
	 * Downloads folder when external storage is mounted, and the app's files dir otherwise. For id
	 * "42" that gives IIN/42.pdf and view/42.pdf; a null id yields "null.pdf".
	 */
	public void downloadPdf() throws IOException {
		File sdcard;
		String pdfFileName = contentId + ".pdf";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdcard = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			File directory = new File(sdcard, "IIN");
			if (!directory.exists()) {
				directory.mkdir();
			}

			// The temp folder sits beside IIN, not inside it, so removing it with rm -r leaves the
			// cached copy.
			tmpDir = new File(sdcard, "view");
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			tempFile = new File(tmpDir, pdfFileName);
			targetFile = new File(directory, pdfFileName);

			Logger.i("Tag", "temp file path" + tempFile);
			Logger.i("Tag", "targer file path" + targetFile);

		} else {
			sdcard = this.getFilesDir();
			File directory = new File(sdcard, "IIN");
			directory.mkdir();
			tmpDir = new File(sdcard, "view");
			tmpDir.mkdir();
			tempFile = new File(tmpDir, pdfFileName);
			targetFile = new File(directory, pdfFileName);
		}

		try {
			// Any failure here is only printed; the download later writes through FileOutputStream
			// anyway.
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		pdfReaderTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Logger.i("tag before pdfFileName check", "ok"
						+ targetFile.length());
				// File.length is 0 for a missing file as well. A non-empty cached copy therefore
				// skips the network and goes straight to "success".
				if (targetFile.length() == 0) {
					Logger.i("tag after pdfFileName check", "nope");

					try {

						url = new URL(pdfUrl);

						urlConn = url.openConnection();
						urlConn.setDoOutput(true);
						// The connect timeout is 6000 ms.
						urlConn.setConnectTimeout(6000);
						urlConn.connect();

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {

						// The bytes come from a second request through url.openStream(), buffered
						// at 8 KiB and copied 1 KiB at a time.
						inputStream = new BufferedInputStream(url.openStream(),
								8192);
						Logger.i("tag in pdf reader", "1");

						outputStream = new FileOutputStream(tempFile);

						byte data[] = new byte[1024];
						long total = 0;
						int count;
						Logger.i("tag in pdf reader", "2");

						while ((count = inputStream.read(data)) > 0) {
							total += count;
							outputStream.write(data, 0, count);
							Logger.i("tag in pdf reader", "3");

							// Cancellation is checked after each chunk. A cancelled task drops the
							// partial temp file, and AsyncTask then skips onPostExecute, so this
							// null never reaches results.equals.
							if (isCancelled()) {
								if (tempFile.exists()) {
									tempFile.delete();
								}
								return null;
							}

						}
						Logger.i("tag in pdf reader", "4");

						outputStream.close();
						inputStream.close();

					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						return "failed";
					} catch (Exception e) {
						e.printStackTrace();
						return "failed";
					}
				}

				// This is also returned when a cached copy made the download unnecessary.
				return "success";
			}

			@SuppressLint("CommitPrefEdits")
			@SuppressWarnings("unused")
			@Override
			protected void onPostExecute(final String results) {
				Logger.i("tag in pdf reader", "5");
				if (results.equals("success")) {
					Logger.i("tag in pdf reader", "in success");
					// Only a fresh download is moved from view/<id>.pdf to IIN/<id>.pdf;
					// afterwards the whole view folder is removed by a shell command.
					if (targetFile.length() == 0) {
						tempFile.renameTo(targetFile);
						tempFile.delete();

						String command = "rm -r " + tmpDir;
						Runtime runTime = Runtime.getRuntime();
						try {
							runTime.exec(command);
						} catch (IOException e) {

						}
					}
					try {
						// Close comes before Open, so reopening releases any earlier document.
						// Open is called with a null password. Errors, including OutOfMemoryError,
						// are printed and the spinner is still hidden.
						m_doc.Close();
						m_doc.Open(targetFile.getAbsolutePath(), null);
						m_reader.PDFOpen(m_doc, false, PDFReaderAct.this);
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PDFReaderAct.this);
						// The dialog is not cancelable, so Ok is the only way out; it goes back,
						// leaving the screen.
						builder.setMessage(
								"The content you are trying to view is not available. Please try again later")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
												onBackPressed();
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Hidden in both branches; onResume reads this visibility to tell whether the
				// download finished.
				progress.setVisibility(View.GONE);
			}

		};
		pdfReaderTask.execute();

	}

	@Override
	public void onPause() {
		super.onPause();

		// The temp folder is removed on every pause, whether or not the download finished.
		if (tmpDir.exists()) {
			String command = "rm -r " + tmpDir;
			Runtime runTime = Runtime.getRuntime();
			try {
				runTime.exec(command);
			} catch (IOException e) {

			}

		}
		Cache.checkContent = contentId;
		final String id = getIntent().getStringExtra("id");
		final String moduleName = getIntent().getStringExtra("moduleName");
		sharedPref = getSharedPreferences("pref", MODE_PRIVATE);

		String defaultValue = getResources().getString(R.string.loggedin);

		// The queue is rebuilt from "percentSize" and "percentValue<i>" keys. Missing keys fall
		// back to the loggedin string.
		int size = sharedPref.getInt("percentSize", 0);
		for (int i = 0; i < size; i++) {
			checkedList.add(sharedPref.getString("percentValue" + i,
					defaultValue));
		}
		// The loop stops at the first entry for this id and adds one only after reaching the last
		// index without a match. With [A,B] and id C: i=0 misses, i=1 is last, so C is added; then
		// i=2 finds C and breaks.
		for (int iProg = 0; iProg < Cache.progressUpdate.size(); iProg++) {
			if (Cache.progressUpdate.get(iProg).getContentId().equals(id)) {
				break;
			} else if (iProg == (Cache.progressUpdate.size() - 1)) {

				ProgressUpdate progressUpdate = new ProgressUpdate();
				progressUpdate.setContentId(id);
				progressUpdate.setCredentialsId(Cache.credentialId);
				progressUpdate.setProgress(100);
				Cache.progressUpdate.add(progressUpdate);

				if (!isOnline()) {

					// When offline, the entry is added at most once, and the whole list is written
					// back as percentValue0..n-1 plus percentSize.
					if (!checkedList.contains(id + "," + 100 + "," + moduleName)) {
						checkedList.add(id + "," + 100 + "," + moduleName);
					}

					Logger.i("tag array size", "" + checkedList.size());

					SharedPreferences.Editor edit = sharedPref.edit();
					for (int j = 0; j < checkedList.size(); j++) {
						edit.putString("percentValue" + j, checkedList.get(j));
					}
					edit.putInt("percentSize", checkedList.size());

					Logger.i("tag array size", "" + checkedList.size());
					edit.apply();

				} else {

					postProgress(id);
				}
			}
		}

		// With an empty cache the loop above never runs, so the same handling is repeated here.
		if (Cache.progressUpdate.size() == 0) {

			ProgressUpdate progressUpdate = new ProgressUpdate();
			progressUpdate.setContentId(id);
			progressUpdate.setCredentialsId(Cache.credentialId);
			progressUpdate.setProgress(100);
			Cache.progressUpdate.add(progressUpdate);

			if (!isOnline()) {

				if (!checkedList.contains(id + "," + 100 + "," + moduleName)) {
					checkedList.add(id + "," + 100 + "," + moduleName);
				}

				Logger.i("tag array size", "" + checkedList.size());

				SharedPreferences.Editor edit = sharedPref.edit();
				for (int j = 0; j < checkedList.size(); j++) {
					edit.putString("percentValue" + j, checkedList.get(j));
				}
				edit.putInt("percentSize", checkedList.size());

				Logger.i("tag array size", "" + checkedList.size());
				edit.apply();

			} else {

				postProgress(id);
			}
		}
		try {
			if (pdfReaderTask != null) {
				Logger.i("in pause feature", "asynctask cancelled call");
				try {
					// cancel(true) interrupts the download thread; the copy loop then deletes the
					// partial file.
					pdfReaderTask.cancel(true);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Sends every queued entry plus this id at 100 in one call. Each entry needs three
	 * comma-separated parts with a numeric second part. For example, "42 , 100 , Intro" splits to
	 * id 42, percent 100 and module Intro.
	 */
	@SuppressLint("CommitPrefEdits")
	public void postProgress(final String id) {
		new AsyncTask<Void, Void, Void>() {
			// The post's answer; the queue is kept unless it is "success".
			String status;

			@Override
			protected Void doInBackground(Void... params) {
				if (checkedList.size() > 0) {
					for (int i = 0; i < checkedList.size(); i++) {

						ProgressUpdate progressUpdate = new ProgressUpdate();

						String percentContentId = checkedList.get(i);
						String[] percentArray = percentContentId.split("\\s*,\\s*");
						String id = percentArray[0];
						int percent = Integer.valueOf(percentArray[1]);
						String moduleName = percentArray[2];

						Logger.i(TAG, "id=" + id + "percent=" + percent
								+ "moduleName=" + moduleName);
						progressUpdate.setContentId(id);
						progressUpdate.setProgress(percent);
						progressUpdate.setCredentialsId(Cache.credentialId);
						progressUpdateArrayList.add(progressUpdate);
					}

					ProgressUpdate progressUpdate = new ProgressUpdate();

					progressUpdate.setContentId(id);
					progressUpdate.setProgress(100);
					progressUpdate.setCredentialsId(Cache.credentialId);
					progressUpdateArrayList.add(progressUpdate);

					try {
						// On ConnectTimeoutException status stays null, so the preferences are not
						// cleared and the queue survives.
						status = ApiCall.postProgress(progressUpdateArrayList);
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}

				} else {
					try {
						ProgressUpdate progressUpdate = new ProgressUpdate();

						progressUpdate.setContentId(id);
						progressUpdate.setProgress(100);
						progressUpdate.setCredentialsId(Cache.credentialId);
						progressUpdateArrayList.add(progressUpdate);
						status = ApiCall.postProgress(progressUpdateArrayList);
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Cleared whatever the outcome, so the next call starts from an empty list.
				progressUpdateArrayList.clear();
				// This clears every key in "pref", not just the progress queue, once it is sent.
				if ("success".equals(status)) {
					sharedPref.edit().clear().apply();
				}
			}

		}.execute();
	}

	/**
	 * Returns false when there is no active network, and true while one is connected or still
	 * connecting.
	 */
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void OnOpenMovie(String arg0) {
	}

	@Override
	public void OnOpenSound(int[] arg0, String arg1) {
		
	}

	@Override
	public void OnOpenAttachment(String arg0) {
		
	}

	@Override
	public void OnOpen3D(String arg0) {
		
	}

	@Override
	public void OnSelectEnd(String arg0) {
		
	}

	@Override
	public void OnPageChanged(int arg0) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Cache.moduleDetailClicked = false;
		// A download that onPause stopped before it ended (the spinner is still up), its temp
		// folder gone, starts again with the screen.
		if (pdfReaderTask != null && pdfReaderTask.isCancelled()
				&& progress.getVisibility() == View.VISIBLE) {
			recreate();
		}
	}

	/**
	 * The view is closed before the document it displays; Global.RemoveTmp then clears the
	 * library's temp files.
	 */
	@Override
	public void onDestroy() {
		if (m_reader != null) {
			m_reader.PDFClose();
		}
		if (m_doc != null) {
			m_doc.Close();
		}
		Global.RemoveTmp();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait leave the link bar as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			testLinkLayout.setVisibility(View.GONE);

			Logger.i("tag landscap", "onConfigChange");

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			testLinkLayout.setVisibility(View.VISIBLE);

			Logger.i("tag portrait", "onConfigChange");

		}

	}

	/**
	 * Keeps the view's aspect ratio while stretching it to full screen height. A 600×800 view on a
	 * 1280-pixel-high screen becomes 960×1280, since 0.75 × 1280 = 960. A NullPointerException,
	 * such as missing layout params, is only printed.
	 */
	public void setSurfaceFullScreenForPDF() {
		try {
			int pdfWidth = m_reader.getWidth();
			int pdfHeight = m_reader.getHeight();
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			ViewGroup.LayoutParams lp = m_reader.getLayoutParams();
			lp.width = (int) (((float) pdfWidth / pdfHeight) * screenHeight);
			lp.height = screenHeight;
			m_reader.setLayoutParams(lp);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnnotComboBox(int arg0, String[] arg1, float arg2,
			float arg3, float arg4, float arg5) {

	}

	@Override
	public void onAnnotDragStart(boolean arg0, boolean arg1) {

	}

	@Override
	public void onAnnotEditBox(int arg0, String arg1, float arg2, float arg3,
			float arg4, float arg5, float arg6) {

	}

	@Override
	public void onAnnotEnd() {

	}

	@Override
	public void onAnnotUpdate() {

	}

	@Override
	public void OnPageModified(int arg0) {

	}

	/**
	 * Any exception from performing the annotation becomes a short toast instead of a crash.
	 */
	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
		Logger.i(TAG, "onannotclicked" + annot);
		try {
			m_reader.PDFPerformAnnot();
		} catch (Exception e) {
			Toast.makeText(PDFReaderAct.this, "Can not open the link",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A null url is ignored. If no activity can handle the intent, startActivity throws
	 * ActivityNotFoundException.
	 */
	@Override
	public void OnOpenURI(String url) {

		Logger.d(TAG, "Opening URL from PDF: " + url);
		Uri uri = null;
		if (url != null) {
			uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// No scheme given: fall back to http://<link>.
			if (scheme == null) {
				uri = Uri.parse("http://" + url);
			}
			Intent i = new Intent(Intent.ACTION_VIEW).setData(uri);
			startActivity(i);
		}

	}

}
