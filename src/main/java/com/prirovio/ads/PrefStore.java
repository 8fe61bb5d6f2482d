package com.prirovio.ads;

import android.preference.PreferenceManager;

// One named value in the app's default SharedPreferences
public class PrefStore {

	String key;

	public PrefStore(String key) {
		this.key = key;
	}

	public void save(String value) {
		PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit().putString(key, value).commit();
	}

	public String load(String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString(key, defaultValue);
	}
}
