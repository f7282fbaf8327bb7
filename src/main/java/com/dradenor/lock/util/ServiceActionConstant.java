/*
 * Holds three action string constants, each under the app's package prefix, for start unlock, stop
 * unlock and unlock.
 */
package com.dradenor.lock.util;

public class ServiceActionConstant
{

    public static final String ACTION_START_UNLOCK = "com.dradenor.lock.start.unlock"; 
    public static final String ACTION_STOP_UNLOCK = "com.dradenor.lock.stop.unlock"; 
    public static final String ACTION_UNLOCK = "com.dradenor.lock.unlock";  
}
