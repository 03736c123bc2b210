/*
 * Shows a splash layout, then after a one-second delay sends the user to InitialActivity or
 * LoginActivity, depending on the stored logged-in flag. onCreate starts Crashlytics and saves the
 * screen density in Cache. A new Timer and TimerTask are made in each onResume and cancelled in
 * onPause, so leaving the screen early stops the navigation, and coming back restarts the full
 * delay.
 */
package com.taldelia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.taldelia.R;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.Constant;
import com.taldelia.utilities.Logger;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends Activity {

	TimerTask task;
	Timer timer;
	private static final String TAG = "SplashActivity$";

	/**
	 * Delay in milliseconds: 1000 ms is one second before the task runs.
	 */
	private final long splashDelay = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);
		Crashlytics.setString("Enviroment", Constant.USER_SWITCH_TO);
		setContentView(R.layout.layout_activity_splash);
		
		Cache.density = getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Cancelling the task stops the pending navigation, and cancelling the timer ends its
			// background thread; any exception is only logged.
			task.cancel();
			timer.cancel();
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		}
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		task = new TimerTask() {
			@Override
			public void run() {

				// run executes on the Timer's background thread, not the UI thread, and starts the
				// next activity from there.
				Context context = SplashActivity.this;
				SharedPreferences sharedPref = context
						.getSharedPreferences(
								getString(R.string.preference_file_key),
								Context.MODE_PRIVATE);
				// The resource string loggedin is used both as the key and as the default for all
				// three reads. A stored "true" leads to InitialActivity; "false", as written at
				// sign-out, leads to LoginActivity.
				final String defaultValue = getResources().getString(
						R.string.loggedin);
				final String loginScreen = sharedPref.getString(
						getString(R.string.loggedin), defaultValue);
				Cache.currentUserEmail = sharedPref.getString(
						getString(R.string.userEmail), defaultValue);
				Cache.cookie = sharedPref.getString(getString(R.string.cookie),
						defaultValue);
				if (loginScreen.equals("true")) {

					final Intent splashIntent = new Intent().setClass(
							SplashActivity.this, InitialActivity.class);
					// CLEAR_TOP together with finish() keeps the splash screen out of the back
					// stack.
					splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SplashActivity.this.startActivity(splashIntent);
					SplashActivity.this.finish();

				} else {
					final Intent splashIntent = new Intent().setClass(
							SplashActivity.this, LoginActivity.class);
					splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SplashActivity.this.startActivity(splashIntent);
					SplashActivity.this.finish();
				}
			}
		};

		timer = new Timer();
		timer.schedule(task, splashDelay);
	}

}
