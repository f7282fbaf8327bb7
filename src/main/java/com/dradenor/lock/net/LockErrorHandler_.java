/*
 * Extends LockErrorHandler by copying a supplied Context into its inherited context field and
 * running the inherited showError on the main thread.
 */
package com.dradenor.lock.net;

public final class LockErrorHandler_
    extends LockErrorHandler
{

    private android.content.Context context_;
    private android.os.Handler handler_ = new android.os.Handler(android.os.Looper.getMainLooper());

    private LockErrorHandler_(android.content.Context context) {
        context_ = context;
        init_();
    }

    public static LockErrorHandler_ getInstance_(android.content.Context context) {
        return new LockErrorHandler_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(android.content.Context context) {
        context_ = context;
        init_();
    }

    public void showError() {
        // Posting to a main-looper Handler lets callers on any thread trigger the parent's UI work
        // safely on the main thread.
        handler_.post(new Runnable() {


            public void run() {
                LockErrorHandler_.super.showError();
            }

        }
        );
    }

}
