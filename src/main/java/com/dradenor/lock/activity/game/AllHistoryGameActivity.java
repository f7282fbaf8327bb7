/*
 * Shows the games the DAO lists as opened and lets the user relaunch one or, in edit mode, remove
 * it from that history. List taps post a message with what 1 to mHandler. The adapter is also
 * given that handler. The handler checks bEditState to decide between deleting the row and
 * launching the game. A launch saves a new open time and builds the game URL. It then starts an
 * installed app, the web view activity or the runtime player. Edit mode is toggled by the menu
 * button and left by the back key.
 */
package com.dradenor.lock.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.lock.R;
import com.dradenor.lock.adapter.GameListAdapter;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.util.SystemInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.egret.egretruntimelauncher.GamePlayActivity;
import org.egret.egretruntimelauncher.config.GameConfiguration;

@EActivity(R.layout.activity_all_history_game)
public class AllHistoryGameActivity extends Activity {

	private Context mContext;
	private GameItemDao dao ;
	private SystemInfo systeminfo;
	
	/**
	 * Rows shown by the adapter; the handler's message position indexes into this list.
	 */
	private List<GameItem> historyList = new ArrayList<GameItem>();
	private GameListAdapter gameHistoryAdapter;
	
    @ViewById(R.id.idGameList)
    ListView historyListView; //历史
    
    @ViewById(R.id.MenuEdit)
    TextView tvState; // 编辑
	
	@AfterViews
	void init(){
		// The DAO and SystemInfo are created here, so launches and deletes only work after the
		// views are bound.
		mContext = this;
		dao = new GameItemDao(mContext);
		systeminfo = SystemInfo.getInstance(mContext);
		
		historyList = dao.listOpenStory();
		if (gameHistoryAdapter == null){
			gameHistoryAdapter = new GameListAdapter(mContext, mHandler, true);
			historyListView.setAdapter(gameHistoryAdapter);
		}
		
		gameHistoryAdapter.SetGameDate(historyList);
	
		gameHistoryAdapter.notifyDataSetChanged();
		
	}
	
    /**
     * In edit mode a list tap posts nothing, so during editing only messages from the adapter
     * reach the handler.
     */
    @ItemClick(R.id.idGameList)
    void onGameItemClick(int position){
        if (!bEditState){
        	Message msg = new Message();
        	msg.what = 1;
        	msg.arg1 = position;
        	mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Tracking ids sent as tracking_id; only GAME_HISTORY is used in this class.
     */
    int LOCK_DOUBLE = 1;
    int LOCK_ICON =2;
    int GAME_RECOMMEND = 3; 
    int GAME_ALL = 4;
    int GAME_HISTORY = 5;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case 1: 
		        	
					if (bEditState)
					{
						// Result code 1 tells the starting activity that the history was edited.
						setResult(1);
						deleteHistoryGameItem(msg.arg1);
					}
		        	else
		        	{	
		        		StartHistoryGame(msg.arg1, GAME_HISTORY);
		        	}
		        	break;					
			}
		}
	};
	
	private void deleteHistoryGameItem(int position) {
			GameItem item = historyList.get(position);
			// Clears the open time and writes the item back before dropping the row from the list
			// and redrawing.
			item.open_time = null;
			dao.GameItemCreate(item);
			historyList.remove(position);
			gameHistoryAdapter.notifyDataSetChanged();
	}
	/*
	 * 启动游戏
	 */
	private void StartHistoryGame(int postion,  int trackId) {
		
		// Returns quietly on an empty list.
		if (historyList.size() == 0 ) return;
		GameItem item = historyList.get(postion);		
		if (item ==null) return;
		
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		String   date   =   sDateFormat.format(new  Date()); 
		// The new open time is saved before launching, even for an app whose launch intent turns
		// out to be null.
		item.setOpen_time(date);
		dao.GameItemCreate(item);
		String url = item.url;
		String User_id =systeminfo.User_id ;
		String appVersion = systeminfo.appVersion;
		String channal = systeminfo.channal;
		// Parameters are appended with '&', so item.url must already carry a query string. For
		// example, with userkey U, version V and channel C the URL gains
		// "&userkey=U&lgver=V&chl=C&app_name=dianwanlock&apiver=v2&tracking_id=5".
		String game_true_url = url + "&userkey=" + User_id + "&lgver=" + appVersion +"&chl="+ channal;		
		//app_name--客户端标示
		//tracking_id--客户端的统计节点ID
		 game_true_url += "&app_name=dianwanlock&apiver=v2&tracking_id=" + trackId;
  
		// Type 2 opens an installed package; nothing starts if no launch intent exists for it.
		if (item.game_type == 2){
			Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage(item.package_name);
			if(mIntent!=null){
				startActivity(mIntent);
			}
		}else if (item.runtime_game_engine == null || item.runtime_game_engine.length() == 0){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", game_true_url);
			intent.putExtras(bundle);
			intent.setClass(mContext, WebViewGameActivity.class);
			startActivity(intent);
		}
		else {
			String gameId = item.runtime_game_id;
			String gameUrl = game_true_url;
			String spId = "18220";
			String nest = "2";
			String coop = "cps";
			String screenOrientation = "";
			// A run type of 1 gives portrait; any other value gives landscape.
			if (item.runtime_run_type == 1){
				screenOrientation = "portrait";
			} else {
				screenOrientation = "landscape";
			}
			
			startRunGameActivity(spId,nest,coop,gameId,gameUrl,screenOrientation);
		
		}
	}
	
	private void startRunGameActivity(String spId ,String nest ,String coop ,String gameId,String gameUrl,String screenOrientation ) {
		// The settings reach the player only through the shared GameConfiguration instance, not
		// the intent, so they are all set before the activity starts.
		GameConfiguration gameConf = GameConfiguration
                .getInstance(mContext);
        gameConf.setSpId(spId);
        gameConf.setNestMode(nest);
        gameConf.setCoopMode(coop);
        gameConf.setGameId(gameId);
        gameConf.setGameUrl(gameUrl);
        gameConf.setScreenOrientation(screenOrientation);
        Intent intent = new Intent(mContext, GamePlayActivity.class);
        startActivity(intent);
	}
	
	@Click
	void MenuBack(View v){
		this.finish();
	}
	
	@Click
	void MenuEdit(View v){
		ChangeEditState();	
	}
	

	private boolean bEditState = false;
	private void ChangeEditState(){
		// The label reads "完成" (done) while editing and "编辑" (edit) otherwise. The adapter gets
		// the same flag so its rows match.
		bEditState = !bEditState;
		if (bEditState){
			tvState.setText("完成");
		} else {
			tvState.setText("编辑");
		}
		gameHistoryAdapter.setEditState(bEditState);
		gameHistoryAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBoolean = false;
		// While editing, back only leaves edit mode instead of closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& bEditState) {
			ChangeEditState();
			returnBoolean = true;
		}
		else
			returnBoolean =  super.onKeyDown(keyCode, event);
		
		return returnBoolean;
	}
    protected void onPause() {     
        // Reports session pause and resume to Umeng analytics.
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    protected void onResume() {     
        MobclickAgent.onResume(this);     
        super.onResume();
    }	

    
	
}
