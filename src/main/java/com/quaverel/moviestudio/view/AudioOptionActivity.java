/*
 * Screen that lets the user pick one audio effect for a video and then runs it in
 * VideoTrimmingService. The effects are changing the track, muting, or converting to audio. Each
 * effect button sets the shared ApplicationController state, swaps and rescales the preview
 * thumbnail, and stores an output file name in the reused service intent. Apply adds the input,
 * the audio name and a Messenger for onCompletionHandler, shows a progress dialog fed by a thread
 * that polls the native trimmer, and starts the service. When the job finishes, the handler either
 * shows a dialog or, if the screen has stopped, turns the ongoing notification into a finished
 * one. A tap on the ongoing notice reopens this screen with the "bool" extra, which tells onCreate
 * to skip reading the input file.
 */
package com.quaverel.moviestudio.view;

import java.io.IOException;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quaverel.moviestudio.R;
import com.quaverel.moviestudio.natives.VideoTrimmer;
import com.quaverel.moviestudio.service.VideoTrimmingService;
import com.quaverel.moviestudio.util.FileUtils;

public class AudioOptionActivity extends Activity {

	/**
	 * Request code sent with the AudioActivity launch in ChangeSong and checked again in
	 * onActivityResult.
	 */
	public static final int BOOK_SELECT = 1;
	public static final int PEN_SELECT = 2;

	ApplicationController applicationController;
	ProgressDialog progressBar;
	private Preferences pref;

	ImageView thumbImage;
	Bitmap thumbBitmap;
	/**
	 * Built once in onCreate and then reused. The effect buttons and Apply keep adding extras to
	 * this same Intent, so a later effect's outputFileName overwrites an earlier one.
	 */
	Intent intentService;
	String Audioname;
	/**
	 * Seconds processed so far. The polling thread writes it and the runnables it posts to the UI
	 * read it.
	 */
	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	/**
	 * Length of the input in whole seconds. It stays 0 when the screen is reopened from the
	 * notification, because onCreate then skips the metadata read.
	 */
	private int duration;
	private AlertDialog alert;
	int _screenHeight;
	String OutputFileName;
	String inputFileName;
	/**
	 * True between onStart and onStop. It decides whether results appear as dialogs or as a
	 * notification.
	 */
	public boolean VideoActivityActive;
	private Dialog progressDialog;
	private VideoTrimmer trimmer;
	Notification notifyDetails;

	Bundle extras;
	/**
	 * Both the in-progress and the done notices use this id, so each notify replaces the earlier
	 * notice and one cancel removes either.
	 */
	private int SIMPLE_NOTFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	/**
	 * Looks for VideoTrimmingService among the running services by class name. Apply uses it to
	 * refuse a second job, and onStop uses it to decide whether to post the progress notice.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (VideoTrimmingService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		VideoActivityActive = true;
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	protected void onStop() {
		super.onStop();
		VideoActivityActive = false;
		FlurryAgent.onEndSession(this);

		// The user is told about background work only while the service is still running.
		if (isMyServiceRunning()) {
			// Set the info for the views that show in the notification panel.
			Context context = getApplicationContext();
			CharSequence contentTitle = "Video Editor";
			CharSequence contentText = "Your Video editing is in process";
			// A tap brings back this activity. The "bool" extra tells onCreate not to read a video
			// file name or duration.
			Intent notifyIntent = new Intent(this, AudioOptionActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notifyIntent.putExtra("bool", "bool");
			PendingIntent intentnot = PendingIntent.getActivity(this, 0,
					notifyIntent, 1048576);
			// Keeps the progress notice from being swiped away until the completion handler clears
			// this flag.
			notifyDetails.flags |= Notification.FLAG_NO_CLEAR;
			notifyDetails.setLatestEventInfo(context, contentTitle, contentText,
					intentnot);
			mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
		}
	}

	/**
	 * Gets the service's finish message through the Messenger handed over in Apply. It handles the
	 * message on the thread that created the activity.
	 */
	protected Handler onCompletionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A visible screen gets the result dialog. Otherwise the done notice replaces the
			// in-progress one, can be cleared, and opens ViewVideo with the output file.
			if (VideoActivityActive) {
				progressBar.dismiss();

				showMessage();
			} else {

				// create the notication.
				Context context = getApplicationContext();
				CharSequence contentTitle = "Video Editing Done";
				CharSequence contentText = "Open Application to see your video";
				Intent notifyIntent = new Intent(AudioOptionActivity.this,
						ViewVideo.class);
				notifyIntent.putExtra("play", "play");
				notifyIntent.putExtra("videofilename", OutputFileName);
				PendingIntent intentnot = PendingIntent.getActivity(
						AudioOptionActivity.this, 0, notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifyDetails.flags &= ~Notification.FLAG_NO_CLEAR;
				notifyDetails.setLatestEventInfo(context, contentTitle,
						contentText, intentnot);
				mNotificationManager.notify(SIMPLE_NOTFICATION_ID,
						notifyDetails);
				Toast.makeText(AudioOptionActivity.this,
						"Video Edited successfully at" + OutputFileName,
						Toast.LENGTH_LONG).show();

				trimmer.ImagesToVideo_(inputFileName, 5, "ejdoe");
			}
		}
	};

	/*
	 * Shows the completion dialog with options to go back or play the result
	 */
	public void showMessage() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Video Editor");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Video Edited successfully at" + OutputFileName);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons stop the service before leaving, so a later Apply is not refused as
				// "in progress".
				stopService(VideoIntentService());
				alertDialog.dismiss();
				HomeActivity.firstTime=true;
				Intent notifyIntent = new Intent(AudioOptionActivity.this,
						DashBoardActivity.class);
				// CLEAR_TOP with SINGLE_TOP goes back to an existing dashboard and drops the
				// screens stacked above it.
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(notifyIntent);
				finish();
				trimmer.ImagesToVideo_("vhgj", 5, "ejdoe");
			}
		});
		alertDialog.setButton2("Play Video",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopService(VideoIntentService());
						applicationController.state = ApplicationController.State.ONLYVIDEO;
						HomeActivity.firstTime=true;
						Intent playIntent = new Intent(AudioOptionActivity.this,
								ViewVideo.class);
						playIntent.putExtra("videofilename", OutputFileName);
						playIntent.putExtra("play", "play");
						startActivity(playIntent);
						finish();
						trimmer.ImagesToVideo_("vhgj", 5, "ejdoe");

					}
				});

		// Builds the dialog in every case but shows it only while the activity is in front.
		if (VideoActivityActive)
			alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_effect_screen1);
		// The extras must hold either "bool" (the notification path set up in onStop) or a
		// videofilename.
		extras = getIntent().getExtras();
		if (extras.getString("bool") != null
				&& extras.getString("bool").equals("bool")) {

		} else {
			inputFileName = extras.getString("videofilename");
		}
		applicationController = (ApplicationController) getApplicationContext();

		thumbImage = (ImageView) findViewById(R.id.Thumb_image_Audio);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.thumbnail);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		_screenHeight = metrics.heightPixels;
		scaleimage();
		intentService = VideoIntentService();
		trimmer = new VideoTrimmer();
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video-trimmer");
		if (extras.getString("bool") != null
				&& extras.getString("bool").equals("bool")) {
		} else {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(inputFileName);
			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A missing duration tag gives 0 instead of a parse error.
			long timeInmillisec = time == null ? 0 : Long.parseLong(time);
			// Duration is in whole seconds, e.g. 65432 ms gives 65, and 0 when it can't be read. It
			// becomes the progress bar maximum and the polling loop bound in Apply.
			duration = (int) timeInmillisec / 1000;
		}

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// onStop and the completion handler share this one Notification object and change only its
		// flags and event info.
		notifyDetails = new Notification(R.drawable.icon, "Processing!",
				System.currentTimeMillis());
		pref = new Preferences(this);
	}

	/*
	 * Change audio: lets the user pick a replacement audio track
	 */
	public void ChangeSong(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		applicationController.state = ApplicationController.State.CHANGEAUDIO;
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Change Audio Effect is clicked");
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.thumb_audio_change);
		scaleimage();
		Intent bookIntent = new Intent();
		bookIntent.setClass(this, AudioActivity.class);
		startActivityForResult(bookIntent, BOOK_SELECT);
		// Set right after the picker is launched, before any track is chosen. The name is built
		// from the original videofilename extra with an "AudioChanged-" prefix.
		OutputFileName = FileUtils.getTargetFileNameEffect(
				extras.getString("videofilename"), "AudioChanged-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	/*
	 * Selects the mute audio effect
	 */
	public void MuteSong(View v) {
		v.playSoundEffect(SoundEffectConstants.CLICK);
		applicationController.state = ApplicationController.State.MUTEAUDIO;
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Mute Audio Effect is clicked");
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.thumb_mute);
		scaleimage();
		OutputFileName = FileUtils.getTargetFileNameEffect(
				extras.getString("videofilename"), "Mute-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void ConvertToAudio(View v) {
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Convert to Audio Effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		applicationController.state = ApplicationController.State.CONVERTAUDIO;
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.thumb_convert_to_audio);
		scaleimage();
		// Uses FileUtils' audio naming on inputFileName instead of a prefixed effect name.
		OutputFileName = FileUtils.getTargetFileNameOfAudio(inputFileName);
		intentService.putExtra("outputFileName", OutputFileName);
	}

	/*
	 * Method which return intent of video process service
	 */
	public Intent VideoIntentService() {
		return new Intent(this, VideoTrimmingService.class);
	}

	/*
	 * Apply button to start execution of a particular audio algorithm
	 * according to value
	 */
	public void Apply(View v) {
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Audio Apply Effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);

		// State AUDIO (set by the dashboard) means no effect has been chosen yet. A job starts
		// only when the service is idle and an effect is set.
		if (!isMyServiceRunning()
				&& applicationController.state != ApplicationController.State.AUDIO) {

			intentService.putExtra("inputFileName", inputFileName);
			intentService.putExtra("audiofilename", Audioname);
			// The service replies through this Messenger, which delivers to onCompletionHandler.
			intentService.putExtra("messenger", new Messenger(
					onCompletionHandler));
			progressBar = new ProgressDialog(AudioOptionActivity.this);
			progressBar.setCancelable(false);
			progressBar.setMessage("Video Editing");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			// The maximum is in seconds, matching the polled values. With duration 0 the loop
			// below never runs.
			progressBar.setMax(duration);
			if (VideoActivityActive) {
				progressBar.show();
			}
			progressBarStatus = 0;

			// Polls the native trimmer once a second for elapsed seconds and posts each value to
			// the UI thread. For example, with duration 65 it stops once a poll returns 65 or
			// more.
			new Thread(new Runnable() {
				public void run() {
					while (progressBarStatus < duration) {
						progressBarStatus = trimmer.ReturnTime_("bgh", 5,
								"ejdoe");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressBarHandler.post(new Runnable() {
							public void run() {
								progressBar.setProgress(progressBarStatus);
							}
						});
					}
					// Closes the bar here only when the reported time goes past duration. An exact
					// match leaves closing to the completion handler.
					if (progressBarStatus > duration) {
						progressBar.dismiss();
					}
				}
			}).start();
			// Releasing Back opens a choice: send the app to the background, close this chooser,
			// or cancel the job.
			progressBar.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					// isCanceled skips key presses the system aborted.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
						if (!(event.isCanceled())) {
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
									AudioOptionActivity.this);
							alertBuilder
									.setTitle("Run that in Background")
									.setCancelable(true)
									.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Goes to the home screen while the service keeps
													// running. onStop then posts the progress notice.
													Intent startMain = new Intent(
															Intent.ACTION_MAIN);
													startMain
															.addCategory(Intent.CATEGORY_HOME);
													startMain
															.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(startMain);
												}
											})
									.setNeutralButton("No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (VideoActivityActive) {
														alert.dismiss();
													}
												}
											})
									.setNegativeButton("Cancel Process",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cancel returns to the dashboard, stops the service
													// and removes any progress notice.
													HomeActivity.firstTime=true;
													Intent notifyIntent = new Intent(
															AudioOptionActivity.this,
															DashBoardActivity.class);
													notifyIntent
															.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																	|Intent
																			.FLAG_ACTIVITY_SINGLE_TOP);
													
													startActivity(notifyIntent);

													stopService(VideoIntentService());
													mNotificationManager
															.cancel(SIMPLE_NOTFICATION_ID);
													trimmer
															.ImagesToVideo_(
																	inputFileName,
																	5, "ejdoe");
												}
											});
							alert = alertBuilder.create();
							alert.show();
						}
					return true;
				}
			});
			// Started only after the dialog, the polling thread and the key listener are set up.
			startService(intentService);
		} else if (isMyServiceRunning()) {
			Toast.makeText(this, "Previous process is in progress",
					Toast.LENGTH_LONG).show();
		} else if (applicationController.state == ApplicationController.State.AUDIO) {
			Toast.makeText(this, "Please choose any effect before apply",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result sets Audioname. A cancelled pick keeps the earlier name, which is null
		// at first.
		if (requestCode == BOOK_SELECT && resultCode == RESULT_OK) {
			Audioname = data.getStringExtra("audiofilename");
			Toast.makeText(this, "Song Selected ", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * Function for scale image according to screen resolution
	 */
	public ImageView scaleimage() {
		// Picks a square size by screen height. For example, 800 px falls in 481–854 and gets
		// 480×480, and any height above 854 gets 600×600.
		if (_screenHeight <= 320) {
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 240, 240, true);
			thumbImage.setImageBitmap(thumbBitmap);
		} else if (_screenHeight > 320 && _screenHeight <= 480) {
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 320, 320, true);
			thumbImage.setImageBitmap(thumbBitmap);
		} else if (_screenHeight > 480 && _screenHeight <= 854) {
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 480, 480, true);
			thumbImage.setImageBitmap(thumbBitmap);
		} else if (_screenHeight > 600 && _screenHeight <= 1024) {
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 600, 600, true);
			thumbImage.setImageBitmap(thumbBitmap);
		} else if (_screenHeight >= 1024) {

			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 600, 600, true);
			thumbImage.setImageBitmap(thumbBitmap);
		}
		// With the MATRIX scale type the view applies this matrix, a 0-degree turn about the
		// drawable's centre, so the bitmap is drawn unscaled from the top-left.
		Matrix matrix = new Matrix();
		thumbImage.setScaleType(ImageView.ScaleType.MATRIX);
		matrix.postRotate(0, thumbImage.getDrawable().getBounds()
				.width() / 2, thumbImage.getDrawable().getBounds().height() / 2);
		thumbImage.setImageMatrix(matrix);
		return thumbImage;
	}
}
