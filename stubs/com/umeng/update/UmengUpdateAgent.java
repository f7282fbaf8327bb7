package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (com.umeng.update), which no reachable registry serves.
 * No newer version of the app is published anywhere, so every check finds none.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/** Silent check at start: nothing newer, so nothing to show. */
	public static void update(Context context) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Reports status 1 (no newer version) to the listener. */
	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(1, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
