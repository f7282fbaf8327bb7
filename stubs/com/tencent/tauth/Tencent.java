package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no reachable registry serves.
 * There is no QQ here: sharing shares nothing and reports no result to the listener.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * The listener is never called here, unlike the SDK, which reports the share's result to it.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Toast.makeText(activity, "QQ分享暂不可用", Toast.LENGTH_SHORT).show();
	}
}
