/*
 * Shows a test's title and description and lets the user send the test link through a chooser of
 * apps that accept text. The title and link come from the launching intent's "Title" and "Test
 * Link" extras, and Back goes through onBackPressed. Flurry logs the screen and each button, and
 * its session runs from onStart to onStop.
 */
package com.taldelia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EmailTestLinkActivity extends Activity {

	TextView title,firstText,secondText,backButton;
	Button emailTestLink;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Honeycomb and later the action bar is hidden; before that the title bar is removed,
		// which must precede setContentView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();		
		} else {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.layout_activity_test_link);
		FlurryAgent.logEvent("S_EMAIL_TEST_LINK");
		FlurryAgent.onPageView();

		// If the extra is missing, testTitleName is null and firstText begins with "null" through
		// string concatenation.
		final String testTitleName = getIntent().getStringExtra("Title");
		
		title	= (TextView)findViewById(R.id.testLinkTitle);
		emailTestLink	= (Button)findViewById(R.id.emailTestLinkButton);
		emailTestLink.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTPro-Bd.otf"));
		title.setText(testTitleName);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Bold.otf"));
		
		firstText	= (TextView)findViewById(R.id.textView1);
		firstText.setText(testTitleName+" "+getResources().getString(R.string.sectionTestText));
		firstText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Light.otf"));
		secondText	= (TextView)findViewById(R.id.textView2);
		secondText.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Nexa Light.otf"));
		
		backButton	= (TextView)findViewById(R.id.back);
		backButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Bold.otf"));
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("BTN_ACION_BACK");
				onBackPressed();				
			}
		});
		
		emailTestLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("BTN_ACTION_EMAIL_TEST_LINK");
				
				// A text/plain ACTION_SEND lets the chooser offer any app that sends text. The
				// link is read from the launching intent at click time.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "Test Link");
				i.putExtra(Intent.EXTRA_TEXT, "Test link is : "+getIntent().getStringExtra("Test Link"));		
				startActivity(Intent.createChooser(i, "Send Email :"));
			}
		});
	}
	
	@Override
	    public void onStart() {
	        super.onStart();        
	        // call this method with your Flurry API key
	        FlurryAgent.setLogEnabled(true); //Turns on Flurry logging agent.
	        FlurryAgent.setLogEvents(true);	        
	        FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	    }
	    
	    @Override
	    public void onStop() {
	        super.onStop();        
	        // stop the session
	        FlurryAgent.onEndSession(this);
	    }

	/**
	 * Both only call through to the base class.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
