package com.dradenor.lock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the server is told about this device and app. User_id is the key the server knows the
 * device by: the MD5 of the IMEI (or of ANDROID_ID where the system gives no IMEI), so it stays
 * the same across starts.
 */
public class SystemInfo {
	private static SystemInfo instance;
	public static String User_id;
	public static String appVersion;
	public static String channal = "official";	//渠道
	public static double Longitude;
	public static double Latitude;
	public String imei;
	public String phoneInfo = Build.MODEL;
	public String phoneVersion = Build.VERSION.RELEASE;

	private SystemInfo(Context context) {
		try {
			// getDeviceId can also return null without throwing, and that falls through to
			// ANDROID_ID as well.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// 新系统不再向普通应用提供IMEI
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// "" + turns a null imei into "null", so getMd5Value always gets a string.
		User_id = MD5Util.getMd5Value("" + imei);
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static synchronized SystemInfo getInstance(Context context) {
		if (instance == null) {
			// The statics User_id and appVersion are set only here, on the first call, so read
			// them after it.
			instance = new SystemInfo(context.getApplicationContext());
		}
		return instance;
	}
}
