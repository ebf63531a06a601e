package com.startapp.android.publish;

/** Stand-in for StartApp's ad listener: told whether an ad was received. */
public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
