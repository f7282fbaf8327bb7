/*
 * Shows a growing grid of hot wallpapers fetched page by page from a REST service, and opens a
 * full-screen preview when an item is picked. init sets the error handler and starts the first
 * load. After that, stopping a scroll with the last item visible asks for the next page. Each page
 * is fetched on a serial background thread and appended to hotWallPaperList, and
 * UpdateWallFallList then pushes the whole list to the adapter on the UI thread. The adapter
 * reports taps through mHandler as message 3, with the item index in arg1.
 */
package com.dradenor.lock.activity.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.http.ResponseEntity;

@EActivity(R.layout.activity_wallpaper_center)
public class WallpaperCenterActivity extends Activity {
	private String TAG = WallpaperCenterActivity.class.getName();
	private WallpaperCenterActivity mContext;
	@RestService
	WallpaperService wallpaperService;

	@Bean
	MyErrorHandler errorHandlerForGameService;

	/**
	 * Sent to the service as a string page index. It advances only after a response with status
	 * "0", so a failed page is asked for again on the next load.
	 */
	private int StartP = 0; // 热门壁纸分页
	private int GAME_PAGE_SIZE = 30; // 热门壁纸每页个数

	/**
	 * Cleared just before a request is sent, and set back to true only at the end of
	 * UpdateWallFallList on the UI thread. A load that starts while it is false returns at once.
	 */
	private boolean bLoadOver = true;

	@ViewById(R.id.hotList)
	StaggeredGridView waterfallView;

	private List<WallpaperItem> hotWallPaperList = new ArrayList<WallpaperItem>();

	private WallpaperHotWaterfallAdapter wallpaperHotWaterfallAdapter;

	/**
	 * Becomes true only when the last page came back full (GAME_PAGE_SIZE items). Scrolling to the
	 * end loads nothing more while it is false.
	 */
	private boolean bHasMore = false;// 判断是否还可以加载更多数据
	private SystemInfo systeminfo;  //在SystemInfo.User_id里得到userId

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: //Item显示
				// arg1 indexes hotWallPaperList. The whole ArrayList goes along as a Serializable
				// extra, so the preview can page through every loaded wallpaper starting from the
				// tapped one.
				WallpaperItem item = hotWallPaperList.get(msg.arg1);
				Intent intent = new Intent(mContext,
						WallpaperPreviewActivity_.class);
				intent.putExtra("index", msg.arg1);
				intent.putExtra("list", (Serializable)hotWallPaperList);
				startActivity(intent);
				break;
			}
		}
	};
	
	@AfterViews
	void init() {
		mContext = this;
		systeminfo = SystemInfo.getInstance(mContext);
		LogUtil.i(TAG,"user_id = " +systeminfo.User_id);
		wallpaperService.setRestErrorHandler(errorHandlerForGameService);
		waterfallView.setPadding(10, 0, 10, 0);
		getHotWallpaperInBackground();
		waterfallView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Holds only when scrolling has stopped on the final item. For example, with
					// 60 items loaded the last visible position must be 59.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (bHasMore) {
							getHotWallpaperInBackground();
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

	@Background(serial = "wallpaperCenter")
	void getHotWallpaperInBackground() {
		// Loads run one after another, so a second call finds the flag already cleared.
		if (!bLoadOver)
			return;
		bLoadOver = false;
		ResponseEntity<WallpaperItemResponse> resp = wallpaperService
				.getHotWallpaperInfo("" + StartP, "" + GAME_PAGE_SIZE, 
				systeminfo.User_id
				,systeminfo.appVersion,systeminfo.channal);
		if (resp != null) {
			WallpaperItemResponse wallpaperItemRespone = resp.getBody();
			if (wallpaperItemRespone != null
					&& wallpaperItemRespone.getStatus() != null
					&& wallpaperItemRespone.getStatus().equals("0")) {
				StartP++;
				WallpaperItem[] wallpaperInfos = wallpaperItemRespone
						.getBizhi();
				// An empty but successful page still advances StartP and ends paging.
				if (wallpaperInfos.length > 0) {
					List<WallpaperItem> wallpaperList = Arrays
							.asList(wallpaperInfos);
					hotWallPaperList.addAll(wallpaperList);
					bHasMore = true;
					// A page of 30 keeps paging on. A page of 12 marks the end.
					if (wallpaperList.size() < GAME_PAGE_SIZE) {
						bHasMore = false;
					}
				} else {
					bHasMore = false;
				}

			}

		}
		UpdateWallFallList(); // 失败时也恢复bLoadOver

	}
	
	@Click
	void idTitle()
	{
		finish();
	}

	@UiThread
	void UpdateWallFallList() {
		// The adapter is built once, on the first update. Later calls hand it the same list again
		// and refresh it.
		if (wallpaperHotWaterfallAdapter == null) {
			wallpaperHotWaterfallAdapter = new WallpaperHotWaterfallAdapter(
					mContext, mHandler);
			waterfallView.setAdapter(wallpaperHotWaterfallAdapter);
		}
		wallpaperHotWaterfallAdapter.SetGameData(hotWallPaperList);
		wallpaperHotWaterfallAdapter.notifyDataSetChanged();
		bLoadOver = true;
	}
	
	@Click
	void OnCategory()
	{
		Intent intent = new Intent(mContext,WallpaperCategoryActivity_.class);
		startActivity(intent);
	}
	
	@Click
	void CategroyTitle(View v){
		finish();
	}

}
