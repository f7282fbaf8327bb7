/*
 * Opens the web game screen with a URL and checks it through the shadow WebView: the URL is
 * loaded, and a pause and resume reach the WebView without reloading it. The floating menu button
 * is then dragged, and its position is checked for following the finger and for being clamped at
 * the left edge. tap tells a clean tap, which opens the popup and dims the window, from one with a
 * small move, which opens nothing. Back opens the same popup instead of leaving, and the popup's
 * close button finishes the activity.
 */
package com.dradenor.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dradenor.lock.activity.game.WebViewGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebViewGameTest extends AppTest {

	@Before
	public void frames() {
		ShadowChoreographer.setPaused(false); // the button must be laid out
	}

	@Test // job 13: loads the URL (kept over a pause), the menu button drags (no popup after a drag), it and back open the popup, close ends the screen
	public void webGameScreen() {
		String url = "http://game.example/g.html";
		// setup() runs create, start and resume, so the URL is already loaded when it is checked.
		ActivityController<WebViewGameActivity> c = Robolectric.buildActivity(WebViewGameActivity.class, new Intent(app(), WebViewGameActivity.class).putExtra("url", url)).setup();
		Activity a = c.get();
		// The WebView is not found by id; it is reached as the first child of idWeb's first child,
		// so this depends on that nesting.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.idWeb)).getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		c.pause().resume();
		assertEquals(0, shadowOf(web).getReloadInvocations());
		assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());

		View btn = a.findViewById(R.id.btn);
		int left = btn.getLeft(), top = btn.getTop(), width = btn.getWidth();
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 30, 0));
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 130, 0));
		// The move from (200, 30) to (150, 130) is dx = -50 and dy = +100, and the button must
		// move by exactly that.
		assertEquals(left - 50, btn.getLeft());
		assertEquals(top + 100, btn.getTop());
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, -500, 130, 0));
		assertEquals(0, btn.getLeft()); // kept on the screen
		// An unchanged width shows the button was moved back inside the screen, not squeezed.
		assertEquals(width, btn.getWidth());

		// Even a 2×4 px move between down and up counts as a drag, so no popup may appear.
		tap(btn, MotionEvent.ACTION_MOVE);
		assertNull(shadowOf(app()).getLatestPopupWindow());
		tap(btn, MotionEvent.ACTION_UP);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup dims the window to 0.4 alpha, and dismissing it must restore 1.
		assertEquals(0.4f, a.getWindow().getAttributes().alpha, 0.01);
		popup.dismiss();
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0.01);
		// Back must report the key as handled and show the popup rather than finish the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(popup.isShowing());
		assertFalse(a.isFinishing());
		popup.getContentView().findViewById(R.id.btnclose).performClick();
		assertFalse(popup.isShowing());
		assertTrue(a.isFinishing());
	}

	/** Touches the button and lifts the finger, with a small move in between if asked. */
	private static void tap(View btn, int moveOrUp) {
		// Event times are 0, 10 and 20 with down time 0; when moveOrUp is UP, two UP events follow
		// the DOWN.
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 10, moveOrUp, 12, 14, 0));
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 12, 14, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
