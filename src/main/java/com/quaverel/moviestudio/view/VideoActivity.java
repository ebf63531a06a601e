/*
 * Lists the device's videos from MediaStore and, when one is tapped, acts on it according to the
 * global ApplicationController.state. Audio, effects and plain viewing open another screen, merge
 * hands the path back to the caller, and convert or video-to-photos jobs run in
 * VideoTrimmingService. The click listener sets the shared fields filename, duration and
 * OutputFileName and the outputFileName extra on intentStartService, and convertVideoService then
 * reads them. While a job runs, a background thread polls the native trimmer once a second and
 * feeds a progress dialog. VideoActivityActive, set in onStart and cleared in onStop, decides
 * whether completion shows a dialog or a notification.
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
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.startapp.android.publish.banner.Banner;
import com.quaverel.moviestudio.R;
import com.quaverel.moviestudio.natives.VideoTrimmer;
import com.quaverel.moviestudio.service.VideoTrimmingService;
import com.quaverel.moviestudio.util.FileUtils;

/**
 * The state for a selection lives in instance fields, so one selection's values stay until the
 * next tap overwrites them.
 */
public class VideoActivity extends Activity {

	/**
	 * Managed cursor whose rows feed VideoCursorAdapter and come back as list items in the click
	 * listener.
	 */
	Cursor videocursor;
	Context context;
	/**
	 * Output path for the current job, shown in the success toast and dialog and passed as
	 * videofilename to the screen that plays or shows the result.
	 */
	String OutputFileName;

	private NotificationManager mNotificationManager;

	String filename;

	/**
	 * intentStartService is built once in onCreate and reused for every job, so each putExtra
	 * replaces the value from the previous job.
	 */
	Intent intent, intentStartService;

	ProgressDialog progressBar;
	/**
	 * Written by the polling thread and read by Runnables posted to progressBarHandler on the
	 * thread that created the activity.
	 */
	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	/**
	 * Length of the selected video in whole seconds; it is both the progress maximum and the
	 * polling loop's bound.
	 */
	private int duration;

	Notification notifyDetails;
	private int SIMPLE_NOTFICATION_ID = 1;
	ApplicationController applictaionController;
	/**
	 * True only between onStart and onStop; dialogs are shown only while it is true.
	 */
	public boolean VideoActivityActive;
	private Preferences pref;
	ListView videolist;
	private VideoTrimmer trimmer;

	/**
	 * Asks for every running service, with Integer.MAX_VALUE as the limit, and compares class
	 * names, so it detects a job started from any earlier screen instance.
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

	protected void onStart() {
		super.onStart();
		VideoActivityActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		VideoActivityActive = false;
		// The ongoing notification is posted only if a job is still running when the screen is
		// left; otherwise nothing is posted.
		if (isMyServiceRunning()) {
			Context context = getApplicationContext();
			CharSequence contentTitle = "Video Editor";
			CharSequence contentText = "Your Video editing is in process";
			Intent notifyIntent = new Intent(this, VideoActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intentnot = PendingIntent.getActivity(this, 0,
					notifyIntent, 1048576);
			// notifyDetails is created once in onCreate and reused, so the completion notification
			// clears this flag again.
			notifyDetails.flags |= Notification.FLAG_NO_CLEAR;
			notifyDetails.setLatestEventInfo(context, contentTitle,
					contentText, intentnot);
			mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
		}
	}

	/**
	 * Returns a new Intent that only names the service, which is enough for stopService because
	 * the service is matched by component, not by extras.
	 */
	public Intent VideoIntentService() {
		return new Intent(this, VideoTrimmingService.class);
	}

	/**
	 * Receives the service's completion through the Messenger put into intentStartService. While
	 * this screen is visible, the result is shown as a dialog.
	 * Otherwise it becomes a notification under the same id, so it replaces the "in process" one.
	 */
	protected Handler onCompletionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread, so this runs there and can touch the
			// dialogs directly.
			if (VideoActivityActive) {
				progressBar.dismiss();
				showMessage();
			} else {
				Context context = getApplicationContext();
				CharSequence contentTitle = "Video Editing Done";
				CharSequence contentText = "Open Application to see your video";
				Intent notifyIntent;
				// In video-to-photos mode the notification opens DashBoardActivity; in every other
				// mode it opens ViewVideo. Both get the output path.
				if (ApplicationController.state == ApplicationController.State.VIDEOTOPHOTOS) {
					notifyIntent = new Intent(VideoActivity.this,
							DashBoardActivity.class);
					notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					notifyIntent = new Intent(VideoActivity.this,
							ViewVideo.class);
				}
				notifyIntent.putExtra("play", "play");
				notifyIntent.putExtra("videofilename", OutputFileName);
				PendingIntent intentnot = PendingIntent.getActivity(
						VideoActivity.this, 0, notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Clearing FLAG_NO_CLEAR lets the user swipe away the finished notification,
				// unlike the ongoing one set in onStop.
				notifyDetails.flags &= ~Notification.FLAG_NO_CLEAR;
				notifyDetails.setLatestEventInfo(context, contentTitle,
						contentText, intentnot);
				mNotificationManager.notify(SIMPLE_NOTFICATION_ID,
						notifyDetails);
				Toast.makeText(
						VideoActivity.this,
						"Video Edited successfully at" + OutputFileName,
						Toast.LENGTH_LONG).show();

				trimmer.ImagesToVideo_(" ", 5, "ejdoe");
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		applictaionController = (ApplicationController) getApplicationContext();
		pref = new Preferences(this);
		intentStartService = VideoIntentService();
		String[] parameters = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_ADDED };
		context = getApplicationContext();
		// The query selects six columns from external storage, sorted by DISPLAY_NAME in
		// descending order.
		videocursor = this.managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, null,
				null, MediaStore.Video.Media.DISPLAY_NAME + " DESC");
		// A null cursor or one with no rows shows a toast and closes the screen.
		if (videocursor == null || videocursor != null
				&& videocursor.getCount() <= 0) {
			Toast.makeText(this, "No video found in device", Toast.LENGTH_SHORT).show();
			finish();
		}
		videolist = (ListView) findViewById(R.id.PhoneVideoList);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// One Notification object is shared by onStop and the completion handler, which change
		// only its flags and event info.
		notifyDetails = new Notification(R.drawable.icon, "Processing!",
				System.currentTimeMillis());
		ListAdapter resourceCursorAdapter = new VideoCursorAdapter(this,
				VideoActivity.this, R.layout.video_preview, videocursor);
		videolist.setAdapter(resourceCursorAdapter);
		videolist.setOnItemClickListener(videogridlistener);
		// The native libraries are loaded right after the trimmer is created, so they are in place
		// before any trimmer call, which happens only from later user actions.
		trimmer = new VideoTrimmer();
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video-trimmer");

		// The banner stays visible only when ApplicationController.isShowAd allows ads.
		if (!ApplicationController.isShowAd(this)) {
			Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
			startAppBanner.hideBanner();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// The adapter returns its cursor moved to the tapped row, so the DATA column gives
			// that video's file path.
			Cursor videocursor = (Cursor) parent.getItemAtPosition(position);
			int fileNameIndex = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			filename = videocursor.getString(fileNameIndex);
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			retr.setDataSource(filename);
			String time = retr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				retr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A duration of "95400" ms gives duration = 95 s, because integer division truncates.
			// A duration that can't be read (null) counts as 0.
			long timeInmillisec = time == null ? 0 : Long.parseLong(time);

			duration = (int) timeInmillisec / 1000;

			// AUDIO, EFFECTS and any unlisted state close this screen and open the next one. MERGE
			// returns a result, CONVERT first asks for a format, and VIDEOTOPHOTOS starts the job
			// at once.
			if (ApplicationController.state == ApplicationController.State.AUDIO) {
				intent = new Intent(VideoActivity.this,
						AudioOptionActivity.class);
				intent.putExtra("videofilename", filename);
				finish();
				startActivity(intent);
			} else if (ApplicationController.state == ApplicationController.State.EFFECTS) {
				intent = new Intent(VideoActivity.this,
						VideoOptionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("videofilename", filename);
				finish();
				startActivity(intent);

			} else if (ApplicationController.state == ApplicationController.State.CONVERT) {
				showDialog(filename);
			} else if (ApplicationController.state == ApplicationController.State.VIDEOTOPHOTOS) {
				// The output name must be set on intentStartService before convertVideoService,
				// which starts the service with that Intent.
				OutputFileName = FileUtils.getTargetFileNameVideoToImages(
						filename);
				intentStartService.putExtra("outputFileName", OutputFileName);
				convertVideoService();
			} else if (ApplicationController.state == ApplicationController.State.MERGE) {
				intent = new Intent(VideoActivity.this,
						MergeOptionActivity.class);
				intent.putExtra("videofilename", filename);
				// This intent is never started; it only carries videofilename back to the activity
				// that launched this one for a result.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent = new Intent(VideoActivity.this, ViewVideo.class);
				intent.putExtra("videofilename", filename);
				finish();
				startActivity(intent);
			}

		}
	};

	/**
	 * Requires filename, duration and the outputFileName extra to be set already. If the service
	 * is already running, it only shows a toast, and the extras written by the caller stay on the
	 * Intent.
	 */
	private void convertVideoService() {
		if (!isMyServiceRunning()) {
			intentStartService.putExtra("inputFileName",
					filename);
			intentStartService.putExtra("messenger",
					new Messenger(onCompletionHandler));
			progressBar = new ProgressDialog(VideoActivity.this);
			progressBar.setCancelable(false);
			progressBar.setMessage("Video Editing");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			// With duration 95, the bar runs from 0 to 95 and each poll sets the seconds processed
			// so far.
			progressBar.setMax(duration);
			progressBar.show();
			progressBarStatus = 0;

			// The loop ends once the reported time reaches duration. When duration is 0 it never
			// runs, and the dialog then stays open until the completion message closes it.
			new Thread(new Runnable() {
				public void run() {
					while (progressBarStatus < duration) {
						// Poll the native trimmer for the processed time
						progressBarStatus = trimmer.ReturnTime_("bgh",5,"ejdoe");

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Update the progress bar
						progressBarHandler.post(new Runnable() {
							public void run() {
								progressBar.setProgress(progressBarStatus);
							}
						});
					}

					// The dialog is dismissed here only if the reported time passed duration. When
					// it equals duration, the completion handler dismisses it.
					if (progressBarStatus > duration) {
						progressBar.dismiss();
					}
				}
			}).start();

			// The progress dialog is not cancelable, so Back is handled here: a released,
			// non-canceled Back key offers background, continue or cancel.
			progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP
							&& !event.isCanceled()) {

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
								VideoActivity.this);
						AlertDialog alert;
						alertBuilder
								.setTitle("Run that in Background")
								.setCancelable(true)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
												// "Yes" only sends the user to the home screen. The
												// job keeps running, and this activity's onStop then
												// posts the ongoing notification.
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
												dialog.dismiss();
											}

										})

								.setNegativeButton("Cancel Process",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// "Cancel Process" returns to the dashboard, stops
												// the service and removes the notification posted
												// under SIMPLE_NOTFICATION_ID.
												HomeActivity.firstTime = true;
												Intent notifyIntent = new Intent(
														VideoActivity.this,
														DashBoardActivity.class);
												notifyIntent
														.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(notifyIntent);
												stopService(VideoIntentService());
												mNotificationManager
														.cancel(SIMPLE_NOTFICATION_ID);
												trimmer.ImagesToVideo_(
														"dw", 5, "ejdoe");
											}
										});
						alert = alertBuilder.create();
						// The choice dialog is built on every Back release but shown only while
						// the screen is visible.
						if (VideoActivityActive) {
							alert.show();
						}

					}

					// Returning false leaves the key event to the dialog's own handling.
					return false;
				}
			});

			// The service starts only after the progress dialog and the polling thread are in
			// place, and the Messenger it gets points at onCompletionHandler.
			startService(intentStartService);
		} else {
			Toast.makeText(VideoActivity.this,
					"Previous process is in progress", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Builds the success dialog. "OK" stops the service, closes this screen and returns to the
	 * dashboard; "Play Video" is added only outside video-to-photos mode.
	 */
	public void showMessage() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Video Editor");
		alertDialog.setCancelable(false);
		// The message joins the text and the path with no space between them.
		alertDialog.setMessage("Video Edited successfully at" + OutputFileName);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopService(VideoIntentService());

				alertDialog.dismiss();
				finish();
				HomeActivity.firstTime = true;
				Intent notifyIntent = new Intent(VideoActivity.this,
						DashBoardActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(notifyIntent);
				trimmer.ImagesToVideo_("vhgj", 5, "ejdoe");
			}
		});

		if (ApplicationController.state != ApplicationController.State.VIDEOTOPHOTOS) {
			alertDialog.setButton2("Play Video",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopService(VideoIntentService());
							HomeActivity.firstTime = true;
							// Sets the global state to ONLYVIDEO before ViewVideo opens, replacing
							// the mode that produced the file.
							ApplicationController.state = ApplicationController.State.ONLYVIDEO;
							Intent video = new Intent(VideoActivity.this,
									ViewVideo.class);
							video.putExtra("play", "play");
							video.putExtra("videofilename", OutputFileName);
							startActivity(video);
							finish();
							trimmer.ImagesToVideo_("vhgj", 5, "ejdoe");
						}
					});
		}

		// When the screen is hidden, the dialog is built but never shown.
		if (VideoActivityActive) {
			alertDialog.show();
		}

	}

	/**
	 * The tapped index picks a format: it sets CONVERT state, the matching convertFormat, and an
	 * output name with the "converted-" prefix and that extension. For example, index 1 ("MP4")
	 * gives CONVERTMP4 and ".mp4". The parameter holds the same path as the field it shadows.
	 */
	public void showDialog(final String filename) {
		AlertDialog.Builder menuAleart = new AlertDialog.Builder(this);
		final String[] menuList = { "AVI", "MP4", "WMV", "MOV", "MKV", "MPG",
				"3GP" };
		menuAleart.setTitle("Select the Format");
		menuAleart.setItems(menuList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERTAVI;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".avi");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;
				case 1:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERTMP4;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".mp4");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;
				case 2:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERTWMV;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".wmv");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;
				case 3:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERTMOV;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".mov");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;
				case 4:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERTMKV;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".mkv");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;

				case 5:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERTMPG;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".mpg");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;

				case 6:
					ApplicationController.state = ApplicationController.State.CONVERT;
					applictaionController.convertFormat = ApplicationController.ConvertFormat.CONVERT3GP;
					OutputFileName = FileUtils.getTargetFileNameConverted(
							filename, "converted-", ".3gp");
					intentStartService.putExtra("outputFileName",
							OutputFileName);
					convertVideoService();
					break;

				// menuList has only indices 0 to 6, so no other index reaches this branch.
				default:
					break;
				}

			}
		});

		AlertDialog menuDrop = menuAleart.create();
		menuDrop.show();
	}

}
