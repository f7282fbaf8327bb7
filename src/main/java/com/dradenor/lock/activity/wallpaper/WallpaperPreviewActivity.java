/*
 * Pages full-screen through the wallpaper list passed in as extras, starting at the chosen index.
 * It offers tap, double-tap, fling and tilt controls, and actions to set the lock wallpaper,
 * share, or start a slideshow. mListViews holds one slot per wallpaper, which is null until the
 * pager builds that page. It sets the page count and is the view set that scale changes and tilt
 * handling act on. A gesture detector fed by the pager's touch listener toggles the toolbar and
 * switches between crop and fit. The accelerometer listener is added in onResume and removed in
 * onPause.
 */
package com.dradenor.lock.activity.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenor.lock.MyApplication;
import com.dradenor.lock.R;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.widget.SensorImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallpaper_preview)
public class WallpaperPreviewActivity extends Activity  {
	private final String TAG = WallpaperPreviewActivity.class.getName();
	@ViewById(R.id.vPager)
	ViewPager viewPager;
	@ViewById(R.id.layout_toolbar)
	LinearLayout toolbarLayout;
	@Extra("index")
	int iIndexSelect;
	@Extra("list")
	ArrayList<WallpaperItem> list;
	@Extra("subKey")
	String subKey = "";
	
	@ViewById(R.id.iv_back)
	ImageView ivBack;
	private previewPagerAdapter mPreviewPagerAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private DisplayImageOptions webOptions;
	/**
	 * Its size must equal list.size() for the adapter count to match. Entries are swapped in place
	 * and never added or dropped after init.
	 */
	private List<View> mListViews = new ArrayList<View>();// 滑动的list
	private GestureDetector gestureDetector;
	/**
	 * The scale the user last chose. Newly built pages start as CENTER_INSIDE and switch to this
	 * once their image finishes loading.
	 */
	private ImageView.ScaleType mImageScaleType = ImageView.ScaleType.CENTER_CROP;

	@SystemService
	SensorManager sm;// 传感器
	private Sensor mSensor;

	@AfterViews
	void init() {
		mContext = this;
		// Pre-sizes mListViews with nulls so that get(position) and remove/add at any page index
		// work before that page exists.
		for (int i = 0; i < list.size(); i++) {
			mListViews.add(i, null);
		}
		initGesture();
		initImageLoader();
		initView();
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			// Reads only the accelerometer's x axis. A reading of 4.2 counts as a tilt right, and
			// -3.0 as a tilt left. Readings between -1 and 1, or beyond ±10, are ignored.
			if( event.values[0]<=10f && event.values[0]>=1f){//往右转动
				OnDirectionRight();
			}
			else if( event.values[0]<=-1f && event.values[0]>=-10f){
				OnDirectionLeft();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	private void initGesture() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						DoubleClicked();
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						SingleClicked();
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean handled = false;
						// Flinging left or right returns false either way, so paging stays with
						// the ViewPager. The detector only adds a toast when the current page is
						// already the first or last.
						if (e1.getX() < e2.getX()) {//left
							if (viewPager.getCurrentItem() == 0) {
								Toast.makeText(WallpaperPreviewActivity.this.getApplicationContext(), "亲，已经是第一张了哦", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (e2.getX() < e1.getX()) {//right
							if (viewPager.getCurrentItem() == list.size() - 1) {
								Toast.makeText(WallpaperPreviewActivity.this.getApplicationContext(), "亲，已经是最后一张了哦", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							handled = super.onFling(e1, e2, velocityX, velocityY);
						}
						return handled;
					}

				});
	}

	//单击事件
	private void SingleClicked() {
		// Toggles the toolbar the same way for either scale type.
		if (mImageScaleType == ImageView.ScaleType.CENTER_CROP) {
			if (toolbarLayout.getVisibility() != View.VISIBLE) {
				ShowTools(true);
			} else {
				HideTools(true);
			}
		} else {
			if (toolbarLayout.getVisibility() != View.VISIBLE) {
				ShowTools(true);
			} else {
				HideTools(true);
			}
		}
	}

	//双击事件
	private void DoubleClicked() {
		// Switching to fit hides the toolbar with the hide animation. Switching back to crop hides
		// it with no animation.
		if (mImageScaleType == ImageView.ScaleType.CENTER_CROP) {
			mImageScaleType = ImageView.ScaleType.CENTER_INSIDE;
			HideTools(true);
		} else {
			mImageScaleType = ImageView.ScaleType.CENTER_CROP;
			HideTools(false);
		}
		ChangeScaleType(mImageScaleType);
	}

	//改变显示位置
	private void ChangeScaleType(ImageView.ScaleType scaletype) {
		// Skips null slots. Pages not yet built pick up the new scale in onLoadingComplete.
		for (View view : mListViews) {
			SensorImageView v = (SensorImageView) view;
			if (v != null) {
				v.setScaleType(scaletype);
			}
		}
	}

	//显示工具
	private void ShowTools(boolean anima) {
		// Does nothing when the toolbar is already visible, so a repeated call never restarts the
		// show animation.
		if (toolbarLayout.getVisibility() != View.VISIBLE) {
			toolbarLayout.clearAnimation();
			toolbarLayout.setVisibility(View.VISIBLE);
			if (anima) {
				Animation operatingAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.lock_tool_show);
				LinearInterpolator interpolator = new LinearInterpolator();
				operatingAnim.setInterpolator(interpolator);
				toolbarLayout.startAnimation(operatingAnim);
			}
			ivBack.setVisibility(View.VISIBLE);
		}
	}

	//隐藏工具
	private void HideTools(boolean anima) {
		// Stops any running toolbar animation even when the toolbar is already hidden.
		toolbarLayout.clearAnimation();
		if (toolbarLayout.getVisibility() != View.INVISIBLE) {
			toolbarLayout.setVisibility(View.INVISIBLE);
			if (anima) {
				Animation operatingAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.lock_tool_hide);
				LinearInterpolator interpolator = new LinearInterpolator();
				operatingAnim.setInterpolator(interpolator);
				toolbarLayout.startAnimation(operatingAnim);
			}
			ivBack.setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {
		mPreviewPagerAdapter = new previewPagerAdapter();
		viewPager.setAdapter(mPreviewPagerAdapter);
		viewPager.setCurrentItem(iIndexSelect);
		// Returning false lets the ViewPager still handle each touch after the gesture detector
		// has seen it.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	private void initImageLoader() {
		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory for
		// full-screen images.
		webOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loading_anim)
				.showImageOnFail(R.mipmap.image_failed).build();

	}

	@Click
	void iv_back(View v) {
		finish();
	}

	protected void OnDirectionLeft() {
		// Uses the slot for the current page. If that page has not been built yet, the tilt is
		// dropped. The page moves back only when AddTranslateX returns true and the pager is not
		// on the first page.
		SensorImageView v = ((SensorImageView) mListViews.get(viewPager.getCurrentItem()));
		if (v != null && v.AddTranslateX() && viewPager.getCurrentItem() != 0)
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}

	protected void OnDirectionRight() {
		SensorImageView v = ((SensorImageView) mListViews.get(viewPager.getCurrentItem()));
		// Mirrors OnDirectionLeft. It moves forward only when DecTranslateX returns true and the
		// current page is not the last one.
		if (v != null && v.DecTranslateX()
				&& viewPager.getCurrentItem() != list.size() - 1)
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	class previewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container)
					.removeView(mListViews.get(position));
			// Putting null back at the same index keeps the list size, and so the page count,
			// unchanged.
			mListViews.remove(position);
			mListViews.add(position, null);
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			SensorImageView iv = new SensorImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(layoutParams);

			String imageUrl = list.get(position).getSrc();

			imageLoader.displayImage(imageUrl, iv, webOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							((ImageView) view).setScaleType(mImageScaleType);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

			// The view is stored in its slot only after it has been added, so the tilt and scale
			// handlers can reach it from then on.
			container.addView(iv, 0);
			mListViews.remove(position);
			mListViews.add(position, iv);

			return iv;
		}
	}

	@Override
	protected void onPause() {
		sm.unregisterListener(sensorEventListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Pairs with the unregister call in onPause, so updates arrive only while the activity is
		// in the foreground.
		initSensorListenter(mContext);
		super.onResume();
	}

	private LayoutInflater layoutInflater;
	private PopupWindow mPopupWindow;
	private int time;

	private void initSensorListenter(Context mContext) {
		mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(sensorEventListener, mSensor,
				SensorManager.SENSOR_DELAY_UI);
	}
	
	private void showTimeDialog() {
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View SlideView = layoutInflater.inflate(R.layout.wallpaper_preview_slide_dlg, null);
		mPopupWindow = new PopupWindow(SlideView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		SlideView.setFocusableInTouchMode(true);
		// The delay starts at 3 seconds before the seek bar is touched. Each step adds one second,
		// so progress 7 gives 10.
		time = 3;
		mPopupWindow.showAtLocation(SlideView, Gravity.CENTER, 0, 0);
		final TextView slideshow_sec = (TextView) SlideView.findViewById(R.id.slideshow_sec);
		SeekBar seekBar = (SeekBar) SlideView.findViewById(R.id.slideshow_seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				time = progress + 3;
				slideshow_sec.setText(time + "秒");
			}

		});
		SlideView.findViewById(R.id.slideshow_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						Intent intent = new Intent(mContext, WallpaperSlideViewActivity.class);
						int nScale = 0;
						// The slideshow gets scale 1 for fit (CENTER_INSIDE) and 0 for crop, along
						// with the full list, the current page and the chosen delay.
						if( mImageScaleType == ImageView.ScaleType.CENTER_INSIDE)
							nScale = 1;
						intent.putExtra("listobj", list);
						intent.putExtra("scale", nScale);
						intent.putExtra("index", viewPager.getCurrentItem());
						intent.putExtra("time", time);
						startActivity(intent);
					}
				});
		
		SlideView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first Back event closes the popup. The listener returns true for every
				// key, so no key reaches the activity while the popup has focus.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getRepeatCount() == 0) {
						mPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}
	@Click
	void OnSlide(View v){
		showTimeDialog();
		
	}
	@Click
	void OnShare(View v){
		Bundle params = new Bundle();
			String url = "http://www.share-site.example";
			//分享什么跳向哪
			params.putString("targetUrl", url);
			//分享标题,分享什么图片
			params.putString("title", "即点即玩,无需下载");
			// The shared image is the source of the page being shown.
			params.putString("imageUrl", list.get(viewPager.getCurrentItem()).getSrc());
			//分享什么
			params.putString("summary", "全球首款，壁纸+游戏");
			//显示应用名
			params.putString("appName",getApplicationName());
		MyApplication.mTencent.shareToQQ(this, params, new BaseUiListener());
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError uiError) {
		}

		@Override
		public void onCancel() {
		}
	}
	public String getApplicationName() { 
		PackageManager packageManager = null; 
		ApplicationInfo applicationInfo = null; 
		try {
		packageManager = getApplicationContext().getPackageManager(); 
		applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0); 
		} catch (PackageManager.NameNotFoundException e) {
		applicationInfo = null; 
		} 
		// Reads this app's own label from the PackageManager.
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo); 
		return applicationName; 
	}
	@Click
	void OnSetLockWallpaper(View v){
		// Three preference values are stored: the current page's image source under "wallpaper",
		// -1 under "lock_wallpaper_cursel", and the subKey extra.
		SharedPreferencesUtils.saveString(mContext, "wallpaper", list.get(viewPager.getCurrentItem()).getSrc());
		SharedPreferencesUtils.saveInt(mContext, "lock_wallpaper_cursel", -1);	//表示为非壁纸
		SharedPreferencesUtils.saveString(mContext,"subKey",subKey);
		LogUtil.i(TAG, "@@ path 0=" + list.get(viewPager.getCurrentItem()).getSrc());
		Toast.makeText(mContext, "设置锁屏壁纸成功,请在锁屏界面壁纸模式查看!", Toast.LENGTH_SHORT).show();
	}
}
