package com.dradenor.lock.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down: touches reach ViewPager with x and y swapped, and a page
 * transformer moves the pages from the side to above and below. Vertical drags are taken here,
 * sideways ones are left to the pages (the lock screen's horizontal ViewPagers).
 */
public class VerticalViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Cancels ViewPager's sideways offset of the page, then places it one height up or
				// down by its position. For example, position 1 sits one height below.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		});
	}

	/** Swaps x and y, scaled to the view's size; doing it twice gives the event back. */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// For example, in a 1000x2000 view, (100, 400) becomes (200, 200), and swapping again
		// gives (100, 400).
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	/** The pages scroll sideways only, so a vertical drag is never theirs. */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The event is changed in place, so it is swapped back before the caller or the children
		// use it again.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(swapXY(ev));
		swapXY(ev);
		return handled;
	}
}
