/*
 * Process-wide setup run when the app process starts: it stores the external storage root, creates
 * the shared QQ SDK instance and sets up the global ImageLoader with default settings.
 */
package com.dradenor.lock;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tauth.Tencent;

public class MyApplication extends Application {
	/** QQ互联的应用ID（QQ SDK 在此为替身，不使用它） */
	private static final String QQ_APP_ID = "100000000";
	/** 外部存储根目录，模糊遮罩图缓存在 SD_PATH/dianwanlock/ */
	public static String SD_PATH;
	public static Tencent mTencent;

	@Override
	public void onCreate() {
		super.onCreate();
		SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		mTencent = Tencent.createInstance(QQ_APP_ID, this);
		// This must run before any displayImage call, such as those in the adapters, because
		// ImageLoader refuses to load until it has a configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
