/*
 * Shows one form for both requests. The forgot extra read in onCreate both titles the screen and,
 * in sendEmail's background task, chooses the server call. A tap on send passes the trimmed email
 * to sendEmail. sendEmail shows a blocking progress dialog, calls ApiCall off the main thread and
 * turns the returned status into a message in an alert.
 */
package com.taldelia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.utilities.ApiCall;
import com.taldelia.utilities.Logger;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Sends the email the user gives to the server's forgot-username or forgot-password call, as the
 * "forgot" extra ("Forgot Username" or "Forgot Password") says, and shows the answer.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ForgotUsernamePasswordActivity extends Activity {

	private static final String TAG = "ForgotUsernamePasswordActivity$";
	private EditText email;
	private TextView title, backButton, send;
	private String forgot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Honeycomb and later the action bar is hidden; before it, the title bar is removed,
		// which has to happen before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.layout_activity_forgot_username_password);
		// May be null when the starter passes no extra; the event is then logged as "S_null" and
		// the username call is used.
		forgot = getIntent().getStringExtra("forgot");
		FlurryAgent.logEvent("S_" + forgot);
		title = (TextView) findViewById(R.id.testLinkTitle);
		title.setText(forgot);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Bold.otf"));
		backButton = (TextView) findViewById(R.id.back);
		backButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Bold.otf"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		email = (EditText) findViewById(R.id.username);
		send = (TextView) findViewById(R.id.button);
		send.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTPro-Bd.otf"));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only surrounding spaces are removed; an empty address is still sent to the
				// server.
				sendEmail(email.getText().toString().trim());
			}
		});
	}

	/**
	 * Calls the server off the main thread and shows its answer: "success", "failed" (no account
	 * for the email) or null (no server).
	 */
	private void sendEmail(final String address) {
		new AsyncTask<Void, Void, String>() {
			// Created in onPreExecute and dismissed in onPostExecute, both on the main thread, so
			// it covers exactly the time the background call runs.
			ProgressDialog progress;

			@Override
			protected void onPreExecute() {
				progress = new ProgressDialog(ForgotUsernamePasswordActivity.this);
				progress.setMessage("loading...");
				// Not cancelable, so back cannot dismiss it while the call runs.
				progress.setCancelable(false);
				progress.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// Any other value, null included, goes to the username call.
					if ("Forgot Password".equals(forgot)) {
						return ApiCall.postForgotPassword(address);
					}
					return ApiCall.postForgotUserName(address);
				} catch (ConnectTimeoutException e) {
					Logger.e(TAG, "ConnectTimeoutException", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String status) {
				progress.dismiss();
				String message;
				// Any status other than "success" or "failed", such as null or an unexpected
				// reply, falls to the connection message.
				if ("success".equals(status)) {
					message = "An email has been sent to " + address;
				} else if ("failed".equals(status)) {
					message = "No account was found for " + address;
				} else {
					message = "Could not connect to server.Please try later";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ForgotUsernamePasswordActivity.this);
				builder.setMessage(message);
				// Not cancelable, so only the Ok button closes the alert.
				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}.execute();
	}
}
