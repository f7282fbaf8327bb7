/*
 * Binds a list of GameItem rows to list row views, reusing each inflated row through a Holder kept
 * in the view tag and loading the row image with Universal Image Loader. getView turns each item's
 * fields into text, button labels, backgrounds and visibility. Clicks are not handled here: each
 * one posts a Message to the supplied Handler, with what=1 for the open button or what=3 for the
 * state button and arg1 set to the row position. The Handler's owner must therefore resolve that
 * position against the same list it passed to SetGameDate. Edit mode (setEditState) and history
 * mode (constructor flag) change how rows render.
 */
package com.dradenor.lock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.bean.GameItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter{

	/**
	 * Replaced wholesale by SetGameDate; getCount calls size() on it directly, so it must not be
	 * set to null.
	 */
	private List<GameItem> GameList = new ArrayList<GameItem>();
	private Context mContext;	
	private Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions webOptions;
	/**
	 * Toggled through setEditState; in edit mode, type-1 rows show the delete label instead of
	 * open.
	 */
	private boolean bEditState = false;
	/**
	 * Fixed at construction; when true, getView hides the state button before the per-type branch
	 * runs.
	 */
	private boolean bHistoryState = false;

	public GameListAdapter (Context context, Handler handler)
	{
		initInfo(context,handler);
	}

	public GameListAdapter (Context context, Handler handler, boolean bHistory)
	{
		bHistoryState = bHistory;
		initInfo(context,handler);
	}

	private void initInfo(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		// Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
		// pixel against 4 for ARGB_8888; the loading animation shows until the image arrives and
		// the failure image replaces it on error.
		webOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)   
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .showImageOnLoading(R.drawable.loading_anim)
        .showImageOnFail(R.mipmap.image_failed)
        .build();
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so callers refresh the list
	 * themselves.
	 */
	public void SetGameDate(List<GameItem> Games)
	{
		GameList = Games;
	}
	
	@Override
	public int getCount() {
		return GameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	  /**
	   * Caches the findViewById lookups for one inflated row so recycled rows skip the lookups.
	   */
	  public class Holder {
          public ImageView ivGameIcon;		//游戏图标
          public TextView tvGameName;		//游戏名
          public TextView tvGameIntro;	//游戏介绍
          public TextView tvGamePv;			//游戏关注人数
          public Button btnGameOpen;		//打开游戏
          public Button btnGameState;		//游戏状态（锁屏，取消锁屏）
          public LinearLayout layoutDownload;
          public TextView tvDownloadInfo;
          public ProgressBar pbDownloadBar;
  }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View view = convertView;
		if (view == null) 
		{  
			holder = new Holder();  
			view = LayoutInflater.from(mContext).inflate(R.layout.gamelist_item, null);
			 //获取相应的组件  
			holder.ivGameIcon = (ImageView) view.findViewById(R.id.idGameImage);

			holder.tvGameName = (TextView) view.findViewById(R.id.idGameName);
			holder.tvGameIntro = (TextView) view.findViewById(R.id.idGameIntro);

			holder.tvGamePv = (TextView) view.findViewById(R.id.idGamePv);

			holder.btnGameOpen = (Button) view.findViewById(R.id.idGameOpen);
			holder.btnGameState = (Button) view.findViewById(R.id.idGameChangeState);

			holder.layoutDownload = (LinearLayout) view.findViewById(R.id.layoutDownload);
			holder.tvDownloadInfo = (TextView) view.findViewById(R.id.downInfo);
			holder.pbDownloadBar = (ProgressBar) view.findViewById(R.id.downProgress);
	        view.setTag(holder);  
		}else {  
            holder = (Holder) view.getTag();  
        } 
		// Every view property set below must be set on each pass, because a recycled row still
		// carries whatever the previous item left on it.
		GameItem gameInfo = GameList.get(position);
		//设置值
		imageLoader.displayImage(gameInfo.intro_img, holder.ivGameIcon, webOptions);

		holder.tvGameName.setText(gameInfo.name);

		// A null or empty intro falls back to placeholder text.
		if(gameInfo.intro != null && gameInfo.intro.length() != 0)
			holder.tvGameIntro.setText(gameInfo.intro);
		else
			holder.tvGameIntro.setText("暂时无描述");

		// Only null is tested, so any non-null value, even an empty string, selects the
		// remove-lock background.
		if(gameInfo.add_lock_time != null)
			holder.btnGameState.setBackgroundResource(R.mipmap.game_state_remove_lock);
		else
			holder.btnGameState.setBackgroundResource(R.mipmap.game_state_add_lock);

		if (bHistoryState) {
			holder.btnGameState.setVisibility(View.GONE);
		} else {
			holder.btnGameState.setVisibility(View.VISIBLE);
		}

	    // Example: game_pv 128 gives "128", then "128人在玩", and the red span covers indexes 0 to 3,
	    // which are the digits only.
	    String gamePv = "" + gameInfo.game_pv;
	    String gamePvInfo = gamePv + "人在玩";
	    SpannableStringBuilder style=new SpannableStringBuilder(gamePvInfo);
	    style.setSpan(new ForegroundColorSpan(Color.RED),0,gamePv.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
	    holder.tvGamePv.setText(style);
	    // Type 1 keeps the state-button visibility chosen above. Type 2 runs after the history
	    // check and sets that visibility again, so a type-2 row in history mode still shows the
	    // button when its package is installed.
	    if(gameInfo.game_type == 1)
	    {
			if(bEditState)
			{
				holder.btnGameOpen.setText("删除");
				holder.btnGameOpen.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.btnGameOpen.setText("打开");
				holder.btnGameOpen.setVisibility(View.VISIBLE);
			}
	    }else if(gameInfo.game_type == 2){
			// Asks PackageManager on every bind, so the label follows installs and removals made
			// since the last refresh.
			if(isAppInstalled(gameInfo.package_name)){
				holder.btnGameOpen.setText("打开");
				holder.btnGameState.setVisibility(View.VISIBLE);
			}else{
				holder.btnGameState.setVisibility(View.INVISIBLE);
				holder.btnGameOpen.setText("下载");
			}
	    }

		// A non-empty download_id shows the download area and overrides any label set above with
		// the cancel label.
		if(gameInfo.download_id == null || gameInfo.download_id.length() == 0)
		{
			holder.layoutDownload.setVisibility(View.GONE);
		}else{
			holder.layoutDownload.setVisibility(View.VISIBLE);
			holder.btnGameOpen.setText("取消");
		}

		// Listeners are set again on every bind so the captured position belongs to the current
		// item rather than to the row's previous use.
		holder.btnGameOpen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		
		}); 

		holder.btnGameState.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		
		});

		return view;
	}

	/**
	 * NameNotFoundException from getPackageInfo is the only signal that the
	 * package is absent.
	 */
	private boolean isAppInstalled(String packageName)  
	{  
	    PackageManager pm = mContext.getPackageManager();  
	    boolean installed = false;  
	    try{  
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);  
	       installed =true;  
	    }catch(PackageManager.NameNotFoundException e){  
	       installed =false;  
	    }  
	    return installed;  
	}  

	/**
	 * notifyDataSetChanged makes the visible rows rebind, so the open and delete labels switch
	 * right away.
	 */
	public void setEditState(boolean bEdit)
	{
		bEditState = bEdit;
		notifyDataSetChanged();
	}

}
