/*
 * Shows one category's wallpapers, named by the key and name extras, as a staggered grid that
 * grows page by page. init sets the error handler, the title and the first fetch. When scrolling
 * stops with the last item visible and bHasMore set, another fetch is queued. Fetches run on the
 * serial background executor "categoryDetail", append to subhotWallPaperList and post the adapter
 * refresh to the UI thread. A tap posts the item position to mHandler, which opens the preview
 * with the full list and that index.
 */
package com.dradenor.lock.activity.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.adapter.WallpaperHotWaterfallAdapter;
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

@EActivity(R.layout.activity_category_detail)
public class WallpaperCategoryDetailActivity extends Activity {

	private String TAG = WallpaperCenterActivity.class.getName();

	@ViewById(R.id.hotList)
	StaggeredGridView waterfallView;

	@ViewById(R.id.CategroyTitle)
	TextView tvTitle;

	private WallpaperHotWaterfallAdapter wallpaperHotWaterfallAdapter;

	@RestService
	WallpaperService wallpaperService;

	@Bean
	MyErrorHandler errorHandlerForGameService;

	private SystemInfo systeminfo;

	private List<WallpaperItem> subhotWallPaperList = new ArrayList<WallpaperItem>();

	private Context mContext;

	@Extra("key")
	String subKey;

	@Extra("name")
	String name;

	/**
	 * Counts successful responses and is sent as the start parameter. It goes up by one after each
	 * status "0" reply, so a failed request asks for the same value again.
	 */
	private int StartP = 0;

	private int GAME_PAGE_SIZE = 30;

	private boolean bLoadOver = true;
	
	/**
	 * Cleared once a reply holds fewer than GAME_PAGE_SIZE items or none at all. That stops the
	 * scroll listener from asking for more.
	 */
	private boolean bHasMore = true;
	
	private int offset, bmpw, currIndex;

	@AfterViews
	void init() {
		mContext = this;
		systeminfo = SystemInfo.getInstance(mContext);
		LogUtil.i(TAG, "user_id = " + SystemInfo.User_id);
		wallpaperService.setRestErrorHandler(errorHandlerForGameService);
		initView();
	}

	private void initView() {
		tvTitle.setText("<  " + name);
		waterfallView.setPadding(10, 0, 10, 0);
		getSubHotWallpaperInBackground();
		
		waterfallView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// True when the last adapter item is on screen as the scroll comes to rest.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if(bHasMore){
							getSubHotWallpaperInBackground();
						}
					}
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
	 * The serial name makes these calls run one after another on a single background thread rather
	 * than in parallel.
	 */
	@Background(serial = "categoryDetail")
	void getSubHotWallpaperInBackground() {
		// This flag blocks overlapping requests. It is restored after every request, so an error
		// or a null response lets a later scroll try again.
		if(bLoadOver){
			bLoadOver = false;
			ResponseEntity<WallpaperItemResponse> responseEntity = wallpaperService.getHotWallpaperCategoryInfo(
					subKey, "" + StartP, "" + GAME_PAGE_SIZE,
					SystemInfo.User_id, SystemInfo.appVersion,
					SystemInfo.channal);
			if (responseEntity != null) {
				WallpaperItemResponse wallpaperItemRespone = responseEntity
						.getBody();
				if (wallpaperItemRespone != null
						&& wallpaperItemRespone.getStatus() != null
						&& wallpaperItemRespone.getStatus().equals("0")) {
					StartP++;
					WallpaperItem[] wallpaperinfos = wallpaperItemRespone
							.getBizhi();
					if (wallpaperinfos.length > 0) {
						List<WallpaperItem> list = Arrays
								.asList(wallpaperinfos);
						subhotWallPaperList.addAll(list);
						bHasMore = true;
						UpdateSubHotWallFallList();
						// Worked example with GAME_PAGE_SIZE 30: a first reply of 30 items sets
						// StartP to 1 and keeps bHasMore true. A second reply of 12 items is
						// appended, sets StartP to 2 and clears bHasMore.
						if(list.size() < GAME_PAGE_SIZE){
							bHasMore = false;
						}
					}else{
						bHasMore = false;
					}
				}
			}
			bLoadOver = true;
		}
	}

	@Click
	void CategroyTitle(View v) {
		finish();
	}

	@UiThread
	void UpdateSubHotWallFallList() {
		// The adapter is built on the first non-empty page. Later pages reuse it and only hand
		// over the grown list again.
		if (wallpaperHotWaterfallAdapter == null) {
			wallpaperHotWaterfallAdapter = new WallpaperHotWaterfallAdapter(
					mContext, mHandler);
			waterfallView.setAdapter(wallpaperHotWaterfallAdapter);
		}
		wallpaperHotWaterfallAdapter.SetGameData(subhotWallPaperList);
		wallpaperHotWaterfallAdapter.notifyDataSetChanged();
	}

	/*************************************************
	 * Handler
	 *************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A what of 3 is the only message handled, and its arg1 is a position in
			// subhotWallPaperList.
			case 3:
				WallpaperItem subHotWallItemInfo = subhotWallPaperList
						.get(msg.arg1);
				Intent intent = new Intent(mContext,
						WallpaperPreviewActivity_.class);
				intent.putExtra("index", msg.arg1);
				// The field holds an ArrayList, so the cast to Serializable holds and the whole
				// list goes into the intent along with the tapped index.
				intent.putExtra("list",
						(Serializable) subhotWallPaperList);
				startActivity(intent);
				break;
			}
		}
	};



}
