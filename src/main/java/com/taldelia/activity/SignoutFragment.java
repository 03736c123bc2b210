/*
 * Builds the settings/support screen inside its host activity: it adjusts header views that belong
 * to the activity, shows the app version, toggles a closed-caption setting, opens the terms of use
 * and signs the user out. The caption setting is kept in three places that must agree: the two
 * image buttons (exactly one visible), the isCloseCaption field, and the "isCloseCaption" key in
 * the preference file named by preference_file_key. onResume reloads that key so the buttons match
 * what is stored. Sign-out goes through a confirmation dialog. On Yes it resets Cache state,
 * rewrites preferences, deletes cached files, opens LoginActivity and starts the server sign-out
 * through getData.
 */
package com.taldelia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class SignoutFragment extends Fragment {

	private TextView headerText, classText, signout;
	private TextView termsOfUse;
	private String version;
	private TextView versionTextView;
	private RelativeLayout headerLayout;
	private RelativeLayout searchLayout;
	TextView removeAll;
	private ImageButton closedCaptionOn;
	private ImageButton closedCaptionOff;
	private TextView closedCaptionText;
	boolean isCloseCaption;
	SharedPreferences closeCaptionSharedPref;
	private final ArrayList<String> checkedList = new ArrayList<String>();
	private File welcomeFile;
	
	protected static final String TAG = "SignoutFragment$";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_signout,
				container, false);

		FlurryAgent.logEvent("S_SETTINGS");
		FlurryAgent.onPageView();

		// The preference file is held in a field because both caption listeners and onResume use
		// it. onResume runs after onCreateView, so the field is already set when it is read there.
		closeCaptionSharedPref = getActivity().getApplicationContext()
				.getSharedPreferences(getString(R.string.preference_file_key),
						Context.MODE_PRIVATE);

		// These views are looked up on the host activity, not on the inflated fragment view, so
		// the host layout must contain these ids or the calls below throw NullPointerException;
		// the visibility changes stay in effect after this fragment is replaced.
		classText = (TextView) getActivity().findViewById(R.id.classText);
		classText.setVisibility(View.GONE);

		headerText = (TextView) getActivity().findViewById(R.id.testLinkTitle);
		headerText.setText("Support");
		headerText.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Nexa Bold.otf"));

		headerLayout = (RelativeLayout) getActivity().findViewById(
				R.id.headerTest);
		headerLayout.setVisibility(View.VISIBLE);

		searchLayout = (RelativeLayout) getActivity().findViewById(R.id.search);
		searchLayout.setVisibility(View.GONE);

		removeAll = (TextView) getActivity().findViewById(R.id.removeAll);
		removeAll.setVisibility(View.GONE);

		closedCaptionText = (TextView) view.findViewById(R.id.closeCaptionText);
		closedCaptionText.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/HelveticaNeueLTPro-Bd.otf"));

		closedCaptionOn = (ImageButton) view.findViewById(R.id.closedCaptionOn);
		closedCaptionOff = (ImageButton) view
				.findViewById(R.id.closedCaptionOff);

		// closedCaptionOn is the button shown while captions are on, so tapping it turns them off;
		// the listener below does the reverse, and each one swaps the two buttons and writes the
		// matching boolean.
		closedCaptionOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("BTN_ACTION_CLOSE_CAPTION_OFF");
				
				isCloseCaption = false;
				closedCaptionOn.setVisibility(View.GONE);
				closedCaptionOff.setVisibility(View.VISIBLE);
				SharedPreferences.Editor editor = closeCaptionSharedPref.edit();
				editor.putBoolean("isCloseCaption", false);
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so a later onResume already reads the new value.
				editor.apply();
				Logger.i(TAG, "isCloseCaption " + isCloseCaption);
				
			}
		});
		closedCaptionOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("BTN_ACTION_CLOSE_CAPTION_ON");
				isCloseCaption = true;
				closedCaptionOn.setVisibility(View.VISIBLE);
				closedCaptionOff.setVisibility(View.GONE);
				SharedPreferences.Editor editor = closeCaptionSharedPref.edit();
				editor.putBoolean("isCloseCaption", true);
				editor.apply();
				Logger.i(TAG, "isCloseCaption " + isCloseCaption);
			}

		});

		versionTextView = (TextView) view.findViewById(R.id.version);
		// Fallback text, kept only if the package lookup below throws.
		versionTextView.setText("Version 6.0");

		try {
			// Flag 0 asks for no extra package details; versionName comes from the app's manifest.
			PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version = pinfo.versionName;
			Logger.i("tag version", version);

			versionTextView.setText("Version " + version);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		termsOfUse = (TextView) view.findViewById(R.id.termsOfUse);
		signout = (TextView) view.findViewById(R.id.signout);

		signout.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HelveticaNeueLTPro-Bd.otf"));

		termsOfUse.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/HelveticaNeueLTPro-Bd.otf"));

		termsOfUse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("BTN_ACTION_TERMS_OF_USE");
				Intent intent = new Intent(getActivity(),
						TermsOfUseActivity.class);
				startActivity(intent);

			}

		});

		signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());

				builder.setMessage("Are you sure you want to sign out? \nIf you login to another account, you will lose all your downloaded content.");

				// Not cancelable, so the dialog closes only through Yes or No, not by back or an
				// outside tap.
				builder.setCancelable(false);

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								FlurryAgent.logEvent("BTN_ACTION_LOG_OUT");

								try {
									Cache.progressUpdate.clear();

									Cache.modules.clear();
									Cache.stopServiceOnLogout = true;

									Cache.searchPause = "";
									Cache.userLoggedOut = true;
									Cache.loginProgress = false;

									Cache.startContentArrayList.clear();
									Cache.userWelcomeData = "";

									// Nested try so that a null classArrayList only logs and does
									// not jump to the outer catch, which would skip every
									// preference write and file deletion below.
									try {

										Cache.classArrayList.clear();
									} catch (NullPointerException npe) {
										Logger.e(TAG, "NullPointerException",
												npe);
									}

									Context context = getActivity();
									SharedPreferences sharedPref = context
											.getApplicationContext()
											.getSharedPreferences(
													getString(R.string.preference_file_key),
													Context.MODE_PRIVATE);
									
									// The current class ID is read before the editor changes
									// anything and is kept under "lastClassId"; if none was
									// stored, "false" is saved.
									String classID = sharedPref.getString(
											getString(R.string.classId),
											"false");
									SharedPreferences.Editor editor = sharedPref.edit();
									
									editor.putString("className", "false");
									editor.putString(
											getString(R.string.loggedin),
											"false");
									editor.putString("lastClassId", classID);
									// Resetting the caption key here means the next user starts
									// with captions off, and onResume shows the off button.
									editor.putBoolean("isCloseCaption", false);
									editor.putString("checkedClass", "false");
									editor.putBoolean("isCheckedClass", false);
									editor.apply();

									// Unlike the main preference file, where only the listed keys
									// are rewritten, the "pref" file is cleared of every key.
									SharedPreferences sharedPre = context
											.getSharedPreferences(
													"pref",
													Context.MODE_PRIVATE);
									sharedPre.edit().clear().apply();

									// content.html is looked for in the external cache directory
									// when external storage is mounted, otherwise in internal
									// files; the return value of delete() is ignored, so a missing
									// file is not an error.
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {

										welcomeFile = new File(
												getActivity()
														.getExternalCacheDir()
														.getPath(),
												"/content.html");
										welcomeFile.delete();
									} else {

										welcomeFile = new File(
												getActivity().getFilesDir()
														.getPath(),
												"/content.html");
										welcomeFile.delete();
									}
									try {
										// The cache directory is emptied with its contents;
										// File.delete() alone fails on a non-empty directory.
										LocalStoreManager.deletePath(getActivity().getCacheDir().getPath());
									} catch (Exception e) {
										Logger.e(TAG, "Exception", e);
									}

									// finish() only schedules the activity's end, so getActivity()
									// still returns it for the startActivity and getString calls
									// that follow.
									getActivity().finish();
									Intent intent = new Intent(getActivity(),
											LoginActivity.class);
									startActivity(intent);
									// The server sign-out starts only after local state has been
									// cleared and LoginActivity has been launched.
									getData();
									dialog.dismiss();

									Logger.i("tag in yes", "sign out");
									getActivity().finish();
								} catch (Exception e) {
									Logger.e(TAG, "Exception", e);
								}
							}

						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
				// show() creates the dialog's views, so the message TextView can only be found and
				// centred after this call.
				final AlertDialog dialog = builder.show();
				final TextView messageText = (TextView) dialog
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				dialog.show();
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each onStart opens a Flurry session that the matching onStop closes.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the key on every resume brings in changes made while the screen was away, such
		// as the sign-out reset to false.
		isCloseCaption = closeCaptionSharedPref.getBoolean("isCloseCaption",
				false);
		if (isCloseCaption) {
			Logger.i(TAG, isCloseCaption + "isCloseCaption");
			closedCaptionOn.setVisibility(View.VISIBLE);
			closedCaptionOff.setVisibility(View.GONE);
		} else {
			Logger.i(TAG, isCloseCaption + "isCloseCaption");
			closedCaptionOn.setVisibility(View.GONE);
			closedCaptionOff.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Written on the AsyncTask's background thread in getData.
	 */
	private String signoutStatus;
	
	// Tells the server about the sign-out in the background
	public void getData() {
		// doInBackground calls ApiCall.getSignout off the main thread and keeps its result in
		// signoutStatus. It returns "success" whether or not the call timed out, because a
		// ConnectTimeoutException is only logged. onPostExecute does nothing with the result.
		final AsyncTask<Void, Void, String> getData = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
					try {
						signoutStatus = ApiCall.getSignout();
					} catch (ConnectTimeoutException e) {
						Logger.e(TAG, "ConnectTimeoutException", e);
					}
					return "success";
				
			}

			@Override
			protected void onPostExecute(String result) {

			}
		};
		getData.execute();
	}
}
