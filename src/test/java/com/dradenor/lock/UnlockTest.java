/*
 * Drives the lock screen and the password settings screen with synthetic touches and key clicks,
 * then checks what unlocks, what is saved and whether the unlock sound plays. lock stores one
 * unlockable game item and opens a laid-out lock screen. touch replays a point path as one
 * gesture, which slide uses for the unlock bar and draw uses for the 3×3 pattern grid. press and
 * type click keypad buttons. Every MediaPlayer created during a test is collected in players, so a
 * test can assert both that a sound played and that none was created.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dradenor.lock.activity.LockScreenActivity_;
import com.dradenor.lock.activity.setting.PasswordSettingActivity;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.widget.PasswordTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UnlockTest extends AppTest {
	/**
	 * Filled only by the create listener set in sound; an empty list means no MediaPlayer was
	 * created at all.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void sound() {
		// Every data source is given a 500 ms duration with no preparation delay, so the shadow
		// player can prepare and start instead of failing on unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
	}

	/**
	 * The game item (id "100", unlock true) is written before the activity is built, so it is
	 * already stored when the screen sets up.
	 */
	private static Activity lock() throws Exception {
		GameItem g = new GameItem();
		g.id = "100";
		g.unlock = true;
		new GameItemDao(app()).GameItemCreate(g);
		Activity a = Robolectric.buildActivity(LockScreenActivity_.class).setup().get();
		// slide and draw read view positions and sizes, so they need the decor view to be laid out
		// first.
		waitFor(() -> a.getWindow().getDecorView().getWidth() > 0);
		return a;
	}

	/**
	 * All events share the down time t and are spaced step ms apart; the first point is DOWN, the
	 * last is UP and any in between are MOVE. For example, 7 points with step 20 fire at t, t+20 …
	 * t+120. A single point would send only a DOWN. The 16 ms idle lets one frame's worth of
	 * posted work run.
	 */
	private static void touch(Activity a, float[][] points, int step) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * step, action, points[i][0], points[i][1], 0));
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private static void slide(Activity a) {
		View bar = a.findViewById(R.id.LayoutUnlock);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// Touches the vertical middle of the unlock bar; the assertion that follows checks that
		// this point lies in the bottom quarter of the display.
		int y = at[1] + bar.getHeight() / 2;
		assertTrue(y >= a.getWindowManager().getDefaultDisplay().getHeight() * 0.75);
		float[][] p = new float[7][];
		for (int i = 0; i < 7; i++)
			p[i] = new float[] { 10 + i * 40, y };
		touch(a, p, 20);
	}

	/** Presses the keys: digits, 'd' for delete and 'c' for clear. */
	private static View press(Activity a, String keys) {
		View kp = a.findViewById(R.id.number_password_view);
		int[] digits = { R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five,
				R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine };
		for (char c : keys.toCharArray())
			kp.findViewById(c == 'd' ? R.id.btn_delete : c == 'c' ? R.id.btn_clear : digits[c - '0']).performClick();
		return kp;
	}

	/** Presses the keys, then waits until the fourth digit's report has emptied the fields. */
	private static void type(Activity a, String keys) throws Exception {
		View kp = press(a, keys);
		// The wait ends only when the first field is empty again, so keys must end on a completed
		// fourth digit (as in "1234" or "251d80"); "999c" is sent through press instead.
		waitFor(() -> TextUtils.isEmpty(((PasswordTextView) kp.findViewById(R.id.et_pwd1)).getTextContent()));
	}

	private static void draw(Activity a, String pattern) {
		View v = a.findViewById(R.id.pattern_password_view);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Cells are square, of side one third of the smaller dimension, and the 3×3 grid is
		// centred in the view. With a 300×360 view, cell = 100 and the grid starts 30 px down.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float[][] p = new float[pattern.length() + 1][];
		for (int k = 0; k < p.length; k++) {
			// Characters '1'…'9' map to cells 0…8, taken row by row: column i % 3, row i / 3. The
			// extra final point repeats the last character, so the UP lands on the last cell, and
			// each point sits at its cell's centre. For example, '5' gives i = 4, column 1, row 1,
			// which is centre (150, 180) in the 300×360 case.
			int i = pattern.charAt(Math.min(k, pattern.length() - 1)) - '1';
			p[k] = new float[] { at[0] + (v.getWidth() - 3 * cell) / 2 + cell * (i % 3 + .5f),
					at[1] + (v.getHeight() - 3 * cell) / 2 + cell * (i / 3 + .5f) };
		}
		touch(a, p, 30);
	}

	private static Activity setting(int mode) throws Exception {
		Activity s = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
		s.findViewById(mode).performClick();
		// Only the chosen mode's view gets a width, so the sum is positive as soon as either the
		// pattern view or the keypad has been laid out.
		waitFor(() -> s.findViewById(R.id.pattern_password_view).getWidth() + s.findViewById(R.id.number_password_view).getWidth() > 0);
		return s;
	}

	// job 3: a slide to the right in the bottom quarter ends the lock screen with the unlock sound
	@Test
	public void slideUnlocksWithSound() throws Exception {
		Activity a = lock();
		slide(a);
		waitFor(a::isFinishing);
		// The slide alone unlocks here, so the first created player must be the unlock sound, and
		// it must actually be playing.
		assertTrue(shadowOf(players.get(0)).isReallyPlaying());
	}

	// job 3 rules: number password set in the settings (differing entries save nothing); keypad, back, wrong code, right code, no sound when off
	@Test
	public void numberPassword() throws Exception {
		Activity s = setting(R.id.numberPassword);
		type(s, "1234");
		type(s, "5678");
		// Two differing entries must leave no password mode saved; the next two equal entries are
		// what finish the settings screen.
		assertEquals("", SharedPreferencesUtils.getString(app(), "pwdMode", ""));
		type(s, "2580");
		type(s, "2580");
		assertTrue(s.isFinishing());
		// Turning the sound off before the lock screen opens is what makes players empty at the
		// end.
		SharedPreferencesUtils.saveBoolean(app(), "sound", false);
		Activity a = lock();
		View keypad = a.findViewById(R.id.layoutNumerPassword);
		slide(a);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, keypad.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ShowTime).getVisibility());
		// Back hid the keypad and showed the clock, so a second slide is needed to bring the
		// keypad back before typing.
		slide(a);
		type(a, "1111");
		assertEquals(a.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		type(a, "2580");
		waitFor(a::isFinishing);
		assertTrue(players.isEmpty());
	}

	// job 3 rules: pattern set in the settings; the slide shows the pattern, a wrong one shows password_error, the right one unlocks
	@Test
	public void patternPassword() throws Exception {
		Activity s = setting(R.id.patternPassword);
		draw(s, "1235");
		draw(s, "1235");
		assertTrue(s.isFinishing());
		Activity a = lock();
		slide(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutPatternPassword).getVisibility());
		// "159" is the diagonal, which differs from the saved "1235", so it must fail.
		draw(a, "159");
		assertEquals(a.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		draw(a, "1235");
		waitFor(a::isFinishing);
	}

	// jobs 22 and 23 rules: on the keypad delete takes the last digit and clear empties the fields without reporting a code; "无密码" then lets a slide alone unlock
	@Test
	public void keypadDeleteClearAndNoPassword() throws Exception {
		Activity s = setting(R.id.numberPassword);
		// Clear after three digits leaves all three fields empty and, with no fourth digit,
		// reports no code, so nothing is checked or saved.
		View kp = press(s, "999c");
		for (int field : new int[] { R.id.et_pwd1, R.id.et_pwd2, R.id.et_pwd3 })
			assertEquals("", ((PasswordTextView) kp.findViewById(field)).getTextContent());
		// 2, 5 and 1 are typed, delete removes the 1, and then 8 and 0 follow, so the entry is
		// 2580, which the next "2580" confirms.
		type(s, "251d80");
		type(s, "2580");
		assertEquals("2580", SharedPreferencesUtils.getString(app(), "numberPassword", ""));
		// A fresh settings screen is opened, because the previous one finished after the confirmed
		// entry.
		Activity n = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
		n.findViewById(R.id.noPassword).performClick();
		assertEquals("noPassword", SharedPreferencesUtils.getString(app(), "pwdMode", ""));
		Activity a = lock();
		slide(a);
		waitFor(a::isFinishing);
	}
}
