package com.dradenor.lock.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dradenor.lock.R;

/**
 * Translucent guide shown over the system settings page, telling how to turn the system lock
 * off. The extra "is_miui" picks the MIUI text or the general one; a tap anywhere closes it.
 */
public class GuideWindowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_window);
		// Without the extra, the general guide shows.
		boolean bIsMiui = getIntent().getBooleanExtra("is_miui", false);
		findViewById(bIsMiui ? R.id.guideMiui : R.id.guideOther).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		// Returning true for every event consumes the down event; otherwise the up event that
		// closes the window would never arrive.
		return true;
	}
}
