package com.dradenor.lock;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dradenor.lock.activity.LockScreenActivity_;
import com.dradenor.lock.activity.setting.SettingActivity_;
import com.dradenor.lock.service.LockCheckService_;
import com.dradenor.lock.service.coreService;
import com.dradenor.lock.util.ServiceActionConstant;
import com.dradenor.lock.util.SharedPreferencesUtils;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import static android.content.Intent.ACTION_SCREEN_OFF;
import static android.content.Intent.ACTION_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LockServiceTest extends AppTest {

	private static ServiceController<LockCheckService_> service() {
		// Later startCommand calls use start ids 2 and 3 so each is a distinct start.
		return Robolectric.buildService(LockCheckService_.class).create().startCommand(0, 1);
	}

	/** Broadcasts the action and returns the activity it started, if any. */
	private static String screen(String action) {
		app().sendBroadcast(new Intent(action));
		settle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/** Lets 100 ms pass frame by frame: a screen's pending layout holds broadcasts back until its frame. */
	private static void settle() {
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static Intent lastStartedService() {
		List<Intent> started = shadowOf(app()).getAllStartedServices();
		// The last one, since getNextStartedService would take the oldest instead.
		return started.get(started.size() - 1);
	}

	private static boolean keyguardEnabled() {
		return shadowOf(app().getSystemService(KeyguardManager.class).newKeyguardLock("t")).isEnabled();
	}

	private static void passSeconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	@Test // job 1: boot and user-present start the service, which disables the keyguard, starts coreService unless it runs, and locks on screen-off
	public void bootStartsServiceThatLocksOnScreenOff() {
		for (String boot : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT }) {
			app().sendBroadcast(new Intent(boot));
			settle();
			assertEquals(LockCheckService_.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		}
		LockCheckService_ service = service().get();
		assertFalse(keyguardEnabled());
		assertEquals(coreService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// With a process of that name reported running, a trim must not start coreService again.
		shadowOf(service.getSystemService(ActivityManager.class)).setProcesses(List.of(new RunningAppProcessInfo("com.dradenor.lock:coreService", 2, null)));
		service.onTrimMemory(0);
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(LockScreenActivity_.class.getName(), screen(ACTION_SCREEN_OFF));
	}

	@Test // job 1 rules: screen-on locks only after more than 15 s off, and neither screen-off nor screen-on lock during a call
	public void screenOnAfter15sAndNotInCall() {
		service();
		assertNotNull(screen(ACTION_SCREEN_OFF));
		assertNull(screen(ACTION_SCREEN_ON));
		// 16 s is just past the 15 s the screen must be off before screen-on locks.
		passSeconds(16);
		assertNotNull(screen(ACTION_SCREEN_ON));
		// Off-hook counts as being in a call.
		shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(screen(ACTION_SCREEN_OFF));
		passSeconds(16);
		assertNull(screen(ACTION_SCREEN_ON));
	}

	@Test // job 1: the settings' stop action re-enables the keyguard and stops locking, start turns both back on
	public void stopAndStartActions() {
		ServiceController<LockCheckService_> c = service();
		View lockSwitch = Robolectric.buildActivity(SettingActivity_.class).setup().get().findViewById(R.id.lockStateNoti);
		lockSwitch.performClick();
		Intent stop = lastStartedService();
		assertEquals(ServiceActionConstant.ACTION_STOP_UNLOCK, stop.getAction());
		assertFalse(SharedPreferencesUtils.getBoolean(app(), "lock", true));
		// Started services are only recorded, so the stop intent is handed to the service here.
		c.withIntent(stop).startCommand(0, 2);
		assertTrue(keyguardEnabled());
		assertNull(screen(ACTION_SCREEN_OFF));
		lockSwitch.performClick();
		c.withIntent(lastStartedService()).startCommand(0, 3);
		assertFalse(keyguardEnabled());
		assertNotNull(screen(ACTION_SCREEN_OFF));
	}

	@Test // job 1: an alarm holds the lock back, then its unlock broadcast ends a running lock screen (shown without its server content)
	public void alarmHoldsLockThenUnlocks() {
		LockCheckService_ service = service().get();
		passSeconds(16);
		// A do-nothing executor keeps the lock screen from loading its server content.
		BackgroundExecutor.setExecutor(task -> {});
		ActivityController<LockScreenActivity_> lock;
		try {
			lock = Robolectric.buildActivity(LockScreenActivity_.class).setup();
		} finally {
			// Restored at once so the broadcasts below run their background work normally.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
		// After the alarm change neither this broadcast nor screen-on, though 16 s have passed,
		// starts a lock.
		assertNull(screen("android.intent.action.ALARM_CHANGED"));
		assertNull(screen(ACTION_SCREEN_ON));
		ShadowAlarmManager alarms = shadowOf(service.getSystemService(AlarmManager.class));
		// Firing the scheduled alarm sends the unlock broadcast that ends the lock screen.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		settle();
		assertTrue(lock.get().isFinishing());
		assertNotNull(screen(ACTION_SCREEN_ON));
		lock.pause().stop().destroy();
	}
}
