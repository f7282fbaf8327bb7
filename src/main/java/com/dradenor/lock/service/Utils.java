/*
 * Checks whether a process with exactly the given name appears in the list of running processes
 * reported by ActivityManager.
 */
package com.dradenor.lock.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

	/**
	 * 判断名为 processName 的进程是否在运行
	 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that counts as not running.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
