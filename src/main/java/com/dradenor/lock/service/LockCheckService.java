/*
 * Runs the app's lock screen in place of the system keyguard: it disables the keyguard with a
 * KeyguardLock and starts LockScreenActivity_ when the screen goes off, unless a call is active. A
 * PhoneStateListener keeps callflag up to date, and the "lock" preference, read into lockState,
 * decides whether the activity is started at all. Start intents with the start or stop action
 * register or remove the screen receiver; a start with no action re-applies the lock only if the
 * preference is on. An alarm-changed broadcast sets a short one-shot timer that broadcasts
 * ACTION_UNLOCK and, while it is pending, keeps screen-on from starting the lock. The service also
 * starts coreService through a binder stub when the named process is not running, and starts
 * itself again from onDestroy.
 */
package com.dradenor.lock.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dradenor.lock.activity.LockScreenActivity_;
import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.ServiceActionConstant;
import com.dradenor.lock.util.SharedPreferencesUtils;

import java.util.Date;
import java.util.Random;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;

@EService
public class LockCheckService extends Service {

	private Context mContext;
	private String Tag = LockCheckService.class.getName();
	private BroadcastReceiver mScreenReceiver;
	/**
	 * The process name that keepCoreService checks before it starts coreService.
	 */
	private String Process_Name = "com.dradenor.lock:coreService";
	@SystemService
	KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	@SystemService
	TelephonyManager mTelephonyManager;
	private Intent lockIntent;
	private AlarmManangerTimer mAlertTimer;

	/** 电话呼叫标志 */
	private boolean callflag = false;
	/**
	 * Mirrors the "lock" preference, which defaults to true; it is read again on every start
	 * command.
	 */
	private boolean lockState = true;

	private final String ACT_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
	private final String ACT_SCREEN_ON = "android.intent.action.SCREEN_ON";
	private final String ACT_ALARM_ALERT = "android.intent.action.ALARM_CHANGED";

	/** 记录屏幕关掉的时间 */
	private long mScreenOffTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		lockIntent = new Intent(mContext, LockScreenActivity_.class);
		lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// This first lock is only a placeholder: ReDisableSystemLock re-enables it and replaces it
		// before any disable call.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("dradenor");

		// listen phone status
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// 启动核心进程
		keepCoreService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reading the preference on each start lets a change take effect on the next start
		// command.
		lockState = SharedPreferencesUtils.getBoolean(mContext, "lock", true);
		LogUtil.i("测试", "啦啦啦啦 lockState = " + lockState);
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(ServiceActionConstant.ACTION_START_UNLOCK)) {
				// The keyguard is disabled first, so the receiver's screen events arrive with the
				// system lock already suppressed.
				ReDisableSystemLock();
				RegisterScreen();
			} else if (action.equalsIgnoreCase(ServiceActionConstant.ACTION_STOP_UNLOCK)) {
				// Removing the receiver and re-enabling the keyguard gives the system lock back.
				UnregisterScreen();
				if (mKeyguardLock != null) {
					mKeyguardLock.reenableKeyguard();
					mKeyguardLock = null;
				}
			}
		} else {
			// A sticky restart or a start from the boot receiver has no action, so the lock is
			// restored only when the preference is on.
			if (lockState) {
				ReDisableSystemLock();
				RegisterScreen();
			}
		}
		// Asks the system to recreate the service after it is killed; the new start has a null
		// intent, which the branch above handles.
		return START_STICKY;
	}

	/**
	 * Re-enables and drops any previous lock, then disables the keyguard under a fresh tag made of
	 * the package name plus the current milliseconds, so each call holds exactly one lock.
	 */
	private void ReDisableSystemLock() {
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		mKeyguardLock = mKeyguardManager.newKeyguardLock(getPackageName() + new Date().getTime());
		// 要求系统不创建键盘锁
		mKeyguardLock.disableKeyguard();
	}

	private void RegisterScreen() {
		// The null check stops repeated start commands from registering a second receiver.
		if (mScreenReceiver == null) {
			mScreenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null && intent.getAction() != null) {
						String act = intent.getAction();
						if (act.equalsIgnoreCase(ACT_SCREEN_OFF)) {
							onScreenOff(context);
						} else if (act.equalsIgnoreCase(ACT_SCREEN_ON)) {
							onScreenOn(context);
						} else if (act.equalsIgnoreCase(ACT_ALARM_ALERT)) {
							onAlert(context);
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(ACT_SCREEN_OFF);
			intentFilter.addAction(ACT_SCREEN_ON);
			intentFilter.addAction(ACT_ALARM_ALERT);
			intentFilter.setPriority(1000);
			// Registered on the application context, so UnregisterScreen must unregister from that
			// same context.
			getApplicationContext().registerReceiver(mScreenReceiver, intentFilter);
		}
	}

	private void onAlert(Context context) {
		registerOnAlertTimer(context);
	}

	/**
	 * Only one timer can be pending, so further alarm-changed broadcasts are ignored until it
	 * fires or is cancelled.
	 */
	private void registerOnAlertTimer(Context mContext) {
		if (mAlertTimer == null) {
			mAlertTimer = new AlarmManangerTimer(mContext);
			// For example, a broadcast at time t sets an RTC_WAKEUP alarm for t+300 ms; when it
			// fires, the runnable clears the timer and then broadcasts ACTION_UNLOCK.
			mAlertTimer.StartSet(System.currentTimeMillis() + 300, Tag + "registerOnAlertTimer", new Runnable() {
				@Override
				public void run() {
					unregisterOnAlertTimer();
					sendBroadcast(new Intent(ServiceActionConstant.ACTION_UNLOCK));
				}
			});
		}
	}

	private void unregisterOnAlertTimer() {
		if (mAlertTimer != null) {
			mAlertTimer.Cancel();
			mAlertTimer = null;
		}
	}

	private void onScreenOn(Context context) {
		// 关屏超过15秒、不在通话中且没有闹钟计时器时才启动锁屏
		if (SystemClock.elapsedRealtime() - mScreenOffTime > 15 * 1000 && !callflag && mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE
				&& mAlertTimer == null) {
			StartLock();
		}
	}

	private void onScreenOff(Context context) {
		mScreenOffTime = SystemClock.elapsedRealtime();
		// Both the listener's flag and the live call state must show no call, so a ringing or
		// active call never brings up the lock.
		if (!callflag && mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			// 通过检查电话状态，屏蔽来电的错误触发
			StartLock();
			// The keyguard disable is renewed on each screen-off, after the lock activity has been
			// started.
			ReDisableSystemLock();
		}
	}

	private void StartLock() {
		// The preference decides whether the activity starts; the keyguard handling does not
		// depend on it.
		if (lockState) {
			startActivity(lockIntent);
		}
	}

	private final MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

	/**
	 * Both ringing and off-hook count as being in a call; only IDLE clears the flag.
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				callflag = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				callflag = true;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callflag = true;
				break;
			}
		}
	}

	/***
	 * 此处的Context 最好是通过getApplicationContext得到的,
	 * 如果是单例模式则确保是全局，否则不用在意是什么变量了
	 * 就算重写了广播的onReceive(Context context, Intent intent)方法,那里的context会是Application了
	 * 
	 */
	private void UnregisterScreen() {
		// The null check makes this a no-op when no receiver is registered, so both the stop
		// action and onDestroy can call it.
		if (mScreenReceiver != null) {
			getApplicationContext().unregisterReceiver(mScreenReceiver);
			mScreenReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		// Stops listening before the timer, receiver and keyguard lock are released.
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterOnAlertTimer();
		UnregisterScreen();
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		// Starts a new instance of this service while the current one is being destroyed.
		startService(new Intent(mContext, LockCheckService_.class));
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		// Any memory-trim callback, at any level, rechecks the core process.
		keepCoreService();
	}

	// 启动辅进程
	private void keepCoreService() {
		// coreService is started through the stub only when isProessRunning reports the process
		// absent; a RemoteException is only printed.
		boolean isRun = Utils.isProessRunning(this, Process_Name);
		if (!isRun) {
			try {
				startS2.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A one-shot alarm whose broadcast action is unique to each instance, so the receiver it
	 * registers hears only its own alarm.
	 */
	private class AlarmManangerTimer {
		private Random random = new Random();
		private Runnable mRunnable;
		private PendingIntent mSender;
		private AlarmManager am;
		private BroadcastReceiver mReceiver;
		private Context mContext;

		public AlarmManangerTimer(Context context) {
			mContext = context;
		}

		private int Random() {
			return random.nextInt();
		}

		public void StartSet(long time, String tag, Runnable runnable) {
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mRunnable = runnable;
			mReceiver = CreateReceiver();
			// For example, "tag12345_678": the tag, the current milliseconds and a random int
			// together keep two timers from sharing an action.
			String action = tag + String.valueOf(System.currentTimeMillis()) + "_" + String.valueOf(Random());
			IntentFilter filter = new IntentFilter(action);
			mContext.registerReceiver(mReceiver, filter);
			Intent intent1 = new Intent(action);
			// Request code and flags are 0; each PendingIntent is told apart only by its unique
			// action.
			mSender = PendingIntent.getBroadcast(mContext, 0, intent1, 0);
			am.set(AlarmManager.RTC_WAKEUP, time, mSender);
		}

		/**
		 * Guarded by mRunnable, so a second call does nothing; it cancels the alarm and
		 * unregisters the receiver once.
		 */
		public void Cancel() {
			if (mRunnable != null) {
				mRunnable = null;
				am.cancel(mSender);
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
				mContext = null;
			}
		}

		private void RunRunnable(Runnable r) {
			if (r != null) {
				r.run();
			}
		}

		BroadcastReceiver CreateReceiver() {
			return new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The runnable is read when the alarm fires, so after Cancel has cleared it
					// nothing runs.
					RunRunnable(mRunnable);
				}
			};
		}
	}

	/**
	 * Binder stub that starts or stops coreService on the base context; keepCoreService calls it
	 * in-process, and onBind hands it to clients.
	 */
	private StrongService startS2 = new StrongService.Stub() {

		@Override
		public void stopService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), coreService.class);
			getBaseContext().stopService(i);
		}

		@Override
		public void startService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), coreService.class);
			getBaseContext().startService(i);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The AIDL Stub is itself a Binder, so the cast hands the same object to bound clients.
		return (IBinder) startS2;
	}
}
