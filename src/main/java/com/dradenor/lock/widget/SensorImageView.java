/*
 * Pans a bitmap sideways inside an ImageView. AddTranslateX and DecTranslateX shift a stored
 * offset by 5 px per call within a limit taken from the bitmap size. onDraw applies that offset
 * only under CENTER_CROP.
 */
package com.dradenor.lock.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SensorImageView extends ImageView
{
	private final int STEP_MOVE_DIS = 5;
	private int mTranslaX = 0;
	private Bitmap oriBitmap;
	
	public SensorImageView(Context context)
	{
		super(context);
	}
	
	public SensorImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public SensorImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returns false while it moves or when no bitmap is set. Returns true once the offset is at
	 * the negative limit or the scale type is CENTER_INSIDE, so a caller can keep calling until it
	 * gets true.
	 */
	public boolean DecTranslateX()
	{
		int distance = GetMoveDistance();
		if( distance == 0 ) return false;
		
		if( mTranslaX > distance*-1 && getScaleType() != ScaleType.CENTER_INSIDE )
		{
			mTranslaX -= STEP_MOVE_DIS;
			mTranslaX = mTranslaX<distance*-1 ? distance*-1 : mTranslaX;
			this.postInvalidate();
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// Kept so GetMoveDistance can read the bitmap's own dimensions.
		oriBitmap = bm; 
	    super.setImageBitmap(bm);
	}

	/**
	 * Mirrors DecTranslateX toward the positive limit. For example, at 258 with a limit of 260,
	 * one call adds 5 and clamps the offset to 260.
	 */
	public boolean AddTranslateX()
	{
		int distance = GetMoveDistance();
		if( distance == 0 ) return false;

		if( mTranslaX < distance && getScaleType() != ScaleType.CENTER_INSIDE )
		{
			mTranslaX += STEP_MOVE_DIS;
			mTranslaX = mTranslaX>distance ? distance : mTranslaX;
			this.postInvalidate();
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Half the width by which the bitmap overflows the view once scaled to the view's height. An
	 * 800x500 bitmap in a 1080x1000 view scales by 2 to 1600 wide, giving (1600-1080)/2 = 260.
	 */
	private int GetMoveDistance()
	{
		if(oriBitmap != null)
		{
			Bitmap bitmap = oriBitmap;
			
			float bHeight = bitmap.getHeight();
			float bWidth = bitmap.getWidth();

			float scale = this.getHeight() / bHeight;
			float tWidth = bWidth*scale;
			
			int nDistance = (int)((tWidth - this.getWidth())*0.5f);
			return nDistance;
		}
		else
		{
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Other scale types draw without the offset, even though the step methods still change it
		// unless the type is CENTER_INSIDE.
		if( this.getScaleType() == ScaleType.CENTER_CROP )
		{
			canvas.translate(mTranslaX, 0);
		}
		
		super.onDraw(canvas);
	}
}
