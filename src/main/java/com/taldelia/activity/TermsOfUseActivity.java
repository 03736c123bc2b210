/*
 * Full-screen page that shows the bundled terms-of-use HTML in a WebView, with a styled back label
 * that acts like the system back key.
 */
package com.taldelia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldelia.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TermsOfUseActivity extends Activity {
	private TextView headerText, backButton;
	private WebView termsOfUseWebView;
	ProgressBar progress;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 11 the action bar is hidden; older versions instead request no title, which
		// must happen before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.layout_activity_terms_of_use);

		headerText = (TextView) findViewById(R.id.Title);
		headerText.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));
		
		
		backButton = (TextView) findViewById(R.id.back);
		backButton.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Nexa Bold.otf"));
		progress = (ProgressBar) findViewById(R.id.progressbar);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Behaves like the system back key, which by default finishes this activity.
				onBackPressed();
			}
		});

		getData();
	}
	
	public void getData() {
		termsOfUseWebView =(WebView)findViewById(R.id.webView);
		termsOfUseWebView.getSettings().setJavaScriptEnabled(true);
		termsOfUseWebView.loadUrl("file:///android_asset/www/termsofuse.html");
		// loadUrl returns before the page has loaded, so the progress bar is hidden right away
		// rather than when loading ends.
		progress.setVisibility(View.GONE);
	}
	
}
