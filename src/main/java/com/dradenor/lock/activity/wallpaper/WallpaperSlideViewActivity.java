/*
 * Plays a full-screen slideshow of the WallpaperItem list passed in the intent, starting at the
 * given index. Two stacked SensorImageViews share a FrameLayout. Each image loads into the front
 * view through ImageLoader. When it arrives, a random entrance animation plays and a delayed
 * Handler message fires after `time` seconds. That message goes to dismiss, which copies the
 * bitmap to the back view and loads the next item, stopping at the last one. While resumed,
 * accelerometer readings shift the front view sideways, and a confirmed single tap ends the
 * slideshow once the current image has loaded.
 */
package com.dradenor.lock.activity.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradenor.lock.R;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.widget.SensorImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class WallpaperSlideViewActivity extends Activity {
	private String url = null;
	/**
	 * The intent extra "listobj" replaces this list in onCreate. Its items are read by index in
	 * initItem.
	 */
	List<WallpaperItem> list = new ArrayList<WallpaperItem>();
	/**
	 * Holds the bitmap of the item most recently loaded. dismiss paints it onto the back view, so
	 * the old image stays behind the front view while the next one loads.
	 */
	private Bitmap CurBitmap; 

	private GestureDetector gestureDetector;

	private int time;
	private int index;

	private SensorImageView gallery ;
	private SensorImageView galleryFront ;
     
	/**
	 * Stays false until the first show. Until then the back view has no image, so there is nothing
	 * for an exit animation to act on.
	 */
	private boolean bShowFront = false;
	private boolean isLoad;
    protected ScaleType mImageScaleType = ScaleType.CENTER_CROP;
    
	private DisplayImageOptions webOptions;

	LayoutInflater layoutInflater;
	ImageView imageView;
	LinearLayout viewGroup;
	/**
	 * animInId and animOutId are paired by position and both hold ten entries. A single index from
	 * show() therefore selects a matching entrance and exit pair.
	 */
	int[] animInId = { R.anim.slideshow_show_1, R.anim.slideshow_show_2,
			R.anim.slideshow_show_3, R.anim.slideshow_show_4,
			R.anim.slideshow_show_5, R.anim.slideshow_show_6,
			R.anim.slideshow_show_7, R.anim.slideshow_show_8,
			R.anim.slideshow_show_9, R.anim.slideshow_show_10 };

	int[] animOutId = { R.anim.slideshow_hide_1, R.anim.slideshow_hide_2,
			R.anim.slideshow_hide_3, R.anim.slideshow_hide_4,
			R.anim.slideshow_hide_5, R.anim.slideshow_hide_6,
			R.anim.slideshow_hide_7, R.anim.slideshow_hide_8,
			R.anim.slideshow_hide_9, R.anim.slideshow_hide_10 };



	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	private SensorManager sm ;
	private Sensor mSensor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are added back view first, so galleryFront is drawn on top and covers gallery
		// wherever it has content.
		FrameLayout frameLayout = new FrameLayout(WallpaperSlideViewActivity.this);

		gallery = new SensorImageView(this);
		gallery.setScaleType(ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams FrameParam = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		gallery.setLayoutParams(FrameParam);
		frameLayout.addView(gallery);
		
		galleryFront = new SensorImageView(this);
		galleryFront.setScaleType(ScaleType.CENTER_INSIDE);
		galleryFront.setLayoutParams(FrameParam);
		frameLayout.addView(galleryFront);

		frameLayout.setBackgroundColor(Color.BLACK);
		setContentView(frameLayout);

		InitGesure();
		
		// Images are cached in memory and on disk and decoded as RGB_565. A loading drawable shows
		// while a request runs and a failure image shows when it fails.
		webOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.showImageOnLoading(R.drawable.loading_anim)
		.showImageOnFail(R.mipmap.image_failed)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer()).build();

		// Extras: "index" is the starting item (default 0) and "time" is the seconds each image
		// stays on screen (default 3, giving a 3000 ms delay in show).
		list = (ArrayList<WallpaperItem>) getIntent().getSerializableExtra("listobj");
		index = getIntent().getIntExtra("index", 0);
		time = getIntent().getIntExtra("time", 3);
		int nScale = getIntent().getIntExtra("scale", 0);
		if(nScale == 1)
			mImageScaleType = ScaleType.CENTER_INSIDE;
		else
			mImageScaleType = ScaleType.CENTER_INSIDE;
		
		initItem(index);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch so it can recognise a confirmed single tap, and the event
		// still goes on to the default handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	@Override
	protected void onPause() {
		// 取消监听器
		sm.unregisterListener(sensorEventListener);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// The SensorManager is fetched and the listener registered on every resume. onPause
		// unregisters through `sm`, which only exists once onResume has run.
		initSensorListenter(WallpaperSlideViewActivity.this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null); // 结束后不再播放下一张
		super.onDestroy();
	}

	private void initItem(int num) {
		Log.e("num", num + "");
		// isLoad stays false until this item's image arrives or fails, and a single tap uses it to choose
		// between leaving the slideshow and showing a loading message.
		isLoad = false;

		url = list.get(num).getSrc();  
		// The loading placeholder is shown fitted inside the view. The chosen scale type is
		// applied only once the real bitmap arrives.
		galleryFront.setScaleType(ScaleType.CENTER_INSIDE); 
		imageLoader.displayImage(url, galleryFront, webOptions, new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				isLoad = true;
				CurBitmap = bitmap;

				((SensorImageView)view).setScaleType(mImageScaleType); 
				// Math.random()*10+1 lies in [1, 11), and the remainder by 10 truncates to 0–9.
				// For example, 0.37 gives 4.7 and index 4, while 0.95 gives 10.5, then 0.5, and
				// index 0.
				int n = (int) ((Math.random() * 10 + 1) % animInId.length);
				show(n);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// 加载失败时显示失败图，照常播放下一张，单击可退出
				isLoad = true;
				// A failed item still goes through show, with animation pair 0, so its delayed
				// message keeps the slideshow moving. CurBitmap is left as it was.
				show(0);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
		}
		);
	}
	
	
	private void SingleClicked()
	{
		// isLoad is set by either loading callback, so a tap exits only after the current item has
		// finished loading, whether it succeeded or failed.
		if (isLoad) {
			Toast.makeText(WallpaperSlideViewActivity.this, "幻灯播放已取消...",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(WallpaperSlideViewActivity.this, "图片正在加载...",
					Toast.LENGTH_SHORT).show();
		}		
	}
	private void InitGesure()
	{
		// 得到gestureDetector对象
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {// 创建手势监听类，单击时退出幻灯播放
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return super.onDoubleTap(e);
					}

					@Override
					public void onLongPress(MotionEvent e) {
						
						super.onLongPress(e);
					}

					// onSingleTapConfirmed fires only after the double-tap window passes, so a
					// double tap never counts as two exits.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {						 
						SingleClicked();
						return true;
					}

				});
	}
	
	protected void DoubleClicked() {

		if(mImageScaleType == ScaleType.CENTER_CROP)
			mImageScaleType = ScaleType.CENTER_INSIDE;
		else
			mImageScaleType = ScaleType.CENTER_CROP;
		
		gallery.setScaleType(mImageScaleType);
		galleryFront.setScaleType(mImageScaleType);
		
	}

	private void show(int num) {
		
		// From the second image on, the back view plays the exit animation at the same index while
		// the front view plays the entrance.
		if (bShowFront) {
			Animation mAnim = AnimationUtils.loadAnimation(
					WallpaperSlideViewActivity.this, animOutId[num]);
			gallery.startAnimation(mAnim);
		}
		bShowFront = true;
		Animation mAnim = AnimationUtils.loadAnimation(
				WallpaperSlideViewActivity.this, animInId[num]);
		galleryFront.startAnimation(mAnim);

		// msg.what carries the animation index. dismiss receives it but does not read it. Each
		// show queues exactly one message, and that message triggers the next load.
		Message msg = new Message();
		msg.what = num;
		mHandler.sendMessageDelayed(msg, time * 1000);
	}

	private void dismiss(int num) {
		// On the last item nothing is queued or loaded, so the slideshow stays on that image. With
		// three items, index 2 ends it.
		if (index != (list.size() - 1)) {
			gallery.setScaleType(mImageScaleType); 
			gallery.setImageBitmap(CurBitmap);
			
			index++;
			initItem(index);
		}
	}

	/**
	 * Overriding dispatchMessage rather than handleMessage sends every message to dismiss(), with
	 * msg.what carrying the animation index. onDestroy drops the messages still pending.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg != null) {
				dismiss(msg.what);
			}
		}
	};
	
	private void initSensorListenter(Context c) {
		sm = (SensorManager) c
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = sm
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(sensorEventListener, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	/**
	 * lastUpdateTime and CHANGE_TIMEOUT throttle sensor handling. Readings less than 20 ms after
	 * the previous handled one are dropped.
	 */
	protected long lastUpdateTime = 0;
	protected long	 CHANGE_TIMEOUT = 20;
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		

		@Override
		public void onSensorChanged(SensorEvent event) {					  
			
			// 现在检测时间
			long currentUpdateTime = System.currentTimeMillis();
			
			// 两次检测的时间间隔
			long timeInterval = currentUpdateTime - lastUpdateTime;
			
			// 判断是否达到了检测时间间隔
			
			if (timeInterval < CHANGE_TIMEOUT) return; 
			// 现在的时间变成last时间
			lastUpdateTime = currentUpdateTime;

			// values[0] is the accelerometer's x axis in m/s². Readings from 1 to 10 call
			// OnDirectionRight, and readings from -10 to -1 call OnDirectionLeft. Anything between
			// -1 and 1, or beyond ±10, leaves the view unmoved.
			if (event.values[0] <= 10 && event.values[0] >= 1) {
				// 向左
				OnDirectionRight();
			}
			else {
				if (event.values[0] <= -1 && event.values[0] >= -10) {
					// 向右
					OnDirectionLeft();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	
	protected void OnDirectionLeft() 
	{
		if(galleryFront != null)			
			galleryFront.AddTranslateX();
	}
	protected void OnDirectionRight() {

		if(galleryFront != null)			
		    galleryFront.DecTranslateX();
	}
}
