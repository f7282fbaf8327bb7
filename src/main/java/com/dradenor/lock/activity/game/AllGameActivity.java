/*
 * Shows a paged list of games fetched from a game service, merges each page with the per-game
 * state kept in a local store, and lets the user launch a game, add it to or remove it from the
 * lock screen, or download a packaged game. Pages load on a serial background thread, and the
 * fields bLoadOver, bHasMore and StartP, shared with the pull-to-refresh and load-more callbacks,
 * gate and track the paging. Row buttons reach the activity through a Handler, with the row index
 * in arg1. A broadcast receiver, registered in init and unregistered in onDestroy, ties download
 * start and completion broadcasts to list rows. Each started download gets a scheduler that polls
 * the system download manager and draws progress into its row while that row is visible.
 */
package com.dradenor.lock.activity.game;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dradenor.lock.R;
import com.dradenor.lock.adapter.GameListAdapter;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.bean.GameItemResponse;
import com.dradenor.lock.bean.RegisterUserResponse;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.net.GameService;
import com.dradenor.lock.net.MyErrorHandler;
import com.dradenor.lock.net.UserService;
import com.dradenor.lock.service.UpdataService;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.util.SystemInfo;
import com.dradenor.lock.widget.xListView.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.egret.egretruntimelauncher.GamePlayActivity;
import org.egret.egretruntimelauncher.config.GameConfiguration;
import org.springframework.http.ResponseEntity;

@EActivity(R.layout.activity_all_game)
public class AllGameActivity extends Activity implements XListView.IXListViewListener{
	
    private static final String TAG = GameCenterActivity.class.getName();
    
    /**
     * Both REST clients are injected by the annotation framework, and init gives them the same
     * error handler before the first request.
     */
    @RestService
	GameService gameService;
	@RestService
	UserService userService;
	@Bean
	MyErrorHandler errorHandlerForGameService;
	@ViewById(R.id.idGameList)
	XListView gameListView;
	
	private Context mContext;
	private SystemInfo systeminfo;
	
    /**
     * Sent as the page size, and also used to detect the last page: a page shorter than 10 items
     * means there is nothing more to load.
     */
    private final int GAME_PAGE_SIZE = 10;
    private DownloadManager manager;
	private final String IS_LOCK = "0";
	
	int LOCK_DOUBLE = 1;
	int LOCK_ICON = 2;
	
	int GAME_RECOMMEND = 3; //"损友推荐"
	/**
	 * GAME_ALL is the tracking id that StartGame appends to every launch URL from this screen.
	 */
	int GAME_ALL = 4; //"全部游戏";
	int GAME_HISTORY = 5; //"历史游戏";
	
	private final String IS_RECOMMEND = "0";
	/**
	 * Backing data for the adapter; every index carried in handler messages, download broadcasts
	 * and progress updates is a position in this list, so reordering it would misroute them.
	 */
	private List<GameItem> gameList = new ArrayList<GameItem>();
	private GameListAdapter gameAdapter;
	private boolean bHasMore = true;
	/**
	 * 1-based page number, advanced only after a response whose status is "0", and reset to 1 by
	 * onRefresh.
	 */
	private int StartP = 1;
	private boolean bLoadOver = true;
	
	private GameItemDao dao;
	private MsgReceiver msgReceiver;
	
	/**
	 * For what 1, a packaged game (type 2) that is not installed either cancels its recorded
	 * download or hands url, index and game id to UpdataService; any other game launches. For what
	 * 3, the row's lock-screen state is toggled.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://游戏启动
				// The result is set before branching, so the caller sees 1 even when the tap only
				// starts or cancels a download.
				setResult(1);
				GameItem gameItem = gameList.get(msg.arg1);
				if((gameItem.game_type==2)&&!isAppInstalled(gameItem.package_name)){
					if(gameItem.download_id!=null&&gameItem.download_id.length()!=0)
						CancelDownload(gameItem,msg.arg1);
					else{
						Intent intent = new Intent(mContext,UpdataService.class);
		        		intent.putExtra("url", gameItem.url);
		        		intent.putExtra("index", msg.arg1);
		        		intent.putExtra("gameId", gameItem.id);
		        		startService(intent);
					}
				}else
					StartGame(msg.arg1,GAME_ALL);	
				break;
			case 3://加入锁屏
				ChangeGameForLock(msg.arg1);				
				break;
			}
		}
	};
	
	/**
	 * The context, dao and systeminfo must be set before getGameInBackground is queued, because
	 * the background fetch reads systeminfo and writes through the dao. The error handlers are set
	 * before the first request for the same reason.
	 */
	@AfterViews
	void init()
	{
		mContext = this;
		dao = new GameItemDao(mContext);
		systeminfo = SystemInfo.getInstance(mContext);
		LogUtil.i(TAG, "user_id = " + systeminfo.User_id);
		//设置全局异常处理
		gameService.setRestErrorHandler(errorHandlerForGameService);
		userService.setRestErrorHandler(errorHandlerForGameService);
		gameListView.setXListViewListener(this);
		getGameInBackground();	
		manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dradenor.lock.service.downloadstart");
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(msgReceiver, intentFilter);
	}
	
	/**
	 * The serial id "allGame" queues requests one after another, so at most one fetch runs at a
	 * time.
	 */
	@Background(serial = "allGame")
	void getGameInBackground(){
		// bLoadOver stops a second page request while one is in flight. onLoad sets it back on the
		// UI thread, after a page, an empty page or a failed request alike.
		if(bLoadOver==true){
			bLoadOver = false;
			ResponseEntity<GameItemResponse> responseEntity = gameService.getGameListInfo(String.valueOf(StartP),String.valueOf(GAME_PAGE_SIZE),IS_RECOMMEND,systeminfo.User_id,systeminfo.appVersion,systeminfo.channal);
			if(responseEntity!=null){
				GameItemResponse gameItemRespone = responseEntity.getBody();
				// Only status "0" counts as success. Otherwise the page number stays the same and
				// bHasMore keeps its value, but onLoad still runs and ends the spinner.
				if((gameItemRespone!=null)&&(gameItemRespone.getStatus()!=null)&&((gameItemRespone.getStatus().equals("0")))){
					// The page counter is advanced before the data is checked, so an empty
					// successful page still moves it forward.
					StartP++;
					GameItem[] gameinfos= gameItemRespone.getData();
					if(gameinfos.length>0)
					{
						List<GameItem> arrayList = Arrays.asList(gameinfos);
						for(int i=0;i<arrayList.size();i++){							
							
							GameItem gameItem = arrayList.get(i);	
							// The id must be numeric text, since parseInt throws on anything else.
							GameItem tmp = dao.get(Integer.parseInt(gameItem.id));
							// Copies the locally kept fields (open time, lock time, download id)
							// onto the fresh server item so that saving it does not drop them;
							// allgame is set to true afterwards in either case.
							if(tmp != null){
								gameItem.open_time = tmp.open_time;
								gameItem.add_lock_time = tmp.add_lock_time;
								gameItem.allgame = tmp.allgame;
								gameItem.download_id = tmp.download_id;
							}
							gameItem.allgame = true;
							dao.GameItemCreate(gameItem);
						}
						bHasMore = true;
						// The update is posted to the UI thread before onLoad, so the list grows
						// before the footer is enabled or disabled. For example, a page of 7 items
						// sets bHasMore to false and hides the load-more footer.
						UpdateGameList(arrayList);
						if(arrayList.size()<GAME_PAGE_SIZE)
							bHasMore = false;	
					}else
						bHasMore = false;
				}
			}
			onLoad();
		}		
	}
	
	// 列表只在UI线程中修改
	@UiThread
	void UpdateGameList(List<GameItem> arrayList){
		// Appends to the list; because onRefresh clears it first, a refresh replaces the old
		// contents with page 1.
		gameList.addAll(arrayList);
		// The adapter is created lazily on the first page and given mHandler so that row buttons
		// can post messages back here.
		if(gameAdapter==null){
			gameAdapter = new GameListAdapter(mContext,mHandler);
			gameListView.setAdapter(gameAdapter);
		}
		gameAdapter.SetGameDate(gameList);
		gameAdapter.notifyDataSetChanged();
		ResumeDownloadInfo();
		bLoadOver = true;
	}
	
	@UiThread
	void onLoad() {
		gameListView.stopRefresh();
		gameListView.stopLoadMore();
		gameListView.setRefreshTime("刚刚");
		// Hides the load-more footer once the last page has been seen.
		gameListView.setPullLoadEnable(bHasMore);
		bLoadOver = true;
	}
	
	@ItemClick(R.id.idGameList)
	void onGameItemClick(int position) {
		// Position 0 is the list header, so position 1 maps to gameList index 0.
		if(position>0)
			StartGame(position-1,GAME_ALL);
	}
	
	/**
	 * Stamps the open time and saves it, then builds the launch URL from the stored url plus user
	 * key, app version, channel, app name, API version and tracking id. A packaged game opens
	 * through its launch intent and does nothing if it has none; a game with a runtime engine goes
	 * to the runtime launcher; any other game opens in WebViewGameActivity.
	 */
	private void StartGame(int postion,int trackId){
		if(gameList.size()==0)
			return;
		GameItem gameItem = gameList.get(postion);
		if(gameItem!=null){
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String date = sDateFormat.format(new Date());
		    gameItem.setOpen_time(date);
		    dao.GameItemCreate(gameItem);
		    String url=gameItem.url;
			String game_true_url=url+"&userkey="+systeminfo.User_id+"&lgver="+systeminfo.appVersion+"&chl="+systeminfo.channal+"&app_name=dianwanlock&apiver=v2&tracking_id="+trackId;
			if(gameItem.game_type==2){
				Intent mIntent = getPackageManager().getLaunchIntentForPackage(gameItem.package_name);
				if (mIntent != null) {
					startActivity(mIntent);
				}
			}else if(gameItem.runtime_game_engine!=null&&gameItem.runtime_game_engine.length()!=0){//游传云游戏
				String spId="18220";
				String nest="2";
				String coop="cps";
				String gameId = gameItem.runtime_game_id;
				
				String gameUrl = game_true_url;
				String screenOrientation;
				// A runtime_run_type of 1 gives portrait; any other value gives landscape.
				if(gameItem.runtime_run_type==1)
					screenOrientation="portrait";
				else
					screenOrientation="landscape";
				startRunGameActivity(spId,nest,coop,gameId,gameUrl,screenOrientation);
			}else{
				Intent intent = new Intent();  
		        Bundle bundle = new Bundle();  
		        bundle.putString("url", game_true_url);  
		        intent.putExtras(bundle);  
		        intent.setClass(mContext, WebViewGameActivity.class);  
		        startActivity(intent);
			}
		}
	}
	
	/**
	 * A null add_lock_time means the game is not on the lock screen. Adding stamps the current
	 * time and notifies the server; removing only clears the field locally. In both cases
	 * lock_game_cursel is reset to -1, the item is saved and the list redrawn.
	 */
	private void ChangeGameForLock(int postion){
		GameItem gameItem = gameList.get(postion);
		if(gameItem.add_lock_time==null){
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String date = sDateFormat.format(new Date());
		    gameItem.setAdd_lock_time(date);
		    addGameForLockToServer(gameItem.id);
		    Toast.makeText(mContext, "已经添加该游戏到锁屏界面，请在锁屏界面查看", Toast.LENGTH_SHORT).show();
		}else{
			gameItem.setAdd_lock_time(null);
			Toast.makeText(mContext, "已经将该游戏从锁屏界面移除!", Toast.LENGTH_SHORT).show();
		}
	    SharedPreferencesUtils.saveInt(mContext, "lock_game_cursel", -1);
	    dao.GameItemCreate(gameItem);
	    gameAdapter.notifyDataSetChanged();
	}
	

	
	
	/**
	 * Runs off the UI thread; the result is only logged when the status is "0", and any other
	 * outcome is silently ignored.
	 */
	@Background
	void addGameForLockToServer(String gameItemId) {
		ResponseEntity<RegisterUserResponse> responseEntity = userService.addGameToLockByUser(gameItemId, systeminfo.User_id,systeminfo.appVersion,systeminfo.channal);
		if(responseEntity!=null){
			RegisterUserResponse registerUserRespone = responseEntity.getBody();
			if((registerUserRespone!=null)&&(registerUserRespone.getStatus()!=null)&&((registerUserRespone.getStatus().equals("0")))){
				LogUtil.i(TAG, "register result = "+registerUserRespone.getMsg());
			}
		}
	}
	
    @Override
    public void onRefresh() {
		// A refresh starts again at page 1 and empties the list before reloading. While a load is
		// in flight it waits for that load, whose onLoad stops the refresh.
		if(!bLoadOver)
			return;
		gameListView.setPullLoadEnable(true);
		bHasMore = true;
		StartP = 1;
		gameList.clear();
		getGameInBackground();
    }
 
    @Override
    public void onLoadMore() {
		// When bHasMore is true the fetch itself still returns early if another load is in flight.
		if(bHasMore){
			getGameInBackground();
		}else{
			Toast.makeText(mContext, getString(R.string.not_more_game), Toast.LENGTH_SHORT).show();
		}			
    }
    
    private boolean isAppInstalled(String packageName){
    	PackageManager pm = mContext.getPackageManager();
    	boolean installed =false;
    	try{
    	   // Throws NameNotFoundException when no package with that name is installed, which is
    	   // reported as false.
    	   pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES); 
    	   installed =true; 
    	}catch(PackageManager.NameNotFoundException e){ 
    	    installed =false; 
    	} 
    	return installed;
    }

    /**
     * download_id must hold a decimal long. After the download is removed, the id is set to "",
     * which the handler's length check treats as no download, so the next tap starts a new one.
     */
    private void CancelDownload(GameItem gameItem,int index){
		long downloadId = Long.parseLong(gameItem.download_id);
    	manager.remove(downloadId);
    	gameItem.download_id="";
    	gameAdapter.notifyDataSetChanged();
    	dao.GameItemCreate(gameItem);
    } 
    
    private void ResumeDownloadInfo(){
    }
    
    private void startRunGameActivity(String spId, String nest, String coop, String gameId, String gameUrl, String screenOrientation){
    	// GamePlayActivity receives nothing through its intent, so the shared configuration must
    	// be fully set before it starts.
    	GameConfiguration gameConf = GameConfiguration.getInstance(mContext);
		gameConf.setSpId(spId);
		gameConf.setNestMode(nest);
		gameConf.setCoopMode(coop);
		gameConf.setGameId(gameId);
		gameConf.setGameUrl(gameUrl);
		gameConf.setScreenOrientation(screenOrientation);
		
    	Intent intent = new Intent(mContext,GamePlayActivity.class);
		startActivity(intent);			
    }
    
	@Click
	void MenuBack(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Pairs the analytics session with the activity's pause and resume.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	} 
	
	/**
	 * On completion, every row whose stored id matches is cleared, because the loop does not stop
	 * at the first match. On the start action, the row is found by download URL, the id is stored,
	 * and polling begins.
	 */
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent) {
			if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				for (int i = 0; i < gameList.size(); i++) {
					GameItem gameItem = gameList.get(i);
					if ((gameItem.download_id != null)&&gameItem.download_id.equals(downId + "")) {
						gameItem.download_id="";//清除下载ID
						gameAdapter.notifyDataSetChanged();
						dao.GameItemCreate(gameItem);
						}
					}
				LogUtil.i(TAG, "ACTION_DOWNLOAD_COMPLETE downloadId = " + downId);
			}else{
				// Falls back to 0 when the extra is missing.
				long downloadId = intent.getLongExtra("DownloadId", 0);
				String gameId = intent.getStringExtra("gameId");
				LogUtil.i(TAG, "downloadId = " + downloadId+" gameId = " + gameId);
				
				String downloadUrl = intent.getStringExtra("downloadUrl");
				LogUtil.i(TAG, "downloadId = " + downloadId + " gameId = " + gameId);
				int index = GetDownloadIndex(downloadUrl);
				if(index!=-1){
					UpdataDownLoadInfo(downloadId,index);
					getDownloadInfo(downloadId,index);
				}
			}
		}		
	}
	
	/**
	 * Returns the first packaged game whose url equals downloadUrl, or -1 when none matches, in
	 * which case the broadcast is ignored.
	 */
	private int GetDownloadIndex(String downloadUrl){
		int index = -1;
		for(int i=0;i<gameList.size();i++){
    		GameItem gameItem = gameList.get(i);
    		if(gameItem.game_type==2&&downloadUrl.equals(gameItem.url)){
    			index = i;
    			break;
    		}
    	}
		return index;
	}
	
    private void UpdataDownLoadInfo(long downloadId,int postion){
		if(gameList.size()==0)
			return;
		GameItem gameItem = gameList.get(postion);
		if(gameItem!=null){
		    // Stored as a decimal string, the same form the completion branch compares with downId
		    // + "".
		    gameItem.setDownload_id(downloadId+"");
		    dao.GameItemCreate(gameItem);
		}
    }
    
	private void getDownloadInfo(long downloadId,int index){
		// Each download broadcast starts its own single-thread executor, polling every second; the
		// check in queryTaskByIdandUpdateView shuts it down when the download ends or the screen closes.
		ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
		ses.scheduleAtFixedRate(new Runnable() {
			public void run() {
				queryTaskByIdandUpdateView(downloadId,ses,index);		
			}
		}, 0, 1, TimeUnit.SECONDS);
		
		
	}
	/**
	 * Runs on the scheduler thread, reads bytes done and total bytes as strings, and converts them
	 * to int only for logging and for the UI update.
	 */
	private void queryTaskByIdandUpdateView(long id,ScheduledExecutorService ses,int index) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor cursor = manager.query(query);
		String size = "0";
		String sizeTotal = "0";
		if (cursor.moveToNext()) {
			size = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			sizeTotal = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			String uri = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_URI));
			//size文件当前下载量，sizeTotal文件总大小,uri下载地址
		}
		cursor.close(); // 现在不需要用了，尽早关闭

		LogUtil.d("tag", Integer.valueOf(size) + "/" + Integer.valueOf(sizeTotal));
 
		// The poller stops once the downloaded bytes equal the total, or the screen is closing. When
		// no row is found, both read as "0", which also stops it.
		if (size.equals(sizeTotal) || isFinishing()) {
			ses.shutdown();
		}
		// Posted even on the final tick, so the row shows the full size when the download ends.
		updateView(index,Integer.valueOf(sizeTotal),Integer.valueOf(size));
	}
	
	@UiThread
	void updateView(int index,int sizeTotal,int size) {
		int visiblePos = gameListView.getFirstVisiblePosition();
		int offset = index - visiblePos+1;
		if(offset<0||sizeTotal<=0||size<=0)
			return;
		View view = gameListView.getChildAt(offset);
		if (view == null) 
			return;
		GameListAdapter.Holder holder = (GameListAdapter.Holder) view.getTag();
		if(holder==null)
			return;
		holder.layoutDownload.setVisibility(View.VISIBLE);
		holder.tvDownloadInfo.setText(getAppSize(size) + "/" + getAppSize(sizeTotal));
		// The maximum is reset on each tick because the total can arrive after the first poll.
		holder.pbDownloadBar.setMax(sizeTotal);// 每次都重置最大值
		holder.pbDownloadBar.setProgress(size);
		holder.btnGameOpen.setText("取消");
		gameAdapter.notifyDataSetChanged();
	}

	
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = KB_2_BYTE * 1024;
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	/**
	 * Example: 1572864 gives "1.5M", 1536 gives "1.5K" and 512 gives "512B"; the "0.##" pattern
	 * drops trailing zeros, so 2097152 gives "2M", and zero or negative sizes give "0M".
	 */
	public static CharSequence getAppSize(long size) {		
		if (size <= 0) {
			return "0M";
		}
		if (size >= MB_2_BYTE) {
			return new StringBuilder(16).append(
					DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE))
					.append("M");
		} else if (size >= KB_2_BYTE) {
			return new StringBuilder(16).append(
					DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
					.append("K");
		} else {
			return size + "B";
		}
	}
}
