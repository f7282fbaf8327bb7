package com.dradenor.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A guide laid over the whole window: dims it except for a ring around the target, shows the
 * description and a "知道了" button. Touches on the target go through to it; a tap on the button
 * removes the guide and calls gotItClicked(). It is GONE until it is really shown.
 */
public class ShowTipsView extends View {

	View target;
	String description;
	int delay;
	private boolean displayOneTime;
	private int displayOneTimeID;
	private ShowTipsViewInterface callback;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mHole = new RectF();
	private final RectF mButton = new RectF();
	private final float mDensity;

	public ShowTipsView(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
		// The view stays GONE until the delayed runnable in show has added it to the window.
		setVisibility(GONE);
	}

	public void setDisplayOneTime(boolean displayOneTime) {
		this.displayOneTime = displayOneTime;
	}

	public void setDisplayOneTimeID(int displayOneTimeID) {
		this.displayOneTimeID = displayOneTimeID;
	}

	public void setCallback(ShowTipsViewInterface callback) {
		this.callback = callback;
	}

	/**
	 * Shows the guide after the delay and returns true, or returns false when it is to be shown
	 * once only and was shown before (remembered by its id).
	 */
	public boolean show(final Activity activity) {
		// The shown-once flag is kept per id, so guides sharing an id share one flag.
		final SharedPreferences sp = activity.getSharedPreferences("showtips", Context.MODE_PRIVATE);
		final String key = "shown_" + displayOneTimeID;
		if (displayOneTime && sp.getBoolean(key, false)) {
			return false;
		}
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the activity finishes during the delay, nothing is added and the flag stays
				// unset.
				if (activity.isFinishing()) {
					return;
				}
				int[] location = new int[2];
				// The target is measured after the delay, when it has been laid out. This view
				// fills the decor view, so window coordinates match its own.
				target.getLocationInWindow(location);
				float pad = 8 * mDensity;
				mHole.set(location[0] - pad, location[1] - pad, location[0] + target.getWidth() + pad,
						location[1] + target.getHeight() + pad);
				decor.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setVisibility(VISIBLE);
				if (displayOneTime) {
					// The flag is written only once the guide is really on screen. commit writes
					// it at once.
					sp.edit().putBoolean(key, true).commit();
				}
			}
		}, delay);
		return true;
	}

	/** The "got it" tap: removes the guide and tells the callback. */
	public void setOnclickOver() {
		setVisibility(GONE);
		// Removal happens only while attached, so a second call does no harm.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (callback != null) {
			callback.gotItClicked();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		mPath.reset();
		// With EVEN_ODD, the oval inside the full rectangle is left undimmed.
		mPath.setFillType(Path.FillType.EVEN_ODD);
		mPath.addRect(0, 0, w, getHeight(), Path.Direction.CW);
		mPath.addOval(mHole, Path.Direction.CW);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xb0000000);
		canvas.drawPath(mPath, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(Color.WHITE);
		canvas.drawOval(mHole, mPaint);

		// text and button go on the side of the target with more room
		float textY = mHole.centerY() < getHeight() / 2 ? mHole.bottom + 40 * mDensity
				: mHole.top - 80 * mDensity;
		// The button is 100 dp wide and 40 dp tall, centred across the view, with its top 15 dp
		// below the description's baseline.
		mButton.set(w / 2 - 50 * mDensity, textY + 15 * mDensity, w / 2 + 50 * mDensity,
				textY + 55 * mDensity);
		// The outline reuses the white stroke paint from the ring.
		canvas.drawRoundRect(mButton, 6 * mDensity, 6 * mDensity, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(18 * mDensity);
		canvas.drawText(description, w / 2, textY, mPaint);
		// The baseline 6 dp below the button's centre centres the 18 dp text by eye.
		canvas.drawText("知道了", w / 2, mButton.centerY() + 6 * mDensity, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on a down inside the ring lets the whole gesture go to the views below.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mHole.contains(event.getX(), event.getY())) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && mButton.contains(event.getX(), event.getY())) {
			setOnclickOver();
		}
		// Every other touch is used up here, so the dimmed window cannot be worked.
		return true;
	}
}
