package com.dradenor.lock.net;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Rest error handler of the lock screen: a failed request shows a toast.
 * LockErrorHandler_ sets context and runs showError on the main thread.
 */
@EBean
public class LockErrorHandler implements RestErrorHandler {

	@RootContext
	Context context;

	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException e) {
		showError();
	}

	/**
	 * The error can arrive on the request's background thread, while a toast needs the main
	 * thread.
	 */
	@UiThread
	void showError() {
		Toast.makeText(context, "网络不给力，锁屏内容暂未更新", Toast.LENGTH_SHORT).show();
	}
}
