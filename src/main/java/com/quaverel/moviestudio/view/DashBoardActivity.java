/*
 * Home menu that sends the user to each editing feature. Each button first sets the shared
 * ApplicationController.state to the chosen mode. It then opens a screen, usually VideoActivity,
 * which learns the mode from that state and, for some modes, from a "Video" extra. Merge opens
 * MergeOptionActivity instead, and shooting hands off to the system video camera. The StartApp
 * banner is hidden when the controller says no ad should show, and each visible period is one
 * Flurry session.
 */
package com.quaverel.moviestudio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SoundEffectConstants;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.banner.Banner;
import com.quaverel.moviestudio.R;

public class DashBoardActivity extends Activity {
	ApplicationController applicationController;
	Preferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dash_board_screen1);

		applicationController = (ApplicationController) getApplicationContext();
		pref = new Preferences(this);

		// The banner is declared in the layout, so it shows unless isShowAd returns false for this
		// context.
		if (!applicationController.isShowAd(this)) {
			// startapp code
			Banner banner = (Banner) findViewById(R.id.startAppBanner);
			banner.hideBanner();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/*
	 * Function to show only video clicking button
	 */
	public void showVideo(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		// VideoActivity gets no extra here, so it depends on the ONLYVIDEO state alone.
		applicationController.state = ApplicationController.State.ONLYVIDEO;
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Show Video is clicked");
		Intent showVideo = new Intent(getApplicationContext(),
				VideoActivity.class);
		startActivity(showVideo);
	}

	/*
	 * Function for clicking button by which we will go to VideoActivity Screen
	 */
	public void showAudioOption(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Show Audio is clicked");
		// AUDIO stands for "no effect chosen yet". AudioOptionActivity.Apply refuses to run while
		// this state is still set.
		applicationController.state = ApplicationController.State.AUDIO;
		startActivity(new Intent(getApplicationContext(), VideoActivity.class));
	}

	/*
	 * Function for clicking button by which we will go to VideoActivity for PhotoToVideo
	 */
	public void showPhotoToVideo(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Frame Grab is clicked");
		applicationController.state = ApplicationController.State.PHOTOTOVIDEO;
		Intent showVideo = new Intent(getApplicationContext(),
				VideoActivity.class);
		// Each VideoActivity mode below pairs a state with its own "Video" string: FrameGrab here,
		// then Trimming, videotophoto and Effect.
		showVideo.putExtra("Video", "FrameGrab");
		startActivity(showVideo);
	}

	/*
	 * Function for clicking button by which we will go to VideoActivity for trimming
	 */
	public void showTrimmingScreen(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("trimming is clicked");
		applicationController.state = ApplicationController.State.TRIMMING;
		Intent showVideo = new Intent(getApplicationContext(),
				VideoActivity.class);
		showVideo.putExtra("Video", "Trimming");
		startActivity(showVideo);
	}

	/*
	 * Function for clicking button by which we will go to VideoActivity for video to photos
	 */
	public void showFrameGrab(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("VideoTo photo is clicked");
		applicationController.state = ApplicationController.State.VIDEOTOPHOTOS;
		Intent showVideo = new Intent(getApplicationContext(),
				VideoActivity.class);
		showVideo.putExtra("Video", "videotophoto");
		startActivity(showVideo);
	}

	/*
	 * Function for clicking button by which we will go to VideoActivity for effects
	 */
	public void showVideoEffect(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Video Effects is clicked");
		applicationController.state = ApplicationController.State.EFFECTS;
		Intent showVideo = new Intent(getApplicationContext(),
				VideoActivity.class);
		showVideo.putExtra("Video", "Effect");
		startActivity(showVideo);
	}

	/**
	 * Like showVideo, it sends no extra and relies only on the CONVERT state.
	 */
	public void showConvertVideo(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Convert is clicked");
		applicationController.state = ApplicationController.State.CONVERT;
		Intent convertIntent = new Intent(getApplicationContext(),
				VideoActivity.class);
		startActivity(convertIntent);
	}

	/**
	 * Merge is the one mode here that skips VideoActivity and opens MergeOptionActivity.
	 */
	public void showMergeVideo(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Merge is clicked");
		applicationController.state = ApplicationController.State.MERGE;
		Intent convertIntent = new Intent(getApplicationContext(),
				MergeOptionActivity.class);
		startActivity(convertIntent);
	}

	/**
	 * Sets no state and asks for no result, so the recorded video never comes back to this screen.
	 */
	public void showShootVideo(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Shoot Video is clicked");
		Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
