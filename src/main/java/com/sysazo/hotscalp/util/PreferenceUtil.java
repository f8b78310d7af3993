/*
 * Opens the app-private preferences file named by PREFERENCE_NAME once, in the constructor, and
 * keeps the handle for the instance's lifetime.
 */
package com.sysazo.hotscalp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, opened once per screen.
 */
public class PreferenceUtil {
	private static final String PREFERENCE_NAME = "hairanalysis";
	private final SharedPreferences mPreferences;

	public PreferenceUtil(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
