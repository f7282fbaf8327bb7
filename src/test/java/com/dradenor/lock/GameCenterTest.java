/*
 * Tests of the game center screen, started from the launcher or with the fromLock extra, and of
 * how it handles server failures. footer() reaches the list's load-more view, whose visibility the
 * tests wait on to know a page load ended. The list count includes 3 entries that are not games,
 * so 13 means 10 games. serverErrors shapes responses with failing and Answering and holds one
 * answer back with a latch. It also catches crashes on any thread through a temporary default
 * uncaught-exception handler.
 */
package com.dradenor.lock;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenor.lock.activity.game.GameCenterActivity;
import com.dradenor.lock.activity.game.GameCenterActivity_;
import com.dradenor.lock.activity.setting.SettingActivity_;
import com.dradenor.lock.adapter.GameListAdapter;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.service.LockCheckService_;
import com.dradenor.lock.widget.HorizontalListView;
import com.dradenor.lock.widget.xListView.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets getChildAt(2) reach a laid-out row.
 */
@Config(qualifiers = "h2000dp")
public class GameCenterTest extends AppTest {

	/**
	 * Takes the first child of the view for the adapter's last position; the tests click it to
	 * load more and wait on its visibility.
	 */
	private static View footer(XListView lv) {
		return ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
	}

	@Test // job 9: the launcher pages the recommended games (no more after the short page), pull refreshes from page 1; played strip, lock service, settings
	public void launcher() throws Exception {
		// One saved played game makes the history strip hold exactly 1 item and hides noHistory.
		GameItem played = new GameItem();
		played.id = "8";
		played.open_time = "2024-05-01 10:00:00";
		new GameItemDao(app()).GameItemCreate(played);
		// Checks that the package's launch intent resolves to the generated activity class.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(GameCenterActivity_.class.getName(), launcher.getComponent().getClassName());
		GameCenterActivity a = Robolectric.buildActivity(GameCenterActivity_.class, launcher).setup().get();
		XListView lv = a.findViewById(R.id.idGameList);
		View more = footer(lv);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		waitFor(() -> true);
		// A list with no games counts 3, as serverErrors shows, so 13 is a first page of 10 games.
		assertEquals(13, lv.getCount());
		assertEquals("消灭星星", ((GameListAdapter.Holder) lv.getChildAt(2).getTag()).tvGameName.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.noHistory).getVisibility());
		assertEquals(1, ((HorizontalListView) a.findViewById(R.id.HistoryGrid)).getAdapter().getCount());
		assertEquals(LockCheckService_.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		// The next page holds one game, making 14; a page that short means there are no more, so
		// the following onLoadMore only shows the no-more toast.
		assertEquals(14, lv.getCount());
		a.onLoadMore();
		assertEquals(a.getString(R.string.not_more_game), ShadowToast.getTextOfLatestToast());
		// A down at y 10, a move to y 400 and an up at y 400 make a pull-down, which reloads page
		// 1 and brings the count back to 13.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		waitFor(() -> lv.getCount() == 13);
		a.findViewById(R.id.OnSetting).performClick();
		assertEquals(SettingActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // job 9: from the lock screen: no settings button, the title "更多游戏" goes back; no history shows noHistory
	public void fromLock() throws Exception {
		// The fromLock extra changes the header; no played games are saved here, so the history
		// strip is empty.
		GameCenterActivity a = Robolectric.buildActivity(GameCenterActivity_.class, new Intent().putExtra("fromLock", true)).setup().get();
		waitFor(() -> footer(a.findViewById(R.id.idGameList)).getVisibility() == View.VISIBLE);
		waitFor(() -> true);
		assertEquals(View.GONE, a.findViewById(R.id.OnSetting).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.noHistory).getVisibility());
		TextView title = a.findViewById(R.id.title);
		assertEquals("更多游戏", title.getText().toString());
		title.performClick();
		assertTrue(a.isFinishing());
	}

	@Test // job 9 rules: an HTTP error shows the network toast, no crash; a bad status adds nothing and a refresh then loads; a refresh during a load waits for it
	public void serverErrors() throws Exception {
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = {null};
		// Any uncaught exception on any thread is stored instead of crashing, and is checked at
		// the end; the old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// An HTTP 500 must produce the network toast.
			failing(500, "{\"status\":\"1\"}", () -> Robolectric.buildActivity(GameCenterActivity_.class).setup());
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			// Reset, so the null check below sees only toasts from the next load.
			ShadowToast.reset();
			ActivityController<GameCenterActivity_> c = Robolectric.buildActivity(GameCenterActivity_.class);
			// A 200 reply whose status is not "0" adds no games, leaving only the 3 non-game
			// entries and showing no toast.
			failing(200, "{\"status\":\"1\"}", c::setup);
			GameCenterActivity a = c.get();
			XListView lv = a.findViewById(R.id.idGameList);
			assertEquals(3, lv.getCount());
			assertNull(ShadowToast.getTextOfLatestToast());
			a.onRefresh();
			waitFor(() -> lv.getCount() == 13);

			// The latch holds back the slow answer, so the load-more is still pending when
			// onRefresh is called.
			CountDownLatch gate = new CountDownLatch(1);
			try (Answering slow = new Answering(200, "{\"status\":\"0\",\"data\":[{\"id\":\"50\",\"name\":\"slow\"}]}", gate)) {
				a.onLoadMore();
				// bLoadOver turning false marks that the load-more has started.
				waitFor(() -> !ReflectionHelpers.<Boolean>getField(a, "bLoadOver"));
				a.onRefresh();
				gate.countDown();
				waitFor(() -> slow.answered() > 0);
				waitForBackground();
			}
			// 14 entries, with "slow" at index 10 after the 10 refreshed games, show the
			// load-more's result was appended after the refresh rather than lost.
			assertEquals(14, lv.getCount());
			assertEquals("slow", ReflectionHelpers.<List<GameItem>>getField(a, "gameList").get(10).name);
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
