/*
 * Drives the wallpaper screens against the test server: the newest grid, categories, a category's
 * sub-category tabs, a category's wallpapers, the preview and the slideshow. Grids are paged by
 * dragToEnd, which scrolls until the last cell shows and releases without a fling. failOnce
 * repeats that drag under a failing server, then scrolls back so the next drag can retry. Request
 * counts come from the server's log through requests, and private activity state is read by
 * reflection through field or ReflectionHelpers. Choreographer frames run in every test except
 * slideshow, which pauses them so that only explicit looper idling moves its clock.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradenor.lock.activity.wallpaper.*;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperTest extends AppTest {
	/**
	 * Prefix shared by the items built in wallpapers and by the URLs the tests expect back.
	 */
	private static final String IMG = "http://img.lockapp.example/images/";

	@Before
	public void frames() {
		ShadowChoreographer.setPaused(false); // no endless animation here; layout must run
	}

	@Test // job 15: newest wallpapers 30 a page, more at the end (again after a failure) until a short page, tap opens the preview, category button
	public void wallpaperCenter() throws Exception {
		Activity a = Robolectric.buildActivity(WallpaperCenterActivity_.class).setup().get();
		AbsListView grid = a.findViewById(R.id.hotList);
		// A first page of 30 followed by 11 more (41 in all) means the second page is short, so
		// the final dragToEnd must send no further request; the log then holds two newest
		// requests, one of them for page=1.
		waitFor(() -> grid.getCount() == 30);
		failOnce(grid);
		dragToEnd(grid);
		waitFor(() -> grid.getCount() == 41);
		dragToEnd(grid);
		assertEquals(2, requests("newest.get", "").size());
		assertEquals(1, requests("newest.get", "&page=1&").size());

		// Position 35 lies on the second page; the preview must receive that index together with
		// the whole 41-item list.
		tap(grid, 35, R.id.row_icon);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperPreviewActivity_.class.getName(), i.getComponent().getClassName());
		assertEquals(35, i.getIntExtra("index", -1));
		assertEquals(41, ((List<?>) i.getSerializableExtra("list")).size());
		a.findViewById(R.id.OnCategory).performClick();
		assertEquals(WallpaperCategoryActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // job 16: category grid; with sub-categories opens the sub-category screen, without opens its wallpapers
	public void categories() throws Exception {
		Activity a = Robolectric.buildActivity(WallpaperCategoryActivity_.class).setup().get();
		AbsListView grid = a.findViewById(R.id.hotList);
		waitFor(() -> grid.getCount() == 4);
		tap(grid, 0, R.id.row_icon);
		// Position 0 has sub-categories and opens the tab screen; position 1 has none and opens
		// its wallpaper list directly. Each is checked by key and name.
		assertOpened(a, WallpaperSubCategoryActivity_.class, "1", "风景");
		tap(grid, 1, R.id.row_icon);
		assertOpened(a, WallpaperCategoryDetailActivity_.class, "2", "动漫");
	}

	@Test // job 17: two tabs with a moving indicator; the category's wallpapers (paged, again after a failure) and its sub-categories
	public void subCategoryScreen() throws Exception {
		Activity a = Robolectric.buildActivity(WallpaperSubCategoryActivity_.class, new Intent(app(), WallpaperSubCategoryActivity_.class).putExtra("key", "1").putExtra("name", "风景")).setup().get();
		// The two grids live in the view pager's pages, so they are read from the activity's
		// private fields rather than found by id.
		AbsListView hot = field(a, "hotWallfall"), subs = field(a, "subCategoryWallfall");
		waitFor(() -> hot.getCount() == 5 && subs.getCount() == 2);
		assertEquals("风景", ((TextView) a.findViewById(R.id.CategroyTitle)).getText().toString());
		// With only 5 wallpapers, the first page is already short, so scrolling to the end must
		// not send a second category=1 request.
		dragToEnd(hot);
		assertEquals(1, requests("category.get", "&category=1&").size());
		tap(hot, 4, R.id.row_icon);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperPreviewActivity_.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("subKey"));

		ViewPager pager = a.findViewById(R.id.content_frame);
		View line = a.findViewById(R.id.line);
		a.findViewById(R.id.subcatalog).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The indicator's animation must end at half the screen width for the second tab and at 0
		// for the first, within 1 px.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels / 2, endX(line.getAnimation()), 1);
		a.findViewById(R.id.subhot).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, endX(line.getAnimation()), 1);
		tap(subs, 1, R.id.row_icon);
		assertOpened(a, WallpaperCategoryDetailActivity_.class, "12", "海洋");

		// Category "2" has 32 wallpapers, so its tab shows 30 and then 2 after the retried page.
		Activity b = Robolectric.buildActivity(WallpaperSubCategoryActivity_.class, new Intent(app(), WallpaperSubCategoryActivity_.class).putExtra("key", "2").putExtra("name", "动漫")).setup().get();
		AbsListView paged = field(b, "hotWallfall");
		waitFor(() -> paged.getCount() == 30);
		failOnce(paged);
		dragToEnd(paged);
		waitFor(() -> paged.getCount() == 32);
	}

	@Test // job 18: one category's wallpapers, 30 then the rest (again after a failure)
	public void categoryWallpapers() throws Exception {
		// Counting from the current log size makes the check at the end depend only on the
		// requests this screen adds.
		int before = requests("category.get", "&category=2&").size(); // the sub-category screen asks for it too
		Activity a = Robolectric.buildActivity(WallpaperCategoryDetailActivity_.class, new Intent(app(), WallpaperCategoryDetailActivity_.class).putExtra("key", "2").putExtra("name", "动漫")).setup().get();
		AbsListView grid = a.findViewById(R.id.hotList);
		waitFor(() -> grid.getCount() == 30);
		assertEquals("<  动漫", ((TextView) a.findViewById(R.id.CategroyTitle)).getText().toString());
		failOnce(grid);
		dragToEnd(grid);
		waitFor(() -> grid.getCount() == 32);
		dragToEnd(grid);
		// Two requests are added: the first page, and the page fetched after the failure. The drag
		// after the short page of 2 adds none.
		assertEquals(before + 2, requests("category.get", "&category=2&").size());
	}

	@Test // job 19: opens on the tapped one; tap hides and shows the toolbar, double tap scales to fit; set as lock wallpaper; the slideshow dialog (3 to 8 s) starts the slideshow
	public void preview() throws Exception {
		Activity a = Robolectric.buildActivity(WallpaperPreviewActivity_.class, new Intent(app(), WallpaperPreviewActivity_.class)
				.putExtra("index", 1).putExtra("list", wallpapers("p1.png", "p2.png", "p3.png")).putExtra("subKey", "2")).setup().get();
		ViewPager pager = a.findViewById(R.id.vPager);
		assertEquals(1, pager.getCurrentItem());
		List<ImageView> pages = field(a, "mListViews");
		// The pager may create page views lazily, so the test waits until page 1 exists and has
		// loaded with CENTER_CROP.
		waitFor(() -> pages.get(1) != null && pages.get(1).getScaleType() == ImageView.ScaleType.CENTER_CROP);
		View toolbar = a.findViewById(R.id.layout_toolbar);
		touch(pager, 0);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		touch(pager, 0);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// Two taps 100 ms apart make a double tap, which switches the page to CENTER_INSIDE.
		touch(pager, 100);
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, pages.get(1).getScaleType());

		a.findViewById(R.id.OnSetLockWallpaper).performClick();
		// The current page is index 1, so the saved wallpaper is the second item's URL, with the
		// cursel value -1 and the subKey passed in.
		assertEquals(IMG + "p2.png", SharedPreferencesUtils.getString(app(), "wallpaper", ""));
		assertEquals(-1, SharedPreferencesUtils.getInt(app(), "lock_wallpaper_cursel", 0));
		assertEquals("2", SharedPreferencesUtils.getString(app(), "subKey", ""));

		a.findViewById(R.id.OnSlide).performClick();
		View dialog = ReflectionHelpers.<PopupWindow>getField(a, "mPopupWindow").getContentView();
		TextView seconds = dialog.findViewById(R.id.slideshow_sec);
		assertEquals("3秒", seconds.getText().toString());
		((SeekBar) dialog.findViewById(R.id.slideshow_seekbar)).setProgress(100);
		assertEquals("8秒", seconds.getText().toString());
		dialog.findViewById(R.id.slideshow_start).performClick();
		Intent slide = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperSlideViewActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals(3, ((List<?>) slide.getSerializableExtra("listobj")).size());
		assertEquals(1, slide.getIntExtra("index", -1));
		assertEquals(8, slide.getIntExtra("time", 0));
		assertEquals(1, slide.getIntExtra("scale", 0));
	}

	@Test // job 20: the next wallpaper after the chosen seconds (also after one that fails), none after the last; a tap once the image shows ends it, and nothing follows
	public void slideshow() throws Exception {
		ShadowChoreographer.setPaused(true); // its animations would move the clock
		// Timeline with 4 s per image: after 3800 ms p1 is still shown, and after 4200 ms the
		// missing image is current. Its failed load must still set isLoad and start the next 4 s,
		// so 4200 ms later p2 shows. Then 5 s on the last image leave index at 2 with the activity
		// open.
		Activity a = slides("p1.png", "missing.png", "p2.png").get();
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isLoad"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3800));
		assertEquals(IMG + "p1.png", ReflectionHelpers.getField(a, "url"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(IMG + "missing.png", ReflectionHelpers.getField(a, "url"));
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isLoad"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
		assertEquals(IMG + "p2.png", ReflectionHelpers.getField(a, "url"));
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isLoad"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(a, "index"));
		assertFalse(a.isFinishing());
		touch(a.getWindow().getDecorView(), 0);
		assertTrue(a.isFinishing());

		ActivityController<WallpaperSlideViewActivity> b = slides("p1.png", "p2.png");
		waitFor(() -> ReflectionHelpers.<Boolean>getField(b.get(), "isLoad"));
		touch(b.get().getWindow().getDecorView(), 0);
		assertTrue(b.get().isFinishing());
		// After the tap and the destroy, another 5 s must not advance past p1, so no switch may
		// still be pending.
		b.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(IMG + "p1.png", ReflectionHelpers.getField(b.get(), "url"));
	}

	/** A slideshow of these images, 4 s each, from the first. */
	private static ActivityController<WallpaperSlideViewActivity> slides(String... images) {
		return Robolectric.buildActivity(WallpaperSlideViewActivity.class, new Intent(app(), WallpaperSlideViewActivity.class)
				.putExtra("listobj", wallpapers(images)).putExtra("index", 0).putExtra("time", 4).putExtra("scale", 1)).setup();
	}

	/** Scrolls to the end while the server fails: nothing is added, and the next scroll must try again. */
	private static void failOnce(AbsListView grid) throws Exception {
		int count = grid.getCount();
		// count is taken before the failing drag, so the assertion below proves the failed page
		// added no cells.
		failing(500, "", () -> dragToEnd(grid));
		assertEquals(count, grid.getCount());
		// Event times start at 0 rather than uptime; only their spacing matters to the touch
		// handling. The finger moves down from 300 to 900 in 200 px steps, which scrolls the grid
		// back up, and then holds still for 1000 ms so that the UP carries no fling.
		long t = 0; // back up a little, to scroll down again
		grid.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 500; y <= 900; y += 200)
			grid.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, t += 1000, MotionEvent.ACTION_MOVE, 100, 900, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returned as an ArrayList, a Serializable type, because the list is put into intents as an
	 * extra.
	 */
	private static ArrayList<WallpaperItem> wallpapers(String... images) {
		ArrayList<WallpaperItem> list = new ArrayList<>();
		for (String image : images) {
			WallpaperItem item = new WallpaperItem();
			item.setSrc(IMG + image);
			list.add(item);
		}
		return list;
	}

	/** A tap, or with a second tap this many ms after it, a double tap; then the single-tap timeout passes. */
	private static void touch(View v, int secondAfter) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		if (secondAfter > 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t + secondAfter, t + secondAfter, MotionEvent.ACTION_DOWN, 200, 300, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t + secondAfter, t + secondAfter + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		}
		// 400 ms is longer than Android's default 300 ms double-tap timeout, so any pending
		// single-tap confirmation is delivered before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Drags the grid up until its last cell shows and lets go without a fling (the grid reports the idle state). */
	private static void dragToEnd(AbsListView grid) {
		// Lets pending layout run first, so that getCount and getLastVisiblePosition reflect the
		// current data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int y = 300;
		long t = 0;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The finger moves up 200 px every 100 ms until the last cell is visible; the y > -30000
		// limit stops a grid that cannot reach its end after about 150 moves, and the assertion
		// then fails.
		while (grid.getLastVisiblePosition() < grid.getCount() - 1 && y > -30000)
			grid.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 100, y -= 200, 0));
		assertEquals(grid.getCount() - 1, grid.getLastVisiblePosition());
		// The 1000 ms pause at the same y brings the velocity to about zero, so the UP ends the
		// scroll without flinging.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, t += 1000, MotionEvent.ACTION_MOVE, 100, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
	}

	private static void tap(AbsListView grid, int position, int id) {
		// A fresh row view is built from the adapter with no convertView and its child is clicked;
		// the click listener comes from getView, so the on-screen row is not needed.
		grid.getAdapter().getView(position, null, grid).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertOpened(Activity a, Class<?> screen, String key, String name) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(key, i.getStringExtra("key"));
		assertEquals(name, i.getStringExtra("name"));
	}

	/**
	 * The animation needs sizes before it can compute, so it is initialised with a 10×10 view in a
	 * 100×100 parent. Transformations are taken at 0 and at 1000 ms, and values[2] is the matrix's
	 * x translation (MTRANS_X) at that second time.
	 */
	private static float endX(Animation animation) {
		Transformation t = new Transformation();
		animation.initialize(10, 10, 100, 100);
		animation.getTransformation(0, t);
		animation.getTransformation(1000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[2];
	}

	private List<String> requests(String act, String part) {
		// A request matches when it contains both substrings, so an empty part counts every
		// request for that act.
		return server.requests().stream().filter(r -> r.contains(act) && r.contains(part)).toList();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Searches the class and then each superclass in turn; a name found in no class ends in a
		// NullPointerException once the walk passes Object.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			}
	}
}
