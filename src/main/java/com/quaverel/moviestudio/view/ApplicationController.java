package com.quaverel.moviestudio.view;

import java.util.List;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application object. It holds the mode that the dashboard chose for the next screens, and the
 * format that a conversion writes.
 */
public class ApplicationController extends Application {

	public enum State {
		ONLYVIDEO, AUDIO, PHOTOTOVIDEO, TRIMMING, VIDEOTOPHOTOS, EFFECTS, CONVERT, MERGE,
		CHANGEAUDIO, MUTEAUDIO, CONVERTAUDIO, EFFECTSBLUR, EFFECTSCOMPRESS, EFFECTSFAST,
		EFFECTSGRAY, EFFECTSMIRROR, EFFECTSNEGATIVE, EFFECTSSLOW, ROTATE, ROTATE90, ROTATE180,
		ROTATE270
	}

	public enum ConvertFormat {
		CONVERTAVI, CONVERTMP4, CONVERTWMV, CONVERTMOV, CONVERTMKV, CONVERTMPG, CONVERT3GP
	}

	public static State state;
	public ConvertFormat convertFormat;

	/**
	 * Ads are shown only while the device has a network connection.
	 */
	public static boolean isShowAd(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * True when the task in front is this app's; false when the system does not tell.
	 */
	public static boolean isCurrentTaskInForground(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}
}
