/*
 * Tests of the lock screen's content, its "more" buttons, news, tilt panning and guide tips.
 * open() builds each screen through setup and records its controller, and closeScreens tears down
 * every recorded screen after each test. The helpers read private pager and list fields with
 * ReflectionHelpers. pass() advances the main looper in 100 ms steps, tips() lists the targets of
 * visible ShowTipsView overlays, and news() finds a news url in the server's data file. The game
 * pager counts two more pages than there are lock games: 5 lock games give 7 pages, and in
 * moreOpensCentersAndReloadsOnReturn adding one game turns 5 pages into 6. The wallpaper pager
 * holds the 20 saved wallpapers plus the chosen one, giving 21.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenor.lock.activity.LockScreenActivity_;
import com.dradenor.lock.activity.game.GameCenterActivity_;
import com.dradenor.lock.activity.game.WebViewGameActivity;
import com.dradenor.lock.activity.wallpaper.WallpaperCenterActivity_;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.util.SystemInfo;
import com.dradenor.showtipsview.ShowTipsView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.LockServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTest {
	/**
	 * Prefix of game and wallpaper image urls; a url appearing in server.requests() shows that
	 * image was fetched.
	 */
	private static final String IMG = "http://img.lockapp.example/images/";

	/**
	 * Every opened screen's controller, so closeScreens can destroy each; a test that destroys one
	 * itself removes it first so it is not destroyed twice.
	 */
	private final List<ActivityController<LockScreenActivity_>> screens = new ArrayList<>();

	/** Starts the lock screen as Android does, its background work running at once. */
	private LockScreenActivity_ open() {
		// setup drives the activity through create, start and resume before it is returned.
		screens.add(Robolectric.buildActivity(LockScreenActivity_.class).setup());
		return screens.get(screens.size() - 1).get();
	}

	@After
	public void closeScreens() {
		// Pause, stop and destroy, in that order, so no screen's work outlives its test.
		screens.forEach(screen -> screen.pause().stop().destroy());
	}

	private static void pass(int seconds) {
		// seconds * 10 steps of 100 ms: pass(3) idles 30 times for 3 s of looper time, running
		// delayed posts as their time comes.
		for (int i = 0; i < seconds * 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static int pages(Activity a, String pager) {
		ViewPager p = ReflectionHelpers.getField(a, pager);
		// 0 while the pager has no adapter, so waitFor can poll before the first load sets one.
		return p.getAdapter() == null ? 0 : p.getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static GameItem game(String id, String openTime, String addLockTime) {
		GameItem g = new GameItem();
		g.id = id;
		// The name "game <id>" is what LockStartGame shows for the game.
		g.name = "game " + id;
		g.img = IMG + "p3.png";
		g.url = "http://h5.lockapp.example/page.html?game=" + id;
		g.open_time = openTime;
		g.add_lock_time = addLockTime;
		return g;
	}

	@Test // job 2: time and date, added plus server lock games (saved, local times kept), chosen plus newest wallpapers (the restored page no game's), news, registration; the clock ends with the screen
	public void showsLockContent() throws Exception {
		GameItemDao dao = new GameItemDao(app());
		// Game 9 has no open time and the later add time; game 1 is opened and added earlier, and
		// the server also returns it.
		dao.GameItemCreate(game("9", null, "2024-01-02 00:00:00"));
		dao.GameItemCreate(game("1", "2024-01-01 10:00:00", "2024-01-01 09:00:00"));
		SharedPreferencesUtils.saveString(app(), "wallpaper", IMG + "chosen.png");
		SharedPreferencesUtils.saveInt(app(), "lock_wallpaper_cursel", 3);
		LockScreenActivity_ a = open();
		waitFor(() -> pages(a, "gamePager") == 7 && pages(a, "wallpaperPager") == 21
				&& a.findViewById(R.id.layoutNews).getVisibility() == View.VISIBLE && server.users().containsKey(SystemInfo.User_id));
		Date now = new Date();
		SimpleDateFormat f = new SimpleDateFormat("HH:mm M月d日  EEEE", Locale.CHINA);
		String shown = text(a, R.id.ShowTime) + " " + text(a, R.id.ShowDate);
		// The previous minute is also accepted, in case the minute turned between drawing and
		// reading the clock.
		assertTrue(shown, shown.equals(f.format(now)) || shown.equals(f.format(new Date(now.getTime() - 60000))));
		// The 2 saved games plus the server's lock games, with game 1 counted once.
		assertEquals(5, dao.listLockGame().size());
		// Game 1 is merged with the server copy: unlock is set, while its local open and add times
		// stay.
		GameItem kept = dao.get(1);
		assertTrue(kept.unlock);
		assertEquals("2024-01-01 10:00:00", kept.open_time);
		assertEquals("2024-01-01 09:00:00", kept.add_lock_time);
		// Game 9, the one with the later add time, is the game shown.
		assertEquals("game 9", text(a, R.id.LockStartGame));
		assertEquals(20, dao.listAllWallpaper().size());
		waitFor(() -> server.requests().contains(IMG + "chosen.png"));
		assertNotNull(news(text(a, R.id.news_header_title)));
		// The saved wallpaper position 3 is restored, while the game position stays unset (-1).
		assertEquals(3, ReflectionHelpers.<ViewPager>getField(a, "wallpaperPager").getCurrentItem());
		assertEquals(-1, SharedPreferencesUtils.getInt(app(), "lock_game_cursel", -1));

		// The clock thread is read before the screen is destroyed; removing the controller keeps
		// closeScreens from destroying it again, and the join waits at most 3 s.
		Thread clock = ReflectionHelpers.getField(a, "timeThread");
		screens.remove(0).pause().stop().destroy();
		clock.join(3000);
		assertFalse(clock.isAlive());
	}

	@Test // job 6: "更多" opens the game center (from the lock) or the wallpaper center; coming back reloads the lock games, the chosen wallpaper or the chosen category's
	public void moreOpensCentersAndReloadsOnReturn() throws Exception {
		LockScreenActivity_ a = open();
		waitFor(() -> pages(a, "gamePager") == 5);
		// In game mode "更多" starts the game center with fromLock set.
		a.findViewById(R.id.LockMore).performClick();
		Intent center = shadowOf(a).getNextStartedActivity();
		assertEquals(GameCenterActivity_.class.getName(), center.getComponent().getClassName());
		assertTrue(center.getBooleanExtra("fromLock", false));
		new GameItemDao(app()).GameItemCreate(game("9", null, "2024-01-02 00:00:00"));
		// The result arrives after a game was added, so the reload shows 6 pages with game 9
		// first.
		shadowOf(a).receiveResult(center, Activity.RESULT_OK, null);
		waitFor(() -> pages(a, "gamePager") == 6 && text(a, R.id.LockStartGame).equals("game 9"));

		// LockTyoe 1 opens the next screen in wallpaper mode, as paging to page 1 saves 1 in
		// ModeAndPlayTest.
		SharedPreferencesUtils.saveInt(app(), "LockTyoe", 1);
		LockScreenActivity_ w = open();
		waitFor(() -> pages(w, "wallpaperPager") == 21);
		w.findViewById(R.id.LockMore).performClick();
		center = shadowOf(w).getNextStartedActivity();
		assertEquals(WallpaperCenterActivity_.class.getName(), center.getComponent().getClassName());
		// A new wallpaper with no saved position must be fetched once the center returns.
		SharedPreferencesUtils.saveString(app(), "wallpaper", IMG + "picked.png");
		SharedPreferencesUtils.saveInt(app(), "lock_wallpaper_cursel", -1);
		shadowOf(w).receiveResult(center, Activity.RESULT_OK, null);
		waitFor(() -> server.requests().contains(IMG + "picked.png"));

		SharedPreferencesUtils.saveString(app(), "subKey", "12");
		// The lambda needs an effectively final variable, and center was reassigned above.
		Intent back = center;
		// With the server failing for category 12, the wallpaper pager drops to a single page.
		failing(500, "", () -> shadowOf(w).receiveResult(back, Activity.RESULT_OK, null));
		assertEquals(1, pages(w, "wallpaperPager"));
		SharedPreferencesUtils.saveString(app(), "subKey", "2");
		shadowOf(w).receiveResult(center, Activity.RESULT_OK, null);
		List<WallpaperItem> shown = ReflectionHelpers.getField(w, "hotWallPaperList");
		// Category 2 loads 21 pages, with w2.png as the second wallpaper.
		waitFor(() -> pages(w, "wallpaperPager") == 21 && shown.get(1).getSrc().equals(IMG + "w2.png"));
	}

	@Test // job 7: tapping the news line opens the news item's url in WebViewGameActivity
	public void newsOpensItsUrl() throws Exception {
		LockScreenActivity_ a = open();
		waitFor(() -> a.findViewById(R.id.layoutNews).getVisibility() == View.VISIBLE);
		String url = news(text(a, R.id.news_header_title));
		a.findViewById(R.id.layoutNews).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewGameActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
	}

	@Test // job 8: tilting pans the shown game image and, at its edge, turns to the next game
	public void tiltPansAndTurnsPage() throws Exception {
		// The accelerometer is registered before the screen opens, so the screen can find it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sm = app().getSystemService(SensorManager.class);
		shadowOf(sm).addSensor(accelerometer);
		LockScreenActivity_ a = open();
		waitFor(() -> pages(a, "gamePager") == 5);
		SensorEvent tilt = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 5, 0, 8 }).build();
		List<View> shown = ReflectionHelpers.getField(a, "mGameListViews");
		// Events are resent until the first game view exists and has panned to a negative
		// mTranslaX.
		waitFor(() -> {
			shadowOf(sm).sendSensorEventToListeners(tilt);
			return shown.get(0) != null && ReflectionHelpers.<Integer>getField(shown.get(0), "mTranslaX") < 0;
		});
		ViewPager games = ReflectionHelpers.getField(a, "gamePager");
		assertEquals(0, games.getCurrentItem());
		// Continued tilting past the image's edge must turn the pager from game 0 to game 1.
		waitFor(() -> {
			shadowOf(sm).sendSensorEventToListeners(tilt);
			return games.getCurrentItem() == 1;
		});
	}

	@Test // job 8: on first use the guide tips show one after another, each once
	public void guideTipsShowOnce() throws Exception {
		LockScreenActivity_ a = open();
		waitFor(() -> pages(a, "gamePager") == 5);
		// After 3 s only the tip on the "more" layout shows; each click and pause then moves on to
		// the next tip.
		pass(3);
		assertEquals(List.of(R.id.layoutLockMore), tips(a));
		a.findViewById(R.id.LockMore).performClick();
		pass(2);
		assertEquals(List.of(R.id.layoutStartGame), tips(a));
		// A second screen shows only the unlock tip, so tips already shown do not come back.
		LockScreenActivity_ b = open();
		pass(2);
		assertEquals(List.of(R.id.layout_unlock), tips(b));
	}

	/** The targets of the guide tips shown over the screen. */
	private static List<Integer> tips(Activity a) {
		// Only visible ShowTipsView direct children of the decor are counted, in child order.
		List<Integer> targets = new ArrayList<>();
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof ShowTipsView && decor.getChildAt(i).getVisibility() == View.VISIBLE)
				targets.add(ReflectionHelpers.<View>getField(decor.getChildAt(i), "target").getId());
		return targets;
	}

	/** The url of the server's news item with this name. */
	private static String news(String name) throws Exception {
		// Reads the array of name and url objects in news.json and returns the url of the first
		// match, or null when none matches.
		for (JsonElement item : JsonParser.parseReader(Files.newBufferedReader(Paths.get(LockServer.DATA, "news.json"))).getAsJsonArray())
			if (item.getAsJsonObject().get("name").getAsString().equals(name))
				return item.getAsJsonObject().get("url").getAsString();
		return null;
	}
}
