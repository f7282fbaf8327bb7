package org.androidannotations.api.view;

import android.view.View;

/**
 * Replaces AndroidAnnotations 3.3.2's own HasViews (androidannotations-api). The original
 * declares View findViewById(int), which clashes with the generic findViewById of API 26+
 * Activities, so AA's generated X_ classes wouldn't compile against API 35. Same erasure.
 */
public interface HasViews {
	<T extends View> T findViewById(int id);
}
