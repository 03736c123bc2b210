/*
 * Shows one module's lectures as a list of content rows, lets the user open each item in a video
 * or PDF viewer, and downloads items for offline use. getData runs from the first onResume. It
 * finds the module in the shared Cache whose title equals the "Title" extra, sorts its lectures
 * with this class's own compare, and flattens them on a background thread into contents, with gap
 * rows around lectures and a shape code on each item. AsyncAdapter draws contents, choosing layout
 * and icons from that shape code, the entries in Cache.progressUpdate, the local file from
 * LocalStoreManager and each item's progress field. Downloads run in DownloadService, started per
 * item or for the whole module over Wi-Fi, and DownloadReceiver, registered between onResume and
 * onPause, copies broadcast progress back into matching rows and reports errors in dialogs. The
 * closed-caption preference read in onCreate decides, through getCloseCaptionUrl, which url is
 * downloaded or streamed.
 */
package com.taldelia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.BaseUser;
import com.taldelia.model.Content;
import com.taldelia.model.Lecture;
import com.taldelia.model.User;
import com.taldelia.service.DownloadService;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;
import com.taldelia.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as its own Comparator<Lecture> as well as the screen; compare reads no fields, so getData
 * can sort with a freshly constructed instance that is never started as an activity.
 */
public class ModuleDetailActivity extends Activity implements Comparator<Lecture> {

	/**
	 * Log tag for the activity; DownloadReceiver declares its own TAG, which shadows this one
	 * inside the receiver and inside the dialog listeners it creates.
	 */
	public static final String TAG = "ModuleDetailActivity$";

	FrameLayout mLayout;
	ListView listview;
	/**
	 * Rows the list shows: a gap row first, then each lecture's items followed by a gap row.
	 * Filled once by getData on a background thread and then handed by reference to AsyncAdapter,
	 * so the receiver and the click handlers change progress on the very objects the list draws.
	 * The items are the same instances held in Cache.modules.
	 */
	ArrayList<Content> contents = new ArrayList<Content>();
	/**
	 * Null until getData's onPostExecute creates it, which is why onResume and the receiver wrap
	 * notifyDataSetChanged in catches.
	 */
	AsyncAdapter adapter;
	LayoutInflater inflater;
	ProgressBar progressBarMain;
	/**
	 * Index in Cache.modules of the module getData matched; stays 0 when no module title matches.
	 */
	int moduleNo = 0;
	Boolean sameLectureFlag = false;
	Boolean flag = false;
	/**
	 * Shared scratch reference to a local media file. The save-all loop, getView and the remove
	 * click each overwrite it right before reading it, so its value only means something directly
	 * after the assignment that precedes each use.
	 */
	File contentFile = null;
	Context context = this;
	/**
	 * Read once in onCreate from the preference file; a change to the caption setting takes effect
	 * here only when the activity is created again.
	 */
	boolean isCloseCaption = false;
	// for service use
	Intent serviceIntent;
	SharedPreferences closeCaptionPreferences, sharedPref;
	/**
	 * Copy of contents made on each save-all tap; the queueing loop itself walks contents
	 * directly.
	 */
	ArrayList<Content> saveAllList = new ArrayList<Content>();

	/**
	 * Sets up the screen: hides the title area, restores session data into Cache when needed,
	 * reads the caption setting and wires the save-all and back buttons. Loading the rows is left
	 * to onResume, so nothing here touches contents.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ActionBar exists only from API 11 (Honeycomb); on older releases the title bar is
		// dropped with a window feature, which has to be requested before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Logger.i(TAG, "on create" + Cache.modules.size()
				+ Cache.progressUpdate.size());
		// When Cache has no modules or no progress entries, the logged-in user is read back from
		// the serialized "login" file. Admin sessions skip the restore. Both lists are tested, so
		// an empty progress list alone is enough to trigger it.
		if ((Cache.modules.size() == 0 || Cache.progressUpdate.size() == 0)
				&& !Cache.isAdmin) {
			Logger.i(TAG, "on create");
			BaseUser mBaseUser = (BaseUser) Utility.deserializeFile("login",
					this);
			if (mBaseUser != null) {
				User user = mBaseUser.getResults();
				// A null anywhere in this block, such as a null results object, jumps to the
				// catch; fields assigned before the failing call keep their new values, and later
				// ones keep their old ones.
				try {
					if (user.getCredentialId() != null) {
						Cache.credentialId = user.getCredentialId();
					}
					if (user.getAdminHash() != null) {
						Cache.adminHash = user.getAdminHash();
					}
					// Only these session fields come from the file; Cache.progressUpdate is not
					// refilled here, so while it stays empty every creation repeats this restore.
					Cache.modules = user.getModules();
					Cache.userData = user;
					Cache.currentUserEmail = user.getEmail();
					Cache.isAdmin = user.isAdmin();
					Cache.classId = user.getClassId();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		// The caption switch lives in the app's private preference file named by the string
		// resource; an absent key reads as captions off.
		closeCaptionPreferences = getApplicationContext()
				.getSharedPreferences(
						getString(R.string.preference_file_key),
						Context.MODE_PRIVATE);

		isCloseCaption = closeCaptionPreferences.getBoolean("isCloseCaption",
				false);
		// setContentView must come before the findViewById calls below, or they find nothing.
		setContentView(R.layout.layout_activity_module_details);
		FlurryAgent.logEvent("S_LECTURE_WISE_CONTENT");
		FlurryAgent.onPageView();
		// The heading shows the same "Title" extra that getData compares with module titles.
		title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("Title"));
		title.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));

		saveAll = (TextView) findViewById(R.id.saveAll);
		saveAll.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));
		// Save-all queues each row of contents that has a url and no local file. It needs Wi-Fi;
		// without it only an explanatory dialog appears.
		saveAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWifiConnected()) {
					// Clearing the flag lets DownloadReceiver show error dialogs and apply
					// progress again after an earlier "memory full" error had blocked them.
					Cache.isInsufficientStorageException = false;
					// download all
					saveAllList.clear();
					for (int i = 0; i < contents.size(); i++) {
						saveAllList.add(contents.get(i));
					}
					Logger.i(TAG, "savealllist = " + saveAllList.size()
							+ "saved content size = ");
					FlurryAgent.logEvent("BTN_ACTION_SAVE_ALL");
					try {
						boolean isAllAvailable = false;
						// LocalStoreManager judges the whole list, gap rows included; when it
						// reports everything present, only the information dialog is shown and
						// nothing is queued.
						isAllAvailable = LocalStoreManager
								.isAllMediaDownloaded(contents);
						if (isAllAvailable) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ModuleDetailActivity.this);
							builder.setMessage(
									"All of the content in this module are downloaded.")
									.setCancelable(false)
									.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							// The dialog's message view exists only once the dialog is showing, so
							// it is looked up after builder.show() in order to center the text.
							AlertDialog alert = builder.show();
							TextView messageText = (TextView) alert
									.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
							alert.show();
						} else {
							// Once getData has started, contents holds at least its leading gap
							// row, so this test passes even for a module with no items.
							if (contents.size() > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ModuleDetailActivity.this);
								builder.setMessage(
										"Are you sure you want to download all of the content in this module?")
										.setCancelable(false)
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Each row has its own try, so a row that throws a
														// NullPointerException is skipped and the loop goes
														// on; one DownloadService start is issued per row
														// that qualifies.
														for (int i = 0; i < contents
																.size(); i++) {
															try {
																// The local path is computed first so that items
																// already on disk are not downloaded again.
																contentFile = LocalStoreManager
																		.getFileForMedia(contents
																				.get(i));
																// With captions on, an item is queued when it has a
																// caption or plain url, a non-empty id and no local
																// file. A missing caption url falls back to the plain
																// url, and a row with neither (a gap row) is skipped.
																if (isCloseCaption) {
																	try {
																		if ((getCloseCaptionUrl(contents
																				.get(i)) != null && getCloseCaptionUrl(contents
																				.get(i))
																				.length() > 0)
																				&& contents
																						.get(i)
																						.getId()
																						.length() > 0

																				&& !contentFile
																						.exists()) {
																			// Each start carries three extras: the url to fetch,
																			// the content type and the content id.
																			serviceIntent = new Intent(
																					ModuleDetailActivity.this,
																					DownloadService.class);
																			serviceIntent
																					.putExtra(
																							"url",
																							getCloseCaptionUrl(contents
																									.get(i)));
																			serviceIntent
																					.putExtra(
																							"type",
																							contents.get(
																									i)
																									.getType());
																			serviceIntent
																					.putExtra(
																							"id",
																							contents.get(
																									i)
																									.getId());
																			startService(serviceIntent);
																		}
																	} catch (NullPointerException e) {
																		serviceIntent = new Intent(
																				ModuleDetailActivity.this,
																				DownloadService.class);
																		serviceIntent
																				.putExtra(
																						"url",
																						contents.get(
																								i)
																								.getUrl());
																		serviceIntent
																				.putExtra(
																						"type",
																						contents.get(
																								i)
																								.getType());
																		serviceIntent
																				.putExtra(
																						"id",
																						contents.get(
																								i)
																								.getId());
																		startService(serviceIntent);
																	}
																} else {
																	// Without captions a row is queued when its plain
																	// url and id are both non-empty and no local file
																	// exists; a null url throws and the outer catch
																	// skips the row.
																	if (contents.get(
																			i)
																			.getUrl()
																			.length() > 0
																			&& contents
																					.get(i)
																					.getId()
																					.length() > 0
																			&& !contentFile
																					.exists()) {
																		serviceIntent = new Intent(
																				ModuleDetailActivity.this,
																				DownloadService.class);
																		serviceIntent
																				.putExtra(
																						"url",
																						contents.get(
																								i)
																								.getUrl());
																		serviceIntent
																				.putExtra(
																						"type",
																						contents.get(
																								i)
																								.getType());
																		serviceIntent
																				.putExtra(
																						"id",
																						contents.get(
																								i)
																								.getId());
																		startService(serviceIntent);
																	}
																}
															} catch (NullPointerException e) {

																e.printStackTrace();
															}
														}
													}
												});
								builder.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
								AlertDialog alert = builder.show();
								TextView messageText = (TextView) alert
										.findViewById(android.R.id.message);
								messageText.setGravity(Gravity.CENTER);
								alert.show();
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				} else {
					// Mobile data alone is not enough to save; isWifiConnected checks only the
					// Wi-Fi network.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ModuleDetailActivity.this);
					builder.setMessage("Saving requires a Wi-Fi connection.")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();

										}
									});
					AlertDialog alert = builder.show();
					TextView messageText = (TextView) alert
							.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
					alert.show();

				}

			}
		});

		backButton = (TextView) findViewById(R.id.back);
		backButton.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));
		// Logs the tap, then leaves the screen as the system back key would.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("BTN_ACTION_BACK");
				onBackPressed();
			}
		});

		// inflate with a root attaches the list layout into the frame and returns that root, so
		// the progress bar and list are looked up through the returned view.
		mLayout = (FrameLayout) findViewById(R.id.module_details_frame_Layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_listview_module_detail,
				mLayout);
		progressBarMain = (ProgressBar) v.findViewById(R.id.listview_progressbar);
		listview = (ListView) v.findViewById(R.id.listview_module_detail);
	}

	/**
	 * The analytics session spans the visible lifetime: it is opened here and closed in onStop.
	 */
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
	 * Runs on first display and on each return, for example from a player. Refreshing the adapter
	 * redraws progress tags and download icons from state changed elsewhere; on the first resume
	 * the adapter is still null and the exception is swallowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Cache.moduleClicked = false;
		sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// The receiver is registered only while the activity is in the foreground and onPause
		// unregisters it, so ordinary broadcasts sent while paused are missed; a sticky one is
		// delivered on the next registration.
		IntentFilter controlFilter = new IntentFilter(
				DownloadReceiver.PROCESS_RESPONSE);
		// With DEFAULT in the filter, broadcasts of this action match whether or not they carry
		// that category.
		controlFilter.addCategory(Intent.CATEGORY_DEFAULT);
		downloadReceiver = new DownloadReceiver();
		registerReceiver(downloadReceiver, controlFilter);
		// Rows are built once per activity instance; later resumes reuse contents and only redraw.
		if (contents.size() == 0) {
			getData();
		}

	}

	DownloadReceiver downloadReceiver;

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which the
	 * catch absorbs.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies download broadcasts to the rows; each carries an id, a progress value and, on
	 * failure, an exception message. An error for a row in this list shows one dialog unless a
	 * storage error is already pending, and any other broadcast copies its progress onto every row
	 * with that id and redraws.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		private static final String TAG = "$DownloadReceiver";

		/**
		 * Action that progress and error broadcasts must carry to reach this receiver; a sender
		 * has to use exactly this string.
		 */
		public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing progress extra reads as 0, which the adapter draws as a started download
			// with an empty bar.
			final int progress = intent.getIntExtra("progress", 0);
			intent.getStringExtra("url");
			final String broadcastId = intent.getStringExtra("id");
			// Error handling applies only to ids present in contents, so a failure for an item of
			// another module falls to the progress branch below, where no row matches.
			if (intent.getExtras().containsKey("exception") && (isArrayListContainsId(contents, broadcastId))) {

				// Removing the sticky copy first keeps a later registerReceiver, as in onResume,
				// from replaying the same error.
				ModuleDetailActivity.super.removeStickyBroadcast(intent);
				Logger.i(TAG, ""
						+ "in onReceive constrainKey + "
						+ intent.getStringExtra("exception"));

				// While a "memory full" error is pending, later error broadcasts show no dialog
				// and reach only the removal at the end. The save-all and per-item download taps
				// clear the flag.
				if (!Cache.isInsufficientStorageException) {
					if (intent.getStringExtra("exception").equals(
							"internet disconnected")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ModuleDetailActivity.this);
						builder.setMessage(
								"Some error occurred. Download could not complete at this moment")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Only when Ok is pressed does the row take the
												// broadcast's progress and redraw; every row with a
												// matching id is updated and rows with a null id are
												// passed over.
												try {
													for (int i = 0; i < contents
															.size(); i++) {
														Logger.i(TAG,
																"id="
																		+ contents
																				.get(i)
																				.getId()
																		+ "size ="
																		+ contents
																				.size());
														if ((contents.get(i)
																.getId() != null)
																&& contents
																		.get(i)
																		.getId()
																		.equals(broadcastId)) {
															contents.get(i)
																	.setProgress(
																			progress);
														}
													}
													adapter.notifyDataSetChanged();
												} catch (NullPointerException npe) {
												}
												Logger.i(TAG,
														"removing stickyBroadCast");
												ModuleDetailActivity.super.removeStickyBroadcast(intent);

												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.show();
						TextView messageText = (TextView) alert
								.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						alert.show();
					} else if (intent.getStringExtra("exception").equals(
							"file not found")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ModuleDetailActivity.this);
						builder.setMessage(
								"File not found. Download could not complete at this moment")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													for (int i = 0; i < contents
															.size(); i++) {
														Logger.i(TAG,
																"id="
																		+ contents
																				.get(i)
																				.getId()
																		+ "size ="
																		+ contents
																				.size());
														if ((contents.get(i)
																.getId() != null)
																&& contents
																		.get(i)
																		.getId()
																		.equals(broadcastId)) {
															contents.get(i)
																	.setProgress(
																			progress);
														}
													}
													adapter.notifyDataSetChanged();
												} catch (NullPointerException npe) {
												}
												Logger.i(TAG,
														"removing stickyBroadCast");
												ModuleDetailActivity.super.removeStickyBroadcast(intent);
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.show();
						TextView messageText = (TextView) alert
								.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						alert.show();
					} else if (intent.getStringExtra("exception").equals(
							"memory full")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ModuleDetailActivity.this);
						builder.setMessage(
								"External storage space is full.Please free some memory and try again!")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													for (int i = 0; i < contents
															.size(); i++) {
														Logger.i(TAG,
																"id="
																		+ contents
																				.get(i)
																				.getId()
																		+ "size ="
																		+ contents
																				.size());
														if ((contents.get(i)
																.getId() != null)
																&& contents
																		.get(i)
																		.getId()
																		.equals(broadcastId)) {
															contents.get(i)
																	.setProgress(
																			progress);
														}
													}
													adapter.notifyDataSetChanged();
												} catch (NullPointerException npe) {
												}
												Logger.i(TAG,
														"removing stickyBroadCast");
												ModuleDetailActivity.super.removeStickyBroadcast(intent);
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.show();
						TextView messageText = (TextView) alert
								.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						alert.show();
						// Set after the dialog is built, so this first memory-full error is still
						// shown while the dialogs and progress updates of the broadcasts that
						// follow are blocked.
						Cache.isInsufficientStorageException = true;
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ModuleDetailActivity.this);
						builder.setMessage("Memory card is not available")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													for (int i = 0; i < contents
															.size(); i++) {
														Logger.i(TAG,
																"id="
																		+ contents
																				.get(i)
																				.getId()
																		+ "size ="
																		+ contents
																				.size());
														if ((contents.get(i)
																.getId() != null)
																&& contents
																		.get(i)
																		.getId()
																		.equals(broadcastId)) {
															contents.get(i)
																	.setProgress(
																			progress);
														}
													}
													adapter.notifyDataSetChanged();
												} catch (NullPointerException npe) {
												}

												ModuleDetailActivity.super.removeStickyBroadcast(intent);
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.show();
						TextView messageText = (TextView) alert
								.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						alert.show();
					}
					// Returning here skips the removal at the end; the sticky copy was already
					// removed above.
					return;
				}
			} else {
				// Progress broadcasts are ignored while a storage error is pending. Example: an
				// intent with id "a" and progress 40 sets progress 40 on every row whose id is
				// "a"; rows with a null id throw, are logged, and the loop goes on.
				if (!Cache.isInsufficientStorageException) {
					for (int i = 0; i < contents.size(); i++) {
						try {
							if (contents.get(i).getId().equals(broadcastId)) {
								contents.get(i).setProgress(progress);
							}
						} catch (NullPointerException npe) {
							Logger.e(TAG, "Null Pointer Exception", npe);
						}
					}
					try {
						// The adapter can still be null when a broadcast arrives before getData
						// has finished.
						adapter.notifyDataSetChanged();
					} catch (NullPointerException npe) {

					}
				}
			}
			// Clears the sticky copy for the progress path and for error broadcasts skipped
			// because of a pending storage error.
			ModuleDetailActivity.super.removeStickyBroadcast(intent);
		}
	}

	/**
	 * Builds contents for the module whose title equals the "Title" extra, then creates the
	 * adapter. The sort runs on the calling UI thread and reorders the cached lecture list in
	 * place; the flattening runs in an AsyncTask.
	 */
	public void getData() {

		// Every module with a matching title is sorted, though only the first match is flattened
		// below.
		for (int i = 0; i < Cache.modules.size(); i++) {
			if (Cache.modules.get(i).getTitle()
					.equals(getIntent().getStringExtra("Title"))) {

				Collections.sort(Cache.modules.get(i).getLectures(),
						new ModuleDetailActivity());
			}
		}

		// The background thread writes to contents while the list has no adapter yet; the adapter
		// is created only in onPostExecute, on the UI thread, after all rows are added.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... voids) {

				int j, z;
				try {
					// Leading gap row: a bare Content whose only set field is its GAP background.
					Content c = new Content();
					c.setBackground(Content.GAP);

					contents.add(c);
					for (int i = 0; i < Cache.modules.size(); i++) {
						if (Cache.modules.get(i).getTitle()
								.equals(getIntent().getStringExtra("Title"))) {
							Logger.i(TAG, "in loop i");
							for (j = 0; j < Cache.modules.get(i)
									.getLectures().size(); j++) {

								// a lecture without contents is skipped and gets no gap row
								try {
									// An empty contents list runs this loop zero times and still
									// gets the gap row after it; a null list throws before the
									// loop, so that lecture adds nothing.
									for (z = 0; z < Cache.modules.get(i)
											.getLectures().get(j).getContents()
											.size(); z++) {
										// A failing item is printed and skipped; the loop
										// continues with the next one and the lecture still gets
										// its trailing gap row.
										try {
											// These items are the objects stored in Cache.modules,
											// so the lecture id and shape set here are written
											// onto the shared models.
											Cache.modules.get(i).getLectures()
													.get(j).getContents().get(z)
													.addLectureId(Cache.modules
															.get(i).getLectures()
															.get(j).getId());
											// Shape by position within the lecture: a single item
											// gets ALL_ROUNDED; otherwise the first is
											// TOP_ROUNDED, the last BOTTOM_ROUNDED and any between
											// ALL_SHARP. Example with three items: z=0 top, z=1
											// sharp, z=2 bottom.
											if (z == 0
													&& z == (Cache.modules
															.get(i).getLectures()
															.get(j).getContents()
															.size() - 1)) {
												Cache.modules.get(i)
														.getLectures().get(j)
														.getContents().get(z)
														.setBackground(Content.ALL_ROUNDED);
											} else if (z == 0) {
												Cache.modules.get(i)
														.getLectures().get(j)
														.getContents().get(z)
														.setBackground(Content.TOP_ROUNDED);
											} else if (z != (Cache.modules
													.get(i).getLectures().get(j)
													.getContents().size() - 1)) {
												Cache.modules.get(i)
														.getLectures().get(j)
														.getContents().get(z)
														.setBackground(Content.ALL_SHARP);
											} else {
												Cache.modules.get(i)
														.getLectures().get(j)
														.getContents().get(z)
														.setBackground(Content.BOTTOM_ROUNDED);
											}

											Content content = Cache.modules
													.get(i).getLectures().get(j)
													.getContents().get(z);
											contents.add(content);

										} catch (NullPointerException npe) {
											npe.printStackTrace();
										}
									}
									Logger.i(TAG, "next lecture null added");
									Content c1 = new Content();
									c1.setBackground(Content.GAP);
									contents.add(c1);
								} catch (NullPointerException npe) {
									npe.printStackTrace();
								}

							}

							// Records the matched index and stops, so only the first module with
							// this title is shown.
							moduleNo = i;
							break;

						}

					}
				} catch (NullPointerException e) {
					// A null in the module data, such as a null title, ends the build early; rows
					// added so far are still shown.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				Logger.i(TAG, "size" + String.valueOf(contents.size()));
				// More than two rows means at least one item. A module with no lectures gives one
				// gap row, one empty lecture gives two, and one lecture with one item gives three
				// (gap, item, gap), the first count that shows the button.
				if (contents.size() > 2) {
					saveAll.setVisibility(View.VISIBLE);
				} else {
					saveAll.setVisibility(View.INVISIBLE);
				}
				// The resource ids are 0 because getView inflates its own layouts; ArrayAdapter
				// keeps the given list itself, so the adapter reads contents directly.
				adapter = new AsyncAdapter(ModuleDetailActivity.this, 0, 0,
						contents);
				listview.setAdapter(adapter);
				// The loading spinner is hidden once the list has its adapter, even when no module
				// matched.
				progressBarMain.setVisibility(View.GONE);
			}

		}.execute();
	}

	/**
	 * Pads values from 0 to 9 to two digits: 0 gives "00", 7 gives "07", 42 gives "42", and 125 is
	 * returned unchanged as "125".
	 */
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		// Integer division by 10 yields 0 exactly for one-digit values.
		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	// ///////////////////////// LISTVIEW FOR MODULES CELLS ///////////////////

	public class AsyncAdapter extends ArrayAdapter<Content> {
		/**
		 * One view type per background code. ListView requires getItemViewType to return values
		 * from 0 to this count minus one, so the codes for GAP and the four shapes must lie in
		 * that range.
		 */
		private static final int TYPE_MAX_COUNT = 5;

		Context context;
		ArrayList<Content> items;

		/**
		 * Keeps its own reference to the list as items; it is the same list ArrayAdapter serves,
		 * so items.get and getItem read the same rows.
		 */
		public AsyncAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Content> items) {
			super(context, resource, textViewResourceId, items);
			this.context = context;
			this.items = items;

		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * A row's background code is its view type, so a recycled convertView always comes from a
		 * row with the same code: gap views return to gap rows and each cell shape reuses cells of
		 * that shape.
		 */
		@Override
		public int getItemViewType(int position) {
			Content content = items.get(position);
			return content.getBackground();
		}

		/**
		 * Binds a gap spacer or an item cell. For an item it sets, in order: typefaces on a new
		 * cell, shape, title, description and duration, type icon and progress tag, a touch
		 * listener that opens the item, a click listener on the right icon that starts, stops or
		 * removes a download, and last the icons and bar for the current download state. Later
		 * steps override backgrounds set by earlier ones.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);

			switch (type) {

			// Gap rows only inflate the spacer layout; the empty holder just marks the view as
			// already built.
			case Content.GAP:
				GapViewHolder holderGap = null;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.layout_gap, parent, false);
					holderGap = new GapViewHolder();

					convertView.setTag(holderGap);
				} else {
					holderGap = (GapViewHolder) convertView.getTag();
				}
				break;

			default:

				final Content content = getItem(position);
				final ModuleViewHolder viewHolder;
				// Typefaces are loaded from assets only when a cell is first inflated; recycled
				// cells keep them.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.cell_modules, parent, false);
					viewHolder = ModuleViewHolder
							.create((RelativeLayout) convertView);

					viewHolder.cellModulesTitleTextview
							.setTypeface(Typeface.createFromAsset(getAssets(),
									"fonts/Nexa Bold.otf"));

					viewHolder.cellModulesInformationTextview.setTypeface(Typeface.createFromAsset(getAssets(),
							"fonts/ProximaNova-Regular.otf"));

					viewHolder.cellModulesTag
							.setTypeface(Typeface.createFromAsset(getAssets(),
									"fonts/Nexa Bold.otf"));
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ModuleViewHolder) convertView.getTag();
				}

				// Cell shape depends on the content's place in its lecture
				try {
					switch (content.getBackground()) {
					case Content.ALL_ROUNDED:
						viewHolder.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
						viewHolder.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.curved_red_down);
						break;
					case Content.TOP_ROUNDED:
						viewHolder.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
						viewHolder.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.curved_red_down);
						break;
					case Content.ALL_SHARP:
						viewHolder.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
						viewHolder.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.straight_red_down);
						break;
					case Content.BOTTOM_ROUNDED:
						viewHolder.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
						viewHolder.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.straight_red_down);
						break;
					default:
						Logger.i(TAG, "in default ,switch");
					}
				} catch (IndexOutOfBoundsException aioobe) {
					viewHolder.cellModulesRelativeLayout
							.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
				}

				// Only non-gap rows reach this branch, so text and timing are always set here and
				// the gap area inside the cell is hidden.
				if (content.getBackground() != Content.GAP)

				{
					String s = content.getTitle();
					viewHolder.cellModulesTitleTextview.setText(s);
					viewHolder.cellModulesInformationTextview
							.setText(items.get(position).getDescription());

					// Duration is in milliseconds. Example: 754000 ms is 754 s, shown as 12:34;
					// 65000 ms shows as 01:05; 6300000 ms is 105 minutes, which exceeds 99 and
					// shows as 105m without seconds.
					int time = content.getDuration() / 1000;
					if (Integer.valueOf(twoDigitString(time / 60)) > 99) {
						viewHolder.cellModuleTimeTextview.setText(twoDigitString(time / 60) + "m");
					} else {
						viewHolder.cellModuleTimeTextview.setText(twoDigitString(time / 60)
								+ ":"
								+ twoDigitString(time % 60));
					}
					viewHolder.relativeLayoutGapViewCellModules
							.setVisibility(View.GONE);
					viewHolder.cellModulesRelativeLayout
							.setVisibility(View.VISIBLE);
				}

				// CHANGE DRAWABLE FOR MEDIA TYPE
				if (content.getType().equals("video")) {

					// Video rows get the time background icon and a visible duration field.
					viewHolder.cellModulesLeftTopImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.time_background));
					viewHolder.cellModuleTimeTextview.setVisibility(View.VISIBLE);
					if (Cache.progressUpdate != null
							&& Cache.progressUpdate.size() > 0) {
						for (int j = 0; j < Cache.progressUpdate
								.size(); j++) {
							// For video and audio, a matching entry above 95 shows the check mark,
							// and one from 1 to 95 shows the percentage. Exactly 0 falls
							// through to "New". Entries for other ids also set "New" and the loop
							// goes on, so a later matching entry overrides it.
							if (Cache.progressUpdate.get(j)
									.getContentId()
									.equals(content.getId())
									&& Cache.progressUpdate
											.get(j).getProgress() > 95) {
								viewHolder.cellModulesTag
										.setVisibility(View.GONE);
								viewHolder.cellModulesTagChecked
										.setVisibility(View.VISIBLE);
								break;
							} else if (Cache.progressUpdate.get(j)
									.getContentId()
									.equals(content.getId())
									&& Cache.progressUpdate
											.get(j).getProgress() > 0
									&& Cache.progressUpdate
											.get(j).getProgress() <= 95) {
								viewHolder.cellModulesTag
										.setVisibility(View.VISIBLE);
								viewHolder.cellModulesTagChecked
										.setVisibility(View.GONE);

								viewHolder.cellModulesTag
										.setText(Cache.progressUpdate
												.get(j).getProgress()
												+ "%");
								break;
							} else {
								viewHolder.cellModulesTag
										.setVisibility(View.VISIBLE);
								viewHolder.cellModulesTagChecked
										.setVisibility(View.GONE);
								viewHolder.cellModulesTag
										.setText("New");
							}

						}
					} else {
						// With no progress entries at all, the row shows "New".
						Logger.i(TAG, content.getId()
								+ "video else progress update is null");
						viewHolder.cellModulesTag
								.setVisibility(View.VISIBLE);
						viewHolder.cellModulesTagChecked
								.setVisibility(View.GONE);
						viewHolder.cellModulesTag
								.setText("New");
					}
				} else if (content.getType().equals("audio")) {
					viewHolder.cellModulesLeftTopImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.square_sound));
					viewHolder.cellModuleTimeTextview
							.setVisibility(View.VISIBLE);

					if (Cache.progressUpdate != null
							&& Cache.progressUpdate.size() > 0) {
						for (int j = 0; j < Cache.progressUpdate
								.size(); j++) {
							// Audio uses the same thresholds and fall-through as video.
							if (Cache.progressUpdate.get(j)
									.getContentId()
									.equals(content.getId())
									&& Cache.progressUpdate
											.get(j).getProgress() > 95) {
								viewHolder.cellModulesTag
										.setVisibility(View.GONE);
								viewHolder.cellModulesTagChecked
										.setVisibility(View.VISIBLE);
								break;
							} else if (Cache.progressUpdate.get(j)
									.getContentId()
									.equals(content.getId())
									&& Cache.progressUpdate
											.get(j).getProgress() > 0
									&& Cache.progressUpdate
											.get(j).getProgress() <= 95) {
								viewHolder.cellModulesTag
										.setVisibility(View.VISIBLE);
								viewHolder.cellModulesTagChecked
										.setVisibility(View.GONE);
								viewHolder.cellModulesTag
										.setText(Cache.progressUpdate
												.get(j).getProgress()
												+ "%");
								break;
							} else {
								viewHolder.cellModulesTag
										.setVisibility(View.VISIBLE);
								viewHolder.cellModulesTagChecked
										.setVisibility(View.GONE);
								viewHolder.cellModulesTag
										.setText("New");
							}

						}
					} else {
						Logger.i(TAG, content.getId()
								+ "audio progress update null");
						viewHolder.cellModulesTag
								.setVisibility(View.VISIBLE);
						viewHolder.cellModulesTagChecked
								.setVisibility(View.GONE);
						viewHolder.cellModulesTag
								.setText("New");
					}

				} else if (content.getType().equals("pdf")) {
					viewHolder.cellModulesLeftTopImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.pdf_icon));
					viewHolder.cellModuleTimeTextview
							.setVisibility(View.GONE);

					// PDF rows follow different rules. Only a matching entry of exactly 100 shows
					// the check mark; a matching entry from 0 to 99 shows "New" without a
					// percentage and ends the search; a non-matching entry sets "New" and the
					// search goes on. Example: an entry of 60 for this id shows "New".
					try {
						if (Cache.progressUpdate != null
								&& Cache.progressUpdate.size() > 0) {
							for (int j = 0; j < Cache.progressUpdate
									.size(); j++) {
								if (Cache.progressUpdate.get(j)
										.getContentId()
										.equals(content.getId())
										&& Cache.progressUpdate
												.get(j)
												.getProgress() == 100) {
									Logger.i(TAG, content.getId()
											+ "pdf 100");

									viewHolder.cellModulesTag
											.setVisibility(View.GONE);
									viewHolder.cellModulesTagChecked
											.setVisibility(View.VISIBLE);
									break;

								} else if (Cache.progressUpdate
										.get(j)
										.getContentId()
										.equals(content.getId())
										&& Cache.progressUpdate
												.get(j)
												.getProgress() >= 0) {
									Logger.i(TAG,
											"content in 0:"
													+ Cache.progressUpdate
															.get(j)
															.getContentId()
													+ Cache.progressUpdate
															.get(j)
															.getProgress());
									Logger.i(TAG, content.getId()
											+ "pdf not 100%");

									viewHolder.cellModulesTagChecked
											.setVisibility(View.GONE);
									viewHolder.cellModulesTag
											.setVisibility(View.VISIBLE);
									viewHolder.cellModulesTag.setText("New");
									break;

								} else {
									// A null id matches no entry, so such a row keeps whatever tag
									// its recycled cell showed.
									if (content.getId() != null) {
										viewHolder.cellModulesTag
												.setVisibility(View.VISIBLE);
										viewHolder.cellModulesTagChecked
												.setVisibility(View.GONE);
										viewHolder.cellModulesTag
												.setText("New");

									} else {
										Logger.i(TAG, "pdf do nothhing");
									}
								}

							}
						} else {
							viewHolder.cellModulesTag
									.setVisibility(View.VISIBLE);
							viewHolder.cellModulesTagChecked
									.setVisibility(View.GONE);
							viewHolder.cellModulesTag.setText("New");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Any other type gets only the "New" tag; its icon and time field stay as the
					// recycled cell had them.
					viewHolder.cellModulesTag.setVisibility(View.VISIBLE);
					viewHolder.cellModulesTagChecked.setVisibility(View.GONE);
					viewHolder.cellModulesTag.setText("New");

				}
				// ADD CLICK LISTENER FOR SHOWING IMAGE CLICKED AND TAKING TO
				// PDF / VIDEO

				final Drawable drawable = viewHolder.cellModulesRelativeLayout
						.getBackground();
				final ModuleViewHolder holder = viewHolder;
				// Handles the whole tap itself and returns true for every event, so the cell keeps
				// receiving the gesture through to the ACTION_UP that opens the item.
				viewHolder.cellModulesRelativeLayout
						.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {

								switch (event.getAction()) {
								// Pressed look chosen by list position: row 0 gets the top-rounded
								// disabled shape, the row whose position equals the number of
								// cached modules minus one gets the bottom-rounded one, and every
								// other row the square one.
								case MotionEvent.ACTION_DOWN:
									if (position == 0) {
										holder.cellModulesRelativeLayout
												.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
									} else if (position == Cache.modules
											.size() - 1) {
										holder.cellModulesRelativeLayout
												.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);
									} else {
										holder.cellModulesRelativeLayout
												.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);
									}
									break;
								case MotionEvent.ACTION_UP:
									// One event a tap, as in the Downloads tab.
									FlurryAgent.logEvent("C_"
											+ content.getTitle());
									// Opening order: a local file opens directly; otherwise the
									// item opens only when a network is up and a url exists, and
									// in the remaining cases a dialog explains why and restores
									// the background on Ok. After a successful open the pressed
									// background stays until the row is bound again, for example
									// by the redraw in onResume.
									final File clickedContentFile = LocalStoreManager
											.getFileForMedia(content);
									// With captions on, the url passed is the caption url when
									// set, else the plain one. Video and audio open VideoActivity
									// with url, id, moduleName, type and title; every other type
									// opens PDFReaderAct with url, id, moduleName and name.
									if (isCloseCaption) {
										if (content.getType()
												.equals("video")) {
											Logger.i(TAG, "video");
											Intent i = new Intent(
													ModuleDetailActivity.this,
													VideoActivity.class);
											i.putExtra("url",
													getCloseCaptionUrl(content));
											i.putExtra("id",
													content.getId());
											i.putExtra(
													"moduleName",
													getIntent()
															.getStringExtra(
																	"Title"));
											i.putExtra("type",
													content.getType());
											i.putExtra("title",
													content.getTitle());
											// SINGLE_TOP reuses a player already at the top of the
											// task instead of stacking a second one.
											i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											if (clickedContentFile
													.exists())// if
																// downloaded
											{
												startActivity(i);
											} else {
												if (isOnline())// if
																// not
																// downloaded
												{
													// && binds tighter than ||, so this reads: a
													// non-empty caption url, or else a non-empty plain
													// url.
													if (content
															.getCcUrl() != null && content.getCcUrl()
															.length() > 0 || content
															.getUrl()
															.length() > 0) {
														startActivity(i);
													}else {
														// Reached when a network is up but the item has no
														// url to stream.
														AlertDialog.Builder builder = new AlertDialog.Builder(
																ModuleDetailActivity.this);
														builder.setMessage(
																"The content you are trying to view is not available. Please try again later")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {
																				dialog.dismiss();
																				holder.cellModulesRelativeLayout
																						.setBackgroundDrawable(drawable);
																			}
																		});
														AlertDialog alert = builder
																.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText
																.setGravity(Gravity.CENTER);
														alert.show();
													} 
												}else {
													// Reached when there is no network and the item is
													// not on disk.
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ModuleDetailActivity.this);
													builder.setMessage(
															"Please connect to the Internet")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Ok",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.dismiss();
																			holder.cellModulesRelativeLayout
																					.setBackgroundDrawable(drawable);
																		}
																	});
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											}
										} else if (content.getType()
												.equals("audio")) {
											// Audio opens the same VideoActivity as video, with
											// "audio" as the type extra.
											holder.cellModulesLeftTopImage
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.square_sound));

											Logger.i(TAG, "audio");
											Intent i = new Intent(
													ModuleDetailActivity.this,
													VideoActivity.class);
											i.putExtra("url",
													getCloseCaptionUrl(content));
											i.putExtra("id",
													content.getId());
											i.putExtra(
													"moduleName",
													getIntent()
															.getStringExtra(
																	"Title"));
											i.putExtra("type",
													content.getType());
											i.putExtra("title",
													content.getTitle());
											i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											if (clickedContentFile
													.exists()) {
												startActivity(i);
											} else {
												if (isOnline()) {
													if (content
															.getCcUrl() != null && content.getCcUrl()
															.length() > 0 || content
															.getUrl()
															.length() > 0) {
														startActivity(i);
													}else {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																ModuleDetailActivity.this);
														builder.setMessage(
																"The content you are trying to view is not available. Please try again later")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {
																				dialog.dismiss();
																				holder.cellModulesRelativeLayout
																						.setBackgroundDrawable(drawable);
																			}
																		});
														AlertDialog alert = builder
																.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText
																.setGravity(Gravity.CENTER);
														alert.show();
													}
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ModuleDetailActivity.this);
													builder.setMessage(
															"Please connect to the Internet")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Ok",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.dismiss();
																			holder.cellModulesRelativeLayout
																					.setBackgroundDrawable(drawable);
																		}
																	});
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											}
										} else {
											// Reached for any type that is neither video nor
											// audio, not only pdf.
											holder.cellModulesLeftTopImage
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.pdf_icon));
											holder.cellModuleTimeTextview
													.setVisibility(View.GONE);
											Logger.i(TAG, "pdf");
											Intent i = new Intent(
													ModuleDetailActivity.this,
													PDFReaderAct.class);
											i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											i.putExtra("url",
													getCloseCaptionUrl(content));
											i.putExtra("id",
													content.getId());
											i.putExtra(
													"moduleName",
													getIntent()
															.getStringExtra(
																	"Title"));
											i.putExtra("name",
													content.getTitle());
											if (clickedContentFile
													.exists()) {
												startActivity(i);
											} else {
												if (isOnline()) {
													if (content
															.getCcUrl() != null && content.getCcUrl()
															.length() > 0 || content
															.getUrl()
															.length() > 0) {
														startActivity(i);
													}else {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																ModuleDetailActivity.this);
														builder.setMessage(
																"The content you are trying to view is not available. Please try again later")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				dialog.dismiss();
																				holder.cellModulesRelativeLayout
																						.setBackgroundDrawable(drawable);
																			}
																		});
														AlertDialog alert = builder
																.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText
																.setGravity(Gravity.CENTER);
														alert.show();
													}
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ModuleDetailActivity.this);
													builder.setMessage(
															"Please connect to the Internet")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Ok",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.dismiss();
																			holder.cellModulesRelativeLayout
																					.setBackgroundDrawable(drawable);
																		}
																	});
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											}
										}
									} else {
										// Without captions the plain url is passed, and it must be
										// non-empty for the item to stream.
										if (content.getType()
												.equals("video")) {
											Logger.i(TAG, "video");
											Intent i = new Intent(
													ModuleDetailActivity.this,
													VideoActivity.class);
											i.putExtra("url",
													content.getUrl());
											i.putExtra("id",
													content.getId());
											i.putExtra(
													"moduleName",
													getIntent()
															.getStringExtra(
																	"Title"));
											i.putExtra("type",
													content.getType());
											i.putExtra("title",
													content.getTitle());
											i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											if (clickedContentFile
													.exists())// if
																// downloaded
											{
												startActivity(i);
											} else {
												if (isOnline())// if
																// not
																// downloaded
												{
													if (content
															.getUrl()
															.length() > 0) {
														startActivity(i);
													} else {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																ModuleDetailActivity.this);
														builder.setMessage(
																"The content you are trying to view is not available. Please try again later")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {
																				dialog.dismiss();
																				holder.cellModulesRelativeLayout
																						.setBackgroundDrawable(drawable);
																			}
																		});
														AlertDialog alert = builder
																.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText
																.setGravity(Gravity.CENTER);
														alert.show();
													}
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ModuleDetailActivity.this);
													builder.setMessage(
															"Please connect to the Internet")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Ok",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.dismiss();
																			holder.cellModulesRelativeLayout
																					.setBackgroundDrawable(drawable);
																		}
																	});
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											}
										} else if (content.getType()
												.equals("audio")) {
											holder.cellModulesLeftTopImage
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.square_sound));
											Logger.i(TAG, "audio");
											Intent i = new Intent(
													ModuleDetailActivity.this,
													VideoActivity.class);
											i.putExtra("url",
													content.getUrl());
											i.putExtra("id",
													content.getId());
											i.putExtra(
													"moduleName",
													getIntent()
															.getStringExtra(
																	"Title"));
											i.putExtra("type",
													content.getType());
											i.putExtra("title",
													content.getTitle());
											i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											if (clickedContentFile
													.exists()) {
												startActivity(i);
											} else {
												if (isOnline()) {
													if (content
															.getUrl()
															.length() > 0) {
														startActivity(i);
													} else {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																ModuleDetailActivity.this);
														builder.setMessage(
																"The content you are trying to view is not available. Please try again later")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {
																				dialog.dismiss();
																				holder.cellModulesRelativeLayout
																						.setBackgroundDrawable(drawable);
																			}
																		});
														AlertDialog alert = builder
																.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText
																.setGravity(Gravity.CENTER);
														alert.show();
													}
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ModuleDetailActivity.this);
													builder.setMessage(
															"Please connect to the Internet")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Ok",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.dismiss();
																			holder.cellModulesRelativeLayout
																					.setBackgroundDrawable(drawable);
																		}
																	});
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											}
										} else {
											holder.cellModulesLeftTopImage
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.pdf_icon));
											holder.cellModuleTimeTextview
													.setVisibility(View.GONE);
											Logger.i(TAG, "pdf");
											Intent i = new Intent(
													ModuleDetailActivity.this,
													PDFReaderAct.class);
											i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											i.putExtra("url",
													content.getUrl());
											i.putExtra("id",
													content.getId());
											i.putExtra(
													"moduleName",
													getIntent()
															.getStringExtra(
																	"Title"));
											i.putExtra("name",
													content.getTitle());
											if (clickedContentFile
													.exists()) {
												startActivity(i);
											} else {
												if (isOnline()) {
													if (content
															.getUrl()
															.length() > 0) {
														startActivity(i);
													} else {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																ModuleDetailActivity.this);
														builder.setMessage(
																"The content you are trying to view is not available. Please try again later")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {
																				dialog.dismiss();
																				holder.cellModulesRelativeLayout
																						.setBackgroundDrawable(drawable);
																			}
																		});
														AlertDialog alert = builder
																.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText
																.setGravity(Gravity.CENTER);
														alert.show();
													}
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ModuleDetailActivity.this);
													builder.setMessage(
															"Please connect to the Internet")
															.setCancelable(
																	false)
															.setPositiveButton(
																	"Ok",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {
																			dialog.dismiss();
																			holder.cellModulesRelativeLayout
																					.setBackgroundDrawable(drawable);
																		}
																	});
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											}
										}
									}
									break;
								// A cancelled gesture, such as the list taking over for a scroll,
								// restores the background saved when the view was bound.
								case MotionEvent.ACTION_CANCEL:

									holder.cellModulesRelativeLayout
											.setBackgroundDrawable(drawable);
									break;

								}

								return true;
							}
						});
				// DRAW DOWNLOADED MEDIA vs NOT DOWNLOADED MEDIA
				contentFile = LocalStoreManager.getFileForMedia(content);
				// Whether a local file exists decides the right icon's action: remove when the
				// item is downloaded, start or stop otherwise. contentFile is reassigned for every
				// bound row.
				if (contentFile.exists()) {
					try {
						switch (content.getBackground()) {
						case Content.ALL_ROUNDED:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.curved_green_down);
							break;
						case Content.TOP_ROUNDED:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.curved_green_down);
							break;
						case Content.ALL_SHARP:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.straight_green_down);
							break;
						case Content.BOTTOM_ROUNDED:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.straight_green_down);
							break;
						default:
							Logger.i(TAG, "in default, switch");
						}
					} catch (IndexOutOfBoundsException aioobe) {
						viewHolder.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
					}

					// Remove: deletes the file if it is still there, then in both branches resets
					// progress to -1, the idle value, and redraws so the row shows the download
					// icon again.
					viewHolder.cellModulesRightTopImage
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									FlurryAgent.logEvent("BTN_ACTION_REMOVE");
									contentFile = LocalStoreManager
											.getFileForMedia(content);
									if (contentFile.exists()) {
										contentFile.delete();
										content.setProgress(-1);
										adapter.notifyDataSetChanged();
										Logger.i("tag content del", "notified");
									} else {
										content.setProgress(-1);
										adapter.notifyDataSetChanged();
										Logger.i("tag content del",
												"notified else");
									}

								}
							});
				} else {
					// Start and stop toggle for items not on disk. Progress -1 means idle, so the
					// tap starts a download; any other value means one is under way, so the tap
					// stops it. Both need Wi-Fi.
					viewHolder.cellModulesRightTopImage
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (isWifiConnected()) {
										// As in save-all, clearing the flag re-enables error
										// dialogs and progress updates after a memory-full error.
										Cache.isInsufficientStorageException = false;
										if (content.getProgress() == -1) {

											FlurryAgent.logEvent("BTN_ACTION_START");
											// Progress 0 marks the download as started before any
											// broadcast arrives, so the redraw already shows the
											// stop icon and an empty bar.
											content.setProgress(0);
											Logger.i(TAG,
													"clicked on start service");

											// Swaps the right icon to the stop form matching this
											// cell's shape at once, ahead of the redraw below.
											try {
												switch (content
														.getBackground()) {
												case Content.ALL_ROUNDED:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.curved_red_stop);
													break;
												case Content.TOP_ROUNDED:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.curved_red_stop);
													break;
												case Content.ALL_SHARP:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.straight_red_stop);
													break;
												case Content.BOTTOM_ROUNDED:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.straight_red_stop);
													break;
												default:
													Logger.i(TAG,
															"in default,switch");
												}
											} catch (IndexOutOfBoundsException aioobe) {
												holder.cellModulesRelativeLayout
														.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
											}
											// The id goes into the shared start list in Cache; the
											// stop branch records ids in a separate stop list.
											Cache.startContentArrayList
													.add(content.getId());
											holder.cellModulesProgressbar
													.setVisibility(View.VISIBLE);
											holder.cellModulesInformationTextview
													.setMaxLines(3);
											serviceIntent = new Intent(
													ModuleDetailActivity.this,
													DownloadService.class);
											// With captions on, the caption url is downloaded when
											// set, otherwise the plain url; the type and id extras
											// match those sent by save-all.
											if (isCloseCaption) {
												Logger.i(TAG, "close caption "
														+ isCloseCaption
														+ "ccurl"
														+ content.getCcUrl());
												serviceIntent
														.putExtra(
																"url",
																getCloseCaptionUrl(content));
											} else {
												Logger.i(TAG, "close caption "
														+ isCloseCaption
														+ "url"
														+ content.getUrl());
												serviceIntent.putExtra("url",
														content.getUrl());
											}
											serviceIntent.putExtra("type",
													content.getType());
											serviceIntent.putExtra("id",
													content.getId());
											startService(serviceIntent);

										} else// download running: stop it
										{
											Logger.i(TAG,
													"clicked on stop service");
											FlurryAgent.logEvent("BTN_ACTION_STOP");
											try {
												// Swaps back to the download icon matching this
												// cell's shape.
												switch (content
														.getBackground()) {
												case Content.ALL_ROUNDED:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.curved_red_down);
													break;
												case Content.TOP_ROUNDED:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.curved_red_down);
													break;
												case Content.ALL_SHARP:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.straight_red_down);
													break;
												case Content.BOTTOM_ROUNDED:
													holder.cellModulesRelativeLayout
															.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
													holder.cellModulesRightTopImage
															.setBackgroundResource(R.drawable.straight_red_down);
													break;
												default:
													Logger.i(TAG,
															"in default, switch");
												}
											} catch (IndexOutOfBoundsException aioobe) {
												holder.cellModulesRelativeLayout
														.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
											}
											holder.cellModulesProgressbar
													.setVisibility(View.INVISIBLE);
											holder.cellModulesInformationTextview
													.setMaxLines(4);

											// Resetting to -1 returns the row to idle at once; a
											// later progress broadcast for this id would set it
											// again through DownloadReceiver.
											content.setProgress(-1);

											try {
												// Adding to the stop list has its own try; if it
												// fails the row is still reset and the failure is
												// only logged.
												Cache.stopContentArrayList
														.add(content.getId());
											} catch (Exception e) {
												Logger.i(TAG,
														"tag service start ,click on stop but exception");
												e.printStackTrace();
											}
										}
										// Redraw so the final state block of getView rebuilds the
										// cell from the new progress.
										adapter.notifyDataSetChanged();
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ModuleDetailActivity.this);
										builder.setMessage(
												"Saving requires a Wi-Fi connection.")
												.setCancelable(false)
												.setPositiveButton(
														"Ok",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();

															}
														});
										AlertDialog alert = builder.show();
										TextView messageText = (TextView) alert
												.findViewById(android.R.id.message);
										messageText.setGravity(Gravity.CENTER);
										alert.show();
									}
								}
							});

				}

				// Final drawing by progress. Below 0 (idle) or 100 and above shows the download
				// icon, green when the file exists and red when not, with the bar hidden and four
				// description lines. From 0 to 99 shows the stop icon and the bar at that value
				// with three lines. Example: 42 draws the bar at 42; 100 with the file present
				// draws the green icon.
				if (content.getProgress() < 0
						|| content.getProgress() >= 100) {
					// contentFile still holds this row's file from the check above, since the
					// listeners set in between only reassign it when they later run.
					if (contentFile.exists()) {

						try {
							switch (content.getBackground()) {
							case Content.ALL_ROUNDED:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.curved_green_down);
								break;
							case Content.TOP_ROUNDED:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.curved_green_down);
								break;
							case Content.ALL_SHARP:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.straight_green_down);
								break;
							case Content.BOTTOM_ROUNDED:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.straight_green_down);
								break;
							default:
								Logger.i(TAG, "in default, switch");
							}
						} catch (IndexOutOfBoundsException aioobe) {
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
						}

					} else {
						try {
							switch (content.getBackground()) {
							case Content.ALL_ROUNDED:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.curved_red_down);
								break;
							case Content.TOP_ROUNDED:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.curved_red_down);
								break;
							case Content.ALL_SHARP:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.straight_red_down);
								break;
							case Content.BOTTOM_ROUNDED:
								viewHolder.cellModulesRelativeLayout
										.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
								viewHolder.cellModulesRightTopImage
										.setBackgroundResource(R.drawable.straight_red_down);
								break;
							default:
								Logger.i(TAG, "in default, switch");
							}
						} catch (IndexOutOfBoundsException aioobe) {
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
						}

					}
					holder.cellModulesProgressbar
							.setVisibility(View.INVISIBLE);
					holder.cellModulesInformationTextview.setMaxLines(4);
				} else if (content.getProgress() >= 0
						&& content.getProgress() < 100) {
					Logger.i(TAG, "updating progress");
					try {
						switch (content.getBackground()) {
						case Content.ALL_ROUNDED:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.curved_red_stop);
							break;
						case Content.TOP_ROUNDED:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.curved_red_stop);
							break;
						case Content.ALL_SHARP:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.straight_red_stop);
							break;
						case Content.BOTTOM_ROUNDED:
							viewHolder.cellModulesRelativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
							viewHolder.cellModulesRightTopImage
									.setBackgroundResource(R.drawable.straight_red_stop);
							break;
						default:
							Logger.i(TAG, "in default ,switch");
						}
					} catch (IndexOutOfBoundsException aioobe) {
						viewHolder.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
					}
					// The bar shows the row's current progress value, between 0 and 99 in this
					// branch.
					holder.cellModulesProgressbar.setVisibility(View.VISIBLE);
					holder.cellModulesInformationTextview.setMaxLines(3);
					holder.cellModulesProgressbar
							.setProgress(content.getProgress());
				}

				break;
			}

			return convertView;
		}
	}

	/**
	 * Holds a cell's child views, looked up once in create and stored as the cell's tag, so
	 * rebinding a recycled cell needs no further findViewById calls.
	 */
	private static class ModuleViewHolder {
		public final RelativeLayout rootView;
		public final RelativeLayout cellModulesRelativeLayout;
		public final RelativeLayout cellModulesRelativeLeft;
		public final ImageView listviewCellNextImage;
		public final ImageView cellModulesLeftTopImage;
		public final ImageView cellModulesLeftBottomImage;
		public final TextView cellModuleTimeTextview;
		public final TextView cellModulesTag;
		public final TextView cellModulesTagChecked;
		public final TextView cellModulesTitleTextview;
		public final TextView cellModulesInformationTextview;
		public final ProgressBar cellModulesProgressbar;
		public final ImageView cellModulesRightTopImage;
		public final ImageView cellNext;
		public final RelativeLayout relativeLayoutGapViewCellModules;

		private ModuleViewHolder(RelativeLayout rootView,
				RelativeLayout cellModulesRelativeLayout,
				RelativeLayout cellModulesRelativeLeft,
				ImageView listviewCellNextImage,
				ImageView cellModulesLeftTopImage,
				ImageView cellModulesLeftBottomImage,
				TextView cellModuleTimeTextview, TextView cellModulesTag,
				TextView cellModulesTagChecked,
				TextView cellModulesTitleTextview,
				TextView cellModulesInformationTextview,
				ProgressBar cellModulesProgressbar,
				ImageView cellModulesRightTopImage, ImageView cellNext,
				RelativeLayout relativeLayoutGapViewCellModules) {

			this.rootView = rootView;
			this.cellModulesRelativeLayout = cellModulesRelativeLayout;
			this.cellModulesRelativeLeft = cellModulesRelativeLeft;
			this.listviewCellNextImage = listviewCellNextImage;
			this.cellModulesLeftTopImage = cellModulesLeftTopImage;
			this.cellModulesLeftBottomImage = cellModulesLeftBottomImage;
			this.cellModuleTimeTextview = cellModuleTimeTextview;
			this.cellModulesTag = cellModulesTag;
			this.cellModulesTagChecked = cellModulesTagChecked;
			this.cellModulesTitleTextview = cellModulesTitleTextview;
			this.cellModulesInformationTextview = cellModulesInformationTextview;
			this.cellModulesProgressbar = cellModulesProgressbar;
			this.cellModulesRightTopImage = cellModulesRightTopImage;
			this.cellNext = cellNext;
			this.relativeLayoutGapViewCellModules = relativeLayoutGapViewCellModules;
		}

		/**
		 * Every lookup is by id inside the given cell; an id absent from the inflated layout
		 * leaves that field null.
		 */
		public static ModuleViewHolder create(RelativeLayout rootView) {
			RelativeLayout cellModulesRelativeLayout = (RelativeLayout) rootView
					.findViewById(R.id.cell_modules_relative_layout);
			RelativeLayout cellModulesRelativeLeft = (RelativeLayout) rootView
					.findViewById(R.id.cell_modules_relative_left);
			ImageView listviewCellNextImage = (ImageView) rootView
					.findViewById(R.id.listview_cell_next_image);
			ImageView cellModulesLeftTopImage = (ImageView) rootView
					.findViewById(R.id.cell_modules_left_top_image);
			ImageView cellModulesLeftBottomImage = (ImageView) rootView
					.findViewById(R.id.cell_modules_left_bottom_image);
			TextView cellModuleTimeTextview = (TextView) rootView
					.findViewById(R.id.cell_module_time_textview);
			TextView cellModulesTag = (TextView) rootView
					.findViewById(R.id.cell_modules_tag);
			TextView cellModulesTagChecked = (TextView) rootView
					.findViewById(R.id.cell_modules_tag_checked);
			TextView cellModulesTitleTextview = (TextView) rootView
					.findViewById(R.id.cell_modules_title_textview);
			TextView cellModulesInformationTextview = (TextView) rootView
					.findViewById(R.id.cell_modules_information_textview);
			ProgressBar cellModulesProgressbar = (ProgressBar) rootView
					.findViewById(R.id.cell_modules_progressbar);
			ImageView cellModulesRightTopImage = (ImageView) rootView
					.findViewById(R.id.cell_modules_right_top_image);
			ImageView cellNext = (ImageView) rootView
					.findViewById(R.id.cell_next);
			RelativeLayout relativeLayoutGapViewCellModules = (RelativeLayout) rootView
					.findViewById(R.id.relative_layout_gap_view_cell_modules);
			return new ModuleViewHolder(rootView, cellModulesRelativeLayout,
					cellModulesRelativeLeft, listviewCellNextImage,
					cellModulesLeftTopImage, cellModulesLeftBottomImage,
					cellModuleTimeTextview, cellModulesTag,
					cellModulesTagChecked, cellModulesTitleTextview,
					cellModulesInformationTextview, cellModulesProgressbar,
					cellModulesRightTopImage, cellNext,
					relativeLayoutGapViewCellModules);
		}
	}

	/**
	 * Empty marker stored as the tag of gap views; it holds no views because a gap row binds
	 * nothing.
	 */
	public static class GapViewHolder {

	}

	/**
	 * True when the active network of any kind is connected or connecting; with no active network
	 * the info is null and the result is false. It gates streaming, which, unlike saving, does not
	 * need Wi-Fi.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Header views found in onCreate: screen title, back button and save-all button; save-all's
	 * visibility is set in getData's onPostExecute.
	 */
	TextView title, backButton, saveAll;

	/**
	 * Scans the activity's contents list for a row with this id; the arrlist argument is not read.
	 * Rows with a null id throw, are logged and skipped, and a null val matches nothing.
	 */
	private boolean isArrayListContainsId(ArrayList<Content> arrlist, String val) {
		for (int i = 0; i < contents.size(); i++) {
			try {
				if (contents.get(i).getId().equals(val)) {
					return true;
				}
			} catch (NullPointerException npe) {
				Logger.e(TAG, "Null Pointer Exception", npe);
			}
		}
		return false;
	}

	/**
	 * Sorts ascending; equal orders compare as 0, and Collections.sort is stable, so such lectures
	 * keep their cached relative order.
	 */
	@Override
	public int compare(Lecture lhs, Lecture rhs) {

		// Orders are compared as numbers, as modules' are, so lecture 10 follows lecture 2. A
		// null order throws and aborts the whole Collections.sort.
		return Integer.valueOf(lhs.getOrder()).compareTo(Integer.valueOf(rhs.getOrder()));
	}

	/**
	 * True only when the Wi-Fi network reports connected; mobile data does not count. It gates
	 * save-all and the per-item download toggle.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Picks the url to download or open: with captions on and a non-empty caption url, that url;
	 * in every other case the plain url, which may itself be null or empty.
	 */
	private String getCloseCaptionUrl(Content content) {
		if (isCloseCaption) {
			if (content.getCcUrl() != null
					&& content.getCcUrl().length() > 0) {
				return content.getCcUrl();
			} else {
				return content.getUrl();
			}
		} else {
			return content.getUrl();
		}
	}
}
