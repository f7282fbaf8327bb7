/*
 * Shows a game center screen: a pull-to-refresh list of recommended games fetched page by page
 * from a game service, under a header row of recently opened games read from the local game
 * database. Each server page is merged with stored local fields, saved back, and appended on the
 * UI thread, while the bLoadOver flag and a serial background queue keep a second page request
 * from starting. Opening a game stamps its open time, saves it and refreshes the history row, then
 * launches an installed app, an Egret runtime game or a web game. Downloads of installable games
 * are started through a service, announced by broadcast, then polled once a second to draw
 * progress into the visible row.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenor.lock.R;
import com.dradenor.lock.activity.setting.SettingActivity_;
import com.dradenor.lock.adapter.GameHistoryListAdapter;
import com.dradenor.lock.adapter.GameListAdapter;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.bean.GameItemResponse;
import com.dradenor.lock.bean.RegisterUserResponse;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.net.GameService;
import com.dradenor.lock.net.MyErrorHandler;
import com.dradenor.lock.net.UserService;
import com.dradenor.lock.service.LockCheckService_;
import com.dradenor.lock.service.UpdataService;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.util.SystemInfo;
import com.dradenor.lock.widget.HorizontalListView;
import com.dradenor.lock.widget.xListView.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.egret.egretruntimelauncher.GamePlayActivity;
import org.egret.egretruntimelauncher.config.GameConfiguration;
import org.springframework.http.ResponseEntity;

/**
 * AndroidAnnotations generates a GameCenterActivity_ subclass that injects the annotated fields
 * and views and calls init once the layout is set. The activity is also the XListView listener for
 * pull refresh and load more.
 */
@EActivity(R.layout.activity_game_center)
public class GameCenterActivity extends Activity implements
        XListView.IXListViewListener {

    private static final String TAG = GameCenterActivity.class.getName();


    /**
     * REST clients injected by AndroidAnnotations; init gives both the same error handler before
     * the first request is queued.
     */
    @RestService
    GameService gameService;

    @RestService
    UserService userService;

    @Bean
    MyErrorHandler errorHandlerForGameService;

    @ViewById(R.id.idGameList)
    XListView gameListView;
    @ViewById(R.id.title)
    TextView tvTitle;
    @ViewById(R.id.OnSetting)
    Button btnSetting;

    /**
     * 引用一个上下文对象
     */
    private Context mContext;
    /**
     * 锁屏和非锁屏系统游戏集列表
     */
    private GameListAdapter gameAdapter;

    private GameHistoryListAdapter gameHistoryAdapter;


    private MsgReceiver msgReceiver;

    private DownloadManager manager;
    /**
     * Number of games asked for per page; a page shorter than this is treated as the last one.
     */
    private final int GAME_PAGE_SIZE = 10;
    private final String IS_LOCK = "0";
    /**
     * Passed as the recommend argument of every page request made here.
     */
    private final String IS_RECOMMEND = "1";
    private SystemInfo systeminfo;


    /**
     * Games in the main list, in server order across loaded pages; item clicks and handler
     * messages 1 and 3 index into it.
     */
    private List<GameItem> gameList = new ArrayList<GameItem>();
    /**
     * Recently opened games for the header row; replaced only when the database returns at least
     * one game.
     */
    private List<GameItem> historyList = new ArrayList<GameItem>();
    /**
     * Set false once a page comes back empty or shorter than GAME_PAGE_SIZE; it gates onLoadMore
     * and the load-more footer.
     */
    private boolean bHasMore = true;
    /**
     * Next page number to request, starting at 1; raised only after a response whose status is
     * "0".
     */
    private int StartP = 1;
    /**
     * Request code shared by both child list screens opened from the header; their result is
     * handled in OnHistoryActivityReturn.
     */
    private final int RESULT_CODE_HISTORY = 1;
    private GameItemDao dao;
    /**
     * Filled from the fromLock extra; when true the title acts as a back button and the settings
     * button is hidden.
     */
    @Extra(value = "fromLock")
    boolean bLook = false;
    /**
     * True while no page request is in flight; cleared in getGameInBackground and set again in
     * UpdateGameList and onLoad.
     */
    private boolean bLoadOver = true;
    int LOCK_DOUBLE = 1;
    int LOCK_ICON = 2;
    /**
     * Tracking ids appended to game URLs as tracking_id: the main list sends 3 and the history row
     * sends 5.
     */
    int GAME_RECOMMEND = 3;
    int GAME_ALL = 4;
    int GAME_HISTORY = 5;
    /**
     * Views of the inflated header, found in initTopView.
     */
    LinearLayout layoutMyGame;
    TextView tvNoHistory;
    HorizontalListView historyGridView;


    @AfterViews
    void init() {
        // The context, database access and device info are set first because initTopView and the
        // first request both use them.
        mContext = GameCenterActivity.this;
        dao = new GameItemDao(mContext);
        systeminfo = SystemInfo.getInstance(mContext);

        LogUtil.i(TAG, "user_id = " + systeminfo.User_id);
        initTopView();
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Listens for the download-start broadcast and for DownloadManager completion; onDestroy
        // unregisters it.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dradenor.lock.service.downloadstart");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(msgReceiver, intentFilter);
        // Error handlers are attached before getGameInBackground queues its first request.
        gameService.setRestErrorHandler(errorHandlerForGameService);
        userService.setRestErrorHandler(errorHandlerForGameService);
        gameListView.setXListViewListener(this);
        // Queued on the serial background thread, so init returns before the first page arrives.
        getGameInBackground();
        updateHistoryInfo();
        startLockService();
        UmengUpdateAgent.update(mContext);
        // When opened from the lock screen, the title shows a back arrow with the text "更多游戏" and
        // title() finishes the screen on click.
        if (bLook == true) {
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.titlebar_back);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setText("更多游戏");
            btnSetting.setVisibility(View.GONE);
        }
    }


    /**
     * Inflates the header holding the history row and two links and adds it to the list before
     * setAdapter, which ListView required before Android 4.4.
     */
    private void initTopView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_gamecenter_top, null);
        layoutMyGame = (LinearLayout) view.findViewById(R.id.layoutMygame);
        gameListView.addHeaderView(layoutMyGame);
        tvNoHistory = (TextView) view.findViewById(R.id.noHistory);
        historyGridView = (HorizontalListView) view.findViewById(R.id.HistoryGrid);
        // A tap on the history row opens that history game with tracking id 5.
        historyGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                StartHistoryGame(position, GAME_HISTORY);
            }
        });
        // Both links open a full list under the same request code, so returning from either one
        // can reload the history row.
        view.findViewById(R.id.MoreMyGame).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AllHistoryGameActivity_.class);
                        startActivityForResult(intent, RESULT_CODE_HISTORY);
                    }
                }
        );
        view.findViewById(R.id.MoreGame).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AllGameActivity_.class);
                        startActivityForResult(intent, RESULT_CODE_HISTORY);
                    }
                }
        );
        // The adapter receives mHandler, so its rows can post messages that the handler below
        // processes.
        gameAdapter = new GameListAdapter(mContext, mHandler);
        gameListView.setAdapter(gameAdapter);
    }

    /**
     * Click handler for the title view; it closes the screen only when opened from the lock
     * screen.
     */
    @Click
    void title() {
        if (bLook == true) {
            finish();
        }
    }

    /**
     * Starts LockCheckService_ each time the screen is set up; starting a service that is already
     * running only delivers another start request.
     */
    private void startLockService() {
        Intent intent = new Intent();
        intent.setClass(this, LockCheckService_.class);
        startService(intent);
    }

    /**
     * Reloads opened games from the database into historyList, then shows either the row or the
     * empty message. A null or empty result keeps the previous list, so a row that was once filled
     * is not emptied here. The adapter is created on the first call.
     */
    private void updateHistoryInfo() {
        List<GameItem> tmp = dao.listOpenStory();
        if (tmp != null && tmp.size() != 0) {
            historyList.clear();
            historyList.addAll(tmp);
        }
        if (gameHistoryAdapter == null) {
            gameHistoryAdapter = new GameHistoryListAdapter(mContext, mHandler);
            historyGridView.setAdapter(gameHistoryAdapter);
        }
        gameHistoryAdapter.SetGameDate(historyList);
        gameHistoryAdapter.notifyDataSetChanged();
        if (historyList.size() == 0) {
            tvNoHistory.setVisibility(View.VISIBLE);
            historyGridView.setVisibility(View.GONE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            historyGridView.setVisibility(View.VISIBLE);
        }
    }

    /*************************
     * 请求新游戏
     *********************************/
    @Background(serial = "gameCenter")
    void getGameInBackground() {
        // This flag stops a second page request from starting while one is in flight. It is set
        // back to true in onLoad on the UI thread, which every request reaches, failed or not.
        if (bLoadOver == false) {
            return;
        }
        bLoadOver = false;
        // Blocking call on the serial background thread; the page number and page size are sent as
        // strings.
        ResponseEntity<GameItemResponse> responseEntity = gameService
                .getGameListInfo("" + StartP, "" + GAME_PAGE_SIZE, IS_RECOMMEND,
                        systeminfo.User_id, systeminfo.appVersion, systeminfo.channal);
        if (responseEntity != null) {
            GameItemResponse gameItemRespone = responseEntity.getBody();
            if (gameItemRespone != null) {
                // A status other than "0", or a missing one, ends the load without advancing
                // StartP, so the next pull asks for the same page again.
                if (gameItemRespone.getStatus() == null
                        || !gameItemRespone.getStatus().equals("0")) {
                    onLoad();
                    return;
                }
                // Advanced before the data is checked, so an empty page still moves the page
                // number on.
                StartP++;
                GameItem[] gameinfos = gameItemRespone.getData();
                if (gameinfos.length > 0) {
                    List<GameItem> arrayList = Arrays.asList(gameinfos);
                    for (int i = 0; i < arrayList.size(); i++) {
                        GameItem gameItem = arrayList.get(i);
                        // Fields from the stored record with the same id override the server copy,
                        // so open time, lock time, allgame flag and download id survive a reload.
                        // The id is parsed as an int for this lookup.
                        GameItem tmp = dao.get(Integer.parseInt(gameItem.id));
                        if (tmp != null) {
                            gameItem.open_time = tmp.open_time;
                            gameItem.add_lock_time = tmp.add_lock_time;
                            gameItem.allgame = tmp.allgame;
                            gameItem.download_id = tmp.download_id;
                        }
                        // Every fetched game is flagged as recommended and saved with its merged
                        // fields through GameItemCreate.
                        gameItem.recommend = true;
                        dao.GameItemCreate(gameItem);
                    }
                    bHasMore = true;
                    // Posted to the UI thread before the size check below sets the final bHasMore.
                    // Example: page 1 with 10 games keeps it true, and page 2 with 4 games sets it
                    // false, so onLoad hides the footer.
                    UpdateGameList(arrayList);
                    if (arrayList.size() < GAME_PAGE_SIZE) {
                        bHasMore = false;
                    }
                } else {
                    bHasMore = false;
                }
            }
        }
        // Also reached when the response or its body is null, which leaves StartP and bHasMore
        // unchanged.
        onLoad();
    }

    // 列表只在UI线程中修改
    @UiThread
    void UpdateGameList(List<GameItem> arrayList) {
        // Appends rather than replaces; onRefresh clears gameList first, so a refresh starts over.
        gameList.addAll(arrayList);
        if (gameAdapter == null) {
            gameAdapter = new GameListAdapter(mContext, mHandler);
            gameListView.setAdapter(gameAdapter);
        }
        gameAdapter.SetGameDate(gameList);
        gameAdapter.notifyDataSetChanged();
        bLoadOver = true;

    }

    @UiThread
    void onLoad() {

        // Stops both XListView spinners and shows or hides the load-more footer according to
        // bHasMore.
        gameListView.stopRefresh();
        gameListView.stopLoadMore();
        gameListView.setRefreshTime("刚刚");
        gameListView.setPullLoadEnable(bHasMore);
        bLoadOver = true;
    }

    /************************
     * 打开游戏
     ***************************************/
    @ItemClick(R.id.idGameList)
    void onGameItemClick(int position) {
        // Positions 0 and 1 belong to header rows; position 2 is gameList index 0, which opens
        // with tracking id 3.
        if (position > 1) {
            StartGame(position - 2, GAME_RECOMMEND);
        }
    }


    private boolean isAppInstalled(String packageName) {
        final PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /******************* 从锁屏移除或者添加游戏 ****/
    private void ChangeGameForLock(int postion) {
        // Toggles lock-screen membership using add_lock_time. A null value means the game is not
        // added, so it gets the current time and the server is told. Otherwise the time is cleared
        // locally only.
        GameItem gameItem = gameList.get(postion);
        if (gameItem.add_lock_time == null) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            gameItem.setAdd_lock_time(date);
            addGameForLockToServer(gameItem.id);
            Toast.makeText(mContext, "已经添加该游戏到锁屏界面，请在锁屏界面查看",
                    Toast.LENGTH_SHORT).show();
        } else {
            gameItem.setAdd_lock_time(null);
            Toast.makeText(mContext, "已经将该游戏从锁屏界面移除!", Toast.LENGTH_SHORT).show();
        }
        // Stores -1 under lock_game_cursel whenever the lock-screen set changes.
        SharedPreferencesUtils
                .saveInt(mContext, "lock_game_cursel", -1);
        // The change is saved and the row redrawn in both cases.
        dao.GameItemCreate(gameItem);
        gameAdapter.notifyDataSetChanged();
    }

    @Background
    void addGameForLockToServer(String gameItemId) {
        // Runs off the UI thread. The reply is only logged, and only when its status is "0", so
        // the local add stands whatever the server answers.
        ResponseEntity<RegisterUserResponse> responseEntity = userService
                .addGameToLockByUser(gameItemId, systeminfo.User_id,
                        systeminfo.appVersion, systeminfo.channal);
        if (responseEntity != null) {
            RegisterUserResponse registerUserRespone = responseEntity.getBody();
            if (registerUserRespone != null) {
                if (registerUserRespone.getStatus() != null
                        && registerUserRespone.getStatus().equals("0")) {
                    LogUtil.i(TAG, "register result = "
                            + registerUserRespone.getMsg());
                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // A refresh starts again from page 1 and drops the old games before loading. While a load
        // is still running it waits for that load, whose onLoad stops the refresh.
        if (bLoadOver == false) {
            return;
        }
        gameListView.setPullLoadEnable(true);
        bHasMore = true;
        StartP = 1;
        gameList.clear();
        getGameInBackground();
    }

    @Override
    public void onLoadMore() {
        // With no more pages it shows a toast instead of sending a request.
        if (bHasMore == true) {
            getGameInBackground();
        } else {
            Toast.makeText(mContext, getString(R.string.not_more_game),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the history game at postion. The steps match StartGame, but the item is read from
     * historyList.
     */
    private void StartHistoryGame(int postion, int trackId) {
        GameItem gameItem = historyList.get(postion);
        if (gameItem != null) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            // The open time is saved and the history row reloaded before the launch.
            gameItem.setOpen_time(date);
            dao.GameItemCreate(gameItem);
            updateHistoryInfo();
            String url = gameItem.url;
            // Appends user id, app version, channel, app name, API version and tracking id to the
            // stored URL with "&"; with trackId 5 the URL ends in tracking_id=5.
            String game_true_url = url + "&userkey=" + systeminfo.User_id + "&lgver=" + systeminfo.appVersion + "&chl=" + systeminfo.channal + "&app_name=dianwanlock&apiver=v2&tracking_id=" + trackId;
            // Type 2 is an installed app launched by package name; when the package has no launch
            // intent, nothing opens.
            if (gameItem.game_type == 2) {
                Intent mIntent = getPackageManager()
                        .getLaunchIntentForPackage(gameItem.package_name);
                if (mIntent != null) {
                    startActivity(mIntent);
                }
            } else {
                // A non-empty engine name marks an Egret runtime game; any other game opens its
                // URL in WebViewGameActivity.
                if (gameItem.runtime_game_engine != null && gameItem.runtime_game_engine.length() != 0) {
                    String gameId = gameItem.runtime_game_id;
                    String gameUrl = game_true_url;
                    String spId = "EGRET_SP_ID";
                    String nest = "2";
                    String coop = "cps";
                    String screenOrientation = "landscape";
                    // Run type 1 selects portrait; every other value keeps landscape.
                    if (gameItem.runtime_run_type == 1) {
                        screenOrientation = "portrait";
                    }
                    // The game settings go into the shared GameConfiguration instance, not into
                    // the intent that starts GamePlayActivity.
                    final GameConfiguration gameConf = GameConfiguration.getInstance(mContext);
                    gameConf.setSpId(spId);
                    gameConf.setNestMode(nest);
                    gameConf.setCoopMode(coop);
                    gameConf.setGameId(gameId);
                    gameConf.setGameUrl(gameUrl);
                    gameConf.setScreenOrientation(screenOrientation);
                    Intent intent = new Intent(mContext, GamePlayActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", game_true_url);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, WebViewGameActivity.class);
                    startActivity(intent);
                }
            }
        }
    }


    private void installAPK(Uri apk) {
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the game at postion in gameList with the same URL and launch rules as
     * StartHistoryGame; an empty list returns at once.
     */
    private void StartGame(int postion, int trackId) {
        if (gameList.size() == 0) {
            return;
        }
        GameItem gameItem = gameList.get(postion);
        if (gameItem != null) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            // The open time is saved and the history row reloaded, so the game appears in the
            // header after it is opened.
            gameItem.setOpen_time(date);
            dao.GameItemCreate(gameItem);
            updateHistoryInfo();
            String url = gameItem.url;
            // With trackId 3 the URL ends in tracking_id=3.
            String game_true_url = url + "&userkey=" + systeminfo.User_id + "&lgver=" + systeminfo.appVersion + "&chl=" + systeminfo.channal + "&app_name=dianwanlock&apiver=v2&tracking_id=" + trackId;
            if (gameItem.game_type == 2) {
                Intent mIntent = getPackageManager()
                        .getLaunchIntentForPackage(gameItem.package_name);
                if (mIntent != null) {
                    startActivity(mIntent);
                }
            } else {
                if (gameItem.runtime_game_engine != null && gameItem.runtime_game_engine.length() != 0) {
                    String gameId = gameItem.runtime_game_id;
                    String gameUrl = game_true_url;
                    String spId = "EGRET_SP_ID";
                    String nest = "2";
                    String coop = "cps";
                    String screenOrientation = "landscape";
                    if (gameItem.runtime_run_type == 1) {
                        screenOrientation = "portrait";
                    }
                    final GameConfiguration gameConf = GameConfiguration.getInstance(mContext);
                    gameConf.setSpId(spId);
                    gameConf.setNestMode(nest);
                    gameConf.setCoopMode(coop);
                    gameConf.setGameId(gameId);
                    gameConf.setGameUrl(gameUrl);
                    gameConf.setScreenOrientation(screenOrientation);
                    Intent intent = new Intent(mContext, GamePlayActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", game_true_url);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, WebViewGameActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Click
    void OnSetting(View v) {
        Intent intent = new Intent(mContext, SettingActivity_.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in init, so the receiver does not outlive the activity.
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @OnActivityResult(RESULT_CODE_HISTORY)
    void OnHistoryActivityReturn(int resultCode) {
        // Only result code 1 from either child list reloads the history row; any other result
        // leaves the row as it is.
        if (resultCode == 1) {
            updateHistoryInfo();
        }
    }

    @Override
    protected void onPause() {
        // Umeng session tracking, called in pairs with MobclickAgent.onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }


    /********************** 更新下载信息 ***********************/
    private void UpdataDownLoadInfo(long downloadId, int postion) {
        // Records the DownloadManager id on the game at postion and saves it, so the next press of
        // its open button cancels the download instead of starting another.
        if (gameList.size() == 0) {
            return;
        }
        GameItem gameItem = gameList.get(postion);
        if (gameItem != null) {
            gameItem.setDownload_id("" + downloadId);
            dao.GameItemCreate(gameItem);
        }
    }

    /**
     * Each call creates its own single-thread executor for one download id and list index.
     */
    private void getDownloadInfo(final long downloadId, final int index) {
        final ScheduledExecutorService ses = Executors
                .newSingleThreadScheduledExecutor();
        // The download row is queried once a second, starting at once, on its own single thread.
        // That thread ends through the shutdown in queryTaskByIdandUpdateView.
        ses.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                queryTaskByIdandUpdateView(downloadId, ses, index);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void queryTaskByIdandUpdateView(long id, ScheduledExecutorService ses, int index) {
        // Runs on the polling thread. It reads bytes downloaded and total size as strings, which
        // stay "0" when no row matches.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);

        Cursor cursor = manager.query(query);
        String file_url = 0 + "";
        String size = 0 + "";
        String sizeTotal = 0 + "";
        if (cursor.moveToNext()) {
            size = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            sizeTotal = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            file_url = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_URI));
        }
        cursor.close();

        // The total is -1 while DownloadManager does not yet know the size; updateView ignores
        // such values.
        LogUtil.d("tag", Integer.valueOf(size) + "/"
                + Integer.valueOf(sizeTotal));

        // Polling stops once bytes so far equal the total, or the screen is closing. When the
        // query finds no row, both values stay "0", so the poller also stops.
        if (size.equals(sizeTotal) || isFinishing()) {
            ses.shutdown();
        }
        // Called even after shutdown, so the last reading is still drawn.
        updateView(index, Integer.valueOf(sizeTotal), Integer.valueOf(size));

    }

    /**
     * True only when DownloadManager has a row for downloadId whose URI equals downloadUrl. A null
     * URL or cursor gives false, and the cursor is closed on every path once it has been obtained.
     */
    private boolean isOwnDownload(long downloadId, String downloadUrl) {
        if (downloadUrl == null) {
            return false;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && downloadUrl.equals(cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_URI)));
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the index of the first installable (type 2) game whose url equals downloadUrl, or
     * -1; for example, a match at gameList index 4 returns 4.
     */
    private int GetDownloadIndex(String downloadUrl) {
        int index = -1;
        for (int i = 0; i < gameList.size(); i++) {
            GameItem gameItem = gameList.get(i);
            if (gameItem.game_type == 2) {
                if (downloadUrl.equals(gameItem.url) == true) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @UiThread
    void updateView(int index, int sizeTotal, int size) {
        int visiblePos = gameListView.getFirstVisiblePosition();
        // The list has two headers, so the child index is the item index minus the first visible
        // position plus two; for example, item 3 with position 0 at the top maps to child 5. A
        // negative offset means the row has scrolled above the screen, so nothing is drawn.
        int offset = index - visiblePos + 2;
        // Check whether downloadID's view is visible
        if (offset < 0) {
            return;
        }
        // Unknown or zero sizes are skipped, which covers the -1 total reported before the size is
        // known.
        if (sizeTotal <= 0 || size <= 0) {
            return;
        }
        // getChildAt returns null when offset is beyond the last visible child.
        View view = gameListView.getChildAt(offset);
        if (view == null) {
            return;
        }
        // The row's tag is expected to be the adapter's Holder; a row without one is skipped.
        GameListAdapter.Holder holder = (GameListAdapter.Holder) view.getTag();
        if (holder == null) {
            return;
        }

        holder.layoutDownload.setVisibility(View.VISIBLE);
        // Example: 1572864 of 3145728 bytes shows 1.5M/3M, and the bar's max is the total in
        // bytes.
        holder.tvDownloadInfo.setText(getAppSize(size) + "/"
                + getAppSize(sizeTotal));
        holder.pbDownloadBar.setMax(sizeTotal);
        holder.pbDownloadBar.setProgress(size);

        holder.btnGameOpen.setText("取消");
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the two actions registered in init. A receiver registered this way runs on the main
     * thread, so it can change gameList directly.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Every listed game carrying the finished id has it cleared and saved; the id is
                // -1 when the extra is missing.
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                for (int i = 0; i < gameList.size(); i++) {
                    GameItem gameItem = gameList.get(i);
                    if (gameItem.download_id != null
                            && gameItem.download_id.equals("" + downId) == true) {
                        gameItem.download_id = "";
                        gameAdapter.notifyDataSetChanged();
                        dao.GameItemCreate(gameItem);
                    }
                }
                LogUtil.i(TAG,
                        "ACTION_DOWNLOAD_COMPLETE downloadId = " + downId);

            } else {
                // The start broadcast carries DownloadId, gameId and downloadUrl. Polling starts
                // only if DownloadManager confirms that the id belongs to that URL and the URL
                // matches a listed game.
                long downloadId = intent.getLongExtra("DownloadId", 0);
                String gameId = intent.getStringExtra("gameId");
                String downloadUrl = intent
                        .getStringExtra("downloadUrl");
                LogUtil.i(TAG, "downloadId = " + downloadId + " gameId = "
                        + gameId);
                if (!isOwnDownload(downloadId, downloadUrl)) {
                    return;
                }
                final int index = GetDownloadIndex(downloadUrl);
                if (index != -1) {
                    UpdataDownLoadInfo(downloadId, index);
                    getDownloadInfo(downloadId, index);
                }
            }
        }
    }

    /**
     * Formats a byte count in 1024-based units with at most two decimals: 0 or less gives 0M,
     * 1572864 gives 1.5M, 1536 gives 1.5K and 500 gives 500B.
     */
    public static CharSequence getAppSize(long size) {
        if (size <= 0)
            return "0M";
        if (size >= MB_2_BYTE)
            return new StringBuilder(16)
                    .append(DOUBLE_DECIMAL_FORMAT.format((double) size
                            / MB_2_BYTE)).append("M");
        else if (size >= KB_2_BYTE)
            return new StringBuilder(16).append(
                    DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
                    .append("K");
        else
            return String.valueOf(size).concat("B");
    }

    public static final int KB_2_BYTE = 1024;
    public static final int MB_2_BYTE = 1024 * 1024;
    /**
     * Shared formatter; the pattern 0.## drops trailing zeros, so 2048 bytes prints as 2K.
     */
    static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

    /**
     * Removes the download from DownloadManager, which stops it and deletes its file, then clears
     * and saves the id so the next press starts a new download. The handler calls this only when
     * download_id is non-empty.
     */
    private void CancelDownload(GameItem gameItem, int index) {
        long downloadId = Long.parseLong(gameItem.download_id);
        manager.remove(downloadId);
        gameItem.download_id = "";
        gameAdapter.notifyDataSetChanged();
        dao.GameItemCreate(gameItem);
    }


    /*******************
     * 消息处理
     ************************************/
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Open button: for an installable game with no download it asks UpdataService to
                // fetch url, index and gameId, and with a download running it cancels it.
                // StartGame runs in both cases and opens the app only if a launch intent exists.
                case 1:
                    /************* 点击打开按钮 ***********************/
                    GameItem gameItem = gameList.get(msg.arg1);
                    if (gameItem.game_type == 2) {
                        if (gameItem.download_id == null
                                || gameItem.download_id.length() == 0) {
                            Intent intent = new Intent(mContext,
                                    UpdataService.class);
                            intent.putExtra("url", gameItem.url);
                            intent.putExtra("index", msg.arg1);
                            intent.putExtra("gameId", gameItem.id);
                            startService(intent);
                        } else {
                            CancelDownload(gameItem, msg.arg1);
                        }

                    }
                    StartGame(msg.arg1, GAME_RECOMMEND);
                    break;
                case 2:
                    StartHistoryGame(msg.arg1, GAME_HISTORY);
                    break;
                case 3:
                    ChangeGameForLock(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

}
