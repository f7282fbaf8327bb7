/*
 * Downloads an APK through the system DownloadManager and opens the package installer for it. A
 * start intent carries "url" and "gameId": if a file named after the URL's MD5 already exists in
 * the public "dradenor" folder, it is installed at once. Otherwise a download is enqueued, a
 * completion receiver is registered, and a "downloadstart" broadcast carries the download id, game
 * id and URL. nDownloading counts enqueued downloads; each completion installs the finished file
 * and lowers the count, and the service stops itself when the count reaches zero. The query
 * helpers read progress and status from the download database and log them.
 */
package com.dradenor.lock.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.dradenor.lock.util.LogUtil;
import com.dradenor.lock.util.MD5Util;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 下载游戏后台服务类
 */

public class UpdataService extends Service {

	/**
	 * Names both the public external folder for downloads and the path segment in CONTENT_URI.
	 */
	public static final String DOWNLOAD_FOLDER_NAME = "dradenor";
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/" + DOWNLOAD_FOLDER_NAME);
	DownloadManager manager;
	DownloadCompleteReceiver receiver;
	/**
	 * Holds only the most recent id; queryDownloadStatus watches just that download.
	 */
	private long lastDownloadId = 0;
	private int nDownloading = 0; // 未完成的下载数，全部完成后服务才结束

	private DownloadChangeObserver downloadObserver;

	private ScheduledExecutorService ses;
	/**
	 * One intent object is reused for every download, so each broadcast overwrites the extras of
	 * the last one.
	 */
	private Intent intent = new Intent("com.dradenor.lock.service.downloadstart");

	/**
	 * 初始化下载器
	 */
	private void initDownManager(String url, String gameId, int index) {
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// A new receiver replaces the old one before it is registered again below, so only one
		// completion receiver is ever active.
		if (receiver != null)
			unregisterReceiver(receiver); // 只保留一个接收者，它处理所有下载
		receiver = new DownloadCompleteReceiver();
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI); // 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		down.setVisibleInDownloadsUi(true);
		// The file name is the MD5 of the URL plus ".apk", the same path onStartCommand checks, so
		// a URL that has been downloaded before is installed instead of fetched again.
		down.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, MD5Util.getMd5Value(url) + ".apk");
		lastDownloadId = manager.enqueue(down);
		// Raised once per enqueue and lowered in DownloadCompleteReceiver.
		nDownloading++;
		LogUtil.i("tag", "lastDownloadId = " + lastDownloadId);
		// 注册广播接收者，监听下载完成
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		intent.putExtra("DownloadId", lastDownloadId);
		intent.putExtra("gameId", gameId);
		intent.putExtra("downloadUrl", url);
		sendBroadcast(intent);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY is kept when the intent is null or the URL is missing or empty;
		// otherwise the base Service result is returned.
		int ret = START_NOT_STICKY;
		if (intent != null) {

			String downloadurl = intent.getStringExtra("url");
			String gameId = intent.getStringExtra("gameId");
			int index = intent.getIntExtra("index", 0);
			if (downloadurl == null || downloadurl.length() == 0) {
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
				// The folder is created before the existence check and before DownloadManager
				// writes into it.
				if (!(dir.exists() && dir.isDirectory())) {
					// 建立一个新的文件夹
					dir.mkdirs();
				}
				String downloadApk = dir.getPath() + "/" + MD5Util.getMd5Value(downloadurl) + ".apk";
				File f = new File(downloadApk);
				if (f.exists()) {
					// An existing file is installed without enqueueing anything, so nDownloading
					// does not change.
					installAPK(Uri.fromFile(f));
				} else {
					initDownManager(downloadurl, gameId, index);
					
					Toast.makeText(getApplicationContext(), "开始下载游戏，请在通知栏查看下载进度", Toast.LENGTH_SHORT).show();
				}
				ret = super.onStartCommand(intent, flags, startId);
			}
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		// Releases whichever receiver initDownManager registered last.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void installAPK(Uri apk) {
		if (apk != null) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(apk, "application/vnd.android.package-archive");
			// NEW_TASK is required to start an activity from a service context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// Uses -1 when the id extra is absent; getUriForDownloadedFile returns null for a
				// download that did not succeed, and installAPK skips null.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				installAPK(manager.getUriForDownloadedFile(downId));
				// For example, two downloads give a count of 2; the first completion leaves 1 and
				// the second leaves 0, which calls stopSelf.
				if (--nDownloading <= 0)
					stopSelf();

			}
		}
	}

	/**
	 * 查询指定任务的下载进度
	 * 
	 */
	private void queryTaskByIdandUpdateView(long taskId) {
		// Both strings start as "0", so a cursor with no row still makes them equal, and the
		// executor is shut down.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(taskId);
		Cursor c = manager.query(query);
		String sizeStr = "0";
		String totalStr = "0";
		if (c.moveToNext()) {
			sizeStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			totalStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		}
		c.close();
		LogUtil.d("tag", Integer.valueOf(sizeStr) + "/" + Integer.valueOf(totalStr));
		if (sizeStr.equals(totalStr)) {
			ses.shutdown();
		}
	}

	/**
	 * 监听Download的数据库，查询当前 任务下载状态
	 */
	class DownloadChangeObserver extends ContentObserver {
		/**
		 * onChange runs on the thread of the given handler and rereads the latest download's
		 * status.
		 */
		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			queryDownloadStatus();
		}
	}

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(lastDownloadId);
		Cursor c = manager.query(query);
		if (c != null && c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int reasonId = c.getColumnIndex(DownloadManager.COLUMN_REASON);
			int titleId = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
			int fileSizeId = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int bytesDLId = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			String title = c.getString(titleId);
			int fileSize = c.getInt(fileSizeId);
			int bytesDL = c.getInt(bytesDLId);
			c.getInt(reasonId);
			StringBuilder sb = new StringBuilder();
			sb.append(title).append("\n");
			sb.append("Downloaded ").append(bytesDL).append(" / ").append(fileSize);
			LogUtil.d("tag", sb.toString());

			// PAUSED and PENDING have no break, so a paused download logs all three messages
			// before the break under RUNNING.
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				LogUtil.i("tag", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				LogUtil.i("tag", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				LogUtil.i("tag", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:

				// 完成
				LogUtil.i("tag", "下载完成");

				break;
			case DownloadManager.STATUS_FAILED:
				// 清除已下载的内容
				LogUtil.i("tag", "STATUS_FAILED");
				// A failed download is removed from DownloadManager, which also deletes any partly
				// downloaded file.
				manager.remove(lastDownloadId);
				break;
			}
		}
	}

}
