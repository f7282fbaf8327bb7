/*
 * Robolectric tests of the game lists. They open the all-games list from the game centre, page it
 * through its footer and open a game page, and check that a refresh recovers after a failed first
 * load. They also cover the played-games history with its edit mode. Activities are built from the
 * intents the game centre starts, and waitFor steps the main looper until the server answers and
 * the background work have shown.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.lock.activity.game.AllGameActivity;
import com.dradenor.lock.activity.game.AllGameActivity_;
import com.dradenor.lock.activity.game.AllHistoryGameActivity_;
import com.dradenor.lock.activity.game.GameCenterActivity_;
import com.dradenor.lock.activity.game.WebViewGameActivity;
import com.dradenor.lock.adapter.GameListAdapter;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.db.GameItemDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A very tall screen, so that the rows the tests reach through getChildAt are laid out.
 */
@Config(qualifiers = "h2000dp")
public class AllGameTest extends AppTest {

	/**
	 * The last adapter position is the list footer, and its first child is the footer text whose
	 * visibility the tests watch.
	 */
	private static View footer(ListView lv) {
		return ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
	}

	/**
	 * position is an index among the laid-out child views, not an adapter position.
	 */
	private static GameListAdapter.Holder row(ListView lv, int position) {
		return (GameListAdapter.Holder) lv.getChildAt(position).getTag();
	}

	private static Activity open(int link, Class<? extends Activity> expected) throws Exception {
		Activity center = Robolectric.buildActivity(GameCenterActivity_.class).setup().get();
		// The game centre must show its 13 entries before its links are clicked. The extra step
		// then runs whatever UI work was posted.
		waitFor(() -> ((ListView) center.findViewById(R.id.idGameList)).getCount() == 13);
		waitFor(() -> true);
		center.findViewById(link).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test // job 11: MoreGame lists every game, 10 a page, and a row opens its game
	public void allGames() throws Exception {
		Activity a = open(R.id.MoreGame, AllGameActivity_.class);
		ListView lv = a.findViewById(R.id.idGameList);
		waitFor(() -> lv.getAdapter() != null && footer(lv).getVisibility() == View.VISIBLE);
		// 12 is the first page of 10 plus header and footer. After the footer tap, 16 adds 4 more,
		// and the footer text is expected to be GONE.
		assertEquals(12, lv.getCount());
		footer(lv).performClick();
		waitFor(() -> footer(lv).getVisibility() == View.GONE);
		assertEquals(16, lv.getCount());
		waitFor(() -> true);
		row(lv, 1).btnGameOpen.performClick();
		waitFor(() -> true);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewGameActivity.class.getName(), web.getComponent().getClassName());
		// Row 1 must open game 1 with tracking_id 4. Any userkey is accepted.
		assertTrue(web.getStringExtra("url").matches("http://h5\\.lockapp\\.example/page\\.html\\?game=1&userkey=.*&tracking_id=4"));
	}

	@Test // job 11 rule: after a failed page a refresh still loads
	public void refreshAfterFailure() throws Exception {
		ActivityController<AllGameActivity_> c = Robolectric.buildActivity(AllGameActivity_.class);
		// The first page's request gets HTTP 200 with status "1". The later onRefresh goes to the
		// normal server and must still fill the first page.
		failing(200, "{\"status\":\"1\"}", c::setup);
		AllGameActivity a = c.get();
		ListView lv = a.findViewById(R.id.idGameList);
		a.onRefresh();
		waitFor(() -> lv.getCount() == 12);
	}

	@Test // job 12: MoreMyGame lists played games newest first; a tap plays one; edit mode deletes; back leaves edit mode, then closes
	public void history() throws Exception {
		GameItemDao dao = new GameItemDao(app());
		// Three played games with open times at 10, 12 and 11 o'clock. Newest first, the expected
		// order is ids 2, 3, 1.
		for (String[] played : new String[][] {{"1", "10"}, {"2", "12"}, {"3", "11"}}) {
			GameItem g = new GameItem();
			g.id = played[0];
			g.open_time = "2020-01-01 " + played[1] + ":00:00";
			dao.GameItemCreate(g);
		}
		Activity a = open(R.id.MoreMyGame, AllHistoryGameActivity_.class);
		waitFor(() -> true);
		ListView lv = a.findViewById(R.id.idGameList);
		assertEquals(3, lv.getCount());
		assertEquals("数字2048", row(lv, 0).tvGameName.getText().toString());
		assertEquals("天天跑酷", row(lv, 1).tvGameName.getText().toString());
		assertEquals("消灭星星", row(lv, 2).tvGameName.getText().toString());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> true);
		assertEquals(WebViewGameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Playing the top row (id 2) must rewrite its open time.
		assertNotEquals("2020-01-01 12:00:00", dao.get(2).open_time);

		TextView edit = a.findViewById(R.id.MenuEdit);
		edit.performClick();
		waitFor(() -> true);
		// In edit mode the row button becomes the delete button. Deleting row 1 (id 3) clears its
		// open time and leaves two rows.
		assertEquals("删除", row(lv, 1).btnGameOpen.getText().toString());
		row(lv, 1).btnGameOpen.performClick();
		waitFor(() -> true);
		assertNull(dao.get(3).open_time);
		assertEquals(2, lv.getCount());
		// The first back leaves edit mode and the second closes the activity. The edit label must
		// be showing after each.
		for (int i = 0; i < 2; i++) {
			assertFalse(a.isFinishing());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("编辑", edit.getText().toString());
		}
		assertTrue(a.isFinishing());
	}
}
