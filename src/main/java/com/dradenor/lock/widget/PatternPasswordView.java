/*
 * Lets the user trace a pattern over a 3x3 grid of circles and reports the digits of the circles
 * touched, in touch order, when the finger lifts. onSizeChanged sets the square grid geometry that
 * cx, cy, onTouchEvent and onDraw all share. mPoints holds the sequence that touch handling builds
 * and drawing reads. ClearText either empties it at once or marks it red and empties it 800 ms
 * later through the posted mClear.
 */
package com.dradenor.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 3x3 pattern lock. The points are numbered 1 to 9 row by row; on finger up the listener gets
 * the touched points in order, e.g. "1235". The pattern stays drawn until ClearText or the next
 * touch.
 */
public class PatternPasswordView extends View {

	public interface OnGestureFinishListener {
		/**
		 * Called on finger up only when at least one point was touched, with digits '1' to '9',
		 * each at most once.
		 */
		void OnGestureFinish(String text);
	}

	private OnGestureFinishListener listener;
	/**
	 * Each digit is appended only after an indexOf check, so it appears at most once and the
	 * length stays between 0 and 9.
	 */
	private final StringBuilder mPoints = new StringBuilder();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	/**
	 * mCell is a third of the shorter side, and mLeft and mTop centre the square. mX and mY keep
	 * the last touch so onDraw can run the line on to the finger.
	 */
	private float mCell, mLeft, mTop, mX, mY;
	private boolean mDrawing, mError;

	/**
	 * Shared by ClearText and onTouchEvent. A new touch removes it, so a pending clear cannot wipe
	 * a pattern drawn after it was posted.
	 */
	private final Runnable mClear = new Runnable() {
		@Override
		public void run() {
			mError = false;
			mPoints.setLength(0);
			invalidate();
		}
	};

	public PatternPasswordView(Context context) {
		this(context, null);
	}

	public PatternPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * true clears at once; false (a wrong pattern) shows it red for a moment first.
	 */
	public void ClearText(boolean right) {
		// Drops any earlier delayed clear so that only the latest call decides when the pattern
		// goes.
		removeCallbacks(mClear);
		if (right) {
			mClear.run();
		} else {
			mError = true;
			invalidate();
			postDelayed(mClear, 800);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: a 300x500 view gives side 300, mCell 100, mLeft 0 and mTop 100.
		float side = Math.min(w, h);
		mCell = side / 3;
		mLeft = (w - side) / 2;
		mTop = (h - side) / 2;
	}

	/**
	 * The column comes from i % 3 and the row from i / 3 in cy. For mCell 100, index 5 (point 6)
	 * is column 2, row 1, centred at mLeft+250, mTop+150.
	 */
	private float cx(int i) {
		return mLeft + mCell * (i % 3 + 0.5f);
	}

	private float cy(int i) {
		return mTop + mCell * (i / 3 + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mClear);
			mError = false;
			mPoints.setLength(0);
			mDrawing = true;
			// the down point may already be on a circle: go on as a move
		case MotionEvent.ACTION_MOVE:
			if (!mDrawing) {
				break;
			}
			for (int i = 0; i < 9; i++) {
				String point = String.valueOf(i + 1);
				// The hit radius 0.35 of a cell (35 px for a 100 px cell) is under half a cell, so
				// at most one circle matches a position.
				if (Math.hypot(mX - cx(i), mY - cy(i)) < mCell * 0.35
						&& mPoints.indexOf(point) < 0) {
					mPoints.append(point);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// An up with no touched point, or without a preceding down, reports nothing.
			boolean finished = mDrawing && mPoints.length() > 0;
			mDrawing = false;
			if (finished && listener != null) {
				listener.OnGestureFinish(mPoints.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDrawing = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mError ? Color.RED : 0xff33b5e5;
		// Drawn rings use 0.3 of a cell, a little less than the 0.35 hit radius.
		float r = mCell * 0.3f;
		mPaint.setStrokeWidth(mCell * 0.03f);
		for (int i = 0; i < 9; i++) {
			boolean on = mPoints.indexOf(String.valueOf(i + 1)) >= 0;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(on ? color : Color.WHITE);
			canvas.drawCircle(cx(i), cy(i), r, mPaint);
			if (on) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx(i), cy(i), r * 0.3f, mPaint);
			}
		}
		if (mPoints.length() == 0) {
			return;
		}
		mPath.reset();
		for (int k = 0; k < mPoints.length(); k++) {
			// Turns the digit character back into a grid index, '1' to 0 through '9' to 8.
			int i = mPoints.charAt(k) - '1';
			if (k == 0) {
				mPath.moveTo(cx(i), cy(i));
			} else {
				mPath.lineTo(cx(i), cy(i));
			}
		}
		if (mDrawing) {
			mPath.lineTo(mX, mY);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(mCell * 0.05f);
		canvas.drawPath(mPath, mPaint);
	}
}
