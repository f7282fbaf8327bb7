/*
 * About screen wired by AndroidAnnotations: once the generated subclass has injected tvVersion,
 * init shows the installed version, and a click on the view with id MenuBack closes the screen.
 */
package com.dradenor.lock.activity.setting;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.util.SystemInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * About screen: the app name (in the layout) and the installed version.
 */
@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends Activity {

	@ViewById(R.id.aboutVersion)
	TextView tvVersion;

	@AfterViews
	void init() {
		// Called only for its side effect: building the first instance fills the static
		// appVersion, which would still be null without it.
		SystemInfo.getInstance(this);
		tvVersion.setText("版本：" + SystemInfo.appVersion);
	}

	@Click
	void MenuBack(View v) {
		finish();
	}
}
