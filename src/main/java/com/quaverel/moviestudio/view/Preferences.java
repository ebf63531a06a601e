package com.quaverel.moviestudio.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: whether the user has rated the app, and how often the rating was
 * asked for.
 */
public class Preferences {
	private static final String RATE_THIS_APP = "rateThisApp";
	private static final String RATE_THIS_APP_COUNT = "rateThisAppCount";

	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = context.getSharedPreferences("moviestudio", Context.MODE_PRIVATE);
	}

	public boolean getRateThisAppPref() {
		return preferences.getBoolean(RATE_THIS_APP, false);
	}

	public void setRateThisAppPref(boolean rated) {
		preferences.edit().putBoolean(RATE_THIS_APP, rated).commit();
	}

	public int getRateThisAppCount() {
		return preferences.getInt(RATE_THIS_APP_COUNT, 0);
	}
}
