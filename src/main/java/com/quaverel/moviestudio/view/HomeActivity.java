/*
 * Home screen that starts the ad SDK, hides the banner when ApplicationController says ads are
 * off, and sends button clicks to the dashboard, app store pages, sharing and rating. Each click
 * handler plays a click sound and logs a page view and a named FlurryAgent event before starting
 * an intent. Analytics sessions open in onStart and close in onStop. Back presses either open the
 * rate prompt or need two presses within 2000 ms to exit, depending on values kept in Preferences.
 */
package com.quaverel.moviestudio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.quaverel.moviestudio.R;

public class HomeActivity extends Activity {
	/**
	 * Static, so every instance shares it; MergeOptionActivity sets it back to true when a merge
	 * ends.
	 */
	static boolean firstTime=true;
	/**
	 * Set on a back press that skips the rate prompt, and cleared by a runnable 2000 ms later; a
	 * second press while it is true finishes the activity.
	 */
	boolean doubleBackToExitPressedOnce=false;
	Preferences preferences;
	private StartAppAd startAppAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		setContentView(R.layout.home_screen1);
		// Must be set before any back press, because onBackPressed reads it straight away.
		preferences=new Preferences(this);
		// Created here so it exists when onStart calls load on it.
		startAppAd = new StartAppAd(this);
		if(!ApplicationController.isShowAd(this)){										// hide the banner when ads
			Banner banner = (Banner)findViewById(R.id.startAppBanner);					// are not to be shown
			banner.hideBanner();
		}      	

		
	}


	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// An ad is requested on every start, and shown only if ApplicationController reports this
		// task in the foreground when the ad arrives.
		startAppAd.load(new AdEventListener() {
			
			@Override
			public void onReceiveAd(Ad ad) {
				if(ApplicationController.isCurrentTaskInForground(HomeActivity.this)){
					startAppAd.showAd(); // show the ad
				}
				
				
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad) {
			
				
			}
		});
	

	}



	@Override
	protected void onResume() {
		super.onResume();
        super.onResume();
	}


	public void goToDashBoard(View v){
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("DashBoard is clicked");
		startActivity(new Intent(getApplicationContext(),
				DashBoardActivity.class));		


	}
	public void goToMoreApp(View v){
		v.playSoundEffect(SoundEffectConstants.CLICK);

		FlurryAgent.onPageView();
		FlurryAgent.logEvent(" More App is clicked");
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_moreapp))));
		

	}
	public void goToRate(View v){
		v.playSoundEffect(SoundEffectConstants.CLICK);

		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Rate me is clicked");
		// Opens url_myapp, the same page that share links to and that the Love It button opens.
		openUriRate();

	}

	public void openUriRate() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_myapp))));

	}
	public void goToShare(View v){
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Share is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		share();
	}

	public void share(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Hi Friends!!! Add effects, music, and happiness on your life download this video editor now!!!"+ "at the following link: "+getResources().getString(R.string.url_myapp);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome Android App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	@Override
	public void onBackPressed() {
		// The prompt shows only while the rated flag is unset and the count is even: a count of 0
		// or 2 opens the dialog, and 1 goes to the exit path. Nothing here changes the count, so
		// while it stays even and the flag stays unset, every back press opens the dialog.
		if (!preferences.getRateThisAppPref() && (preferences.getRateThisAppCount()%2==0)) {


			rateDialogBox();
		}
		else{
			if (doubleBackToExitPressedOnce) {
				finish();
			}
			else{
				Toast.makeText(HomeActivity.this, "Please click BACK again to exit", 2000).show();
			}
			// Set after the check, so the first press only shows the toast and a second press
			// inside the window finishes the activity.
			doubleBackToExitPressedOnce = true;
			// The Handler is created on the main thread, so the reset runs there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;                       
				}
			}, 2000);
		}		
	}
	/**
	 * Later finishes the activity without setting the rated flag, so the prompt can return on a
	 * later visit. Need Improvement and Love It both set the flag, which stops later prompts, and
	 * then open an email chooser or the app page without finishing.
	 */
	public void rateDialogBox(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("How many stars for me?");
		// set dialog message
		alertDialogBuilder
		.setMessage("Please Rate the Application !!")
		.setCancelable(true)
		.setPositiveButton("Later",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// if this button is clicked, close
				// current activity
				dialog.cancel();
				finish();
			}
		})
		.setNegativeButton("Need Improvement",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				String email = getResources().getString(R.string.email_feed_back);
				preferences.setRateThisAppPref(true);
				Intent mEmailIntent = new Intent(
				Intent.ACTION_SEND);
				mEmailIntent.setType("plain/text");
				mEmailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[]{email});
				mEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Feedback for video Editor Apllication :");
				mEmailIntent.putExtra(Intent.EXTRA_TEXT,
				"Insert your feedback");
				startActivity(Intent.createChooser(mEmailIntent,
				"Send mail..."));

			}
		}).setNeutralButton("Love It",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				preferences.setRateThisAppPref(true);	
				Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse( getResources().getString(R.string.url_myapp)));
				startActivity(intent);
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session begun in onStart.
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
