/*
 * Shows one wallpaper category as a two-page ViewPager: hot wallpapers on page 0 and subcategories
 * on page 1. AndroidAnnotations injects the views, extras and REST client, then calls init. Hot
 * wallpapers load page by page on a serial background task, and each page triggers another request
 * when the grid is scrolled to its end. Subcategories load once. The grid adapters send item
 * clicks to mHandler with a case in msg.what and a list position in msg.arg1, and mHandler opens
 * the matching activity. A thin underline slides under the selected tab.
 */
package com.dradenor.lock.activity.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.adapter.WallpaperCategoryWaterfallAdapter;
import com.dradenor.lock.adapter.WallpaperHotWaterfallAdapter;
import com.dradenor.lock.bean.CategoryItem;
import com.dradenor.lock.bean.CategoryItemResponse;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.bean.WallpaperItemResponse;
import com.dradenor.lock.net.MyErrorHandler;
import com.dradenor.lock.net.WallpaperService;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.SystemInfo;
import com.etsy.android.grid.StaggeredGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.http.ResponseEntity;

@EActivity(R.layout.activity_wallpaper_sub_category)
public class WallpaperSubCategoryActivity extends Activity {

	private Context mContext;
	@ViewById(R.id.line)
	ImageView ivLine;

	@ViewById(R.id.CategroyTitle)
	TextView tvTitle;

	@ViewById(R.id.content_frame)
	ViewPager vpContent;

	/**
	 * Both grids are built in code rather than inflated. views holds them in page order for the
	 * ViewPager.
	 */
	StaggeredGridView subCategoryWallfall, hotWallfall;
	@RestService
	WallpaperService wallpaperService;
	@Bean
	MyErrorHandler errorHandlerForGameService;

	/**
	 * Order matters: index 0 is the hot grid and index 1 the subcategory grid, matching
	 * setCurrentItem in subhot and subcatalog.
	 */
	private ArrayList<StaggeredGridView> views = new ArrayList<StaggeredGridView>();

	private WallpaperCategoryWaterfallAdapter categroyWallfallAdapter;
	private WallpaperHotWaterfallAdapter wallpaperHotWaterfallAdapter;

	private List<WallpaperItem> subhotWallPaperList = new ArrayList<WallpaperItem>();
	private List<CategoryItem> subCategroyList = new ArrayList<CategoryItem>();

	@Extra("key")
	String subKey;
	@Extra("name")
	String name;

	private int bmpw;
	private int currIndex;// 当前页卡编号
	private int offset;// 图片移动的偏移量

	private SystemInfo systeminfo;

	/**
	 * StartP is the page number sent with each hot-wallpaper request, starting at 0. It advances
	 * only when the server answers with status "0".
	 */
	private int StartP = 0;
	private int GAME_PAGE_SIZE = 30;
	/**
	 * bLoadOver is true when no hot-wallpaper request is running. bHasMore turns false once a
	 * short or empty page shows nothing is left.
	 */
	private boolean bLoadOver = true;

	private String TAG = WallpaperCenterActivity.class.getName();
	private boolean bHasMore = true;

	@AfterViews
	void init() {
		mContext = this;
		systeminfo = SystemInfo.getInstance(mContext);
		LogUtil.i(TAG, "user_id = " + systeminfo.User_id);

		// The error handler is attached before initView starts any request, so every REST call
		// made here goes through it.
		wallpaperService.setRestErrorHandler(errorHandlerForGameService);

		initView();

	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int w = dm.widthPixels;
		// Each tab takes half the screen width. At 1080 px, bmpw and the underline width are both
		// 540.
		bmpw = w / 2; // 获取图片宽度

		ViewGroup.LayoutParams para;
		para = ivLine.getLayoutParams();
		// 控制图片的宽度和高度
		para.height = (int) (2 * dm.density);
		para.width = w / 2;
		ivLine.setLayoutParams(para);

		tvTitle.setText(name);
		// 初始化页卡

		initSubCategoryHot();
		initSubCategory();

		// bmpw must be set before PageChangeLisener is constructed here, because its field
		// initialisers read bmpw at that moment.
		views.add(hotWallfall);
		views.add(subCategoryWallfall);
		vpContent.setAdapter(new ViewPagerAdapter());
		vpContent.setOnPageChangeListener(new PageChangeLisener());
	}

	private void initSubCategory() {
		subCategoryWallfall = new StaggeredGridView(mContext);
		subCategoryWallfall.setPadding(10, 0, 10, 0);
		getSubCategroyInBackground();
	}

	private void initSubCategoryHot() {
		hotWallfall = new StaggeredGridView(mContext);
		hotWallfall.setPadding(10, 0, 10, 0);
		getSubHotWallpaperInBackground();

		hotWallfall.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				case OnScrollListener.SCROLL_STATE_FLING:

					break;
				// When scrolling stops with the last item visible, the next page is requested.
				// With 30 items loaded, last visible position 29 triggers it, unless bHasMore is
				// false.
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滑动

					// 当前页面的最后一项
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& bHasMore) {
						getSubHotWallpaperInBackground();
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 正在滚动

					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * serial = "subCategory" makes AndroidAnnotations run these calls one after another on a
	 * shared background queue, not in parallel.
	 */
	@Background(serial = "subCategory")
	void getSubHotWallpaperInBackground() {
		// bLoadOver serves as a guard against overlapping page requests. It is cleared here and
		// set again in UpdateSubHotWallFallList, which every request reaches, failed or not.
		if (bLoadOver) {
			bLoadOver = false;
			ResponseEntity<WallpaperItemResponse> responseEntity = wallpaperService
					.getHotWallpaperCategoryInfo(subKey, "" + StartP, ""
							+ GAME_PAGE_SIZE, systeminfo.User_id,
							systeminfo.appVersion, systeminfo.channal);

			if (responseEntity != null) {

				WallpaperItemResponse wallpaperItemRespone = responseEntity
						.getBody();

				if (wallpaperItemRespone != null) {
					String status = wallpaperItemRespone.getStatus();

					// Only a status of "0" counts as success. Any other status, or a missing
					// response or body, still reaches UpdateSubHotWallFallList so that bLoadOver
					// is restored.
					if (status != null && status.equals("0")) {
						StartP++;
						WallpaperItem[] wallpaperinfos = wallpaperItemRespone
								.getBizhi();
						if (wallpaperinfos.length > 0) {
							List<WallpaperItem> arrayList = Arrays
									.asList(wallpaperinfos);
							subhotWallPaperList.addAll(arrayList);

							bHasMore = true;

							// A page shorter than GAME_PAGE_SIZE marks the end, so scrolling to
							// the bottom stops requesting more. An empty page does the same.
							if (arrayList.size() < GAME_PAGE_SIZE) {
								bHasMore = false;
							}

						} else {
							bHasMore = false;
						}

					}

				}

			}
			UpdateSubHotWallFallList();
		}
	}

	@UiThread
	void UpdateSubHotWallFallList() {

		// The adapter is created on the first result and reused afterwards. It receives mHandler
		// so item clicks come back as messages.
		if (wallpaperHotWaterfallAdapter == null) {
			wallpaperHotWaterfallAdapter = new WallpaperHotWaterfallAdapter(
					mContext, mHandler);
			hotWallfall.setAdapter(wallpaperHotWaterfallAdapter);
		}
		wallpaperHotWaterfallAdapter.SetGameData(subhotWallPaperList);
		wallpaperHotWaterfallAdapter.notifyDataSetChanged();
		bLoadOver = true;
	}

	@Background
	void getSubCategroyInBackground() {
		// Not serial, so this runs alongside hot-wallpaper loading. It is called once, and the
		// grid is updated only when the list is non-empty.
		ResponseEntity<CategoryItemResponse> responseEntity = wallpaperService
				.getSubCategoryInfo(subKey, systeminfo.User_id,
						systeminfo.appVersion, systeminfo.channal);

		if (responseEntity != null) {

			CategoryItemResponse categoryItemRespone = responseEntity
					.getBody();

			if (categoryItemRespone != null) {
				String status = categoryItemRespone.getStatus();

				if (status != null && status.equals("0")) {

					CategoryItem[] categoryInfos = categoryItemRespone
							.getCatalog();
					if (categoryInfos.length > 0) {
						List<CategoryItem> arrayList = Arrays
								.asList(categoryInfos);
						subCategroyList.addAll(arrayList);
						UpdateSubCategoryWallFallList();
					}
				} 

			} 

		}
	}

	@UiThread
	void UpdateSubCategoryWallFallList() {

		if (categroyWallfallAdapter == null) {
			categroyWallfallAdapter = new WallpaperCategoryWaterfallAdapter(
					mContext, mHandler);
			subCategoryWallfall.setAdapter(categroyWallfallAdapter);
		}
		categroyWallfallAdapter.setData(subCategroyList);
		categroyWallfallAdapter.notifyDataSetChanged();

	}

	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Pages are the prebuilt grids, and each grid is its own page key, so isViewFromObject
		 * compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {

			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	class PageChangeLisener implements OnPageChangeListener {
		/**
		 * offset is never assigned, so it stays 0. `one` equals bmpw, the tab width, and `two` is
		 * 0.
		 */
		int one = offset * 2 + bmpw;
		int two = offset * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The underline animates from the old tab's x position to the new one's. Going from
			// page 0 to 1 at 540 px per tab moves it from 0 to 540. setFillAfter keeps it there
			// afterwards.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivLine.startAnimation(animation);
		}
	}

	@Click
	void subhot(View v) {
		vpContent.setCurrentItem(0);
	}

	@Click
	void subcatalog(View v) {
		vpContent.setCurrentItem(1);
	}

	@Click
	void CategroyTitle(View v) {
		finish();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Case 1 opens this same activity for a child category. Case 2 opens that category's
			// detail screen. Both index subCategroyList with arg1. Case 3 indexes
			// subhotWallPaperList instead.
			switch (msg.what) {
			case 1:// 跳转分类界面
				CategoryItem categoryItem = subCategroyList.get(msg.arg1);
				Intent intent = new Intent(mContext,
						WallpaperSubCategoryActivity_.class);
				intent.putExtra("key", categoryItem.getKey());
				intent.putExtra("name", categoryItem.getName());
				startActivity(intent);
				break;
			case 2:// 二级分类详情
				CategoryItem categoryItemForInfo = subCategroyList
						.get(msg.arg1);
				Intent intentForInfo = new Intent(mContext,
						WallpaperCategoryDetailActivity_.class);
				intentForInfo.putExtra("key", categoryItemForInfo.getKey());
				intentForInfo.putExtra("name", categoryItemForInfo.getName());
				startActivity(intentForInfo);
				break;
			case 3:// 壁纸详情
				int position = msg.arg1;
				WallpaperItem wallpaperItem = subhotWallPaperList.get(position);
		
				Intent intentForPreview = new Intent(mContext,
						WallpaperPreviewActivity_.class);
				intentForPreview.putExtra("index", position);
				intentForPreview.putExtra("subKey", subKey);
				// The whole hot list is passed along with the tapped position, so the preview can
				// start at that item. The list is sent as Serializable; it is an ArrayList.
				intentForPreview.putExtra("list", (Serializable) subhotWallPaperList);
				
				startActivity(intentForPreview);
				break;

			default:
				break;
			}

		}
	};

}
