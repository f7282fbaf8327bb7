package com.dradenor.lock.net;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Rest error handler of the game and wallpaper screens: a failed request shows a toast.
 * MyErrorHandler_ sets context and runs showError on the main thread.
 */
@EBean
public class MyErrorHandler implements RestErrorHandler {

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
		Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
	}
}
