/*
 * Keep-alive runs through one StrongService stub: keepLockService calls its startService directly
 * in this process, which starts LockCheckService_ through the base context. The same stub is
 * returned from onBind, so a bound peer can start or stop that service.
 */
package com.dradenor.lock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 核心进程（com.dradenor.lock:coreService）的服务，由 LockCheckService 启动。两者互相守护：
 * 创建或内存紧张时，若主进程不在则重新启动 LockCheckService_。
 */
public class coreService extends Service {

	/**
	 * Compared by exact match, so only the process named without the ":coreService" suffix counts
	 * as the main one.
	 */
	private String Process_Name = "com.dradenor.lock";

	@Override
	public void onCreate() {
		super.onCreate();
		keepLockService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate this service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Starts itself again before finishing teardown, so stopping the service brings it back.
		startService(new Intent(this, coreService.class));
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		keepLockService();
	}

	// 启动主进程的锁屏服务
	private void keepLockService() {
		boolean isRun = Utils.isProessRunning(this, Process_Name);
		if (!isRun) {
			try {
				// A direct call on the local stub, not through IPC.
				startS1.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private StrongService startS1 = new StrongService.Stub() {

		@Override
		public void stopService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), LockCheckService_.class);
			getBaseContext().stopService(i);
		}

		@Override
		public void startService() throws RemoteException {
			Intent i = new Intent(getBaseContext(), LockCheckService_.class);
			getBaseContext().startService(i);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The cast holds because an AIDL Stub extends Binder.
		return (IBinder) startS1;
	}
}
