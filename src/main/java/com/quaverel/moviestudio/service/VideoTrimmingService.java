/*
 * Builds an FFmpeg argument list for the job named by ApplicationController.state and runs it in
 * the native library off the main thread. onStartCommand reads the static state and the
 * application's convertFormat, and passes them with the start's extras to command, which picks the
 * arguments and prefixes them through ffmpeg. A worker thread then blocks in RunCommand_, reports
 * success over the caller's Messenger and stops the service. The libraries are loaded in onCreate,
 * which Android runs before the first onStartCommand.
 */
package com.quaverel.moviestudio.service;

import java.io.File;
import java.util.Locale;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.quaverel.moviestudio.natives.VideoTrimmer;
import com.quaverel.moviestudio.view.ApplicationController;
import com.quaverel.moviestudio.view.ApplicationController.ConvertFormat;
import com.quaverel.moviestudio.view.ApplicationController.State;

/**
 * Runs the job that ApplicationController.state names on the file in the start's extras, as one
 * FFmpeg command through VideoTrimmer on a worker thread. A job that succeeds sends one Message
 * through the "messenger" extra; either way the service then stops itself.
 */
public class VideoTrimmingService extends Service {

	private VideoTrimmer trimmer;

	@Override
	public void onCreate() {
		super.onCreate();
		trimmer = new VideoTrimmer();
		// Both libraries must be loaded before the worker's first RunCommand_ call, or the native
		// methods cannot be resolved.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("video-trimmer");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service can only be started, never bound; results go back through the
		// Messenger extra.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Bundle extras = intent.getExtras();
		// The command is built on the main thread before the worker starts, so the job follows the
		// state as it stands at this start.
		final String[] command = command(ApplicationController.state,
				((ApplicationController) getApplication()).convertFormat, extras);
		// ffmpeg writes the numbered frames into the output folder but does not create that
		// folder, so it is made first.
		if (ApplicationController.state == State.VIDEOTOPHOTOS) {
			new File(extras.getString("outputFileName")).mkdirs();
		}
		// RunCommand_ blocks until ffmpeg ends, so it runs on its own thread and keeps the main
		// thread free.
		new Thread(new Runnable() {
			public void run() {
				// Only status 0 sends the empty Message; a failing command sends nothing, so the
				// caller gets no reply.
				if (trimmer.RunCommand_(command) == 0) {
					try {
						((Messenger) extras.getParcelable("messenger")).send(Message.obtain());
					} catch (RemoteException e) {
						// The send fails when the receiving Handler's process is gone; the output
						// is already written and the service still stops.
						Log.e("VideoTrimmingService", "the screen is gone", e);
					}
				}
				stopSelf();
			}
		}).start();
		// If the system kills the process mid-job, the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}

	/**
	 * The FFmpeg command line for a job: state chooses it, format the container of a CONVERT, and
	 * extras hold the files ("inputFileName", "outputFileName", "audiofilename", "videofilename1",
	 * "videofilename2") and ViewVideo's positions in milliseconds ("startTime", "endTime").
	 */
	static String[] command(State state, ConvertFormat format, Bundle extras) {
		String input = extras.getString("inputFileName");
		String output = extras.getString("outputFileName");
		switch (state) {
		case CONVERT:
			return convert(format, input, output);
		case VIDEOTOPHOTOS:
			// "%d" numbers the JPEGs 1.jpg, 2.jpg, ... in the folder made in onStartCommand, the
			// same pattern that ImagesToVideo_ reads.
			return ffmpeg("-i", input, new File(output, "%d.jpg").getPath());
		case CHANGEAUDIO:
			// Video from the first input is copied without re-encoding, audio is taken from the
			// second, and -shortest ends the output with the shorter stream.
			return ffmpeg("-i", input, "-i", extras.getString("audiofilename"), "-map", "0:v",
					"-map", "1:a", "-c:v", "copy", "-shortest", output);
		case MUTEAUDIO:
			return ffmpeg("-i", input, "-c:v", "copy", "-an", output);
		case CONVERTAUDIO:
			return ffmpeg("-i", input, "-vn", output);
		case EFFECTSBLUR:
			return ffmpeg("-i", input, "-vf", "boxblur=4", output);
		case EFFECTSCOMPRESS:
			// Halves the width, rounded down to an even number, and -2 keeps the aspect ratio with
			// an even height: a 162-pixel width gives trunc(40.5)*2 = 80.
			return ffmpeg("-i", input, "-vf", "scale=trunc(iw/4)*2:-2", output);
		case EFFECTSFAST:
			// Halving the video timestamps plays the picture twice as fast, and atempo=2 speeds
			// the audio to match, so both streams keep the same length; EFFECTSSLOW does the
			// reverse with 2 and 0.5.
			return ffmpeg("-i", input, "-vf", "setpts=PTS/2", "-af", "atempo=2", output);
		case EFFECTSGRAY:
			return ffmpeg("-i", input, "-vf", "hue=s=0", output);
		case EFFECTSMIRROR:
			return ffmpeg("-i", input, "-vf", "hflip", output);
		case EFFECTSNEGATIVE:
			return ffmpeg("-i", input, "-vf", "negate", output);
		case EFFECTSSLOW:
			return ffmpeg("-i", input, "-vf", "setpts=PTS*2", "-af", "atempo=0.5", output);
		case ROTATE:
			// A full turn leaves the picture as it is, so the streams are copied unchanged.
			return ffmpeg("-i", input, "-c", "copy", output);
		case ROTATE90:
			return ffmpeg("-i", input, "-vf", "transpose=clock", output);
		case ROTATE180:
			return ffmpeg("-i", input, "-vf", "hflip,vflip", output);
		case ROTATE270:
			return ffmpeg("-i", input, "-vf", "transpose=cclock", output);
		case MERGE:
			// concat joins the two files end to end and expects each to have one video and one
			// audio stream.
			return ffmpeg("-i", extras.getString("videofilename1"), "-i",
					extras.getString("videofilename2"), "-filter_complex",
					"concat=n=2:v=1:a=1", output);
		case TRIMMING:
			// The times are ViewVideo's player positions in milliseconds: start 1500 and end 4000
			// give "-ss 1.500" and "-t 2.500", a 2.5-second cut beginning at 1.5 s.
			int start = extras.getInt("startTime");
			return ffmpeg("-ss", seconds(start), "-i", input, "-t",
					seconds(extras.getInt("endTime") - start), output);
		case PHOTOTOVIDEO:
			// With -ss before -i, FFmpeg seeks in the input, and -frames:v 1 writes only the frame
			// found there.
			return ffmpeg("-ss", seconds(extras.getInt("startTime")), "-i", input, "-frames:v",
					"1", output);
		default:
			// States with no FFmpeg job, such as ONLYVIDEO or EFFECTS, end here.
			throw new IllegalStateException("No job for state " + state);
		}
	}

	/** The container that format names, with a video and an audio codec that it takes. */
	private static String[] convert(ConvertFormat format, String input, String output) {
		switch (format) {
		case CONVERTAVI:
			return ffmpeg("-i", input, "-f", "avi", "-c:v", "mpeg4", "-c:a", "libmp3lame", output);
		case CONVERTMP4:
			return ffmpeg("-i", input, "-f", "mp4", "-c:v", "libx264", "-c:a", "aac", output);
		case CONVERTWMV:
			return ffmpeg("-i", input, "-f", "asf", "-c:v", "wmv2", "-c:a", "wmav2", output);
		case CONVERTMOV:
			return ffmpeg("-i", input, "-f", "mov", "-c:v", "libx264", "-c:a", "aac", output);
		case CONVERTMKV:
			return ffmpeg("-i", input, "-f", "matroska", "-c:v", "libx264", "-c:a", "aac", output);
		case CONVERTMPG:
			return ffmpeg("-i", input, "-f", "mpeg", "-c:v", "mpeg1video", "-c:a", "mp2", output);
		case CONVERT3GP:
		default:
			return ffmpeg("-i", input, "-f", "3gp", "-c:v", "libx264", "-c:a", "aac", output);
		}
	}

	private static String[] ffmpeg(String... arguments) {
		// ffmpeg("-i", "a.mp4", "b.avi") gives {"ffmpeg", "-y", "-i", "a.mp4", "b.avi"};
		// command[0] is the program name RunCommand_ expects, and -y overwrites an existing output
		// instead of stopping at a prompt.
		String[] command = new String[arguments.length + 2];
		command[0] = "ffmpeg";
		command[1] = "-y";
		System.arraycopy(arguments, 0, command, 2, arguments.length);
		return command;
	}

	private static String seconds(int milliseconds) {
		// Locale.US keeps a dot as the decimal point whatever the device language, the form FFmpeg
		// takes for time values: 1500 gives "1.500".
		return String.format(Locale.US, "%.3f", milliseconds / 1000.0);
	}
}
