/*
 * Loads the wallpaper category catalog once in the background and shows it in a staggered grid.
 * init sets the REST error handler and starts the fetch. A successful response is appended to
 * CategoryList, and the UI thread then builds or refreshes the adapter over that same list. Taps
 * reach mHandler with a position in arg1. The handler looks that position up in CategoryList to
 * open either the sub-category screen or the detail screen with the category key and name.
 */
package com.dradenor.lock.activity.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dradenor.lock.R;
import com.dradenor.lock.adapter.WallpaperCategoryWaterfallAdapter;
import com.dradenor.lock.bean.CategoryItem;
import com.dradenor.lock.bean.CategoryItemResponse;
import com.dradenor.lock.net.MyErrorHandler;
import com.dradenor.lock.net.WallpaperService;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.SystemInfo;
import com.etsy.android.grid.StaggeredGridView;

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

@EActivity(R.layout.activity_wallpaper_category)
public class WallpaperCategoryActivity extends Activity {

	private String TAG = WallpaperCenterActivity.class.getName();

	@ViewById(R.id.hotList)
	StaggeredGridView waterfallView;

	private WallpaperCategoryWaterfallAdapter categroyWallfallAdapter;
	
	@RestService
	WallpaperService wallpaperService;

	@Bean
	MyErrorHandler errorHandlerForGameService;

	private SystemInfo systeminfo;
	
	private Context mContext;
	
	private List<CategoryItem> CategoryList = new ArrayList<CategoryItem>();
	
	/**
	 * Only the first fetch runs. The flag is cleared on entry and never set back, so later calls
	 * return at once.
	 */
	private boolean bLoadOver = true;

	@AfterViews
	void init() {
		mContext = this;
		systeminfo = SystemInfo.getInstance(mContext);
		LogUtil.i(TAG, "user_id = " + SystemInfo.User_id);
		wallpaperService.setRestErrorHandler(errorHandlerForGameService);
		waterfallView.setPadding(10, 0, 10, 0);
		getCategroyWallpaperrInBackground();
	}

	
	@Background
	void getCategroyWallpaperrInBackground() {
		if(bLoadOver){
			bLoadOver = false;
			ResponseEntity<CategoryItemResponse> responseEntity = wallpaperService.getCategoryInfo(SystemInfo.User_id, SystemInfo.appVersion , SystemInfo.channal);
			if(responseEntity != null){
				CategoryItemResponse categoryItemResponse = responseEntity.getBody();
				if (categoryItemResponse != null
						&& categoryItemResponse.getStatus() != null
						&& categoryItemResponse.getStatus().equals("0")) {
					CategoryItem[] categoryInfos = categoryItemResponse.getCatalog();
					// An empty catalog skips the UI update, so no adapter is created and the grid
					// stays empty.
					if (categoryInfos.length > 0) {
						List<CategoryItem> list = Arrays
								.asList(categoryInfos);
						CategoryList.addAll(list);
						UpdateCategoryWallFallList();
					}
				}
			}
		}
	}
	
	@UiThread
	void UpdateCategoryWallFallList(){
		// The adapter is created on the first successful load and receives mHandler. Field
		// initializers run before init, so the handler already exists at that point.
		if(categroyWallfallAdapter == null){
			categroyWallfallAdapter = new WallpaperCategoryWaterfallAdapter(mContext, mHandler);
			waterfallView.setAdapter(categroyWallfallAdapter);
		}
		categroyWallfallAdapter.setData(CategoryList);
		categroyWallfallAdapter.notifyDataSetChanged();
	}
	
	
    @Click
    void CategroyTitle(View v){
    	 finish();
    }
    
    /*************************************************
     * Handler
     *************************************************/
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// A what of 1 opens the sub-category screen and a what of 2 opens the detail screen.
    		// Both pass the same key and name extras.
    		switch (msg.what) {
    		case 1:
    			// arg1 is used as an index into CategoryList, which is the list the adapter was
    			// given, so positions match only while both hold the same items.
    			CategoryItem categoryItem = CategoryList.get(msg.arg1);
    			Intent intent = new Intent(mContext, WallpaperSubCategoryActivity_.class);
    			intent.putExtra("key", categoryItem.getKey());
    			intent.putExtra("name", categoryItem.getName());
    			WallpaperCategoryActivity.this.startActivity(intent);
    			break;
    		case 2:
    			CategoryItem categoryItem2 = CategoryList.get(msg.arg1);
    			Intent intent2 = new Intent(mContext, WallpaperCategoryDetailActivity_.class);
    			intent2.putExtra("key", categoryItem2.getKey());
    			intent2.putExtra("name", categoryItem2.getName());
    			WallpaperCategoryActivity.this.startActivity(intent2);
    			break;
    		}
    	}
    };

}
