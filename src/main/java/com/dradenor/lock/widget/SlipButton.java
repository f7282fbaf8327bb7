package com.dradenor.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a green track with the knob on the right when on, a grey one with the knob on
 * the left when off. A tap flips it and reports the new state; setCheck reports nothing.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean mChecked;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable is what sends a tap to performClick.
		setClickable(true);
	}

	public void setCheck(boolean check) {
		mChecked = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener and super.performClick run, so both the listener and
		// any OnClickListener see the new state.
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52x30 dp. resolveSize lets an exact size from the layout win.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float r = getHeight() / 2f;
		mRect.set(0, 0, w, getHeight());
		mPaint.setColor(mChecked ? 0xff4cd964 : 0xffcccccc);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's centre sits one half-height from an end, so it lies inside the round end. Its
		// radius is 0.85 of that half-height.
		canvas.drawCircle(mChecked ? w - r : r, r, r * 0.85f, mPaint);
	}
}
