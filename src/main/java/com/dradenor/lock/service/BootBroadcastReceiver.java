/*
 * Starts the generated LockCheckService_ when the device finishes booting or when a USER_PRESENT
 * broadcast arrives; the action of every broadcast is logged, and other actions do nothing
 * further.
 */
package com.dradenor.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenor.lock.util.LogUtil;

/**
 * 开机启动广播接收器，开机打开LockCheckService服务
 */

public class BootBroadcastReceiver extends BroadcastReceiver {
	static final String action_boot = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 开机启动LockCheckService服务
		System.out.println(intent.getAction());
		LogUtil.i("测试", "BootBroadcastReceivere onReceive  = "+intent.getAction());
		// Because USER_PRESENT also matches, the service is started again each time the user
		// unlocks the device, not only at boot.
		if (intent.getAction().equals(action_boot)||"android.intent.action.USER_PRESENT".equals(intent.getAction())) {
			Intent bootStartIntent = new Intent(context,LockCheckService_.class);
			bootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(bootStartIntent);
		}
	}

}
