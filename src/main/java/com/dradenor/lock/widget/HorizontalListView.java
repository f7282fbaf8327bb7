/*
 * Builds one child per adapter item during measure whenever mDataChanged is set and lays them out
 * left to right. It scrolls the view's own scroll offset, bounded through maxScroll by
 * mContentWidth from the last layout. Touches reach the children first and then the gesture
 * detector, which drags, flings through the Scroller that computeScroll drains, and maps taps to
 * children.
 */
package com.dradenor.lock.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of all the adapter's items, side by side, that scrolls and flings sideways. A tap on an
 * item reports its position to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so that the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	private int mContentWidth;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * Any change rebuilds every child at the next measure; no views are recycled.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling at touch down. Returning true lets the detector see the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly sideways drag keeps the parent, such as a vertical scroll container,
				// from taking over the touch.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the old position minus the new one, so dragging the finger left
				// makes it positive and moves the content right.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the offset moves against the finger. The fling is
				// held between 0 and maxScroll.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates, which is where children are laid out: a
				// tap at x 50 with scroll 300 hits the child covering 350.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position, because children are built
						// for every item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Also rebuilds when the adapter is replaced or set to null.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private int maxScroll() {
		// Returns 0 when the content fits: content 800 wide in a view 1000 wide cannot scroll.
		return Math.max(0, mContentWidth - getWidth());
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			// A null adapter ends the loop at once and leaves no children.
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// The true flag suppresses a further layout request while measure is still
				// running.
				addViewInLayout(child, -1, lp, true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Width is unspecified so each child takes its natural width; height follows the row's
			// own spec.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width comes from the parent's spec, not the content; height is the tallest child within
		// the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		mContentWidth = left;
		// Clamps the scroll again in case the content shrank, such as when items are removed.
		scrollToClamped(getScrollX());
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// postInvalidate asks for another frame, so scrolling continues until the Scroller
			// finishes.
			scrollToClamped(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector is called on every event, even ones a child handled, so drags and taps work
		// over clickable cells.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
