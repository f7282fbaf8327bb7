/*
 * Runs a full-screen lock screen that shows either a horizontal pager of game preview images or
 * one of wallpapers, held as the two pages of a vertical pager whose selected page sets the mode.
 * Setup first fills both lists from the local database, then background REST calls fetch server
 * pages, store them and hand lists to UI-thread methods that rebuild the pager adapters. A
 * rightward drag in the bottom quarter of the screen moves the time and date and fades in a
 * blurred mask; a completed fling either shows a number or pattern password panel or posts a
 * message that plays a sound and finishes the activity. The accelerometer shifts the current image
 * sideways and can turn pages, a once-per-second thread refreshes the clock and rotates the news
 * ticker, and blurred copies of loaded images are cached in storage as the mask's source.
 */
package com.dradenor.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenor.lock.MyApplication;
import com.dradenor.lock.R;
import com.dradenor.lock.activity.game.GameCenterActivity_;
import com.dradenor.lock.activity.game.WebViewGameActivity;
import com.dradenor.lock.activity.wallpaper.WallpaperCenterActivity_;
import com.dradenor.lock.bean.GameItem;
import com.dradenor.lock.bean.GameItemResponse;
import com.dradenor.lock.bean.RegisterUserResponse;
import com.dradenor.lock.bean.ScrollItem;
import com.dradenor.lock.bean.ScrollItemResponse;
import com.dradenor.lock.bean.WallpaperItem;
import com.dradenor.lock.bean.WallpaperItemResponse;
import com.dradenor.lock.db.DatabaseHelper;
import com.dradenor.lock.db.GameItemDao;
import com.dradenor.lock.net.GameService;
import com.dradenor.lock.net.LockErrorHandler;
import com.dradenor.lock.net.ScrollInfoService;
import com.dradenor.lock.net.UserService;
import com.dradenor.lock.net.WallpaperService;
import com.dradenor.lock.util.FastBlur;
import com.dradenor.lock.util.GestureDetector;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.MD5Util;
import com.dradenor.lock.util.ServiceActionConstant;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.util.SystemInfo;
import com.dradenor.lock.widget.NumberPasswordView;
import com.dradenor.lock.widget.PatternPasswordView;
import com.dradenor.lock.widget.SensorImageView;
import com.dradenor.lock.widget.pager.VerticalBasePagerAdapter;
import com.dradenor.lock.widget.pager.VerticalViewPager;
import com.dradenor.showtipsview.ShowTipsBuilder;
import com.dradenor.showtipsview.ShowTipsView;
import com.dradenor.showtipsview.ShowTipsViewInterface;
import com.dradenor.uninstall.jni.UninstallObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.egret.egretruntimelauncher.GamePlayActivity;
import org.egret.egretruntimelauncher.config.GameConfiguration;
import org.springframework.http.ResponseEntity;

/**
 * The generated subclass injects the fields marked as views, system services, REST clients and
 * beans, then calls init() once the layout exists.
 */
@EActivity(R.layout.activity_lock_screen)
public class LockScreenActivity extends Activity {

	/**
	 * Request codes for startActivityForResult; each one is matched by one of the two result
	 * handlers further down.
	 */
	private static final int RESULT_CODE_GAME = 1;
	private static final int RESULT_CODE_WALLPAPER = 2;
	/**
	 * Counted in TimeThread ticks of one second each, so the news ticker advances every 15
	 * seconds.
	 */
	private static final int TIMES_UPDATE_SCROLLINFO = 15;
	protected final long CHANGE_MOVE_TIMEOUT = 20;
	protected final long CHANGE_INSIDE_TIMEOUT = 2000;
	protected final int SENSOR_CHANGE_WIDTH = 10;
	protected final int DEFUAL_START_XVALUE = 10;

	// original left margin of time/date, restored after the unlock slide
	private int nTimeDateLeft;
	/**
	 * Fed both by the unlock strip's touch listener and by dispatchTouchEvent, so the two paths
	 * share one gesture state.
	 */
	private GestureDetector mGestureDetector;
	private ImageLoader imageLoader;
	private DisplayImageOptions webOptions;
	/**
	 * Local store for game and wallpaper items; the lists shown before any network reply comes
	 * from it.
	 */
	private GameItemDao dao;
	@SystemService
	WindowManager wm;
	@SystemService
	SensorManager sm;
	private Context mContext;
	private Sensor mSensor;
	/**
	 * The bottom quarter, y >= 0.75 * height, is the unlock region for scroll, fling and touch
	 * filtering; e.g. 1920 px tall gives a region starting at 1440.
	 */
	private int nScreenHeight;
	/**
	 * Used to scale the mask's alpha during the unlock drag.
	 */
	private int nScreenWidth;

	@ViewById(R.id.idLockArrow)
	ImageView ivLockArrow;

	@ViewById(R.id.ShowTime)
	TextView tvTime;
	@ViewById(R.id.ShowDate)
	TextView tvDate;

	@ViewById(R.id.LayoutUnlock)
	LinearLayout layoutUnlock;

	// change wallpaper or game
	@ViewById(R.id.typeGame)
	ImageView ivTypeGame;
	@ViewById(R.id.typeWallpaper)
	ImageView ivTypeWallpaper;

	// news
	@ViewById(R.id.layoutNews)
	FrameLayout layoutNews;
	@ViewById(R.id.news_header_title)
	TextView tvScollInfo;

	// more game
	@ViewById(R.id.LockMore)
	TextView tvMore;
	@ViewById(R.id.layoutLockMore)
	LinearLayout layoutLockMore;

	// lock start
	@ViewById(R.id.LockStartGame)
	TextView tvStartGame;
	@ViewById(R.id.ivLockGame)
	ImageView ivLockGame;
	@ViewById(R.id.layoutStartGame)
	LinearLayout layoutStartGame;

	/**
	 * Blurred copy of the current page shown during the drag; while it is visible, the sensor
	 * listener does nothing.
	 */
	@ViewById(R.id.img_msg_bg_mask)
	SensorImageView ivMask;

	@ViewById(R.id.viewpager)
	VerticalViewPager typeViewPager;

	/**
	 * Page number sent with the next game request; it starts at 1 and rises by one after each
	 * successful response.
	 */
	private int StartP = 1;
	private final String TAG = LockScreenActivity.class.getName();

	private final int LOCK_TYPE_GAME = 0;
	private final int LOCK_TYPE_WALLPAPER = 1;
	/**
	 * 0 for games, 1 for wallpapers; these match the vertical pager's page indexes because
	 * initTypePagerViewData adds the game pager first.
	 */
	private int iLockType = LOCK_TYPE_GAME;

	final String DEFULAT_WALLPAPER_URL = "http://images.example/wallpaper/default-original.jpg";

	/**
	 * Source of the first wallpaper page; initLockInfo and the wallpaper result handler keep it at
	 * index 0 of hotWallPaperList.
	 */
	String user_wallpaper_url = "";
	/**
	 * A game response with fewer items than this marks the end of the server list.
	 */
	private final int GAME_PAGE_SIZE = 20;

	// the game index the user selected
	private int iLastGameIndex = -1;

	// the wallpaper index the user selected
	private int iLastWallpaperIndex = -1;

	/**
	 * Built in code rather than inflated, and added to the vertical pager's views by
	 * initTypePagerViewData.
	 */
	private ViewPager gamePager;
	private ViewPager wallpaperPager;

	@ViewById(R.id.layout_unlock)
	LinearLayout layout_unlock;

	@ViewById(R.id.layoutChangeType)
	LinearLayout layoutChangeType;

	private final String IS_LOCK = "1";
	private final String IS_RECOMMEND = "1";

	@RestService
	GameService gameService;

	@RestService
	WallpaperService wallpaperService;

	/**
	 * One error handler instance is attached to all four REST clients in init.
	 */
	@Bean
	LockErrorHandler errorHandlerForGameService;

	private SystemInfo systeminfo;

	@RestService
	UserService userService;

	/**
	 * Applied after an image finishes loading on wallpaper pages and on the mask; game pages set
	 * CENTER_CROP directly instead.
	 */
	private ImageView.ScaleType mImageScaleType = ImageView.ScaleType.CENTER_CROP;

	/**
	 * First of four chained one-time tips. When show() returns false the next step runs at once,
	 * otherwise the tip's gotIt callback starts it. Each step replaces showtips, which
	 * dispatchTouchEvent and LockMore check for a visible tip.
	 */
	private void initGuideMoreGame() {
		showtips = new ShowTipsBuilder(this)
		        .setTarget(layoutLockMore).setDescription("更多游戏，更多的选择")
		        .setDelay(2000).build();
		showtips.setDisplayOneTime(true);
		showtips.setDisplayOneTimeID(R.id.layoutLockMore);
		if (!showtips.show(this)) {
			initGuideStartGame();
		}

		showtips.setCallback(new ShowTipsViewInterface() {

			@Override
			public void gotItClicked() {
				initGuideStartGame();
			}
		});
	}

	/**
	 * Second tip in the chain; it follows the same show-or-skip rule and leads to the unlock tip.
	 */
	private void initGuideStartGame() {
		showtips = new ShowTipsBuilder(this)
		        .setTarget(layoutStartGame).setDescription("点击游戏名称，即刻开始游戏")
		        .setDelay(1000).build();
		showtips.setDisplayOneTime(true);
		showtips.setDisplayOneTimeID(R.id.layoutStartGame);
		if (!showtips.show(this)) {
			initGuideunlock();
		}

		showtips.setCallback(new ShowTipsViewInterface() {

			@Override
			public void gotItClicked() {
				initGuideunlock();
			}
		});
	}

	/**
	 * Third tip, pointing at the unlock strip; it leads to the mode-switch tip.
	 */
	private void initGuideunlock() {
		showtips = new ShowTipsBuilder(this)
		        .setTarget(layout_unlock).setDescription("向右滑动，轻松解锁")
		        .setDelay(1000).build();
		showtips.setDisplayOneTime(true);
		showtips.setDisplayOneTimeID(R.id.layout_unlock);
		if (!showtips.show(this)) {
			initGuidechangeType();
		}

		showtips.setCallback(new ShowTipsViewInterface() {

			@Override
			public void gotItClicked() {
				initGuidechangeType();
			}
		});
	}

	/**
	 * Last tip; its callback does nothing, so the chain ends here.
	 */
	private void initGuidechangeType() {
		showtips = new ShowTipsBuilder(this)
		        .setTarget(layoutChangeType).setDescription("上下滑动，壁纸游戏任意切换")
		        .setDelay(1000).build();
		showtips.setDisplayOneTime(true);
		showtips.setDisplayOneTimeID(R.id.layoutChangeType);
		showtips.show(this);

		showtips.setCallback(new ShowTipsViewInterface() {

			@Override
			public void gotItClicked() {
			}
		});
	}

	/**
	 * Starts the native uninstall observer and keeps the process id it returns. Below API 17 it
	 * passes null; from API 17 on it passes the current user's serial string, which is null if the
	 * reflective lookup fails.
	 */
	private void initUninstallObserver() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mObserverProcessPid = UninstallObserver.init(null);
		}
		else {
			mObserverProcessPid = UninstallObserver.init(getUserSerial());
		}
	}

	/**
	 * Stays -1 until initUninstallObserver assigns the result.
	 */
	private int mObserverProcessPid = -1;

	/**
	 * Reads the current user's serial number through reflection: Process.myUserHandle() gives the
	 * handle, then the user service's getSerialNumberForUser(handle) gives a long, turned into a
	 * string. A missing user service or any reflective failure leaves the result null.
	 */
	private String getUserSerial() {

		String user_serial = null;
		Object userManager = getSystemService(Context.USER_SERVICE);
		if (userManager == null) {
			LogUtil.e(TAG, "userManager not exsit !!!");

		}
		else {

			try {
				Method myUserHandleMethod = android.os.Process.class
				        .getMethod("myUserHandle", (Class<?>[]) null);
				// myUserHandle is static, so the receiver argument is ignored by invoke.
				Object myUserHandle = myUserHandleMethod.invoke(
				        android.os.Process.class, (Object[]) null);

				// The parameter type is taken from the handle's runtime class, so the lookup
				// matches whatever class the handle actually has.
				Method getSerialNumberForUser = userManager.getClass()
				        .getMethod("getSerialNumberForUser",
				                myUserHandle.getClass());
				// The boxed Long from invoke is unboxed here; a null return would throw and land
				// in the catch below.
				long userSerial = (Long) getSerialNumberForUser.invoke(
				        userManager, myUserHandle);
				user_serial = String.valueOf(userSerial);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user_serial;
	}

	/**
	 * Reads persisted state, attaches the shared error handler, starts the background fetches,
	 * then builds the views. The order matters: image options and the two inner pagers must exist
	 * before initLockInfo fills them, and initDateAndTimeInfo must record the home margin before
	 * any drag moves the time and date.
	 */
	@AfterViews
	void init() {
		mContext = this;
		mDbHelper = DatabaseHelper.getInstance(this);
		// 获取屏幕宽高像素
		nScreenHeight = wm.getDefaultDisplay().getHeight();

		// getWidth and getHeight of the default display give raw pixel sizes used by the gesture
		// thresholds.
		nScreenWidth = wm.getDefaultDisplay().getWidth();

		dao = new GameItemDao(mContext);
		systeminfo = SystemInfo.getInstance(mContext);
		user_wallpaper_url = SharedPreferencesUtils.getString(mContext,
		        "wallpaper", DEFULAT_WALLPAPER_URL);
		// The key is spelled exactly as ChangeLockType writes it; both must stay the same for the
		// mode to persist.
		iLockType = SharedPreferencesUtils.getInt(mContext, "LockTyoe",
		        LOCK_TYPE_GAME);
		iLastGameIndex = SharedPreferencesUtils.getInt(mContext,
		        "lock_game_cursel", -1);
		iLastWallpaperIndex = SharedPreferencesUtils.getInt(mContext,
		        "lock_wallpaper_cursel", -1);
		subKey = SharedPreferencesUtils.getString(mContext, "subKey", "");
		LogUtil.i(TAG, "user_id = " + SystemInfo.User_id);
		gameService.setRestErrorHandler(errorHandlerForGameService);
		scrollInfoService.setRestErrorHandler(errorHandlerForGameService);
		userService.setRestErrorHandler(errorHandlerForGameService);
		wallpaperService.setRestErrorHandler(errorHandlerForGameService);

		// These three calls run on background threads and return at once; their results reach the
		// UI through posted UI-thread methods.
		registerUserToServer();
		getScrollInfoInBackground();
		initUninstallObserver();
		initImageLoader();
		initTypePagerViewData();
		initLockInfo();

		initUnlockLayoutGestureDector();
		// Besides filling the clock, this stores nTimeDateLeft, the home position that the drag
		// and reset code measure from.
		initDateAndTimeInfo();
		initPasswordInfo();
		// Stopped only by the interrupt in onDestroy.
		timeThread = new TimeThread();
		timeThread.start(); // 启动新线程，onDestroy中结束

		// The vertical pager holds the game and wallpaper pagers; selecting a page calls
		// ChangeLockType, and setCurrentItem restores the saved mode.
		mAdapter = new VerticalFragementPagerAdapter();
		typeViewPager.setAdapter(mAdapter);
		typeViewPager.setOnPageChangeListener(new typePageChangeListenter());
		typeViewPager.setCurrentItem(iLockType);
		runArrowAnimation();
	}

	/**
	 * Sends device, version and location details with the user id; the reply is only logged when
	 * its status is "0", and nothing else in this class reads it.
	 */
	@Background
	void registerUserToServer() {

		ResponseEntity<RegisterUserResponse> responseEntity = userService
		        .regetsiterUserInfo(systeminfo.imei, systeminfo.channal,
		                systeminfo.appVersion, systeminfo.phoneInfo,
		                systeminfo.phoneVersion, "" + SystemInfo.Longitude, ""
		                        + SystemInfo.Latitude, SystemInfo.User_id);
		// The entity, the body and the status can each be null, so each level is checked before
		// status is compared.
		if (responseEntity != null) {
			RegisterUserResponse registerUserRespone = responseEntity.getBody();
			if (registerUserRespone != null
			        && registerUserRespone.getStatus() != null
			        && registerUserRespone.getStatus().equals("0")) {
				LogUtil.i(TAG, "register result = "
				        + registerUserRespone.getMsg());
			}
		}
	}

	@RestService
	ScrollInfoService scrollInfoService;
	private int iStartTimes;

	private NumberPasswordView numberPasswordView;
	private PatternPasswordView patternPasswordView;
	private RelativeLayout layoutNumberPassword;
	private RelativeLayout layoutPatternPassword;

	private String strPwdMode;

	/**
	 * Finds both password panels and attaches listeners that compare input with the value stored
	 * in preferences. A match posts message 1 to mHandler, the same unlock message used when no
	 * password is set. When the stored value is empty the input is ignored.
	 */
	private void initPasswordInfo() {
		strPwdMode = SharedPreferencesUtils.getString(mContext, "pwdMode",
				"noPassword");
		layoutNumberPassword = (RelativeLayout) findViewById(R.id.layoutNumerPassword);
		numberPasswordView = (NumberPasswordView) findViewById(R.id.number_password_view);
		numberPasswordView
				.setOnCompleteListener(new NumberPasswordView.OnCompleteListener() {

					@Override
					public void OnComplete(String text) {
						String strOldPassword = SharedPreferencesUtils
								.getString(mContext, "numberPassword", "");
						// The number field is cleared on every attempt with a stored password,
						// before the comparison.
						if (!TextUtils.isEmpty(strOldPassword)) {
							numberPasswordView.clearText();
							if (strOldPassword.equals(text)) {
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} else {
								Toast.makeText(mContext, R.string.password_error,
										Toast.LENGTH_LONG).show();
							}
						}

					}
				});

		layoutPatternPassword = (RelativeLayout) findViewById(R.id.layoutPatternPassword);

		patternPasswordView = (PatternPasswordView) findViewById(R.id.pattern_password_view);
		patternPasswordView
				.setOnGestureFinishListener(new PatternPasswordView.OnGestureFinishListener() {

					@Override
					public void OnGestureFinish(String text) {
						String strOldPassword = SharedPreferencesUtils
								.getString(mContext, "patternPassword", "");
						LogUtil.i(TAG, "OnComplete = " + text);
						// ClearText receives true on a match and false on a mismatch.
						if (!TextUtils.isEmpty(strOldPassword)) {
							if (strOldPassword.equals(text)) {
								patternPasswordView.ClearText(true);
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} else {
								patternPasswordView.ClearText(false);
								Toast.makeText(mContext, R.string.password_error,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	// 处理手指移动位置改变时间和日期位置
	private void setTimeAndDateOffest(MotionEvent e1, MotionEvent e2) {
		// The offset is e1.x - e2.x, which is negative for the rightward drag that onScroll passes
		// in, so the margins shrink. Example: home 40, drag from x=100 to x=300 gives a time
		// margin of 40 - 200 = -160.
		LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) tvTime
		        .getLayoutParams();
		lpTime.leftMargin = nTimeDateLeft + (int) (e1.getX() - e2.getX());
		tvTime.setLayoutParams(lpTime);

		LinearLayout.LayoutParams lpDate = (LinearLayout.LayoutParams) tvDate
		        .getLayoutParams();
		// The date moves half as far: in the same example 40 - 100 = -60.
		lpDate.leftMargin = nTimeDateLeft
		        + (int) (e1.getX() - e2.getX()) / 2;
		tvDate.setLayoutParams(lpDate);
	}

	/**
	 * Shared between the reset worker thread, which reads it, and updateTimeAndDatePos on the UI
	 * thread, which clears it once the date is home.
	 */
	private boolean runFlag;

	// 恢复时间日期位置
	protected void resetTimeAndDateOffest() {
		// Starts a worker that every 10 ms posts one step of updateTimeAndDatePos to the UI thread
		// until that step clears runFlag. The loop only posts steps, so its pace does not depend
		// on when they run.
		runFlag = true;

		new Thread(new Runnable() {

			public void run() {

				while (runFlag) {

					updateTimeAndDatePos();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	@UiThread
	void updateTimeAndDatePos() {
		LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) tvTime
		        .getLayoutParams();
		lpTime.leftMargin += 20;
		if (lpTime.leftMargin >= nTimeDateLeft) {
			lpTime.leftMargin = nTimeDateLeft;
		}
		tvTime.setLayoutParams(lpTime);

		LinearLayout.LayoutParams lpDate = (LinearLayout.LayoutParams) tvDate
		        .getLayoutParams();
		lpDate.leftMargin += 10;
		if (lpDate.leftMargin >= nTimeDateLeft) {
			lpDate.leftMargin = nTimeDateLeft;
			runFlag = false;
		} else {
			runFlag = true;
		}
		tvDate.setLayoutParams(lpDate);

		float alpha = ivMask.getAlpha() - 0.1f;
		if (alpha <= 0.0f || !runFlag) {
			alpha = 0.0f;
			ivMask.setVisibility(View.GONE);
		}

		ivMask.setAlpha(alpha);

	}

	/**
	 * True while a password panel is up; it blocks double-tap game launch, reroutes touches in
	 * dispatchTouchEvent, and is cleared by ShowLockInfo on the back key.
	 */
	private boolean bShowPassword = false;

	/**
	 * Builds the detector for the unlock strip. The listener tracks MaxX and bOneDirecton so that
	 * a fling unlocks only when the rightward drag never moved back by more than 10 px.
	 */
	private void initUnlockLayoutGestureDector() {

		mGestureDetector = new GestureDetector(LockScreenActivity.this,
				new GestureDetector.SimpleOnGestureListener() {
					// Reset to true by any fling that does not unlock; set false by onScroll when
					// the finger moves back.
					public boolean bOneDirecton = true;
					public float MaxX = 0.0f;

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// While a password panel is shown, double-tap does nothing.
						if (bShowPassword)
							return false;

						if (iLockType == LOCK_TYPE_GAME) {
							MobclickAgent.onEvent(mContext, "game", "双击启动游戏");
							// The current game page is launched with tracking id LOCK_DOUBLE; in
							// wallpaper mode a double tap launches nothing.
							StartGame(gamePager.getCurrentItem(), LOCK_DOUBLE);
						}
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						// 在解锁区域滑动
						if (e1.getX() < e2.getX()
								&& e1.getY() >= nScreenHeight * 0.75
								&& e2.getY() >= nScreenHeight * 0.75) {

							// Example: with MaxX 300, a move to 285 gives 295 < 300 and marks the
							// drag as reversed; a move to 295 gives 305 and does not.
							if (e2.getX() + 10 < MaxX)
								bOneDirecton = false;
							// 记录移动的最大距离
							MaxX = e2.getX();

							// Points the mask at the blurred cache file of the current page before
							// the mask becomes visible.
							SetMaskImage();

							ivMask.setVisibility(View.VISIBLE);
							// Alpha is the dragged distance over the screen width times 1.5; 200
							// px on a 1080 px screen gives about 0.28, and full opacity is reached
							// after two thirds of the width.
							ivMask.setAlpha((e2.getX() - e1.getX())
									/ nScreenWidth * 1.5f);

							setTimeAndDateOffest(e1, e2);
						}
						// The event is never consumed here, so fling detection and child views
						// still see the gesture.
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					// Unlocks on a horizontal fling to the right that starts in the bottom quarter
					// without reversal; every other fling resets drag tracking and animates the
					// time and date back.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 向右手势

						if (e1.getX() < e2.getX()
								&& Math.abs(velocityX) > Math.abs(velocityY)) {
							if (e1.getY() < nScreenHeight * 0.75
									&& e2.getY() < nScreenHeight * 0.75) {
								if (gamePager.getCurrentItem() == 0
										&& iLockType == LOCK_TYPE_GAME) {

								}
							}
							// 滑动动作完成
							else if (bOneDirecton
									&& e1.getY() >= nScreenHeight * 0.75) {
								// Returning true skips the reset below; if a password panel is
								// shown instead, ShowLockInfo restores positions when it is
								// dismissed.
								setLockScreenFinish();
								return true;
							}

						}
						// 判断手势向左滑动
						else if (e2.getX() < e1.getX()
								&& Math.abs(velocityX) > Math.abs(velocityY)) {

							if (gamePager.getCurrentItem() == LockGameList
									.size() - 1
									&& iLockType == LOCK_TYPE_GAME) {

							}

						}

						// Clearing the tracking here makes the next drag start fresh.
						bOneDirecton = true;
						MaxX = 0.0f;

						resetTimeAndDateOffest();

						return false;
					}

				});

		// Touches on the unlock strip go straight to the shared detector.
		layoutUnlock.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Rereads the password mode so a change made elsewhere applies at once. Number and pattern
	 * modes show their panel and hide the clock; any other value unlocks immediately through
	 * mHandler.
	 */
	private void setLockScreenFinish() {
		strPwdMode = SharedPreferencesUtils.getString(mContext, "pwdMode",
				"noPassword");
		if (strPwdMode.equals("numberPassword")) {
			layoutNumberPassword.setVisibility(View.VISIBLE);
			HideLockInfo();
		} else if (strPwdMode.equals("patternPassword")) {
			layoutPatternPassword.setVisibility(View.VISIBLE);
			HideLockInfo();
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Setting bShowPassword makes dispatchTouchEvent send all touches to the visible panel.
	 */
	private void HideLockInfo() {
		bShowPassword = true;
		tvDate.setVisibility(View.INVISIBLE);
		tvTime.setVisibility(View.INVISIBLE);
		layoutUnlock.setVisibility(View.INVISIBLE);
	}

	/**
	 * Undoes HideLockInfo: margins jump straight to home instead of animating, the mask is hidden,
	 * and the panel named by the current strPwdMode is hidden.
	 */
	private void ShowLockInfo() {
		bShowPassword = false;
		tvDate.setVisibility(View.VISIBLE);
		tvTime.setVisibility(View.VISIBLE);
		ivMask.setVisibility(View.GONE);
		LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) tvTime
		        .getLayoutParams();
		lpTime.leftMargin = nTimeDateLeft;
		tvTime.setLayoutParams(lpTime);

		LinearLayout.LayoutParams lpDate = (LinearLayout.LayoutParams) tvDate
		        .getLayoutParams();
		lpDate.leftMargin = nTimeDateLeft;
		tvDate.setLayoutParams(lpDate);
		layoutUnlock.setVisibility(View.VISIBLE);

		if (strPwdMode.equals("numberPassword")) {
			layoutNumberPassword.setVisibility(View.INVISIBLE);
		} else if (strPwdMode.equals("patternPassword")) {
			layoutPatternPassword.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Created on the main thread with the activity, so messages run on the UI thread. Message 1 is
	 * the unlock path used by both password listeners and setLockScreenFinish: play the sound,
	 * then finish.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PlayUnlockSound();
				finish();
			}
		}
	};

	private MediaPlayer mediaPlayer01;

	/**
	 * Creates and starts the player only once per activity and only when the "sound" preference,
	 * default true, is on; destoryMusic releases it in onDestroy.
	 */
	public void PlayUnlockSound() {
		if (mediaPlayer01 == null) {
			boolean lockSound = SharedPreferencesUtils.getBoolean(mContext,
					"sound", true);
			if (lockSound) {
				mediaPlayer01 = MediaPlayer.create(getBaseContext(),
						R.raw.unlock);
				mediaPlayer01.start();
			}
		}
	}

	/**
	 * Picks the source URL of the current page and, if the mask does not already show it, loads
	 * the blurred copy cached under the MD5 of that URL. When no cached file exists yet, the mask
	 * keeps its previous image.
	 */
	private void SetMaskImage() {

		if (LockGameList.size() == 0)
			return;

		String srcPath = "";
		if (iLockType == LOCK_TYPE_GAME) {
			srcPath = LockGameList.get(gamePager.getCurrentItem())
					.getImg();
		} else {
			srcPath = hotWallPaperList
					.get(wallpaperPager.getCurrentItem()).getSrc();
		}

		// The tag holds the source URL of the image now in the mask and is set only after loading
		// completes, so calls during a load start it again.
		String MaskPathTag = (String) ivMask.getTag();
		if (MaskPathTag == null || !MaskPathTag.equals(srcPath)) {
			// 使用已缓存的模糊图作为遮罩
			try {

				String fileName = MD5Util
						.getMd5Value(srcPath);
				// Must match the path built in WriteBlurBimapToFile, since that method writes the
				// files read here.
				String maskFilePathString = MyApplication.SD_PATH
						+ "/dianwanlock/" + fileName;
				File file = new File(maskFilePathString);
				if (file.exists()) {
					final String imagePath = srcPath;
					imageLoader.displayImage("file://" + maskFilePathString,
							ivMask, webOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									ivMask.setScaleType(mImageScaleType);
									ivMask.setTag(imagePath);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * The arrow slides from -10% to +10% of its parent's width while fading from 0.3 to 1 over 2
	 * seconds, and both animations repeat Integer.MAX_VALUE times.
	 */
	@UiThread
	void runArrowAnimation() {

		final TranslateAnimation translateAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, -0.1F,
		        Animation.RELATIVE_TO_PARENT, 0.1F,
		        Animation.RELATIVE_TO_PARENT, 0.0F,
		        Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation.setDuration(2000);
		translateAnimation.setStartTime(500);
		translateAnimation
		        .setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setRepeatCount(Integer.MAX_VALUE);

		final AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setStartTime(500);
		alphaAnimation.setRepeatCount(Integer.MAX_VALUE);

		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		ivLockArrow.startAnimation(animationSet);

	}

	/**
	 * Applies the asset font to both text views, fills them, then records the time view's left
	 * margin as home for both views, which ShowLockInfo and the reset step also use for the date.
	 */
	private void initDateAndTimeInfo() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
		        "fonts/lock_number.ttf");
		tvTime.setTypeface(typeFace);
		tvDate.setTypeface(typeFace);

		// 获得当前日期和时间
		getCurDate();

		LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) tvTime
		        .getLayoutParams();
		nTimeDateLeft = lpTime.leftMargin; // 获取时间TextView的左边距

	}

	// add two view pages:one is game,one is wallpaper
	private void initTypePagerViewData() {

		gamePager = new ViewPager(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);

		gamePager.setLayoutParams(layoutParams);
		// The flag tells the listener which index and preference key to update.
		gamePager.setOnPageChangeListener(new GamePageChangeListenter(false));
		mTypeListVies.add(gamePager);

		wallpaperPager = new ViewPager(mContext);
		wallpaperPager.setLayoutParams(layoutParams);
		wallpaperPager.setOnPageChangeListener(new GamePageChangeListenter(true));
		mTypeListVies.add(wallpaperPager);
	}

	// image loader defualt setting
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// 设定webOptions显示属性
		webOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
		        .cacheOnDisc(true).considerExifParams(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .showImageOnLoading(R.drawable.loading_anim)
		        .showImageOnFail(R.mipmap.image_failed).build();
	}

	// init all lock game info,at first show lock info from database
	private void initLockInfo() {
		// Games are shown at once from the database, user-added games first and then cached lock
		// games; the wallpaper list starts with the user's wallpaper followed by the cached page.
		// Server fetches then run in the background.
		List<GameItem> tmplist = dao.listAddLockGame();
		if (tmplist != null)
			LockGameList.addAll(tmplist);

		tmplist = dao.listLockGame();
		if (tmplist != null)
			LockGameList.addAll(tmplist);

		UpdateGamePagerlList();

		// get lock game info from web
		getLockInfoInBackground();

		// at first show lock info from local database
		WallpaperItem wItem = new WallpaperItem();
		wItem.setSrc(user_wallpaper_url);
		hotWallPaperList.add(wItem);

		List<WallpaperItem> tmplistw = dao.listAllWallpaper();
		if (tmplistw != null)
			hotWallPaperList.addAll(tmplistw);
		UpdateWallFallList();

		getWallpaperInfoInBackground();
	}

	// get lock game info from web
	@Background
	void getLockInfoInBackground() {

		ResponseEntity<GameItemResponse> responseEntity = gameService
		        .geLockGameInfo(StartP + "", "20", "1", SystemInfo.User_id,
		                systeminfo.appVersion, systeminfo.channal);
		if (responseEntity != null) {
			GameItemResponse gameItemRespone = responseEntity.getBody();
			if (gameItemRespone != null && gameItemRespone.getStatus() != null
			        && gameItemRespone.getStatus().equals("0")) {
				++StartP; // 从第二页开始请求
				GameItem gameinfos[] = gameItemRespone.getData();

				if (gameinfos.length > 0) {
					List<GameItem> arrayList = Arrays.asList(gameinfos);

					boolean bUpdate = false;
					List<GameItem> tmplist = dao.listLockGame();
					// Checked before the loop below, because that loop fills the cache.
					if (tmplist == null || tmplist.size() == 0)
						bUpdate = true;

					ServerLockList.addAll(arrayList);

					// 保存到数据库，保留本地的打开和加锁时间
					for (int i = 0; i < arrayList.size(); i++) {
						GameItem gameItem = arrayList.get(i);
						// Looks up any existing local row by the numeric form of the item id.
						GameItem tmp = dao.get(Integer.parseInt(gameItem.id));
						if(tmp != null)
						{
							gameItem.open_time = tmp.open_time;
							gameItem.add_lock_time = tmp.add_lock_time;
							gameItem.allgame = tmp.allgame;
						}
						// Every server item is saved with unlock set to true.
						gameItem.unlock = true;
						dao.GameItemCreate(gameItem);
					}

					// 如果本地列表为空，则更新列表内容
					if (bUpdate) {
						UpdateServerLockGames();
					}

					bHasMore = true;
					// Example: a full page of 20 keeps bHasMore true, while a page of 13 sets it
					// false.
					if (arrayList.size() < GAME_PAGE_SIZE) {
						// 此次请求的数量小于page的大小，则表明没有更多的数据
						bHasMore = false;
					}
				} else {
					bHasMore = false;
				}

			}
		}

	}

	// 适配器和列表只在UI线程中修改
	@UiThread
	void UpdateServerLockGames() {
		mPreviewPagerAdapter = null;
		LockGameList.addAll(ServerLockList);
		UpdateGamePagerlList();
	}

	private boolean bHasMore = true;

	private int iScrollIndex = 0;
	private List<ScrollItem> scrollInfoList = new ArrayList<ScrollItem>();

	/**
	 * Fills the ticker list, picks a random start, resets the tick counter so the next rotation is
	 * 15 seconds away, and posts the first item.
	 */
	@Background
	void getScrollInfoInBackground() {
		ResponseEntity<ScrollItemResponse> responseEntity = scrollInfoService
		        .getScrollListInfo(SystemInfo.User_id, systeminfo.appVersion,
		                systeminfo.channal);
		if (responseEntity != null) {
			ScrollItemResponse scrollItemResponse = responseEntity.getBody();
			if (scrollItemResponse != null
			        && scrollItemResponse.getStatus() != null
			        && scrollItemResponse.getStatus().equals("0")) {
				ScrollItem scrollItems[] = scrollItemResponse.getData();
				if (scrollItems.length > 0) {
					List<ScrollItem> arrayList = Arrays.asList(scrollItems);
					scrollInfoList.addAll(arrayList);

					// Picks an index in 0..size-1; e.g. with 4 items and a random value of 0.6 it
					// starts at item 2.
					iScrollIndex = (int) (Math.random() * scrollInfoList.size());
					iStartTimes = 0;
					updateScrollInfoItem();
					bHasMore = true;
				}
			}
		}
	}

	private String subKey = "";

	/**
	 * Uses the hot endpoint when no category key is set, otherwise the category endpoint, always
	 * asking for page 0 with 20 items. On success the cache is replaced by this page, each item
	 * saved with bLock true, and the visible list is extended only if the cache was empty before
	 * the clear.
	 */
	@Background
	void getWallpaperInfoInBackground() {

		ResponseEntity<WallpaperItemResponse> responseEntity = null;
		if (subKey.length() == 0) {
			responseEntity = wallpaperService.getHotWallpaperInfo(
			        0 + "", "20", SystemInfo.User_id, systeminfo.appVersion,
			        systeminfo.channal);
		} else {
			responseEntity = wallpaperService.getHotWallpaperCategoryInfo(
			        subKey, 0 + "", "20", SystemInfo.User_id,
			        systeminfo.appVersion, systeminfo.channal);
		}

		if (responseEntity != null) {
			WallpaperItemResponse wallpaperItemRespone = responseEntity
			        .getBody();

			if (wallpaperItemRespone != null
			        && wallpaperItemRespone.getStatus() != null
			        && wallpaperItemRespone.getStatus().equals("0")) {

				WallpaperItem wallpaperinfos[] = wallpaperItemRespone
				        .getBizhi();
				if (wallpaperinfos.length > 0) {

					boolean bUpdate = false;
					List<WallpaperItem> tmplist = dao.listAllWallpaper();
					// After a category change the result handler has already cleared the cache, so
					// this check passes and the new page is shown.
					if (tmplist == null || tmplist.size() == 0)
						bUpdate = true;

					// 每次数据库都只缓存最新的一页壁纸数据
					dao.WallpaperItemClearAll();

					List<WallpaperItem> arrayList = Arrays
					        .asList(wallpaperinfos);
					for (int i = 0; i < arrayList.size(); i++) {
						WallpaperItem wallpaperItem = arrayList
						        .get(i);
						wallpaperItem.bLock = true;

						dao.WallpaperItemCreate(wallpaperItem);
					}

					if (bUpdate) {
						UpdateServerWallpapers(arrayList);
					}
				}
			}
		}
	}

	// 适配器和列表只在UI线程中修改
	@UiThread
	void UpdateServerWallpapers(List<WallpaperItem> arrayList) {
		hotWallPaperList.addAll(arrayList);
		wallpaperAdapter = null;
		UpdateWallFallList();
	}

	/**
	 * Backing data for game pages; its indexes match gamePager positions and the slots in
	 * mGameListViews.
	 */
	private List<GameItem> LockGameList = new ArrayList<GameItem>();
	/**
	 * Server games gathered across requests, kept apart so the game result handler can append them
	 * again after rebuilding the list.
	 */
	private List<GameItem> ServerLockList = new ArrayList<GameItem>();

	/**
	 * Index 0 is the user's wallpaper; the rest come from the cache or the latest server page.
	 */
	private List<WallpaperItem> hotWallPaperList = new ArrayList<WallpaperItem>();

	// 倾斜手机时左右平移图片，必要时翻页
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (ivMask.getVisibility() != View.VISIBLE) {
				lastUpdateTime = System.currentTimeMillis();
				if (event.values[0] <= 10.0f && event.values[0] >= 1.0f) {
					ivMask.DecTranslateX();
					OnDirectionRight();
				} else if (event.values[0] <= -1.0f
				        && event.values[0] >= -10.0f) {
					ivMask.AddTranslateX();
					OnDirectionLeft();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	private SensorImageView ivWallPaper;
	private DatabaseHelper mDbHelper;

	/**
	 * One slot per game, null until the pager creates that page; the game adapter's count comes
	 * from this list's size.
	 */
	private List<View> mGameListViews = new ArrayList<View>();
	private List<View> mWallPaperListViews = new ArrayList<View>();
	/**
	 * Holds exactly the two inner pagers added by initTypePagerViewData.
	 */
	private List<View> mTypeListVies = new ArrayList<View>();

	/**
	 * Builds a new adapter only when wallpaperAdapter was dropped, sizing the slot list to
	 * hotWallPaperList with null entries. It then restores the saved page; ViewPager clamps values
	 * such as -1 or size to a valid page.
	 */
	@UiThread
	void UpdateWallFallList() {

		if (wallpaperAdapter == null) {

			wallpaperPager.setAdapter(null); // 旧适配器先按旧列表移除页面，列表可能变短
			mWallPaperListViews.clear();
			for (int i = 0; i < hotWallPaperList.size(); i++) {
				mWallPaperListViews.add(i, null);
			}

			wallpaperAdapter = new wallpaperPagerAdapter();
			wallpaperPager.setAdapter(wallpaperAdapter);
		}

		if (iLastWallpaperIndex <= hotWallPaperList.size()
		        && hotWallPaperList.size() > 0)
			wallpaperPager.setCurrentItem(iLastWallpaperIndex);

	}

	/**
	 * Creates wallpaper pages lazily. Each page loads its image, switches to mImageScaleType when
	 * done, writes a blurred copy for the mask and is stored in its slot so the sensor code can
	 * reach it.
	 */
	class wallpaperPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mWallPaperListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object); // 判断由<code>instantiateItem</code>返回的特定页面的对象和指定页面的view是否相同，
										// 如果相同表示对象和view是有关系的。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(mWallPaperListViews
			        .get(position));
			// Removing and re-adding at the same index replaces the slot with null while keeping
			// the list's size, and so the page count, unchanged.
			mWallPaperListViews.remove(position);
			mWallPaperListViews.add(position, null);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			SensorImageView iv = new SensorImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(layoutParams);

			final String imageUrl = hotWallPaperList.get(position).getSrc();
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
					        // Keyed by the wallpaper URL, the same key SetMaskImage looks up.
					        WriteBlurBimapToFile(loadedImage, imageUrl);

				        }

				        @Override
				        public void onLoadingCancelled(String imageUri, View view) {

				        }
			        });

			container.addView(iv, 0);

			mWallPaperListViews.remove(position);
			mWallPaperListViews.add(position, iv);
			return iv;
		}
	}

	private wallpaperPagerAdapter wallpaperAdapter = null;
	private previewPagerAdapter mPreviewPagerAdapter = null;

	/**
	 * Shows the item at iScrollIndex and reveals the news bar; an index outside the list leaves
	 * both unchanged.
	 */
	@UiThread
	void updateScrollInfoItem() {
		if (scrollInfoList.size() == 0)
			return;

		if (iScrollIndex < scrollInfoList.size()) {
			ScrollItem item = scrollInfoList.get(iScrollIndex);
			layoutNews.setVisibility(View.VISIBLE);
			tvScollInfo.setText(item.getName());
		}
	}

	private TimeThread timeThread;

	/**
	 * Every second it posts a clock update to the UI thread, and every 15th tick it advances the
	 * ticker with wrap-around. An interrupt during sleep ends the loop; an interrupt at another
	 * point stays flagged, so the next sleep throws at once.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					Thread.sleep(1000); // 线程暂停1秒，单位毫秒

					getCurDate();
					iStartTimes++;

					if (iStartTimes % TIMES_UPDATE_SCROLLINFO == 0) {
						iScrollIndex++;
						// Example: with 3 items, index 2 advances to 3 and wraps to 0; with no
						// items, updateScrollInfoItem returns at once.
						if (iScrollIndex >= scrollInfoList.size())
							iScrollIndex = 0;
						updateScrollInfoItem();
					}

				} catch (InterruptedException e) {
					return; // 锁屏结束
				}

			} while (true);
		}
	}

	/**
	 * Opens the current ticker item's URL in WebViewGameActivity under the "url" extra; items
	 * without a URL are ignored.
	 */
	@Click
	void layoutNews(View v) {
		ScrollItem item = scrollInfoList.get(iScrollIndex);
		MobclickAgent.onEvent(mContext, "news");
		if (item != null) {
			String html5Url = item.getUrl();
			if (html5Url == null || html5Url.length() == 0)
				return;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", html5Url);
			intent.putExtras(bundle);
			intent.setClass(mContext, WebViewGameActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Asks the current page's image to shift; when AddTranslateX returns true the pager moves to
	 * the previous page unless it is already on the first. Pages not yet created have null slots
	 * and are skipped.
	 */
	protected void OnDirectionLeft() {
		if (iLockType == LOCK_TYPE_GAME) {
			if (mGameListViews.size() == 0)
				return;

			SensorImageView v = (SensorImageView) mGameListViews.get(gamePager
			        .getCurrentItem());

			if (v != null)
				if (v.AddTranslateX()) {
					if (gamePager.getCurrentItem() != 0)
						gamePager.setCurrentItem(gamePager.getCurrentItem() - 1);
				}
		} else {
			if (mWallPaperListViews.size() == 0)
				return;

			SensorImageView v = (SensorImageView) mWallPaperListViews
			        .get(wallpaperPager.getCurrentItem());
			if (v != null)
				if (v.AddTranslateX()) {
					if (wallpaperPager.getCurrentItem() != 0)
						wallpaperPager.setCurrentItem(wallpaperPager
						        .getCurrentItem() - 1);
				}
		}
	}

	/**
	 * Mirror of OnDirectionLeft: a true result from DecTranslateX moves to the next page unless
	 * the current one is the last.
	 */
	protected void OnDirectionRight() {
		if (iLockType == LOCK_TYPE_GAME) {
			if (mGameListViews.size() == 0)
				return;
			SensorImageView v = (SensorImageView) mGameListViews.get(gamePager
			        .getCurrentItem());

			if (v != null)
				if (v.DecTranslateX()) {
					if (gamePager.getCurrentItem() != LockGameList.size() - 1) {
						gamePager.setCurrentItem(gamePager.getCurrentItem() + 1);
					}
				}
		} else {
			if (mWallPaperListViews.size() == 0)
				return;
			SensorImageView v = (SensorImageView) mWallPaperListViews
			        .get(wallpaperPager.getCurrentItem());
			if (v != null)
				if (v.DecTranslateX()) {
					if (wallpaperPager.getCurrentItem() != hotWallPaperList
					        .size() - 1) {
						wallpaperPager.setCurrentItem(wallpaperPager
						        .getCurrentItem() + 1);
					}
				}
		}
	}

	/**
	 * Paired with onResume: the sensor listener is registered only while the activity is in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		sm.unregisterListener(sensorEventListener);

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		initSensorListenter(mContext);
		MobclickAgent.onResume(this);

		super.onResume();
	}

	/**
	 * The parameter is not used; the accelerometer is registered at the UI delay rate.
	 */
	private void initSensorListenter(Context mContext) {
		// 注册listener，第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(sensorEventListener, mSensor,
		        SensorManager.SENSOR_DELAY_UI);
	}

	private long lastUpdateTime = 0;

	/**
	 * Builds a new game adapter only when mPreviewPagerAdapter was dropped, and the first such
	 * build also starts the tip chain. Every call then notifies the adapter, selects the saved
	 * page (-1 becomes 0) and sets the game name label from the page actually selected.
	 */
	@UiThread
	void UpdateGamePagerlList() {
		if (mPreviewPagerAdapter == null) {
			gamePager.setAdapter(null); // 旧适配器先按旧列表移除页面，列表可能变短
			mGameListViews.clear();
			for (int i = 0; i < LockGameList.size(); i++) {
				mGameListViews.add(i, null);
			}
			mPreviewPagerAdapter = new previewPagerAdapter();
			gamePager.setAdapter(mPreviewPagerAdapter);

			// 引导只启动一次：服务器的游戏到达时适配器会重建
			if (showtips == null)
				initGuideMoreGame();
		}

		mPreviewPagerAdapter.notifyDataSetChanged();

		if (iLastGameIndex == -1)
			iLastGameIndex = 0;

		if (iLastGameIndex <= LockGameList.size() && LockGameList.size() > 0) {
			gamePager.setCurrentItem(iLastGameIndex);
			tvStartGame.setText(LockGameList.get(gamePager.getCurrentItem())
					.getName());
		}

	}

	/**
	 * Same lazy page scheme as the wallpaper adapter, but game images always switch to CENTER_CROP
	 * once loaded.
	 */
	class previewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGameListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object); // 判断由<code>instantiateItem</code>返回的特定页面的对象和指定页面的view是否相同，
										// 如果相同表示对象和view是有关系的。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(mGameListViews.get(position));

			mGameListViews.remove(position);
			mGameListViews.add(position, null);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			SensorImageView iv = new SensorImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(layoutParams);

			final String imageUrl = LockGameList.get(position).getImg();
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
					        ((ImageView) view)
					                .setScaleType(ImageView.ScaleType.CENTER_CROP);

					        WriteBlurBimapToFile(loadedImage, imageUrl);

				        }

				        @Override
				        public void onLoadingCancelled(String imageUri, View view) {

				        }
			        });

			container.addView(iv, 0);

			mGameListViews.remove(position);
			mGameListViews.add(position, iv);

			return iv;
		}
	}

	/**
	 * Tracking ids appended to game URLs; only LOCK_DOUBLE and LOCK_ICON are passed here.
	 */
	int LOCK_DOUBLE = 1;
	int LOCK_ICON = 2;
	int GAME_RECOMMEND = 3;
	int GAME_ALL = 4;
	int GAME_HISTORY = 5;

	/**
	 * Dismisses a visible tip first, then opens the game center with the fromLock extra in game
	 * mode, or the wallpaper center in wallpaper mode, both for a result.
	 */
	@Click
	void LockMore() {

		if (showtips != null && showtips.getVisibility() == View.VISIBLE) {
			showtips.setOnclickOver();
		}
		
		if (iLockType == LOCK_TYPE_GAME) {
			Intent intent = new Intent(mContext, GameCenterActivity_.class);
			intent.putExtra("fromLock", true);
			startActivityForResult(intent, RESULT_CODE_GAME);
		} else {
			Intent intent = new Intent(mContext, WallpaperCenterActivity_.class);
			startActivityForResult(intent, RESULT_CODE_WALLPAPER);
		}

	}

	/**
	 * Rereads the saved selection; only when it is -1 is the list rebuilt from user-added games
	 * followed by ServerLockList, with a new adapter. UpdateGamePagerlList then turns -1 into 0.
	 */
	@OnActivityResult(RESULT_CODE_GAME)
	void OnGameActivityReturn(int resultCode) {
		iLastGameIndex = SharedPreferencesUtils.getInt(mContext,
		        "lock_game_cursel", -1);
		if (iLastGameIndex == -1) {
			// 有添加游戏列表，则表示请求的是我们获取的数据列表
			LockGameList.clear();
			List<GameItem> tmplist = dao.listAddLockGame();
			if (tmplist != null)
				LockGameList.addAll(tmplist);
			LockGameList.addAll(ServerLockList);
			mPreviewPagerAdapter = null;
			UpdateGamePagerlList();
		}
	}

	/**
	 * Handles three cases. A new category key clears the cache, starts a fresh fetch and resets
	 * the list to the user's wallpaper alone. The same key with a new wallpaper URL replaces item
	 * 0 and rebuilds the adapter so page 0 reloads. Otherwise only the saved index is reread.
	 */
	@OnActivityResult(RESULT_CODE_WALLPAPER)
	void OnWallpaperActivityReturn(int resultCode) {
		String tmp = SharedPreferencesUtils.getString(mContext, "wallpaper",
		        DEFULAT_WALLPAPER_URL);

		iLastWallpaperIndex = SharedPreferencesUtils.getInt(mContext,
		        "lock_wallpaper_cursel", 0);
		String LastsubKey = SharedPreferencesUtils.getString(mContext,
		        "subKey", "");

		// 分类不同无需合并，直接用新的
		if (!subKey.equals(LastsubKey)) {
			subKey = LastsubKey;
			dao.WallpaperItemClearAll(); // 缓存的是旧分类的壁纸，新分类的取回后显示
			// The fetch posts its list update to the UI thread, so it runs after this method has
			// finished resetting hotWallPaperList.
			getWallpaperInfoInBackground();

			hotWallPaperList.clear();
			user_wallpaper_url = tmp;
			WallpaperItem item = new WallpaperItem();
			item.setSrc(user_wallpaper_url);
			hotWallPaperList.add(item);
			wallpaperAdapter = null;
			UpdateWallFallList();
		} else if (!tmp.equals(user_wallpaper_url)) {
			user_wallpaper_url = tmp;
			WallpaperItem item = hotWallPaperList.get(0);
			item.setSrc(user_wallpaper_url);
			hotWallPaperList.set(0, item);
			wallpaperAdapter = null;
			UpdateWallFallList();
		}
		LogUtil.i(TAG, "@@ path 1=" + user_wallpaper_url);
	}

	// 闹钟响起时LockCheckService广播解锁，结束锁屏
	@Receiver(actions = ServiceActionConstant.ACTION_UNLOCK)
	void onUnlockBroadcast() {
		finish();
	}

	/**
	 * The name label and the game icon both launch the current game with LOCK_ICON.
	 */
	@Click
	void LockStartGame() {
		StartGame(gamePager.getCurrentItem(), LOCK_ICON);
	}

	@Click
	void ivLockGame() {
		StartGame(gamePager.getCurrentItem(), LOCK_ICON);

	}

	// position games list position
	// trackId track_id:1(double start game),2(icon start game),3(recommend
	// item),4(game center all item),5(history item)
	private void StartGame(int postion, int trackId) {
		// Stamps the open time and saves it, then adds the user key, app name, API version and
		// tracking id to the URL; e.g. base?id=7 with id 2 ends in "&tracking_id=2". game_type 2
		// launches an installed package and does nothing if none is found, an empty runtime engine
		// opens the web view, and any other case starts the game runtime.
		if (LockGameList.size() == 0)
			return;
		GameItem gameItem = LockGameList.get(postion);
		if (gameItem != null) {
			// 每次点击游戏时更新游戏数据，及时显示游戏状态
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
			        "yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new java.util.Date());
			gameItem.setOpen_time(date);
			dao.GameItemCreate(gameItem);
			String url = gameItem.url;
			String game_true_url = url
			        + "&userkey="
			        + SystemInfo.User_id
			        + "&app_name=dianwanlock&apiver=v2&tracking_id="
			        + trackId;

			if (gameItem.game_type == 2) {
				Intent mIntent = getPackageManager()
				        .getLaunchIntentForPackage(gameItem.package_name);
				if (mIntent != null) {
					startActivity(mIntent);
				}
			} else if (gameItem.runtime_game_engine == null
			        || gameItem.runtime_game_engine.length() == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", game_true_url);
				intent.putExtras(bundle);
				intent.setClass(mContext, WebViewGameActivity.class);
				startActivity(intent);
			} else {
				String gameId = gameItem.runtime_game_id;
				String gameUrl = game_true_url;
				String spId = "YOUR_EGRET_SP_ID";
				String nest = "2";
				String coop = "cps";
				// runtime_run_type 1 means portrait; any other value means landscape.
				String screenOrientation = gameItem.runtime_run_type == 1 ? "portrait"
				        : "landscape";
				startRunGameActivity(spId, nest, coop, gameId, gameUrl,
				        screenOrientation);
			}
		}
	}

	/**
	 * Writes every setting into the shared GameConfiguration instance before starting
	 * GamePlayActivity, because the intent itself carries no extras.
	 */
	private void startRunGameActivity(String spId, String nest, String coop,
	        String gameId, String gameUrl, String screenOrientation) {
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

	/**
	 * Called by init and by TimeThread once per second. The hour (24-hour) and minute are
	 * zero-padded, while month and day are not; Calendar.MONTH counts from 0, hence the +1.
	 * Example: 9:05 on March 3 shows "09:05" and a date built from 3, 3 and the weekday name.
	 */
	@UiThread
	void getCurDate() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int mMonth = calendar.get(Calendar.MONTH) + 1;
		String mon = mMonth + "";
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String day = mDay + "";
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		String hour = mHour + "";
		if (mHour < 10)
			hour = "0" + hour;
		int mMinute = calendar.get(Calendar.MINUTE);
		String minute = mMinute + "";
		if (mMinute < 10)
			minute = "0" + minute;

		String strTime = hour + ":" + minute;
		tvTime.setText(strTime);

		String strDate = mon + "月" + day + "日  " + getWeekOfDate(new Date());
		tvDate.setText(strDate);
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index 0 to 6
	 * into names that start with Sunday; the clamp keeps the index from going negative.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	/**
	 * Persists the mode, swaps the indicator icons and the "more" label, and shows the start-game
	 * controls only in game mode.
	 */
	private void ChangeLockType(int type) {
		iLockType = type;
		SharedPreferencesUtils.saveInt(mContext, "LockTyoe", type);

		if (iLockType == LOCK_TYPE_GAME) {
			ivTypeGame.setImageResource(R.mipmap.lock_type_game);
			ivTypeWallpaper.setImageResource(R.mipmap.lock_type_point);

			tvMore.setText("更多游戏");
			tvStartGame.setVisibility(View.VISIBLE);
			ivLockGame.setVisibility(View.VISIBLE);

			// Guarded because the game list may still be empty when the mode changes.
			if (LockGameList.size() != 0) {
				tvStartGame.setText(LockGameList.get(gamePager.getCurrentItem())
						.getName());
			}

			Toast.makeText(mContext, "游戏模式", Toast.LENGTH_SHORT).show();
		} else {
			ivTypeGame.setImageResource(R.mipmap.lock_type_point);
			ivTypeWallpaper.setImageResource(R.mipmap.lock_type_wallpaper);
			tvMore.setText("更多壁纸");
			tvStartGame.setVisibility(View.INVISIBLE);
			ivLockGame.setVisibility(View.INVISIBLE);
			Toast.makeText(mContext, "壁纸模式", Toast.LENGTH_SHORT).show();

		}
	}

	private class GamePageChangeListenter implements ViewPager.OnPageChangeListener {
		// 按所属的页面保存选中项，而不是按当前模式
		private final boolean bWallpaper;

		GamePageChangeListenter(boolean bWallpaper) {
			this.bWallpaper = bWallpaper;
		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
		        int positionOffsetPixels) {

		}

		/**
		 * Saves the selection under the key for this listener's own pager; the game pager also
		 * refreshes the name label from its current item.
		 */
		public void onPageSelected(int position) {
			if (bWallpaper) {
				iLastWallpaperIndex = position;
				SharedPreferencesUtils.saveInt(mContext,
				        "lock_wallpaper_cursel", iLastWallpaperIndex);
			} else {
				iLastGameIndex = position;
				SharedPreferencesUtils.saveInt(mContext, "lock_game_cursel",
				        iLastGameIndex);

				tvStartGame.setText(LockGameList.get(gamePager.getCurrentItem())
						.getName());
			}
		}
	}

	/**
	 * While a tip is visible, events take the normal path only. While a password panel is up,
	 * every event goes to that panel alone. Otherwise the shared detector sees the event first,
	 * then touches in the bottom quarter above the "more" label's top are swallowed, except
	 * ACTION_UP. Example: on a 1920 px screen with the label at 1700, a move at 1500 is swallowed
	 * and one at 1750 is dispatched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bResult = true;

		if (showtips != null && showtips.getVisibility() == View.VISIBLE) {
			bResult = super.dispatchTouchEvent(ev);
		} else {

			if (bShowPassword) {
				if (strPwdMode.equals("numberPassword")) {
					return layoutNumberPassword.dispatchTouchEvent(ev);
				} else if (strPwdMode.equals("patternPassword")) {
					return layoutPatternPassword.dispatchTouchEvent(ev);
				}
			}

			if (mGestureDetector.onTouchEvent(ev)) {
				// A consumed gesture, such as the unlocking fling, is rewritten as ACTION_CANCEL
				// so child views abort their touch handling.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}

			if (ev.getY() >= nScreenHeight * 0.75
			        && ev.getAction() != MotionEvent.ACTION_UP) {
				// 解锁区域中位于"更多"按钮上方的触摸直接消费，不再分发
				int[] location = new int[2];
				tvMore.getLocationOnScreen(location);
				int y = location[1];
				if (ev.getY() < y) {
					return bResult;
				}
			}
			bResult = super.dispatchTouchEvent(ev);
		}

		return bResult;
	}

	/**
	 * Null until the first tip is built, then the most recent step of the chain.
	 */
	private ShowTipsView showtips;

	/**
	 * Back never leaves the lock screen; it only closes a visible password panel, and other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (bShowPassword)
				ShowLockInfo();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Blurs with radius 25 and saves a JPEG at quality 50 named by the MD5 of the source URL. An
	 * existing file is never overwritten, so the first blur written for a URL is kept. Failures
	 * are logged and leave no file.
	 */
	public void WriteBlurBimapToFile(Bitmap bitmap, String path) {

		File file = null;

		FileOutputStream out = null;
		try {

			String fileName = MD5Util
					.getMd5Value(path);
			file = new File(MyApplication.SD_PATH + "/dianwanlock/" + fileName);

			Bitmap writeBitmap = FastBlur.getBlurBitmap(bitmap, 25);
			makeRootDirectory(MyApplication.SD_PATH + "/dianwanlock/");
			if (!file.exists()) {
				out = new FileOutputStream(file);
				writeBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

				// 将这个bitmap保存为jpeg格式的图片

				out.flush(); // 刷新缓冲区
				out.close(); // 关闭输出流
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 创建根缓存目录
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private VerticalFragementPagerAdapter mAdapter;

	/**
	 * The selected vertical page index is passed on unchanged as the lock type.
	 */
	private class typePageChangeListenter implements VerticalViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			ChangeLockType(arg0);
		}
	}

	/**
	 * Serves the two fixed pager views, adding a view when its page is created and removing it
	 * when destroyed; the same view objects are reused each time.
	 */
	private class VerticalFragementPagerAdapter extends
	        VerticalBasePagerAdapter {

		@Override
		public int getCount() {
			return mTypeListVies.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mTypeListVies.get(position));

			return mTypeListVies.get(position);
		}

	}

	/**
	 * Stops and releases the unlock sound player, then nulls it.
	 */
	private void destoryMusic() {
		if (mediaPlayer01 != null) {
			mediaPlayer01.stop();
			mediaPlayer01.release();
			mediaPlayer01 = null;
		}
	}

	/**
	 * The interrupt ends TimeThread's loop; the sound player is released after the superclass
	 * call.
	 */
	@Override
	protected void onDestroy() {
		timeThread.interrupt();
		super.onDestroy();
		destoryMusic();
	}

}
