/*
 * Detects a Flyme ROM by checking, through reflection, whether android.os.Build declares a public
 * hasSmartBar method.
 */
package com.dradenor.lock.util;

import android.os.Build;

import java.lang.reflect.Method;

public final class FlymeUtils {

	/*
	 * 判断是否Flyme ROM
	 */
    public static boolean isFlyme() {
        try {
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
        }
        return false;
    }
}
