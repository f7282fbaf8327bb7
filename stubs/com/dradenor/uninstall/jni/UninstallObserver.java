package com.dradenor.uninstall.jni;

/**
 * Stand-in for the native uninstall watcher (a JNI library started as its own process), which
 * can't be built here (no NDK). It starts nothing.
 */
public class UninstallObserver {

	/** Returns the watcher's pid; -1: none started. */
	public static int init(String userSerial) {
		return -1;
	}
}
