/*
 * Tests of switching the lock screen between game and wallpaper modes and of launching games from
 * it. lock() saves the given games as unlocked lock games with ids "100", "101" and so on, giving
 * earlier arguments later add times. It then opens a lock screen and lets posted work run for 50
 * ms. game() sets each name to its url, so the shown name tells which game is current. A package
 * name makes it an app game (type 2), and without one it is type 1.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenor.lock.activity.LockScreenActivity_;
import com.dradenor.lock.activity.game.WebViewGameActivity;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.util.SystemInfo;

import org.egret.egretruntimelauncher.GamePlayActivity;
import org.egret.egretruntimelauncher.config.GameConfiguration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ModeAndPlayTest extends AppTest {
	/**
	 * Parameters the screen appends after userkey in every launched game url; the tests add the
	 * trailing value themselves.
	 */
	private static final String PARAMS = "&app_name=dianwanlock&apiver=v2&tracking_id=";

	private static Activity lock(GameItem... games) {
		for (int i = 0; i < games.length; i++) {
			// "10" + i gives "100" for the first game and "101" for the second.
			games[i].id = "10" + i;
			// The day digit is 9 - i, so the first game gets the latest add time and is shown
			// first.
			games[i].add_lock_time = "2024-01-0" + (9 - i);
			games[i].unlock = true;
			new GameItemDao(app()).GameItemCreate(games[i]);
		}
		Activity a = Robolectric.buildActivity(LockScreenActivity_.class).setup().get();
		// 50 ms of looper time lets work posted during setup run before assertions.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		return a;
	}

	private static GameItem game(String url, String engine, String pkg) {
		GameItem g = new GameItem();
		g.name = url;
		g.url = url;
		g.runtime_game_engine = engine;
		g.runtime_run_type = 1;
		g.game_type = pkg == null ? 1 : 2;
		g.package_name = pkg;
		return g;
	}

	private static int icon(Activity a, int id) {
		// The resource id the ImageView's drawable was created from, so mode icons can be compared
		// by id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// job 4: paging the lock screen switches to wallpaper mode and back (saved, "更多" text and mode icons)
	@Test
	public void pagingSwitchesMode() {
		Activity a = lock(game("http://g/1?a=1", null, null));
		ViewPager pager = a.findViewById(R.id.viewpager);
		// Page 1 is wallpaper mode: LockTyoe becomes 1, "更多" changes text and the mode icons swap.
		pager.setCurrentItem(1);
		assertEquals(1, SharedPreferencesUtils.getInt(app(), "LockTyoe", -1));
		assertEquals("更多壁纸", ((TextView) a.findViewById(R.id.LockMore)).getText().toString());
		assertEquals(R.mipmap.lock_type_wallpaper, icon(a, R.id.typeWallpaper));
		assertEquals(R.mipmap.lock_type_point, icon(a, R.id.typeGame));
		pager.setCurrentItem(0);
		assertEquals(0, SharedPreferencesUtils.getInt(app(), "LockTyoe", -1));
		assertEquals("更多游戏", ((TextView) a.findViewById(R.id.LockMore)).getText().toString());
		assertEquals(R.mipmap.lock_type_game, icon(a, R.id.typeGame));
	}

	// job 5: tapping the game's name plays the web game with the user's parameters; the open time is saved
	@Test
	public void tapNamePlaysWebGame() {
		Activity a = lock(game("http://g/1?a=1", null, null));
		a.findViewById(R.id.LockStartGame).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewGameActivity.class.getName(), i.getComponent().getClassName());
		// The url becomes the game url, then userkey, PARAMS and the trailing 2.
		assertEquals("http://g/1?a=1&userkey=" + SystemInfo.User_id + PARAMS + 2, i.getStringExtra("url"));
		// Game 100 is the first and only lock game, and the launch stored its open time.
		assertNotNull(new GameItemDao(app()).get(100).open_time);
	}

	// job 5 rules: the icon starts a runtime game in the Egret player; a double tap starts an installed app game
	@Test
	public void iconAndDoubleTapPlayRuntimeAndAppGames() {
		// A launcher activity is registered for the package, so the app game's launch intent
		// resolves to it.
		ComponentName main = new ComponentName("com.example.racing", "com.example.racing.Main");
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		Activity a = lock(game("http://g/2?a=1", "egret", null), game("http://g/3", null, "com.example.racing"));
		a.findViewById(R.id.ivLockGame).performClick();
		assertEquals(GamePlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		String conf = GameConfiguration.getInstance(a).toString();
		// The runtime game's configuration carries the same parameterised url and a portrait
		// orientation.
		assertTrue(conf, conf.contains("gameUrl=http://g/2?a=1&userkey=" + SystemInfo.User_id + PARAMS + "2\nscreenOrientation=portrait"));
		((ViewPager) ((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(0)).setCurrentItem(1, false);
		assertEquals("http://g/3", ((TextView) a.findViewById(R.id.LockStartGame)).getText().toString());
		// Down, up and down at one point, 60 ms apart (at t, t + 60 and t + 120), form a double
		// tap.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN };
		for (int k = 0; k < 3; k++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 60, actions[k], 150, 150, 0));
		assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
		// Two open records: one from the runtime game and one from the app game.
		assertEquals(2, new GameItemDao(app()).listOpenStory().size());
	}
}
