/*
 * Shows the user's classes in a list and, when a row is tapped, selects that class, loads its
 * modules and progress, and records the choice. onCreate copies the stored credentials and the
 * last chosen class from shared preferences into fields and Cache statics, then getData loads the
 * class list in a background task. AsyncAdapter draws each row from Cache.classArrayList;
 * releasing a row runs a second task that marks that class selected, fetches its content and
 * progress, and writes the welcome HTML file for admins. It then refreshes the list. The Cache
 * statics are shared state, written from background threads and read when rows are drawn on the UI
 * thread.
 */
package com.taldelia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.BaseUser;
import com.taldelia.model.Classes;
import com.taldelia.model.Modules;
import com.taldelia.model.ModulesResponse;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class ClassActivity extends Activity {

	ListView listView;
	ProgressBar progressBar;
	/**
	 * Holds the latest class-list load so onPause can cancel it and onResume can tell whether it
	 * was cancelled before it finished.
	 */
	AsyncTask classAsyncTask;
	AsyncAdapter adapter;
	String classID;
	File welcomeFile;
	SharedPreferences sharedPref;
	String email, password;
	/**
	 * Replaced by the content progress of the last successful progress call in the row task, which
	 * also copies it to Cache.progressUpdate.
	 */
	ArrayList<ProgressUpdate> progressUpdate = new ArrayList<ProgressUpdate>();
	/**
	 * Opened and closed inside the row task's onPostExecute each time an admin's welcome file is
	 * written.
	 */
	FileOutputStream fos = null;
	TextView classHeaderName;
	View headerFooterLayout;
	View footerLayout;
	ImageView doneButton;
	/**
	 * The class id stored as checked, with its stored flag below; getView falls back on both when
	 * a row matches neither its selected flag nor Cache.classId.
	 */
	String checkedClass = "";
	boolean checkedClassValue = false;

	protected static final String TAG = "ClassActivity$";
	protected static final int REQUEST_CODE = 3;

	int lastPosition;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Honeycomb and later the action bar is hidden; before that the title bar is removed
		// instead, which has to happen before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		} else {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.layout_activity_class);
		FlurryAgent.logEvent("S_CLASSES");
		FlurryAgent.onPageView();

		classHeaderName = (TextView) findViewById(R.id.testLinkTitle);
		classHeaderName.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));

		doneButton = (ImageView) findViewById(R.id.doneButton);

		headerFooterLayout = getLayoutInflater().inflate(
				R.layout.header_footer, null);
		footerLayout = getLayoutInflater().inflate(R.layout.header_footer, null);

		listView = (ListView) findViewById(R.id.listview_modules);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		sharedPref = getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Each stored string falls back to the R.string.loggedin text when its key is missing, so
		// a missing entry yields that text rather than null.
		final String defaultValue = getResources().getString(
				R.string.loggedin);
		email = sharedPref.getString("userName", defaultValue);
		password = sharedPref.getString("password",
				defaultValue);
		checkedClass = sharedPref.getString("checkedClass",
				defaultValue);
		checkedClassValue = sharedPref.getBoolean(
				"isCheckedClass", false);
		// Cache.adminHash and Cache.classId are loaded here so row taps and the adapter can use
		// them before any new class is chosen.
		Cache.adminHash = sharedPref.getString("adminHash",
				defaultValue);
		Cache.classId = sharedPref.getString(
				getString(R.string.classId), defaultValue);

		// Runs after the fields are read, as the background step sends email and password.
		getData();

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("BTN_ACTION_DONE");
				// Done takes the same route as the back key, which opens InitialActivity and
				// finishes this screen.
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
		// stop the session
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onPause cancelled before it ended (the progress bar is still up) starts
		// again.
		if (classAsyncTask != null && classAsyncTask.isCancelled()
				&& progressBar.getVisibility() == View.VISIBLE)
			getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask skips onPostExecute; onResume then loads the classes again.
		if (classAsyncTask != null)
			classAsyncTask.cancel(true);
	}

	/**
	 * Each call starts a new task and overwrites classAsyncTask. The result is the cached list, a
	 * freshly fetched list, or null.
	 */
	public void getData() {
		classAsyncTask = new AsyncTask<Void, Void, ArrayList<Classes>>() {

			@Override
			protected ArrayList<Classes> doInBackground(Void... arg0) {
				// A non-empty cached list skips the network; a null or empty one triggers a call
				// with the stored email and password.
				if (Cache.classArrayList != null
						&& Cache.classArrayList.size() != 0)
					return Cache.classArrayList;
				else {
					Logger.i("in getData", "class activity" + classID + email);
					try {
						Cache.classArrayList = ApiCall.getClasses(email,
								password);
					} catch (ConnectTimeoutException e) {
						Logger.e(TAG, "ConnectTimeoutException", e);
						// Null makes onPostExecute leave the list untouched and only hide the
						// progress bar.
						return null;
					}
				}
				// If getClasses gives null, the result is null and is handled like the timeout
				// case.
				return Cache.classArrayList;
			}

			@Override
			protected void onPostExecute(ArrayList<Classes> result) {
				// The adapter is built on Cache.classArrayList itself, the same list
				// doInBackground returned.
				if (result != null) {
					Logger.i("in post execute", "modules fragment"
							+ Cache.classArrayList.size());
					adapter = new AsyncAdapter(ClassActivity.this, 0, 0,
							Cache.classArrayList);
					try {
						// The header and footer are two copies of one layout, as a view can have
						// only one parent. They are removed first so a repeated run does not add
						// them twice.
						listView.removeHeaderView(headerFooterLayout);
						listView.removeFooterView(footerLayout);
					} catch (Exception e) {
						Logger.e(TAG, "Exception", e);
					}
					listView.addHeaderView(headerFooterLayout);
					listView.addFooterView(footerLayout);
					listView.setAdapter(adapter);
				}
				// Hidden on every completed run, success or not; a hidden bar stops onResume from
				// loading again.
				progressBar.setVisibility(View.GONE);
			}

		}.execute();
	}

	/**
	 * Row count, bounds checks and the check mark read Cache.classArrayList directly, while
	 * getItem reads the list given to the constructor, so both must be the same list.
	 */
	public class AsyncAdapter extends ArrayAdapter<Classes> {
		ArrayList<Classes> items;
		Context context;

		public AsyncAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Classes> items) {
			super(context, resource, textViewResourceId, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// Returns 0 when Cache.classArrayList is null, as the exception is caught.
			int getCount = 0;
			try {
				getCount = Cache.classArrayList.size();
			} catch (Exception e) {

			}
			return getCount;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Views are looked up once per inflated row and kept in a ViewHolder tag; recycled
			// rows reuse it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.row_listview, null);

				ViewHolder holder = new ViewHolder();
				holder.moduleTitle = (TextView) convertView
						.findViewById(R.id.listview_module_title_textview);
				holder.date = (TextView) convertView
						.findViewById(R.id.listview_textview_hidden);
				holder.playedImage = (ImageView) convertView
						.findViewById(R.id.listview_played_image);
				holder.cellNextImage = (ImageView) convertView
						.findViewById(R.id.listview_cell_next_image);
				holder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.listViewRelatvieLayout);
				holder.moduleTitle.setTypeface(Typeface.createFromAsset(
						getAssets(), "fonts/Nexa Bold.otf"));
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			final Classes classItem = this.getItem(position);
			try {

				// The row's position is stored as the layout's tag; the touch task reads it back
				// to find which class was tapped.
				holder.relativeLayout.setTag(Integer.valueOf(position));
				holder.moduleTitle.setText(classItem.getName());
			} catch (IndexOutOfBoundsException e) {
				Logger.e(TAG, "IndexOutOfBoundsException", e);
			}

			holder.cellNextImage.setVisibility(View.INVISIBLE);
			// The first and last class rows get the rounded top and bottom shapes.
			if (position == 0) {
				holder.relativeLayout
						.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
			} else if (position == Cache.classArrayList.size() - 1) {
				holder.relativeLayout
						.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
			} else {
				holder.relativeLayout
						.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
			}

			// Captured after the normal shape is set, so release and cancel can restore it after
			// the pressed "_disabled" shape.
			final Drawable defaultBackground = holder.relativeLayout
					.getBackground();

			// Press shows the pressed shape, release starts the load, cancel restores the shape.
			// Returning true consumes every event, so the row's own touch handling never runs.
			holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					Logger.i("in", "touch");
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Logger.i("down", "down");
						if (position == 0) {
							holder.relativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
						} else if (position == Cache.classArrayList.size() - 1) {
							holder.relativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);

						} else {
							holder.relativeLayout
									.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);

						}
					}

						break;
					case MotionEvent.ACTION_UP: {
						Logger.i("releaseD", "released");

						// Shows a non-cancelable progress dialog, then walks all classes in the
						// background.
						new AsyncTask<Void, Void, ArrayList<Modules>>() {
							ProgressDialog progress = null;

							@Override
							protected void onPreExecute() {
								progress = new ProgressDialog(ClassActivity.this);
								progress.setMessage("loading...");
								progress.setCancelable(false);

								progress.show();
							};

							@Override
							protected ArrayList<Modules> doInBackground(
									Void... params) {
								// The class whose index equals the tag is selected and the others
								// are cleared. With tag 2 in a list of 4, index 2 is selected and
								// indexes 0, 1 and 3 are cleared.
								for (int i = 0; i < Cache.classArrayList.size(); i++) {
									Logger.i(TAG, "get Tag" + v.getTag());
									if (i == ((Integer) v.getTag()).intValue()) {

										Cache.classId = Cache.classArrayList
												.get(i).getId();
										Cache.className = Cache.classArrayList
												.get(i).getName();
										checkedClass = Cache.classArrayList.get(i).getId();
										FlurryAgent.logEvent("ADMIN_CLASS_"
												+ Cache.classArrayList.get(i).getId());
										Cache.classArrayList.get(i)
												.setIsSelected(true);

										Logger.i(TAG,
												"in if"
														+ Cache.classArrayList
																.get(i)
																.isSelected());

										try {
											// The choice is saved before any network call, so it
											// is kept even if loading the content fails; errors
											// while saving are ignored.
											SharedPreferences sharedPref = ClassActivity.this
													.getSharedPreferences(
															getString(R.string.preference_file_key),
															Context.MODE_PRIVATE);
											SharedPreferences.Editor edit = sharedPref.edit();
											edit.putString("className",
													Cache.className);
											edit.putString(
													getString(R.string.classId),
													Cache.classId);
											edit.putString("checkedClass", Cache.classArrayList.get(i).getId());
											edit.putBoolean("isCheckedClass", true);
											edit.apply();
										} catch (Exception e) {
										}

										ModulesResponse moduleResponse = null;
										Logger.i(TAG,
												"class Id which you select "
														+ Cache.classArrayList
																.get(i).getId());
										try {
											// A connect timeout or EOF leaves moduleResponse null,
											// and the task then returns null at once.
											moduleResponse = ApiCall
													.getContent(
															Cache.classArrayList
																	.get(i)
																	.getId(),
															Cache.adminHash,
															ClassActivity.this);
										} catch (ConnectTimeoutException e) {
											Logger.e(TAG,
													"ConnectTimeoutException",
													e);
										} catch (EOFException e) {
											Logger.e(TAG, "EOFException", e);
										}

										if (moduleResponse == null) {
											return null;
										}

										BaseUser contentProgressResponse = null;
										try {
											// Progress is fetched only after the content call
											// succeeded.
											contentProgressResponse = ApiCall
													.getprogressUpdate(
															Cache.adminHash,
															ClassActivity.this);
										} catch (ConnectTimeoutException e) {
											Logger.e(TAG,
													"ConnectTimeoutException",
													e);
										}
										// No answer keeps the progress loaded before.
										if (contentProgressResponse != null) {
											progressUpdate = contentProgressResponse
													.getContentProgress();
											Cache.progressUpdate = progressUpdate;
										}

										// An "error" status is treated as an expired session. The
										// dialog is posted to the UI thread because doInBackground
										// runs off it.
										if (moduleResponse == null
												|| moduleResponse.getStatus()
														.equals("error")) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													AlertDialog.Builder builder = new AlertDialog.Builder(
															ClassActivity.this);
													builder.setMessage("Your session has expired.\nPlease Sign In again.\nIf you Sign In from another account, you will lose all your downloaded content.");
													builder.setCancelable(false);
													builder.setPositiveButton(
															"Ok",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	// Clears the cached classes and resets the stored
																	// class, login, caption and checked values to
																	// "false" or false before returning to sign-in.
																	Cache.classArrayList
																			.clear();
																	SharedPreferences sharedPrefForLogout = ClassActivity.this
																			.getSharedPreferences(
																					getString(R.string.preference_file_key),
																					Context.MODE_PRIVATE);
																	SharedPreferences.Editor editor = sharedPrefForLogout
																			.edit();
																	editor.putString(
																			"className",
																			"false");
																	editor.putString(
																			getString(R.string.classId),
																			"false");
																	editor.putString(
																			getString(R.string.loggedin),
																			"false");
																	editor.putBoolean(
																			"isCloseCaption",
																			false);
																	editor.putString(
																			"checkedClass",
																			"false");
																	editor.putBoolean(
																			"isCheckedClass",
																			false);
																	editor.apply();

																	// The file is looked for where onPostExecute writes
																	// it: the external cache when storage is mounted,
																	// else the internal files directory.
																	if (Environment.getExternalStorageState()
																			.equals(Environment.MEDIA_MOUNTED)) {

																		welcomeFile = new File(
																				getExternalCacheDir()
																						.getPath(),
																				"/content.html");
																		welcomeFile
																				.delete();
																	} else {
																		welcomeFile = new File(
																				getFilesDir()
																						.getPath(),
																				"/content.html");
																		welcomeFile
																				.delete();
																	}
																	Intent intent = new Intent(
																			ClassActivity.this,
																			LoginActivity.class);
																	startActivity(intent);
																	dialog.dismiss();
																	ClassActivity.this
																			.finish();
																}
															});

													// show() creates and shows the dialog; the message
													// view exists only after that, so centring follows
													// it.
													AlertDialog alert = builder
															.show();
													TextView messageText = (TextView) alert
															.findViewById(android.R.id.message);
													messageText
															.setGravity(Gravity.CENTER);
													alert.show();
												}
											});
										} else {
											// Cache.modules changes only on success. On the
											// error path, doInBackground returns the modules left
											// from an earlier load.
											Cache.modules = moduleResponse
													.getResults().getModules();
										}
									} else {
										Logger.i(TAG, "in else");
										Cache.classArrayList.get(i)
												.setIsSelected(false);
									}
								}

								if (Cache.modules == null)
									return null;

								return Cache.modules;
							}

							@Override
							protected void onPostExecute(
									ArrayList<Modules> result) {

								// The same path rule as the logout branch, so the logout branch
								// deletes the file written here.
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									welcomeFile = new File(getExternalCacheDir()
											.getPath(), "/content.html");
								} else {
									welcomeFile = new File(getFilesDir()
											.getPath(), "/content.html");
								}
		
									try {
										// Only admins get the file, filled from
										// Cache.userWelcomeData. Opening the stream truncates any
										// earlier content. Write errors are ignored, while
										// failures to create, open or close are logged.
										if (Cache.isAdmin) {
											if (!welcomeFile.exists())
		
												welcomeFile.createNewFile();
		
											fos = new FileOutputStream(welcomeFile);
		
											try {
												fos.write(Cache.userWelcomeData.getBytes());
											} catch (Exception e) {
											}
		
											fos.close();
		
										}
									} catch (IOException e) {
										Logger.e(TAG, "IOException", e);
									}
								

								
								try {
									// The catch covers the dialog no longer being attached to a
									// window when the task ends.
									progress.dismiss();
									progress = null;
								} catch (IllegalArgumentException e) {
									Logger.e(TAG, "IllegalArgumentException", e);
								}
								Logger.i(TAG,
										"arraylist size: "
												+ (Cache.modules != null ? Cache.modules.size() : 0));

								// Redraws the rows so the check marks follow the new selected
								// flags and Cache.classId.
								adapter.notifyDataSetChanged();

								// The class id is saved again only when modules came back.
								if (result != null) {
									SharedPreferences sharedPref = ClassActivity.this
											.getSharedPreferences(
													getString(R.string.preference_file_key),
													Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = sharedPref.edit();
									edit.putString(getString(R.string.classId),
											Cache.classId);
									edit.apply();
									Logger.i(TAG, "classId" + Cache.classId);
								}
							}

						}.execute();
						// Runs on the UI thread right after execute, before the background load
						// ends.
						Logger.i(TAG, ""
								+ Cache.classArrayList.get(
										(Integer) v.getTag()).getName());
						// The normal shape comes back on release, without waiting for the load.
						holder.relativeLayout
								.setBackgroundDrawable(defaultBackground);
					}
						break;
					case MotionEvent.ACTION_CANCEL:
						holder.relativeLayout
								.setBackgroundDrawable(defaultBackground);
						break;
					default:
						break;
					}

					Logger.i("action", String.valueOf(event.getAction()));
					return true;
				}
			});

			Logger.i(
					TAG,
					Cache.classArrayList.get(position).getId()
							+ "position="
							+ position
							+ " "
							+ Cache.classId
							+ " "
							+ checkedClass
							+ checkedClassValue);
			// The check mark shows when the row is selected in memory or its id matches
			// Cache.classId, ignoring case. Cache.classId "12" and row id "12" show it.
			if (Cache.classArrayList.get(position).isSelected()
					|| Cache.classArrayList.get(position).getId()
							.equalsIgnoreCase(Cache.classId)) {
				holder.playedImage.setVisibility(View.VISIBLE);
				Logger.i(TAG, "is selected true");

			} else if (checkedClass != null && checkedClassValue
					&& Cache.classArrayList.get(position).getId()
							.equalsIgnoreCase(checkedClass)) {
				holder.playedImage.setVisibility(View.VISIBLE);
				Logger.i(TAG, "is selected true from shared");
			} else {
				holder.playedImage.setVisibility(View.GONE);
				Logger.i(TAG, "is selected false");
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views. cellNextImage is always hidden by getView, and date is looked up but
	 * never set.
	 */
	static class ViewHolder {
		TextView moduleTitle;
		TextView date;
		ImageView playedImage, cellNextImage;
		RelativeLayout relativeLayout;
	}

	/**
	 * After the default finish, InitialActivity is started explicitly, so both Done and the back
	 * key lead there.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, InitialActivity.class);

		startActivity(intent);
		finish();
	}
}
