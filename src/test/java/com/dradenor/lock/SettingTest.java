package com.dradenor.lock;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dradenor.lock.activity.setting.AboutUsActivity_;
import com.dradenor.lock.activity.setting.GuideWindowActivity;
import com.dradenor.lock.activity.setting.SettingActivity_;
import com.dradenor.lock.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {

	@Test // job 21: the unlock-sound switch saves "sound"; about shows the version; closing the system lock opens its page (MIUI's or the others') with the guide over it, and nothing where the device lacks it
	public void settings() throws Exception {
		Activity a = Robolectric.buildActivity(SettingActivity_.class).setup().get();
		a.findViewById(R.id.LockSoundNoti).performClick();
		// The fallback is true, so this passes only if the click stored false, not if the key was
		// never written.
		assertFalse(SharedPreferencesUtils.getBoolean(app(), "sound", true));

		a.findViewById(R.id.AboutUs).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutUsActivity_.class.getName(), about.getComponent().getClassName());
		Activity b = Robolectric.buildActivity(AboutUsActivity_.class, about).setup().get();
		assertEquals("版本：1.0", ((TextView) b.findViewById(R.id.aboutVersion)).getText().toString());

		for (boolean miui : new boolean[] { false, true }) {
			ShadowSystemProperties.override("ro.miui.ui.version.name", miui ? "V12" : "");
			a.findViewById(R.id.closeSystemLock).performClick();
			Intent guide = shadowOf(a).getNextStartedActivity(); // the last started, over the system page
			assertEquals(GuideWindowActivity.class.getName(), guide.getComponent().getClassName());
			// The fallback is the opposite of the expected value, so a missing extra fails in both
			// rounds.
			assertEquals(miui, guide.getBooleanExtra("is_miui", !miui));
			assertEquals(miui ? "com.android.settings.DevelopmentSettings" : "com.android.settings.ChooseLockGeneric",
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// From here an activity that no app declares can't be started, as on a device without the
		// system page. The click must then start nothing, not even the guide.
		shadowOf(app()).checkActivities(true);
		a.findViewById(R.id.closeSystemLock).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
