/*
 * Lets the user pick two AVI videos through VideoActivity, then starts VideoTrimmingService to
 * merge them into a file named with a Merged- label while a progress dialog runs. Picks come back
 * through onActivityResult and go to a slot chosen by the static selectedVideo, which AddVideo1
 * and AddVideo2 set before launching. Apply reads both durations, uses their sum in seconds as the
 * progress maximum, gives the service a Messenger for onCompletionHandler, and polls the native
 * trimmer once a second for progress. VideoActivityActive is true between onStart and onStop and
 * decides whether dialogs are shown or notifications are posted instead.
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
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quaverel.moviestudio.R;
import com.quaverel.moviestudio.natives.VideoTrimmer;
import com.quaverel.moviestudio.service.VideoTrimmingService;
import com.quaverel.moviestudio.util.FileUtils;

public class MergeOptionActivity extends Activity {

	/**
	 * Request code for both picks; onActivityResult ignores it and uses selectedVideo to choose
	 * the slot.
	 */
	public static final int BOOK_SELECT = 1;
	public static final int PEN_SELECT = 2;
	static String VideoFileName;
	
	static final int VIDEO1 = 1; // first video slot
	static final int VIDEO2 = 2; // second video slot
	/**
	 * Static and shared; while it is 0, the default branch drops any result.
	 */
	public static int selectedVideo=0;
	

	int screenWidth, screenHeight;
	String fileName1, fileName2, OutputFileName;
	ImageView AddVideoButton1, AddVideoButton2;
	Display display;
	Bundle extras;
	Intent intent;
	private VideoTrimmer trimmer;
	ApplicationController applicationController;
	String inputFileName;
	/**
	 * Total whole seconds of both inputs; it is both the progress maximum and the bound of the
	 * polling loop.
	 */
	private int duration;
	Bitmap thumb;
	/**
	 * Written by the polling thread and read by the runnables it posts to the main thread.
	 */
	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	private NotificationManager mNotificationManager;
	private Preferences pref;
	Notification notifyDetails ;
	/**
	 * One id for the in-progress and done notifications, so the done notification replaces the
	 * other and a single cancel removes it.
	 */
	private int SIMPLE_NOTFICATION_ID = 1;
	//Ads
	private RelativeLayout apploveinadd;

	private Dialog progressDialog;
	ProgressDialog progressBar;
	private AlertDialog alert;
	/**
	 * Guards every show and dismiss of the dialogs, so none are touched while the activity is
	 * stopped.
	 */
	public boolean VideoActivityActive;

	/**
	 * Scans all running services for the VideoTrimmingService class name. Apply uses it to block a
	 * second merge, and onStop uses it to decide whether to post the in-progress notification.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (VideoTrimmingService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Runs on the main thread, where it was created, and treats any message as completion without
	 * reading its contents. When visible, it swaps the progress dialog for the result dialog;
	 * otherwise it reuses notifyDetails to post a notification whose tap opens ViewVideo with the
	 * output file.
	 */
	protected Handler onCompletionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(VideoActivityActive){
				progressBar.dismiss();
				showMessage();
			}
			else{
				Context c = getApplicationContext();
				CharSequence contentTitle = "Video Editing Done";
				CharSequence contentText = "Open Application to see your video";
				Intent notifyIntent = new Intent(MergeOptionActivity.this, ViewVideo.class);
				notifyIntent.putExtra("play","play");
				notifyIntent.putExtra("videofilename",OutputFileName);
				// FLAG_UPDATE_CURRENT makes an existing pending intent take these new extras, so
				// the output file name is current.
				PendingIntent intentnot = PendingIntent.getActivity(MergeOptionActivity.this,0,notifyIntent ,PendingIntent.FLAG_UPDATE_CURRENT);
				notifyDetails.setLatestEventInfo(c, contentTitle, contentText, intentnot);
				mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
				trimmer.ImagesToVideo_("fefe",5, "ejdoe");
				
			}

		}
	};
	
	@Override
    protected void onStart() {
        super.onStart();
        VideoActivityActive=true;
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
       
        
        
        
    }

	
	/**
	 * Cannot be cancelled, so one button must be chosen. Both buttons stop the service, set
	 * HomeActivity.firstTime and call trimmer.ImagesToVideo_. OK returns to the dashboard, and
	 * Play Video opens ViewVideo on the output in the ONLYVIDEO state.
	 */
	public void showMessage() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		
		alertDialog.setTitle("Video Editor");
		alertDialog.setCancelable(false);

		alertDialog.setMessage("Video Edited successfully " +"at"+OutputFileName);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				stopService(VideoIntentService());

				alertDialog.dismiss();
				finish();
				HomeActivity.firstTime=true;
				Intent notifyIntent = new Intent(MergeOptionActivity.this, DashBoardActivity.class);
				// Reuses an existing DashBoardActivity and removes the activities above it in the
				// back stack.
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(notifyIntent);
				// OK makes this native call on a new thread, while Play Video makes it on the main
				// thread.
				new Thread(new Runnable() {
					public void run() {
						trimmer.ImagesToVideo_("vhgj",5, "ejdoe"); 
					}
				}).start();

			}
		});
		alertDialog.setButton2("Play Video", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {		
				stopService(VideoIntentService());
				ApplicationController.state = ApplicationController.State.ONLYVIDEO;
				HomeActivity.firstTime=true;
				Intent intent = new Intent(MergeOptionActivity.this, ViewVideo.class);
				intent.putExtra("videofilename", OutputFileName);
				intent.putExtra("play","play");
				startActivity(intent);
				finish();
				trimmer.ImagesToVideo_("vhgj",5, "ejdoe"); 
			}
		});
		// The dialog is built either way but only shown while the activity is visible.
		if(VideoActivityActive){
			alertDialog.show();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.video_joiner_screen);

		//Ads
		apploveinadd = (RelativeLayout)findViewById(R.id.applovinadd);

		AddVideoButton1 = (ImageView) findViewById(R.id.imageView1);
		AddVideoButton1.setClickable(true);
		
		AddVideoButton2 = (ImageView) findViewById(R.id.imageView2);
		AddVideoButton2.setClickable(true);

		extras = getIntent().getExtras();

		display = getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		applicationController = (ApplicationController) getApplicationContext();

		trimmer = new VideoTrimmer();
		// Loaded before any trimmer call in Apply or the handlers, since calling a native method
		// whose library isn't loaded throws UnsatisfiedLinkError.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video-trimmer");
		
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		//notification Bar
		notifyDetails = new Notification(R.drawable.icon, "Processing!",
			System.currentTimeMillis());
		pref=new Preferences(this);

	}

	/**
	 * Sets the MERGE state and the slot before launching, because onActivityResult reads
	 * selectedVideo to know where the pick goes.
	 */
	public void AddVideo1(View v) {
		ApplicationController.state = ApplicationController.State.MERGE;

		selectedVideo = VIDEO1;
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("video one in merge is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK); 
		Intent bookIntent = new Intent();
		bookIntent.setClass(this, VideoActivity.class);
		startActivityForResult(bookIntent, BOOK_SELECT);
	}

	public void AddVideo2(View v) {
		ApplicationController.state = ApplicationController.State.MERGE;
		selectedVideo=VIDEO2;
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("video two in merge is clicked");
		v.playSoundEffect(SoundEffectConstants.CLICK); 
		Intent bookIntent = new Intent();
		bookIntent.setClass(this, VideoActivity.class);
		startActivityForResult(bookIntent, BOOK_SELECT);
	}
	/**
	 * The same explicit intent both starts and stops the service.
	 */
	public Intent VideoIntentService(){
		return new Intent(MergeOptionActivity.this, VideoTrimmingService.class);

	}
	/**
	 * Works only when no VideoTrimmingService is running and both slots hold accepted file names.
	 */
	public void Apply(View v) {
		
		v.playSoundEffect(SoundEffectConstants.CLICK); 
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("apply merge is clicked");
		if(!isMyServiceRunning()){


			if(fileName1!=null && fileName2!=null){
				Intent intent = VideoIntentService();
				intent.putExtra("videofilename", fileName1);
				intent.putExtra("videofilename1", fileName1);
				intent.putExtra("videofilename2", fileName2);
				// FileUtils derives the output name from the first input and the Merged- label.
				OutputFileName = FileUtils.getTargetFileNameEffect(fileName1,"Merged-");
				intent.putExtra("outputFileName", OutputFileName);

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(fileName1);

				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				long timeInmillisec = time == null ? 0 : Long.parseLong( time );
				// Whole seconds, truncated: 12500 ms gives 12; 0 when it can't be read.
				int duration1 = (int) timeInmillisec/1000;
				
				MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
				retriever2.setDataSource(fileName2);
				String time2 = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				long timeInmillisec2 = time2 == null ? 0 : Long.parseLong( time2 );
				int duration2 = (int) timeInmillisec2/1000;
				try {
					retriever.release();
					retriever2.release();
				} catch (IOException e) {
					e.printStackTrace();
				}

				 // For example, 12 s plus 8 s gives 20, the progress maximum; if neither duration
				 // can be read, the sum is 0 and the polling loop never runs.
				 duration = duration1+duration2;

				intent.putExtra("outputFileName", OutputFileName);
				intent.putExtra("messenger", new Messenger(onCompletionHandler));
				progressBar = new ProgressDialog(MergeOptionActivity.this);
				progressBar.setCancelable(false);
				progressBar.setMessage("Video Editing");
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
				progressBar.setProgress(0);
				progressBar.setMax(duration);
				if(VideoActivityActive){
					progressBar.show();
				}
				progressBarStatus = 0;
				// Each pass takes trimmer.ReturnTime_'s value as the progress, sleeps one second,
				// and posts the update through progressBarHandler so the dialog changes on the
				// main thread. The loop ends once the value reaches duration, but this thread
				// dismisses the dialog only if the value is strictly greater: with duration 20, a
				// value of 20 leaves the dialog for onCompletionHandler, while 21 dismisses it
				// here.
				new Thread(new Runnable() {
					public void run() {
						while (progressBarStatus < duration) {
							progressBarStatus = trimmer.ReturnTime_("bgh",
									5, "ejdoe");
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
						if (progressBarStatus > duration) {
							if(VideoActivityActive){
								progressBar.dismiss();
							}
						}
					}
				}).start();

				// Returns true for every key so the dialog itself is never cancelled. Back, acted
				// on only at a non-cancelled ACTION_UP, opens a prompt instead. Yes sends the user
				// home while the work continues, No closes the prompt, and Cancel Process returns
				// to the dashboard, stops the service and clears the notification.
				progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP
								&& !event.isCanceled()) {
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MergeOptionActivity.this);
							alertBuilder.setTitle("Run that in Background").setCancelable(true).setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Intent startMain = new Intent(Intent.ACTION_MAIN);
											startMain.addCategory(Intent.CATEGORY_HOME);
											startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(startMain);

										}
									}).setNeutralButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											if(VideoActivityActive){
												alert.dismiss();
											}
										}
									}).setNegativeButton("Cancel Process", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											HomeActivity.firstTime=true;
											Intent notifyIntent = new Intent(MergeOptionActivity.this, DashBoardActivity.class);
											notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(notifyIntent);
											stopService(VideoIntentService());
											// Removes the in-progress notification that onStop may
											// have posted.
											mNotificationManager.cancel(SIMPLE_NOTFICATION_ID);
											trimmer.ImagesToVideo_("swsw",5, "ejdoe");
										}
									});
							alert = alertBuilder.create();
							if(VideoActivityActive){
								alert.show();
							}
						}
						return true;
					}
				});
				// Started last, after the progress dialog, key listener and polling thread are
				// ready.
				startService(intent);
				
			}
			else{
				Toast.makeText(this, "Please select both videos ", Toast.LENGTH_SHORT)
				.show();
			}   
		}
		else{
			// Reached only when the service was found running; this checks again before warning.
			if(isMyServiceRunning()){

				Toast.makeText(this, "Previous process is in progress",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored, and both slots keep their earlier values.
		if (resultCode == RESULT_OK) {
			switch (selectedVideo) {

			case VIDEO1:
				fileName1 = data.getStringExtra("videofilename");
				String[] filenameArray = fileName1.split("\\.");
				// The extension is the text after the last dot, so clip.final.avi gives avi. The
				// test is case-sensitive, so clip.AVI is rejected and the slot is set back to
				// null, which makes Apply refuse until a new pick.
				String extension = filenameArray[filenameArray.length-1];
				if(!extension.equals("avi")){
					fileName1=null;
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("compatibility ");
					alertDialog.setMessage("Video Not compatible, please choose another video with only AVI format");					
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

				}
				else{
					
					// Accepted picks show a 100x100 thumbnail of the video on their slot button.
					thumb=ThumbnailUtils.createVideoThumbnail(fileName1, MediaStore.Video.Thumbnails.MINI_KIND);
					thumb=Bitmap.createScaledBitmap(thumb, 100, 100, true);
					BitmapDrawable playThumb = new BitmapDrawable(getResources(), thumb);					
					AddVideoButton1.setImageBitmap(thumb);
					
					Toast.makeText(this, "Video Selected ", Toast.LENGTH_SHORT)
					.show();
				}
				break;

			case VIDEO2:
				
				fileName2 = data.getStringExtra("videofilename");
				String[] filenameArray_ = fileName2.split("\\.");
				String extension_ = filenameArray_[filenameArray_.length-1];
				if(!extension_.equals("avi")){
					
					fileName2=null;
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("compatibility ");
					alertDialog.setMessage("Video Not compatible, please choose another video");					
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
				else{
				
				
					thumb=ThumbnailUtils.createVideoThumbnail(fileName2, MediaStore.Video.Thumbnails.MINI_KIND);
					thumb=Bitmap.createScaledBitmap(thumb, 100, 100, true);
					AddVideoButton2.setImageBitmap(thumb);
					
					Toast.makeText(this, "Video Selected ", Toast.LENGTH_SHORT)
						.show();
				}
				break;

			default:
				break;

			}

		}

	}
	/**
	 * The flag is cleared first, so completion from here on posts a notification instead of a
	 * dialog. While the service runs, this posts an in-progress notification whose tap brings back
	 * this activity.
	 */
	protected void onStop() {
		super.onStop();
		VideoActivityActive=false;
		FlurryAgent.onEndSession(this);
		if(isMyServiceRunning()){

			Context c = getApplicationContext();
			CharSequence contentTitle = "Video Editor";
			CharSequence contentText = "Your Video editing is in process";
			Intent notifyIntent = new Intent(this, MergeOptionActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intentnot = PendingIntent.getActivity(this, 0, notifyIntent, 1048576);
			notifyDetails.setLatestEventInfo(c, contentTitle,contentText, intentnot);
			mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
