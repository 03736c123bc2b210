/*
 * Shows the sign-in form, validates it and runs the login on an AsyncTask. On success it loads
 * server time and content progress into Cache, clears local media when the user or class differs
 * from the last sign-in, saves the session to shared preferences and starts InitialActivity.
 * Cache.loginProgress blocks a second submission: the sign-in listener sets it, and every failure
 * dialog's OK button clears it. Failures are shown as dialogs posted to the UI thread, and an
 * error response can redirect to another app or a web page. A receiver that is registered between
 * onResume and onPause removes each sticky broadcast it receives.
 */
package com.taldelia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.BaseUser;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginActivity extends Activity {

	private EditText userName, password;
	private TextView signIn;
	private ImageView forgotPassword,cancelUserName,cancelPassword,forgotUserName;
	private Context context;
	private AsyncTask loginTask;
	/**
	 * This is a field so that the error dialog's runnables, which run later on the UI thread, can
	 * read the error from it.
	 */
	private BaseUser response;
	private String responseStatus;
	DownloadReceiver downloadReceiver;
	/**
	 * On a successful login this is replaced by the server's content progress and shared through
	 * Cache.progressUpdate.
	 */
	private ArrayList<ProgressUpdate> progressUpdate = new ArrayList<ProgressUpdate>();
	private static final String TAG = "LoginActivity$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getActionBar().hide();
		}
		else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Cache.userLoggedOut = false;
		setContentView(R.layout.layout_activity_login);
		
		//log event on flurry to record the step from where user starts
		FlurryAgent.logEvent("S_LOGIN");
		FlurryAgent.onPageView();

		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		forgotUserName = (ImageView)findViewById(R.id.forgotUserName);
		forgotPassword = (ImageView) findViewById(R.id.forgotPassword);
		signIn = (TextView) findViewById(R.id.signin);
		signIn.setTypeface(Typeface.createFromAsset(getAssets(),  
				"fonts/HelveticaNeueLTPro-Bd.otf"));
		cancelUserName=(ImageView)findViewById(R.id.cancelUserName);
		cancelPassword=(ImageView)findViewById(R.id.cancelPassword);

		context = this;
		SharedPreferences sharedPref = context.getSharedPreferences(getString(
				R.string.preference_file_key), Context.MODE_PRIVATE);
		String defaultValue = getResources().getString(R.string.loggedin);
		// When no email is stored, this falls back to the text of the loggedin string resource
		// rather than null.
		Cache.currentUserEmail = sharedPref.getString(getString(R.string.userEmail), defaultValue);
		
		// Both forgot buttons open ForgotUsernamePasswordActivity; they differ only in the
		// "forgot" extra they pass.
		forgotUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent fUsername = new Intent(LoginActivity.this, ForgotUsernamePasswordActivity.class);
				fUsername.putExtra("forgot", "Forgot Username");
				startActivity(fUsername);
				FlurryAgent.logEvent("BTN_ACTION_FORGOT_USERNAME");
			}
		});

		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fPassword = new Intent(LoginActivity.this, ForgotUsernamePasswordActivity.class);
				fPassword.putExtra("forgot", "Forgot Password");
				startActivity(fPassword);
				FlurryAgent.logEvent("BTN_ACTION_FORGOT_PASSWORD");
			}
		});
		
		// The clear buttons empty their field and hide themselves. The text watchers below show
		// them again once the field has text.
		cancelUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName.setText("");
				cancelUserName.setVisibility(View.GONE);
				
			}
		});
		
		cancelPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText("");
				cancelPassword.setVisibility(View.GONE);
			}
		});
		

		userName.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// This only ever shows the button. Deleting the text by typing leaves it visible.
				if(!userName.getText().toString().equals(""))
				{
					cancelUserName.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!password.getText().toString().equals(""))
				{
					cancelPassword.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		Cache.currentUserEmail = sharedPref.getString(getString(R.string.userEmail), defaultValue);
		
		Cache.currentUserEmail = sharedPref.getString(getString(R.string.userEmail), defaultValue);

		signinClick();

	}

	@Override
	public void onStart() {
		super.onStart();
		// configure Flurry
		FlurryAgent.setLogEnabled(true); 
		FlurryAgent.setLogEvents(true);
		// init Flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so it only
		// runs while this screen is in front.
		IntentFilter filter = new IntentFilter(DownloadReceiver.PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		downloadReceiver = new DownloadReceiver();
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	public void onPause(){
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered. The exception is printed
		// and ignored.
		try {
			unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * function to handle sign in option
	 * 
	 */
	private void signinClick(){
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting the flag after authLogin returns still blocks repeat taps. Every path
				// that clears it (the dialogs' OK buttons) runs later, after a user tap. A
				// successful login never clears it; the activity finishes instead.
				if (!Cache.loginProgress) {
					authLogin();
					Cache.loginProgress = true;
				}

			}
		});
	}
	/**
	 * method used to authenticate the user when logging into the application.
	 * 
	 */
	private void authLogin(){
		FlurryAgent.logEvent("BTN_ACTION_SIGN_IN");
		// The checks run in order: both fields empty, username empty, password empty, then no
		// network. The first match shows its dialog and no request is sent. A field holding only
		// whitespace counts as empty, but the untrimmed text is what gets sent.
		if(userName.getText().toString().trim().length()==0 && password.getText().toString().trim().length()==0){
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

			builder.setMessage("Please enter username and password"); 

			builder.setCancelable(false);


			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					Cache.loginProgress = false;
					dialog.dismiss(); 
				}
			}); 
			AlertDialog alert = builder.create(); 
			alert.show();

		}
		else if(userName.getText().toString().trim().length()==0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

			builder.setMessage("Please enter your username"); 

			builder.setCancelable(false);

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Cache.loginProgress = false;
					dialog.dismiss(); 
				}
			}); 
			AlertDialog alert = builder.create(); 
			alert.show();
		}
		else if(password.getText().toString().trim().length()==0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

			builder.setMessage("Please enter your password"); 

			builder.setCancelable(false);

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Cache.loginProgress = false;
					dialog.dismiss(); 
				}
			}); 
			AlertDialog alert = builder.create(); 
			alert.show();
		}
		else if(!isOnline())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

			builder.setMessage("You must be connected to the Internet to sign in"); 

			builder.setCancelable(false); 

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Cache.loginProgress = false;
						dialog.dismiss();
					} catch (Exception e) {
						Cache.loginProgress = false;
					} 
				}
			}); 
			AlertDialog alert = builder.create(); 
			alert.show();
		}
		else { 
			Logger.i("tag before async task", "login activity");
			// onPreExecute builds the progress dialog on the UI thread. doInBackground makes the
			// network calls, and each failure outcome posts a dialog whose OK button clears
			// Cache.loginProgress.
			loginTask=new AsyncTask<Void, Void, Void>(){
				ProgressDialog progress = null;
				@Override
				protected void onPreExecute() {
					Logger.i("tag in preexecute", "login activity");
					progress = new ProgressDialog(LoginActivity.this);
					progress.setMessage("loading...");
					progress.setCancelable(false);
				}
				@Override
				protected Void doInBackground(Void... arg0) {
					// The show call is posted because dialogs must be shown from the UI thread.
					// The network calls below start without waiting for it.
					LoginActivity.this.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							progress.show();							
						}
					});

					try {
						Logger.i("tag in doinBackground", "login activity");
						String username = userName.getText().toString();
						String userPassword = password.getText().toString();
						Context context = LoginActivity.this;
						response = ApiCall.login(username, userPassword, context);
						responseStatus = response.getStatus();

						// A status of "success" sets up the session, "error" shows the server's
						// message, and any other status is treated as wrong credentials. A null
						// response or status throws and ends in the catch below.
						if (responseStatus.equals("success")) {							

							BaseUser serverTimeResponse = ApiCall.getServerTime();
							// Server time is optional. A null response leaves Cache.serverTime as
							// it was.
							if(serverTimeResponse != null){
								Cache.serverTime = serverTimeResponse.getServerTime();
							}
							BaseUser contentProgressResponse = ApiCall.getprogressUpdate(Cache.credentialId, LoginActivity.this);
							// A null progress response throws here and ends in the
							// connection-error dialog.
							progressUpdate = contentProgressResponse.getContentProgress();
							Cache.progressUpdate = progressUpdate;

							Logger.i(TAG, "new user email:"+Cache.currentUserEmail);
							Logger.i(TAG, "new user classId:"+Cache.classId);
							//checking whether current user is previous or not.
							SharedPreferences sharedPref = context.getSharedPreferences(getString(
									R.string.preference_file_key), Context.MODE_PRIVATE);
							String legacyPreviousUser = sharedPref.getString("credentialId", null);
							String lastClassId = sharedPref.getString("lastClassId", "false");

							// When no class is stored, the lastClassId read returns the "false"
							// default, which is replaced by the current class. This way a first
							// sign-in does not count as a class change.
							if(lastClassId.equals("false"))
								lastClassId = Cache.classId;

							// A non-admin with a class loses local media when the credential or
							// the class differs from the stored ones. Admins and users without a
							// class lose it only when the credential differs. Example: the same
							// credential moving from class A to class B wipes media for a student
							// but not for an admin.
							if(!Cache.isAdmin && Cache.classId != null ){
								if(!LocalStoreManager.isPreviousUser(Cache.credentialId, legacyPreviousUser) || !Cache.classId.equals(lastClassId)){

									// When external storage is mounted, deleteAllMedia runs.
									// Otherwise only the IIN folder under the internal files
									// directory is removed.
									if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
										LocalStoreManager.deleteAllMedia();
									}
									else{
										LocalStoreManager.deletePath(getFilesDir()+"/IIN");
									}
								}
							}
							else{
								if(!LocalStoreManager.isPreviousUser(Cache.credentialId, legacyPreviousUser)){

									if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
										LocalStoreManager.deleteAllMedia();
									}
									else{
										LocalStoreManager.deletePath(getFilesDir()+"/IIN");
									}
								}
							}

							LocalStoreManager.createUserFile(Cache.credentialId);

							Intent intent = new Intent(
									getApplicationContext(),
									InitialActivity.class);

							// The progress dialog is dismissed before InitialActivity starts. A
							// failure here is ignored so the login still goes ahead.
							try {
								progress.dismiss();
								progress = null;
							} catch (Exception e) {
							}

							startActivity(intent);

							SharedPreferences.Editor edit = sharedPref.edit();
							edit.putString("userName", username);							
							edit.putString("password", userPassword);
							// Admins store adminHash instead of credentialId. An admin sign-in
							// therefore leaves the credentialId saved by the last non-admin login,
							// and that is what the next comparison uses.
							if(Cache.isAdmin)
								edit.putString("adminHash", Cache.adminHash);
							else
								edit.putString("credentialId", Cache.credentialId);							
							// The next login compares its class against this lastClassId. The
							// userName saved above becomes InitialActivity's Crashlytics tag.
							edit.putString("lastClassId", Cache.classId);
							edit.putString(getString(R.string.classId),
									Cache.classId);
							edit.putBoolean("isAdmin", Cache.isAdmin);
							edit.putLong("serverTime", Cache.serverTime);							
							edit.apply();
							FlurryAgent.logEvent("CLASS_"+Cache.classId);
							// Finishing removes the login screen, so pressing back from
							// InitialActivity does not return here.
							finish();

						} else if (responseStatus.equals("error")) {
							Logger.i("tag in doinBackground else", "login activity");
							LoginActivity.this.runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
									builder.setMessage(response.getError().getMessage()); 
									builder.setCancelable(false); 

									builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss(); 
											// The OK button first tries to redirect to the app or
											// page named by the error, then clears the flag.
											applicationRedirect(response.getError());
											Cache.loginProgress = false;
										}
									}); 
									AlertDialog alert = builder.create(); 
									alert.show();
								}
							});

							progress.dismiss();
						}

						else {
							Logger.i("tag in doinBackground else", "login activity");
							LoginActivity.this.runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

									builder.setMessage("Either username or password is incorrect"); 

									builder.setCancelable(false); 

									builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Cache.loginProgress = false;
										}
									}); 
									AlertDialog alert = builder.create(); 
									alert.show();
								}
							});

							progress.dismiss();
						}

					} catch (Exception e) {
						// Any exception in the calls above, including a null response, leads to
						// the connection-error dialog.
						Logger.e(TAG,"Exception",e);
						LoginActivity.this.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

								builder.setMessage("Could not connect to server.Please try later");

								builder.setCancelable(false);

								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Cache.loginProgress = false;
										dialog.dismiss();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
						progress.dismiss();
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * method used to check if internet is connected or not.
	 * @return Boolean value.
	 * TRUE if network is present else FALSE.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connecting network counts as online, so a request can start before the connection is
		// fully up.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home :
			onBackPressed();
			break;
		}
		// Every item is reported as handled, but only the home item acts, as a back press.
		return true;
	}

	/**
	 * method to check if application is present and launch it,
	 * else open the external resource URL of the error, if any.
	 * @param error reference of {@link com.taldelia.model.Error} class
	 */
	public void applicationRedirect(com.taldelia.model.Error error){
		// An error without a resource does nothing. The internal target is tried first: if the
		// named package is installed and has a launch intent, it is started and the method
		// returns. Otherwise control falls through to the external URL.
		if(error != null && error.hasResource()){
			if(error.hasInternalURL()){
				// create the instance of package manager
				PackageManager pm = getPackageManager();
				// check whether application is present in device or not.
				try {
					// if application is present start the app.
					pm.getPackageInfo(error.getInternalURLScheme(), PackageManager.GET_ACTIVITIES);
					Intent redirectIntent = pm.getLaunchIntentForPackage(error.getInternalURLScheme());
					// An installed package without a launchable activity falls through as well.
					if (redirectIntent != null) {
						startActivity(redirectIntent);
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					// application not installed; fall through to the external URL
					Logger.i(TAG, "Application "+error.getInternalURLScheme()+"not found redirecting to PLay Store.");
				}
			}
			if(error.hasExternalURL()){
				try {
					// redirect user to a external website
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(error.getExternalResourceURL())));
				} catch (ActivityNotFoundException anfe) {
					// When no activity can open the URL, the failure is logged and nothing else
					// happens.
					Logger.e(TAG, "Unable to redirect to: "+error.getExternalResourceURL(), anfe);
				}
			}
		}
	}
	
	/**
	 * BroadcastReceiver that removes the received sticky broadcast.
	 *
	 */
	public class DownloadReceiver extends BroadcastReceiver{
		private static final String TAG = "$DownloadReceiver";

		public static final String PROCESS_RESPONSE =
				"com.as400samplecode.intent.action.PROCESS_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing the sticky intent keeps the next registerReceiver call in onResume from
			// delivering it again.
			removeStickyBroadcast(intent);
		}
	}
}
