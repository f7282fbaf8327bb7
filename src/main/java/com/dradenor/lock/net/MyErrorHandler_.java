/*
 * Extends MyErrorHandler by copying the given Context into the inherited context field, and runs
 * the inherited showError on the main thread.
 */
package com.dradenor.lock.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MyErrorHandler_
    extends MyErrorHandler
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private MyErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static MyErrorHandler_ getInstance_(Context context) {
        // Each call creates a fresh instance; rebind changes the Context of an existing one.
        return new MyErrorHandler_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void showError() {
        handler_.post(new Runnable() {


            public void run() {
                MyErrorHandler_.super.showError();
            }

        }
        );
    }

}
