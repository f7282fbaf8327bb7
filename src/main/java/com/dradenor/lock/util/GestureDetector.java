package com.dradenor.lock.util;

import android.content.Context;

/**
 * The framework's gesture detector; GestureDetector.SimpleOnGestureListener is inherited.
 */
public class GestureDetector extends android.view.GestureDetector {

	/**
	 * Passes both arguments straight to the framework constructor.
	 */
	public GestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}
}
