/*
 * Checks whether a network is active and stores the result in a static flag, which getNetState
 * returns later without asking the system again.
 */
package com.dradenor.lock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	private static boolean bNetState = false;

	public static boolean checkNet(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			// A network that is still connecting passes the first test but fails the CONNECTED
			// check, so it counts as offline.
			if (info != null && info.isConnectedOrConnecting()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					bNetState = true;
					return true;
				}
			}
		}
		bNetState = false;
		return false;
	}

	/**
	 * Returns false until checkNet has run at least once.
	 */
	public static boolean getNetState() {
		return bNetState;
	}
}
