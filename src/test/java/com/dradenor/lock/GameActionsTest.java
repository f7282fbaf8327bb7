/*
 * Robolectric tests of the game list's row buttons. They cover opening web, runtime and
 * uninstalled app games, toggling a game's lock state, and showing and cancelling a download. Each
 * test gets the list from center(), reads a row's holder with row() and clicks through tap(). The
 * download test swaps in the Sizes shadow, so every DownloadManager query is counted and reports
 * fixed byte counts. That lets it check a row's progress text and that querying stops once the
 * activity finishes. Server effects are read from the inherited server object.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dradenor.lock.activity.game.GameCenterActivity_;
import com.dradenor.lock.activity.game.WebViewGameActivity;
import com.dradenor.lock.adapter.GameListAdapter;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.service.UpdataService;
import com.dradenor.lock.util.SystemInfo;

import org.egret.egretruntimelauncher.GamePlayActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A very tall screen keeps every list row laid out, since row() reaches rows through getChildAt,
 * which only covers laid-out children.
 */
@Config(qualifiers = "h2000dp")
public class GameActionsTest extends AppTest {
	/**
	 * The same url is the expected download extra in openAndLock, the enqueued request uri and the
	 * downloadUrl broadcast in download.
	 */
	private static final String APK = "http://dl.lockapp.example/apk/racing.apk";

	/**
	 * Counts each query and replaces its result with a cursor holding only the uri, a total of
	 * 2048 bytes and 1024 downloaded.
	 */
	@Implements(DownloadManager.class)
	public static class Sizes extends ShadowDownloadManager {
		/**
		 * Static and never reset here, so download compares two readings taken within one test
		 * rather than an absolute count.
		 */
		static int queries;

		@Implementation
		protected Cursor query(DownloadManager.Query q) {
			queries++;
			// The parent shadow returns a row for each request enqueued on it; each is copied
			// keeping its uri, so 1024 of 2048 bytes later shows as "1K/2K".
			Cursor c = super.query(q);
			MatrixCursor m = new MatrixCursor(new String[] {DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
			while (c.moveToNext())
				m.addRow(new Object[] {c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), 2048, 1024});
			return m;
		}
	}

	/**
	 * Waits until the list holds 13 entries, then gives queued work one more pass before the tests
	 * read rows.
	 */
	private static ListView center() throws Exception {
		ListView lv = Robolectric.buildActivity(GameCenterActivity_.class).setup().get().findViewById(R.id.idGameList);
		waitFor(() -> lv.getCount() == 13);
		waitFor(() -> true);
		return lv;
	}

	/**
	 * Positions are ListView child indexes, not indexes into the game data: in openAndLock,
	 * tapping row 11 sends index 9, and row 3 toggles the game with id 2.
	 */
	private static GameListAdapter.Holder row(ListView lv, int position) {
		return (GameListAdapter.Holder) lv.getChildAt(position).getTag();
	}

	/**
	 * The always-true wait after the click lets work queued by the click run before the caller
	 * asserts.
	 */
	private static void tap(View v) throws Exception {
		v.performClick();
		waitFor(() -> true);
	}

	@Test // job 10: a row opens its web, runtime or uninstalled app game; the lock button adds (sent to the server) and removes (not sent)
	public void openAndLock() throws Exception {
		ListView lv = center();
		Activity a = (Activity) lv.getContext();
		tap(row(lv, 2).btnGameOpen);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewGameActivity.class.getName(), web.getComponent().getClassName());
		// Only a prefix is checked, because further parameters follow the trailing "&".
		assertTrue(web.getStringExtra("url").startsWith("http://h5.lockapp.example/page.html?game=1&userkey=" + SystemInfo.User_id + "&"));
		tap(row(lv, 9).btnGameOpen);
		assertEquals(GamePlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Clears services started during setup, so the next started service is the one caused by
		// this tap.
		shadowOf(app()).clearStartedServices();
		tap(row(lv, 11).btnGameOpen);
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals(UpdataService.class.getName(), download.getComponent().getClassName());
		assertEquals(APK, download.getStringExtra("url"));
		assertEquals(9, download.getIntExtra("index", -1));
		assertEquals("11", download.getStringExtra("gameId"));

		GameItemDao dao = new GameItemDao(app());
		// The first tap sets game 2's add_lock_time locally, and the server then lists "2" as the
		// user's only lock game; the second tap clears it.
		tap(row(lv, 3).btnGameState);
		assertNotNull(dao.get(2).add_lock_time);
		waitFor(() -> server.lockGames(SystemInfo.User_id).equals(List.of("2")));
		tap(row(lv, 3).btnGameState);
		assertNull(dao.get(2).add_lock_time);
		// Exactly one set request shows the removal at the second tap was not sent.
		assertEquals(1, server.requests().stream().filter(r -> r.contains("act=game.gameUserAdd.set")).count());
	}

	@Test // job 10: a started download is saved and shown in THAT game's row (not the one above), the row cancels it; closing the screen ends the polling
	@Config(shadows = Sizes.class)
	public void download() throws Exception {
		ListView lv = center();
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// Enqueued on the shadowed DownloadManager so that Sizes' query has a row to report.
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse(APK)));
		app().sendBroadcast(new Intent("com.dradenor.lock.service.downloadstart").putExtra("DownloadId", id).putExtra("gameId", "11").putExtra("downloadUrl", APK));
		// Ends when either row shows text, so a download drawn in the row above fails the
		// assertions below instead of timing out.
		waitFor(() -> row(lv, 10).tvDownloadInfo.length() + row(lv, 11).tvDownloadInfo.length() > 0);
		assertEquals("1K/2K", row(lv, 11).tvDownloadInfo.getText().toString());
		assertEquals(View.VISIBLE, row(lv, 11).layoutDownload.getVisibility());
		assertEquals("取消", row(lv, 11).btnGameOpen.getText().toString());
		assertEquals(0, row(lv, 10).tvDownloadInfo.length());
		GameItemDao dao = new GameItemDao(app());
		assertEquals("" + id, dao.get(11).download_id);
		tap(row(lv, 11).btnGameOpen);
		// Cancelling from the row removes the request from DownloadManager and empties the saved
		// download_id.
		assertEquals(0, shadowOf(dm).getRequestCount());
		assertEquals("", dao.get(11).download_id);

		// A second download is started only to observe querying after the screen closes.
		id = dm.enqueue(new DownloadManager.Request(Uri.parse(APK)));
		app().sendBroadcast(new Intent("com.dradenor.lock.service.downloadstart").putExtra("DownloadId", id).putExtra("gameId", "11").putExtra("downloadUrl", APK));
		waitFor(() -> dao.get(11).download_id.length() > 0);
		((Activity) lv.getContext()).finish();
		// The first pause lets any query already under way finish; if the count still changes
		// during the second pause, a query ran after finish.
		Thread.sleep(1200);
		int polled = Sizes.queries;
		Thread.sleep(2200);
		assertEquals(polled, Sizes.queries);
	}
}
