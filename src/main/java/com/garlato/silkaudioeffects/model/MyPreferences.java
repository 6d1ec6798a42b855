/*
 * Reads preferences through a static SharedPreferences handle that the constructor sets, so
 * isAdsOff works only after an instance has been created.
 */
package com.garlato.silkaudioeffects.model;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {

	private static SharedPreferences sharedPreferences;
	private static Context context;

	public MyPreferences(Context cont) {
		context = cont.getApplicationContext();
		sharedPreferences = cont.getSharedPreferences("SilkAudioEffects_Prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Returns false while the key has never been written.
	 */
	public static boolean isAdsOff() {
		return sharedPreferences.getBoolean("SilkAudioEffects_AdsOff", false);
	}
}
