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
import com.sun.net.httpserver.HttpServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class GameCenterTest extends AppTest {

	private static View footer(XListView lv) {
		return ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
	}

	@Test // job 9: the launcher pages the recommended games (no more after the short page), pull refreshes from page 1; played strip, lock service, settings
	public void launcher() throws Exception {
		GameItem played = new GameItem();
		played.id = "8";
		played.open_time = "2024-05-01 10:00:00";
		new GameItemDao(app()).GameItemCreate(played);
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(GameCenterActivity_.class.getName(), launcher.getComponent().getClassName());
		GameCenterActivity a = Robolectric.buildActivity(GameCenterActivity_.class, launcher).setup().get();
		XListView lv = a.findViewById(R.id.idGameList);
		View more = footer(lv);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		waitFor(() -> true);
		assertEquals(13, lv.getCount());
		assertEquals("消灭星星", ((GameListAdapter.Holder) lv.getChildAt(2).getTag()).tvGameName.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.noHistory).getVisibility());
		assertEquals(1, ((HorizontalListView) a.findViewById(R.id.HistoryGrid)).getAdapter().getCount());
		assertEquals(LockCheckService_.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(14, lv.getCount());
		a.onLoadMore();
		assertEquals(a.getString(R.string.not_more_game), ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		waitFor(() -> lv.getCount() == 13);
		a.findViewById(R.id.OnSetting).performClick();
		assertEquals(SettingActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // job 9: from the lock screen: no settings button, the title "更多游戏" goes back; no history shows noHistory
	public void fromLock() throws Exception {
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

	@Test // job 9 rule: an HTTP error shows the network toast, no crash; a bad status adds nothing
	public void serverErrors() throws Exception {
		int[] code = {500};
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", x -> {
			x.getResponseHeaders().set("Content-Type", "application/json");
			x.sendResponseHeaders(code[0], 0);
			x.getResponseBody().write("{\"status\":\"1\"}".getBytes());
			x.close();
		});
		bad.start();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = {null};
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		System.setProperty("http.proxyPort", "" + bad.getAddress().getPort());
		try {
			Robolectric.buildActivity(GameCenterActivity_.class).setup();
			waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			code[0] = 200;
			ShadowToast.reset();
			XListView lv = Robolectric.buildActivity(GameCenterActivity_.class).setup().get().findViewById(R.id.idGameList);
			ThreadPoolExecutor bg = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
			waitFor(() -> bg.getCompletedTaskCount() == bg.getTaskCount());
			assertEquals(3, lv.getCount());
			assertNull(ShadowToast.getTextOfLatestToast());
			assertNull(crash[0]);
		} finally {
			System.setProperty("http.proxyPort", "" + server.getPort());
			Thread.setDefaultUncaughtExceptionHandler(old);
			bad.stop(0);
		}
	}
}
