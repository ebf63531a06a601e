package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a StartApp full-screen ad: load hands a blank Ad to the listener, and showAd shows
 * nothing but logs that it was asked to.
 */
public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void load(AdEventListener listener) {
		listener.onReceiveAd(new Ad());
	}

	public void showAd() {
		Log.d("StartApp", "showAd");
	}
}
