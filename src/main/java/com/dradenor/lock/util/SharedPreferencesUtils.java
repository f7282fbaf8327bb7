/*
 * Every getter and saver opens the same private file by name, so a value saved by one screen is
 * seen by all the others. Savers use commit, which writes synchronously and blocks the caller
 * until the file is written.
 */
package com.dradenor.lock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "dianwanlock";

	/**
	 * Nothing is cached here; each call asks the Context for the file again.
	 */
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// Returns defValue when the key is absent. A key stored with another type throws
		// ClassCastException.
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}
}
