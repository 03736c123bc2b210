/*
 * Runs the home screen. onCreateView copies the saved class and login values from shared
 * preferences into the static Cache. For non-admins it writes the welcome HTML from Cache.userData
 * to a content.html file, then disables the modules, search and downloads buttons and calls
 * getModuleData. That task's background step fetches server time, modules and, for non-admins,
 * progress. Its onPostExecute calls getData, which shows the file in a WebView, or a static logo
 * and text when the file is empty, and enables the buttons once Cache.modules holds modules. When
 * offline, the user and progress are restored instead from the files deserialized under "login"
 * and "progress".
 */
package com.taldelia.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.BaseUser;
import com.taldelia.model.Modules;
import com.taldelia.model.ModulesResponse;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.model.User;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.Logger;
import com.taldelia.utilities.Utility;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Besides its own inflated layout, the fragment looks up the class text, header, search bar,
 * remove-all label and navigation radio buttons in the host activity's layout, so that activity
 * must contain those ids before onCreateView runs.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeFragment extends Fragment {
	protected static final int REQUEST_CODE = 3;

	TextView welcome;
	TextView welcomeText;
	ImageView homeImage;
	/**
	 * Stays hidden until getData finds a non-empty content.html and loads it.
	 */
	private WebView webView;

	String userName;
    String password;
    /**
     * Read under the classId preference key in onCreateView and again after a successful fetch;
     * falls back to the loggedin string resource when the key is missing.
     */
    String classID;
    
    private TextView headerText;
    RelativeLayout headerLayout,searchLayout;
    TextView removeAll;
    ProgressBar progress;
    
    private TextView classText;
    private RadioButton moduleRg, searchRg, downloadsRg; 
    
    /**
     * Holds either the deserialized "progress" file or the server's progress response; its content
     * progress list is what gets copied into progressUpdate and Cache.progressUpdate.
     */
    private BaseUser contentProgressResponse;
    Context context ;
    
	/**
	 * Points to content.html in the external cache directory when external storage is mounted,
	 * otherwise in the internal files directory; getData uses its length to choose between the
	 * WebView and the static welcome.
	 */
	File welcomeFile;
	File cacheDir;
	
	FileOutputStream fos = null;
	OutputStreamWriter writer;
	SharedPreferences sharedPref;
	private static final String TAG = "HomeFragment$";
	/**
	 * Replaced as a whole by each load rather than appended to, and Cache.progressUpdate is set to
	 * the same list object.
	 */
	ArrayList<ProgressUpdate> progressUpdate = new ArrayList<ProgressUpdate>();
	
	/**
	 * The Cache fields must be filled from preferences before getModuleData runs, because its
	 * background step reads Cache.classId, isAdmin, adminHash and credentialId to choose whether
	 * and how to fetch.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FlurryAgent.logEvent("S_HOME");
		FlurryAgent.onPageView();

		View view = getLayoutInflater(savedInstanceState).inflate(
				R.layout.layout_fragment_home, null);
		// classText belongs to the host activity's layout, not to the view inflated above.
		classText = (TextView) getActivity().findViewById(R.id.classText);
		classText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),  
				"fonts/Nexa Bold.otf"));
		// Opens ClassActivity and finishes the host activity, so Back does not return to this
		// screen.
		classText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("BTN_ACTION_CLASSSES");
				Intent intent= new Intent(getActivity(),ClassActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		Context context = getActivity();
        sharedPref = context.getSharedPreferences(
        		getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		
        // The same fallback is used for every missing string key read here; isAdmin falls back to
        // false instead.
        String defaultValue = getResources().getString(R.string.loggedin);
		classID = sharedPref.getString(getString(R.string.classId), defaultValue);
        Cache.credentialId = sharedPref.getString("credentialId", defaultValue);
        Cache.classId = classID; 
        Cache.className = sharedPref.getString("className", defaultValue); 
        Cache.isAdmin = sharedPref.getBoolean("isAdmin", false);
        
        // Only admins load adminHash and see the class selector; for others Cache.adminHash keeps
        // whatever value it already had.
        if(Cache.isAdmin){
        	Cache.adminHash = sharedPref.getString("adminHash", defaultValue);
        	classText.setVisibility(View.VISIBLE);
        }else{
        	classText.setVisibility(View.GONE);
        }
        Logger.i(TAG,"classId:"+Cache.classId);

		// getExternalCacheDir can return null when the storage is not available; the
		// NullPointerException is caught and welcomeFile keeps its previous value.
		try{
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				welcomeFile = new File(getActivity().getExternalCacheDir().getPath(),
						"/content.html");

			} else {
				welcomeFile = new File(getActivity().getFilesDir().getPath(),
						"/content.html");
			}
		}catch(NullPointerException e){
			Logger.e(TAG,
					"NullPointerException " + e.getMessage());
		}

		try {
			// For non-admins, content.html is written only when it does not exist yet; an existing
			// file is kept as it is, so newer welcome text in Cache.userData does not replace it.
			if(!Cache.isAdmin){
				if (welcomeFile == null || !welcomeFile.exists()) {
					welcomeFile.createNewFile();
					fos = new FileOutputStream(welcomeFile);
					try {
						// getBytes uses the platform default charset. If Cache.userData or its
						// welcome text is null, the error is swallowed and the file stays at zero
						// bytes, which later selects the static welcome.
						fos.write(Cache.userData.getWelcome().getBytes());
					} catch (Exception e) {
		
					}
					fos.close();
				}
			}
		} catch (IOException e) {
			Logger.e(TAG, "IOException", e);
		}catch(NullPointerException e){
		
			Logger.e(TAG,
     					"NullPointerException " + e.getMessage());
		}
		progress = (ProgressBar) view.findViewById(R.id.progressbar);
		
		// A zero-length or absent file gives length 0, so nothing will load into the WebView and
		// onPageFinished would never hide the spinner; it is hidden here instead.
		if(welcomeFile!=null && welcomeFile.length()==0){
			progress.setVisibility(View.GONE);	
		}
		// The shared header is set to "Home", and the search bar and remove-all label of other
		// screens are hidden.
		headerText = (TextView) getActivity().findViewById(R.id.testLinkTitle);
		headerText.setText("Home");
		headerText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),  
				"fonts/Nexa Bold.otf"));
		headerLayout =(RelativeLayout)getActivity().findViewById(R.id.headerTest);
		headerLayout.setVisibility(View.VISIBLE);
		searchLayout  =(RelativeLayout)getActivity().findViewById(R.id.search);
		searchLayout.setVisibility(View.GONE);
		removeAll = (TextView)getActivity().findViewById(R.id.removeAll);
		removeAll.setVisibility(View.GONE);
		homeImage = (ImageView) view.findViewById(R.id.welcomeLogo);
		webView = (WebView) view.findViewById(R.id.webView);
		// Top padding of the logo as a percentage of the screen height
		if (Cache.density == DisplayMetrics.DENSITY_HIGH) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// For example, a 800-pixel-high screen gives 800 × 2.75 / 100 = 22 pixels of top
			// padding, that is 2.75% of the height.
			double height = (dm.heightPixels) * 2.75;

			double percentHeight = height / 100;
			homeImage.setPadding(0, (int) percentHeight, 0, 0);
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Other densities use 6.25%: the same 800-pixel screen gives 800 × 6.25 / 100 = 50
			// pixels.
			double height = (dm.heightPixels) * 6.25;

			double percentHeight = height / 100;
			homeImage.setPadding(0, (int) percentHeight, 0, 0);
		}
		welcome = (TextView) view.findViewById(R.id.welcome);
		welcomeText = (TextView) view.findViewById(R.id.welcomeText);
		welcome.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Nexa Light.otf"));
		welcomeText.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Nexa Light.otf"));
		Logger.i(TAG,"and cache email is:"+Cache.currentUserEmail);
		moduleRg = (RadioButton) getActivity().findViewById(R.id.modulesRG);
		searchRg = (RadioButton) getActivity().findViewById(R.id.searchRG);
		downloadsRg = (RadioButton) getActivity().findViewById(R.id.downlodsRG);
		// The navigation buttons start disabled. getData or the offline path in onResume turns
		// them on only once Cache.modules holds modules.
		moduleRg.setEnabled(false);
		searchRg.setEnabled(false);
		downloadsRg.setEnabled(false);

		moduleRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.module_disable, 0);

		searchRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.search_disable, 0);

		downloadsRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.downloads_disable, 0);

		// Called last, after the buttons are disabled, so that the task's onPostExecute can enable
		// them once modules arrive.
		getModuleData();

		return view;
	}

	/**
	 * Starts the analytics session that onStop ends, so the two stay paired across each visible
	 * period.
	 */
	@Override
	public void onStart() {
		super.onStart();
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
		// Reset on every resume, so the flag is false whenever this screen is in front.
		Cache.loginProgress = false;
		if (Cache.isAdmin == true) {
			// "false" is the placeholder the session-expiry logout writes to className, so it and
			// an empty name leave the text unchanged.
			if(Cache.className.length()>0 && !Cache.className.equalsIgnoreCase("false")){
				classText.setText(Cache.className);
			}	
		}
		// Only the offline case is handled here; online loading is left to getModuleData.
		if (!isOnline()) {
			// Either empty list triggers the reload. A user with modules but no progress entries,
			// or an admin whose progress file is absent, therefore reloads from files on every
			// offline resume.
			if (Cache.modules.size() == 0 || Cache.progressUpdate.size() == 0) {
				Logger.i(TAG,"on create");
				BaseUser baseuserResponse;
				baseuserResponse = (BaseUser) Utility.deserializeFile("login", getActivity());
				contentProgressResponse = (BaseUser) Utility.deserializeFile("progress", getActivity());
				// No saved progress file (an admin's progress is never saved) keeps the progress.
				if (contentProgressResponse != null) {
					progressUpdate = contentProgressResponse.getContentProgress();
					Cache.progressUpdate = progressUpdate;
				}
				User user;
				if (baseuserResponse != null) {
					user = baseuserResponse.getResults();
					// A NullPointerException from a null user is caught here. The assignments run
					// in order, so fields set before a failing call keep their new values.
					try {
						if (user.getCredentialId() != null)
							Cache.credentialId = user.getCredentialId();
						if (user.getAdminHash() != null)
							Cache.adminHash = user.getAdminHash();
						Cache.modules = user.getModules();
						Cache.userData = user;
						Cache.currentUserEmail = user.getEmail();
						Cache.isAdmin = user.isAdmin();
						Cache.classId = user.getClassId();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				// Cache.modules may come back null from the saved user, so the buttons get their
				// enabled selector drawables only when a non-empty list was restored.
				if(Cache.modules != null && Cache.modules.size()>0){
					Logger.i(TAG,"enalble");
				moduleRg.setEnabled(true);
				searchRg.setEnabled(true);
				downloadsRg.setEnabled(true);
				moduleRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.modules_selector, 0);
				searchRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.search_selector, 0);
				downloadsRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.downloads_selector, 0);
				}
			}
			
		}
	}

	/**
	 * Runs onPreExecute on the UI thread, doInBackground on a worker thread and onPostExecute back
	 * on the UI thread. Every path returns either Cache.modules or null, and onPostExecute
	 * branches on that.
	 */
	public void getModuleData() {
		new AsyncTask<Void, Void, ArrayList<Modules>>() {

			@Override
			protected void onPreExecute() {
				// When offline this shows a notice and restores the user and progress from files,
				// as onResume does. doInBackground still runs afterwards; with a restored
				// non-empty module list it returns Cache.modules without a network call.
				if (!isOnline()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage("Please connect to the Internet");
					builder.setCancelable(false);
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();
	
								}
							});

					// The message view exists only after the dialog has been shown, so it is
					// looked up after show and then centred.
					AlertDialog alert = builder.show();
					TextView messageText = (TextView) alert
							.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
					alert.show();
					Logger.i(TAG,"on create"+Cache.modules.size()+Cache.progressUpdate.size());
					
					if (Cache.modules.size() == 0 || Cache.progressUpdate.size() == 0) {
						Logger.i(TAG,"on create");
						BaseUser baseuserResponse;
						baseuserResponse = (BaseUser) Utility.deserializeFile("login", getActivity());
						contentProgressResponse = (BaseUser) Utility.deserializeFile("progress", getActivity());
						// No saved progress file (an admin's progress is never saved) keeps the
						// progress.
						if (contentProgressResponse != null) {
							progressUpdate = contentProgressResponse.getContentProgress();
							Cache.progressUpdate = progressUpdate;
						}
						User user;
						if (baseuserResponse != null) {
							user = baseuserResponse.getResults();
							try {
								if (user.getCredentialId() != null)
									Cache.credentialId = user.getCredentialId();
								if (user.getAdminHash() != null)
									Cache.adminHash = user.getAdminHash();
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
				}
			}

			// Returns null when no class is set, on a null content response, on a null progress
			// response for non-admins, or on a timeout or EOF; otherwise it returns Cache.modules.
			@Override
			protected ArrayList<Modules> doInBackground(
					Void... params) {
				ModulesResponse modulesResponse = null;

				// "false" is the value the logout writes for classId, so a logged-out state skips
				// all fetching and returns null.
				if (Cache.classId != null && !Cache.classId.equals("false")) {
					// Modules already in Cache are reused without any network call.
					if (Cache.modules==null || Cache.modules.size() == 0) {

						try {

							// If the server-time response is null, the caught NullPointerException
							// leaves Cache.serverTime as it was, and that value is still saved to
							// preferences in onPostExecute.
							BaseUser baseUserResponse = ApiCall.getServerTime();
							try{
							Cache.serverTime = baseUserResponse.getServerTime();
							}catch(NullPointerException e)
							{
								Logger.i(TAG,"exception"+ e.getMessage());
							}
							Logger.i(TAG,"servertime ="+ Cache.serverTime);
							// Admins are identified to the content call by adminHash, other users
							// by credentialId.
							if (Cache.isAdmin) {
								
								modulesResponse = ApiCall.getContent(
										Cache.classId, Cache.adminHash,
										getActivity());
							} else {
								
								modulesResponse = ApiCall.getContent(
										Cache.classId, Cache.credentialId,
										getActivity());
							}

							if (modulesResponse != null) {
								
								try {
									// A null progress response raises a NullPointerException that
									// makes the task return null before Cache.modules is updated,
									// so the fetched modules are dropped.
									if (!Cache.isAdmin) {
										
										contentProgressResponse = ApiCall
												.getprogressUpdate(
														Cache.credentialId,
														getActivity());

										progressUpdate = contentProgressResponse
												.getContentProgress();

										Cache.progressUpdate = progressUpdate;
									}
								} catch (NullPointerException e) {
									Logger.e(TAG,
											"Exception",
											e);
									return null;
								}
								
								if (modulesResponse != null) {
									// A response with status "error" leaves the previous
									// Cache.modules in place.
									if(! modulesResponse.getStatus().equals("error"))
								{
									Cache.modules = modulesResponse.getResults()
											.getModules();
								}
								}
								// When the response carries no error object or message, the
								// NullPointerException is the normal path and is logged as "no
								// error".
								try {
									Logger.i(TAG,"checking for error 100");
									// The error code is compared as the string "100".
									if (modulesResponse.getError().getMessage().equals("100")){
												
												Logger.i(TAG,"error 100 found");
												// doInBackground runs on a worker thread, so the
												// session dialog has to be built on the UI thread.
												// The task itself goes on and returns
												// Cache.modules without waiting for the user.
												getActivity().runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
														builder.setMessage("Your session has expired."
																+"\nPlease Sign In again."
																+"\nIf you Sign In from another account, you will lose all your downloaded content.");
														builder.setCancelable(false);
														builder.setPositiveButton("Ok",
																new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog,
																			int id) {
																		// A null class list is tolerated through the caught
																		// NullPointerException.
																		try{
																			Cache.classArrayList.clear();
																		}
																		catch(NullPointerException e){
																			Logger.e(TAG,"NullPointerException",e);
																		}
																		
																		
																		Context context = getActivity();
																        SharedPreferences sharedPrefForLogout = context.getSharedPreferences(
																        		getString(R.string.preference_file_key), Context.MODE_PRIVATE);
																        SharedPreferences.Editor editor = sharedPrefForLogout.edit();
	
																        // These "false" strings are the values that onResume
																        // and doInBackground test for. Stored userName and
																        // password are not touched, and apply writes
																        // asynchronously.
																        editor.putString("className","false" );
																        editor.putString(getString(R.string.classId),
																        		"false");
															
																        editor.putString(getString(R.string.loggedin),
																        		"false");
																        editor.putBoolean("isCloseCaption", false);
																        editor.putString("checkedClass", "false");
																        editor.putBoolean("isCheckedClass", false);
																        editor.apply();
															
																        // The file is deleted from the same place
																        // onCreateView chose, so the next login writes fresh
																        // welcome text, since onCreateView only writes when
																        // the file is absent.
																        if (Environment.getExternalStorageState().equals(
																				Environment.MEDIA_MOUNTED)) {
																			welcomeFile = new File(getActivity().getExternalCacheDir().getPath(),
																					"/content.html");
																			welcomeFile.delete();
																		}
																		else {
																			welcomeFile = new File(getActivity().getFilesDir().getPath(),
																					"/content.html");
																			welcomeFile.delete();
																		}
																		
																	// LoginActivity is started before the host activity
																	// is finished, so the user lands on the sign-in
																	// screen.
																	Intent intent = new Intent(getActivity(),
																				LoginActivity.class);
																		startActivity(intent);
																		dialog.dismiss();
																		getActivity().finish();
		
																	}
																});
	
														AlertDialog alert = builder.show();
														TextView messageText = (TextView) alert
																.findViewById(android.R.id.message);
														messageText.setGravity(Gravity.CENTER);
														alert.show();
														return;
													}
												});
											
									
								 }
								

							}catch(NullPointerException e){
								Logger.i(TAG,"no error:"+ e.getMessage());	
						}
								// If the status was "error", this is the previous list. An empty
								// but non-null list still counts as success, and getData then
								// keeps the buttons disabled.
								return Cache.modules;
							} else {
								return null;
							}

						} catch (ConnectTimeoutException e) {
								// Timeouts and early end of stream both give null, so the home
								// screen falls back to the static welcome.
								Logger.e(TAG, "ConnectTimeoutException",
										e);
							return null;
						} catch (EOFException e) {
								Logger.e(TAG, "EOFException",
										e);
							return null;
						} 
					} else {
						return Cache.modules;
					}

				}
				return null;

			}

			// Runs on the UI thread; a non-null result shows the content and saves the email and
			// server time, while null resets to the static welcome with disabled buttons.
			@Override
			protected void onPostExecute(ArrayList<Modules> result) {
				Logger.i(TAG,"arraylist size: "+(Cache.modules != null ? Cache.modules.size() : 0));
				if (result != null) {
					getData();
					// getResources and getString throw IllegalStateException when the fragment is
					// no longer attached, which is caught so that a late result after leaving the
					// screen does not crash.
					try {
						String defaultValue = getResources().getString(R.string.loggedin);

				        SharedPreferences.Editor editor = sharedPref.edit();
				        editor.putString(getString(R.string.userEmail), Cache.currentUserEmail);
				        editor.putLong("serverTime",Cache.serverTime); 
				        editor.apply();
				        // These values are read back only for logging.
				        userName = sharedPref.getString("userName", defaultValue);
 				        password = sharedPref.getString("password", defaultValue);
 				        classID = sharedPref.getString(getString(R.string.classId), defaultValue);
 				        Logger.i(TAG,"cache email is:"+Cache.currentUserEmail);
 				        Logger.i(TAG,"username is:"+userName);
 				        Logger.i(TAG,classID);
					} catch (IllegalStateException e) {
						Logger.e(TAG,
								"IllegalStateException", e);
					}
				} else {
						welcomeText.setVisibility(View.VISIBLE);
						welcome.setVisibility(View.VISIBLE);
						homeImage.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						moduleRg.setEnabled(false);
						searchRg.setEnabled(false);
						downloadsRg.setEnabled(false);

						moduleRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.module_disable, 0);

						searchRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.search_disable, 0);

						downloadsRg.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.downloads_disable, 0);
					}
			
			}

		}.execute();

	}

	/**
	 * The choice rests on the file length alone: content loads in the WebView only when the file
	 * is non-empty, and the buttons are enabled only when Cache.modules also holds at least one
	 * module.
	 */
	public void getData() {
		
		try {
			
			
			// length returns 0 for a missing file as well, so both cases take the static-welcome
			// branch.
			if (welcomeFile.length() != 0) {

				webView.setVisibility(View.VISIBLE);
				webView.setWebViewClient(new ClassWebViewClient());
				webView.loadUrl("file://" + welcomeFile.toString());

				welcomeText.setVisibility(View.GONE);
				welcome.setVisibility(View.GONE);
				homeImage.setVisibility(View.GONE);

				if (Cache.modules != null && Cache.modules.size()!=0){
					Logger.i(TAG,"arraylisaa size:"+Cache.modules.size());
					moduleRg.setEnabled(true);
					searchRg.setEnabled(true);
					downloadsRg.setEnabled(true);

					moduleRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.modules_selector, 0);

					searchRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.search_selector, 0);

					downloadsRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.downloads_selector, 0);

				} else {
					// If Cache.modules is null, this log call throws, and the catch at the end
					// leaves the buttons in their current state.
					Logger.i(TAG,"arraylisaa size:"+Cache.modules.size());
					moduleRg.setEnabled(false);
					searchRg.setEnabled(false);
					downloadsRg.setEnabled(false);

					moduleRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.module_disable, 0);

					searchRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.search_disable, 0);

					downloadsRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.downloads_disable, 0);
				}
					
			} else {
					welcomeText.setVisibility(View.VISIBLE);
					welcome.setVisibility(View.VISIBLE);
					homeImage.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					moduleRg.setEnabled(false);
					searchRg.setEnabled(false);
					downloadsRg.setEnabled(false);

					moduleRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.module_disable, 0);

					searchRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.search_disable, 0);

					downloadsRg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.downloads_disable, 0);
				}
		
		} catch (NullPointerException e) {
				// A null welcomeFile or view also ends here, leaving the screen as it was.
				Logger.i(TAG,"in getData home fragment exception");
				
			}
		
	
	}
	
	/**
	 * Sends every link the user taps to another app, hides the spinner when the page finishes, and
	 * refuses pages with certificate errors.
	 */
	public class ClassWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView itself from loading the URL. The first loadUrl in
			// getData does not pass through this method, so only later navigations are redirected.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This is the normal way the spinner disappears once content.html has loaded.
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load of any page whose certificate fails.
			handler.cancel();
		}

	}
	
	/**
	 * Fills Cache.contentProgress, not Cache.progressUpdate. It has no onPostExecute, so nothing
	 * on screen changes when the fetch ends.
	 */
	public void getContentProgress() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// The offline notice is only shown; the background fetch still runs afterwards.
				if (!isOnline()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage("Please connect to the Internet");
					builder.setCancelable(false);
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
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

			@Override
			protected String doInBackground(Void... params) {
				BaseUser baseUserResponse = null;
				try {
					baseUserResponse = ApiCall.getprogressUpdate(
							Cache.credentialId, getActivity());

					// A null response leaves Cache.contentProgress unchanged, and "success" is
					// returned either way.
					if (baseUserResponse != null)
						Cache.contentProgress = baseUserResponse.getContentProgress();
				} catch (ConnectTimeoutException e) {
					Logger.e(TAG,
							"ConnectTimeoutException", e);
				}

				return "success";
			}

		}.execute();
	}
	
	/**
	 * Counts a network that is still connecting as online; with no active network
	 * getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isOnline() {
 	    ConnectivityManager cm =
 	        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
 	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
 	    return netInfo != null && netInfo.isConnectedOrConnecting();
 	}

}
