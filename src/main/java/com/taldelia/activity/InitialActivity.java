/*
 * Hosts the main screen after sign-in. A radio group acts as a tab bar, and each checked button
 * swaps a new fragment into the main_fragment container and logs a Flurry event. onCreate hides
 * the title bar, marks the session as logged in in shared preferences, adds the home fragment on a
 * fresh start, and tags Crashlytics reports with the stored user name. A Flurry session runs from
 * onStart to onStop. The fragment manager and the latest transaction are fields shared by onCreate
 * and the tab listener.
 */
package com.taldelia.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InitialActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	private static final String TAG = "InitialActivity$";
	private RadioGroup rdGroup;
	private EditText searchBox;
	private Context context;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private Fragment fragment;

	private TextView title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar exists from Honeycomb on, so it is hidden there. Older versions drop the
		// title bar instead, and that request has to come before setContentView below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getActionBar().hide();
		}
		
		else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		try {
			setContentView(R.layout.layout_activity_initial);
		} catch (InflateException e) {
			Logger.e(TAG,"InflateException",e);
			System.gc();
		}
		title = (TextView) findViewById(R.id.testLinkTitle);
		searchBox = (EditText) findViewById(R.id.seachBox);
	
		context = this;

		SharedPreferences sharedPref = context.getSharedPreferences(getString(
				R.string.preference_file_key), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		// The login is marked as saved only when a user email is cached. The flag is stored as the
		// string "true" together with the cookie, and apply writes them asynchronously.
		if(Cache.currentUserEmail!=null){
			editor.putString(getString(R.string.loggedin), "true");
			editor.putString(getString(R.string.cookie), Cache.cookie);
			editor.apply();
		}
		
		Cache.stopServiceOnLogout = false;
		try {
			// Only a NullPointerException is caught here. When it happens, the title keeps its
			// default typeface and the rest of onCreate still runs.
			title.setTypeface(Typeface.createFromAsset(getAssets(),  
					"fonts/Nexa Bold.otf"));	
		} catch (NullPointerException e) {
			Logger.e(TAG,"NullPointerException",e);
		}

		rdGroup = (RadioGroup) findViewById(R.id.rd);
		rdGroup.setOnCheckedChangeListener(this);

		fm=getSupportFragmentManager();
		// Kept, so that the tabs replace the shown fragment rather than add over it. A recreated
		// activity gets its shown fragment back from the manager and adds none.
		fragment=new HomeFragment();
		if (savedInstanceState == null) {
			ft= fm.beginTransaction();
			ft.add(R.id.main_fragment, fragment);
			ft.commitAllowingStateLoss();
		}
		
		

		// LoginActivity writes userName on a successful sign-in. Without it, crash reports carry
		// the default text.
		String username = sharedPref.getString("userName", "No User Defined");
		Crashlytics.setString("User Name", username);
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
	public void onStop() {
		super.onStop();
		// This pairs with onStartSession in onStart, so each period in which the screen is visible
		// is one Flurry session.
		FlurryAgent.onEndSession(this);
	}

	/**
	 * method used to perform action based on the radio button selected.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The search tab toggles the soft keyboard and focuses the search box. Any other tab hides
		// the keyboard using the radio group's window token, which works because every view in
		// this window shares the same token.
		if(checkedId == R.id.searchRG)
		{
			final InputMethodManager inputManager =
					(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 

			if(inputManager != null) { 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				searchBox.requestFocus();
			}
		}
		else
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rdGroup.getWindowToken(), 0);
		}
		
		// Every tab builds a new fragment instance, and replace removes whatever the container
		// holds, so only one tab's fragment is shown at a time. commitAllowingStateLoss lets the
		// switch run even after state was saved, but the change is then lost if the activity is
		// restored.
		switch (checkedId) {
		case R.id.welcomeRG:
			FlurryAgent.logEvent("BTN_ACTION_HOME");
			
			if(fragment==null)
			{
				Logger.i("adding","home fragment");
				ft= fm.beginTransaction();
				ft.add(R.id.main_fragment, new HomeFragment());
				ft.commitAllowingStateLoss();
			}
			else
			{
				Logger.i("replacing","home fragment");
				ft= fm.beginTransaction();

				ft.replace(R.id.main_fragment, new HomeFragment());
				ft.commitAllowingStateLoss();
			}

			break;
		case R.id.downlodsRG:
			FlurryAgent.logEvent("BTN_ACTION_DOWNLOADS");
			if(fragment==null)
			{
				ft= fm.beginTransaction();
				ft.add(R.id.main_fragment, new DownloadsFragment());
				ft.commitAllowingStateLoss();

			}
			else
			{
				ft= fm.beginTransaction();
				ft.replace(R.id.main_fragment, new DownloadsFragment());
				ft.commitAllowingStateLoss();
			}

			

			break;
		case R.id.searchRG:
			FlurryAgent.logEvent("BTN_ACTION_SEARCH");
			if(fragment==null)
			{
				ft= fm.beginTransaction();
				ft.add(R.id.main_fragment, new SearchFragment());
				ft.commitAllowingStateLoss();
			}
			else
			{
				ft= fm.beginTransaction();
				ft.replace(R.id.main_fragment, new SearchFragment());
				ft.commitAllowingStateLoss();
			}
			break;
		case R.id.modulesRG:
			FlurryAgent.logEvent("BTN_EVENT_MODULES");
			if(fragment==null)
			{
				Logger.i("adding","modules fragment");
				ft= fm.beginTransaction();
				ft.add(R.id.main_fragment, new ModulesFragment());
				ft.commitAllowingStateLoss();

			}
			else
			{
				Logger.i("replacing","modules fragment");
				ft= fm.beginTransaction();
				ft.replace(R.id.main_fragment, new ModulesFragment());
				ft.commitAllowingStateLoss();
			}
			// Only this tab sets the title text. The other tabs leave the title with whatever text
			// it last had.
			title.setText("Modules");
			break;	
		case R.id.settingsRG:
			FlurryAgent.logEvent("BTN_ACTION_SETTINGS");
			if(fragment==null)
			{
				ft= fm.beginTransaction();
				ft.add(R.id.main_fragment, new SignoutFragment());
				ft.commitAllowingStateLoss();
			}
			else
			{
				ft= fm.beginTransaction();
				ft.replace(R.id.main_fragment, new SignoutFragment());
				ft.commitAllowingStateLoss();
			}
			break;

		
		default:
			break;
		}
	}	
}
