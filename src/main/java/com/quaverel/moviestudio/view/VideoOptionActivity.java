/*
 * Lets the user pick one edit for a chosen video (blur, compress, fast, slow, grayscale, mirror,
 * negative or a quarter-turn rotation), previews it on a scaled thumbnail and hands the job to
 * VideoTrimmingService. Each effect handler writes the shared static ApplicationController.state
 * and stores the output path as an extra on the reused intentService, so one of them must run
 * before Apply. Apply starts the service with a Messenger wrapping onCompletionHandler, and polls
 * the native trimmer once a second to fill a progress dialog. When the service replies, the
 * handler shows a result dialog if the screen is visible and a notification otherwise. onStop
 * posts an ongoing notification while the service is still running.
 */
package com.quaverel.moviestudio.view;

import java.io.IOException;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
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

public class VideoOptionActivity extends Activity
{
	String inputFileName;
	/**
	 * Static, so it is shared by every instance; showMessage and onCompletionHandler read it to
	 * show or open the finished file.
	 */
	static String OutputFileName;
	Bitmap thumbBitmap;
	ImageView thumbImage;
	ApplicationController applicationController;
	Intent intentService;
	int EffectSelected = -1;
	/**
	 * Net count of quarter turns: RotateRight adds one and RotateLeft subtracts one. Apply folds
	 * it into a ROTATE90/180/270 state.
	 */
	int rotation = 0;
	/**
	 * True between onStart and onStop. Every dialog show is gated on it, and onCompletionHandler
	 * uses it to choose between a dialog and a notification.
	 */
	public boolean VideoActivityActive;
	static boolean notBool = false;
	/**
	 * Only _screenHeight is read, by scaleimage.
	 */
	int _screenHeight, _screenWidth;
	ProgressDialog progressBar;
	/**
	 * Written by the polling thread in Apply and read by the runnables it posts to the UI thread.
	 */
	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	/**
	 * Length of the input video in whole seconds; stays 0 when the activity is reopened from the
	 * notification.
	 */
	private int duration;

	private NotificationManager mNotificationManager;
	Notification notifyDetails;
	/**
	 * The ongoing, finished and cancelled notifications all use this one id, so each replaces or
	 * removes the previous one.
	 */
	private int SIMPLE_NOTFICATION_ID = 1;

	Bundle extras;
	private AlertDialog alert;
	private Preferences pref;

	private VideoTrimmer trimmer;

	/**
	 * Walks the running services and matches VideoTrimmingService by class name. Apply uses the
	 * result to refuse a second job, and onStop uses it to decide whether to post the ongoing
	 * notification.
	 */
	private boolean isMyServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (VideoTrimmingService.class.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(VideoOptionActivity.this, "YOUR_FLURRY_API_KEY");
		VideoActivityActive = true;
	}

	/**
	 * The flag is cleared before the service check, so a completion that arrives after this point
	 * takes the notification branch in onCompletionHandler.
	 */
	protected void onStop()
	{
		super.onStop();
		VideoActivityActive = false;
		FlurryAgent.onEndSession(VideoOptionActivity.this);
		if (isMyServiceRunning())
		{
			Context context = getApplicationContext();
			CharSequence contentTitle = "Video Editor";
			CharSequence contentText = "Your Video editing is in process";

			// CLEAR_TOP with SINGLE_TOP brings back the existing instance instead of stacking a
			// new one. If a new instance is created anyway, the "bool" extra tells onCreate not to
			// read an input file.
			Intent notifyIntent = new Intent(VideoOptionActivity.this, VideoOptionActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notifyIntent.putExtra("bool", "bool");
			PendingIntent intentnot = PendingIntent.getActivity(VideoOptionActivity.this, 0, notifyIntent, 1048576);

			// FLAG_NO_CLEAR stops the user from dismissing the notification while the job runs.
			notifyDetails.flags |= Notification.FLAG_NO_CLEAR;
			notifyDetails.setLatestEventInfo(context, contentTitle, contentText, intentnot);
			mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);

		}
	}

	/**
	 * Builds the non-cancelable result dialog. Both buttons stop the service, set
	 * HomeActivity.firstTime and finish this activity; they differ only in where they go next.
	 * Nothing is shown if the activity is not visible.
	 */
	public void showMessage()
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(VideoOptionActivity.this).create();
		alertDialog.setTitle("Video Editor");
		alertDialog.setCancelable(false);

		alertDialog.setMessage("Video Edited successfully at" + OutputFileName);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				stopService(VideoIntentService());
				alertDialog.dismiss();
				HomeActivity.firstTime = true;
				Intent notifyIntent = new Intent(VideoOptionActivity.this, DashBoardActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(notifyIntent);
				finish();
				// On this path the native call runs on a new thread after finish(); the Play Video
				// path makes the same call on the UI thread.
				new Thread(new Runnable()
				{
					public void run()
					{
						trimmer.ImagesToVideo_("vhgj", 5, "ejdoe");
					}
				}).start();
			}
		});
		alertDialog.setButton2("Play Video", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				stopService(VideoIntentService());
				HomeActivity.firstTime = true;
				// The state is set before ViewVideo starts, and the output path and "play" extras
				// go with it.
				ApplicationController.state = ApplicationController.State.ONLYVIDEO;
				Intent notifyIntent = new Intent(VideoOptionActivity.this, ViewVideo.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notifyIntent.putExtra("videofilename", OutputFileName);
				notifyIntent.putExtra("play", "play");
				startActivity(notifyIntent);
				finish();
				trimmer.ImagesToVideo_("vhgj", 5, "ejdoe");
			}
		});

		if (VideoActivityActive)
		{
			alertDialog.show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_effect_screen1);
		extras = getIntent().getExtras();
		// The "bool" extra is present only on the intent built in onStop. In that case no file
		// name is read, and the duration block below is skipped as well.
		if (extras.getString("bool") == null || !extras.getString("bool").equals("bool"))
		{
			inputFileName = extras.getString("videofilename");
		}

		applicationController = (ApplicationController) getApplicationContext();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifyDetails = new Notification(R.drawable.icon, "Processing!", System.currentTimeMillis());

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		if (extras.getString("bool") == null || !extras.getString("bool").equals("bool"))
		{
			retriever.setDataSource(inputFileName);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration key gives 0 instead of a parse failure.
			long timeInmillisec = time == null ? 0 : Long.parseLong(time);
			// Converts milliseconds to whole seconds, for example 125400 ms gives 125, and an
			// unreadable duration gives 0. This is the progress bar's maximum and the loop bound in
			// Apply.
			duration = (int) timeInmillisec / 1000;
		}
		try
		{
			// The release call here is declared to throw IOException; a failure is only printed
			// and does not stop onCreate.
			retriever.release();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		thumbImage = (ImageView) findViewById(R.id.Thumb_image_Audio);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumbnail);

		trimmer = new VideoTrimmer();
		// Both native libraries are loaded here, before Apply or any dialog calls a trimmer
		// method.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video-trimmer");

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		_screenHeight = metrics.heightPixels;
		_screenWidth = metrics.heightPixels;
		// One intent object is kept for the life of the activity. The effect handlers and Apply
		// add extras to it, so the last effect chosen sets the outputFileName the service
		// receives.
		intentService = VideoIntentService();

		// scaleimage needs thumbImage, thumbBitmap and _screenHeight, which are all assigned
		// above.
		scaleimage();
		pref = new Preferences(this);
	}

	public void Apply(final View v)
	{
		v.playSoundEffect(SoundEffectConstants.CLICK);

		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Apply on video Option is clicked");
		// Proceeds only when no job is running and the state is not the bare EFFECTS state, which
		// means no effect was picked yet.
		if (!isMyServiceRunning() && ApplicationController.state != ApplicationController.State.EFFECTS)
		{
			if (ApplicationController.state == ApplicationController.State.ROTATE)
			{

				// Java's % keeps the sign, so 5 becomes 1 (ROTATE90) and -6 becomes -2
				// (ROTATE180). A multiple of 4 gives 0, which matches neither switch, so the state
				// stays ROTATE.
				if (Math.abs(rotation) >= 4)
				{
					rotation = rotation % 4;

				}

				if (rotation > 0)
					switch (rotation)
					{
						case 1:
							ApplicationController.state = ApplicationController.State.ROTATE90;
							break;

						case 2:
							ApplicationController.state = ApplicationController.State.ROTATE180;
							break;

						case 3:
							ApplicationController.state = ApplicationController.State.ROTATE270;
							break;

						default:
							break;
					}
				else
				{
					// A negative count is the same turn the other way: -3 is three left turns,
					// which equals one right turn and maps to ROTATE90; -1 maps to ROTATE270.
					switch (rotation)
					{
						case -3:
							ApplicationController.state = ApplicationController.State.ROTATE90;
							break;

						case -2:
							ApplicationController.state = ApplicationController.State.ROTATE180;
							break;

						case -1:
							ApplicationController.state = ApplicationController.State.ROTATE270;
							break;

						default:
							break;
					}

				}

			}
			// The service gets the source path and a Messenger, and replies to onCompletionHandler
			// when it is done.
			intentService.putExtra("inputFileName", inputFileName);
			intentService.putExtra("messenger", new Messenger(onCompletionHandler));
			progressBar = new ProgressDialog(v.getContext());
			progressBar.setCancelable(false);
			progressBar.setMessage("Video Editing");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			// The bar's scale is seconds of video, the same unit the polling loop compares against
			// duration.
			progressBar.setMax(duration);
			if (VideoActivityActive)
			{
				progressBar.show();
			}
			progressBarStatus = 0;
			// Background poller: each second it asks the native trimmer how far the job has got
			// and posts the value to the UI thread through progressBarHandler. When duration is 0
			// the loop never runs.
			new Thread(new Runnable()
			{
				public void run()
				{
					while (progressBarStatus < duration)
					{
						progressBarStatus = trimmer.ReturnTime_(inputFileName, 5, "ejdoe");
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						progressBarHandler.post(new Runnable()
						{
							public void run()
							{
								progressBar.setProgress(progressBarStatus);
							}
						});
					}

					// The dialog is dismissed here only when the reported time passes duration. If
					// it equals duration (say 125 of 125), the dialog is left open for
					// onCompletionHandler to close.
					if (progressBarStatus > duration)
					{
						progressBar.dismiss();
					}
				}
			}).start();
			// Releasing Back, when the key event is not canceled, offers three choices. onKey
			// returns true for every key, so Back never closes the progress dialog directly.
			progressBar.setOnKeyListener(new DialogInterface.OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{

					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled()))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(VideoOptionActivity.this);
						builder.setTitle("Run that in Background").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// Yes sends the user to the home screen without stopping the
								// service, so onStop then posts the ongoing notification.
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
							}
						}).setNeutralButton("No", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (VideoActivityActive)
								{
									alert.dismiss();
								}
							}
						}).setNegativeButton("Cancel Process", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancel returns to the dashboard, stops the service, removes the
								// notification and calls the native trimmer with the input path.
								HomeActivity.firstTime = true;
								Intent notifyIntent = new Intent(VideoOptionActivity.this, DashBoardActivity.class);
								notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(notifyIntent);
								stopService(VideoIntentService());
								mNotificationManager.cancel(SIMPLE_NOTFICATION_ID);
								trimmer.ImagesToVideo_(inputFileName, 5, "ejdoe");
							}
						});
						alert = builder.create();

						if (VideoActivityActive)
						{
							alert.show();
						}
					}
					return true;
				}
			});
			// The service is started only after the progress dialog, the poller and the key
			// listener are in place.
			startService(intentService);
		}
		else if (isMyServiceRunning())
		{
			Toast.makeText(this, "Previous process is in progress", Toast.LENGTH_LONG).show();
			return;
		}

		else if (ApplicationController.state == ApplicationController.State.EFFECTS)
		{
			Toast.makeText(this, "Please choose any effect before apply", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns a fresh explicit intent on each call; stopService matches on the component, so it
	 * does not need the extras put on intentService.
	 */
	public Intent VideoIntentService()
	{
		return new Intent(this, VideoTrimmingService.class);
	}

	/**
	 * Every effect handler follows this same pattern: it sets the state, swaps the preview to the
	 * effect's thumbnail, rescales it, and derives the output path from the original
	 * "videofilename" extra plus a prefix.
	 */
	public void blurEffect(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Blur effect is clicked");

		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.EFFECTSBLUR;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_blur);
		scaleimage();
		// The path comes from the launch extra rather than inputFileName. When the activity was
		// reopened from the notification, the extra may differ from the path used in onCreate.
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Blurred-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void compressEffect(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Compress Effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.EFFECTSCOMPRESS;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_compress);
		scaleimage();
		// Same pattern as the other effects, with the "Compressed-" prefix.
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Compressed-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void fastEffect(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Fast Effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.EFFECTSFAST;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_fast);
		scaleimage();
		// Same pattern as the other effects, with the "Fast-" prefix.
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Fast-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void grayScaleEffect(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Gray Effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.EFFECTSGRAY;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_grayscale);
		scaleimage();
		// Same pattern as the other effects, with the "GrayScaled-" prefix.
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "GrayScaled-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void MirrorEffect(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Mirror effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.EFFECTSMIRROR;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_mirror);
		scaleimage();
		// Same pattern as the other effects, with the "Mirror-" prefix.
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Mirror-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void NegativeEffect(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Negative effect is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.EFFECTSNEGATIVE;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_negative);
		scaleimage();
		// Same pattern as the other effects, with the "Negative-" prefix.
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Negative-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	public void SlowEffect(View v)
	{		FlurryAgent.onPageView();
			FlurryAgent.logEvent("Slow Effect is clicked");
			v.playSoundEffect(SoundEffectConstants.CLICK);
			ApplicationController.state = ApplicationController.State.EFFECTSSLOW;
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_slow);
			scaleimage();
			// Same pattern as the other effects, with the "Slow-" prefix.
			OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Slow-");
			intentService.putExtra("outputFileName", OutputFileName); }

	/**
	 * Adds a quarter turn and previews the running total: with rotation at 2, the matrix turns the
	 * thumbnail 180 degrees about the drawable's centre. This matrix is applied after scaleimage,
	 * which resets the matrix to no rotation.
	 */
	public void RotateRight(View v)
	{
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Rotate is clicked");

		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.ROTATE;
		rotation++;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_rotate_left);
		scaleimage();
		thumbImage.setImageBitmap(thumbBitmap);
		Matrix matrix = new Matrix();
		thumbImage.setScaleType(ImageView.ScaleType.MATRIX);
		matrix.postRotate(rotation * 90, (thumbImage.getDrawable().getBounds().width()) / 2, (thumbImage.getDrawable().getBounds().height()) / 2);
		thumbImage.setImageMatrix(matrix);
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Rotated-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	/**
	 * Mirror of RotateRight: after one press rotation is -1, and the preview turns -90 degrees
	 * about the drawable's centre. Both rotate handlers use the "Rotated-" prefix.
	 */
	public void RotateLeft(View v)
	{	
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Rotate Left is clicked");

		v.playSoundEffect(SoundEffectConstants.CLICK);
		ApplicationController.state = ApplicationController.State.ROTATE;
		rotation--;
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_rotate_right);
		scaleimage();
		thumbImage.setImageBitmap(thumbBitmap);
		Matrix matrix = new Matrix();
		thumbImage.setScaleType(ImageView.ScaleType.MATRIX);
		matrix.postRotate(rotation * 90, (thumbImage.getDrawable().getBounds().width()) / 2, (thumbImage.getDrawable().getBounds().height()) / 2);
		thumbImage.setImageMatrix(matrix);
		OutputFileName = FileUtils.getTargetFileNameEffect(extras.getString("videofilename"), "Rotated-");
		intentService.putExtra("outputFileName", OutputFileName);
	}

	/**
	 * Returns a new bitmap turned by degree, with filtering; the source bitmap is not modified.
	 */
	Bitmap rotate(Bitmap src, float degree)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Created during construction on the UI thread, so replies from the service run on the main
	 * thread and may touch views and dialogs.
	 */
	protected Handler onCompletionHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// While visible, the result is shown in a dialog. Otherwise the ongoing notification,
			// which shares SIMPLE_NOTFICATION_ID, is replaced by one that can be cleared and opens
			// ViewVideo on the output file.
			if (VideoActivityActive)
			{
				// progressBar was created in Apply before the service started, so it exists when
				// the reply arrives.
				progressBar.dismiss();
				showMessage();
			}
			else
			{
				Context context = getApplicationContext();
				CharSequence contentTitle = "Video Editing Done";
				CharSequence contentText = "Open Application to see your video";
				ApplicationController.state = ApplicationController.State.ONLYVIDEO;
				Intent notifyIntent = new Intent(VideoOptionActivity.this, ViewVideo.class);
				notifyIntent.putExtra("videofilename", OutputFileName);
				notifyIntent.putExtra("play", "play");
				PendingIntent intentnot = PendingIntent.getActivity(VideoOptionActivity.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notifyDetails.flags &= ~Notification.FLAG_NO_CLEAR;
				notifyDetails.setLatestEventInfo(context, contentTitle, contentText, intentnot);
				mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);

				// The same native call is made on the dialog, cancel and notification paths.
				trimmer.ImagesToVideo_(inputFileName, 5, "ejdoe");

			}
		}
	};

	/**
	 * Picks a square size from the screen height: up to 320 gives 240, up to 480 gives 320, up to
	 * 854 gives 480, and anything taller gives 600. For example, a height of 800 yields a 480x480
	 * preview. Each caller decodes a fresh bitmap first, so repeated calls do not scale an already
	 * scaled image.
	 */
	public ImageView scaleimage()
	{

		if (_screenHeight <= 320)
		{
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 240, 240, true);
			thumbImage.setImageBitmap(thumbBitmap);
		}
		else if (_screenHeight > 320 && _screenHeight <= 480)
		{
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 320, 320, true);
			thumbImage.setImageBitmap(thumbBitmap);
		}
		else if (_screenHeight > 480 && _screenHeight <= 854)
		{
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 480, 480, true);
			thumbImage.setImageBitmap(thumbBitmap);
		}
		else if (_screenHeight > 600 && _screenHeight <= 1024)
		{
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 600, 600, true);
			thumbImage.setImageBitmap(thumbBitmap);
		}
		else if (_screenHeight >= 1024)
		{
			thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 600, 600, true);
			thumbImage.setImageBitmap(thumbBitmap);
		}
		Matrix matrix = new Matrix();
		thumbImage.setScaleType(ImageView.ScaleType.MATRIX); // required
		// Rotating by 0 resets any matrix left by a rotate handler, so switching to another effect
		// shows the preview upright.
		matrix.postRotate(0, (thumbImage.getDrawable().getBounds().width()) / 2, (thumbImage.getDrawable().getBounds().height()) / 2);
		thumbImage.setImageMatrix(matrix);
		return thumbImage;

	}

}
