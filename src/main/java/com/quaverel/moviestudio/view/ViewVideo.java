package com.quaverel.moviestudio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.quaverel.moviestudio.R;
import com.quaverel.moviestudio.service.VideoTrimmingService;
import com.quaverel.moviestudio.util.FileUtils;

/**
 * Plays the file named by "videofilename". Opened from the video list (without "play"), it also
 * trims in state TRIMMING, between a start and an end marked at the player's position, and in state
 * PHOTOTOVIDEO grabs the frame at the player's position as a JPEG beside the video.
 */
public class ViewVideo extends Activity {

	VideoView videoView;
	String filename;
	String OutputFileName;
	int startTime, endTime;

	/** Receives the service's message that the job is done. */
	protected Handler onCompletionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ViewVideo.this, "Video Edited successfully at" + OutputFileName,
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video);
		filename = getIntent().getStringExtra("videofilename");
		videoView = (VideoView) findViewById(R.id.VideoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(filename);
		videoView.start();
		if (getIntent().getStringExtra("play") == null) {
			if (ApplicationController.state == ApplicationController.State.TRIMMING) {
				findViewById(R.id.TrimControls).setVisibility(View.VISIBLE);
			} else if (ApplicationController.state == ApplicationController.State.PHOTOTOVIDEO) {
				findViewById(R.id.GrabButton).setVisibility(View.VISIBLE);
			}
		}
	}

	public void markStart(View v) {
		startTime = videoView.getCurrentPosition();
	}

	public void markEnd(View v) {
		endTime = videoView.getCurrentPosition();
	}

	public void trim(View v) {
		startJob(FileUtils.getTargetFileNameEffect(filename, "Trimmed-"));
	}

	public void grab(View v) {
		startTime = videoView.getCurrentPosition();
		startJob(FileUtils.getTargetFileNameConverted(filename, "Frame" + startTime + "-", ".jpg"));
	}

	private void startJob(String output) {
		OutputFileName = output;
		Intent intent = new Intent(this, VideoTrimmingService.class);
		intent.putExtra("inputFileName", filename);
		intent.putExtra("outputFileName", OutputFileName);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("messenger", new Messenger(onCompletionHandler));
		startService(intent);
	}
}
