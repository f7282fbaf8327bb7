/*
 * Reads a hidden system property by reflection on android.os.SystemProperties.get. Any failure,
 * such as the class being absent, yields false.
 */
package com.dradenor.lock.util;

import java.lang.reflect.Method;

public final class MIUIUtils {

	/*
	 * 判断是否MIUI ROM：系统属性 ro.miui.ui.version.name 不为空
	 */
	public static boolean isMIUI() {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			String name = (String) get.invoke(null, "ro.miui.ui.version.name");
			return name != null && name.length() > 0;
		} catch (final Exception e) {
		}
		return false;
	}
}
