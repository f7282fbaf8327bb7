/*
 * Shows one PIN digit. A non-empty value is displayed as entered, then a background thread sleeps
 * 150 ms and messages the handler. The handler swaps the display for a filled dot and notifies the
 * listener. An empty value shows a hollow dot at once. The text field keeps the real digit apart
 * from what is drawn.
 */
package com.dradenor.lock.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class PasswordTextView extends TextView {

	private String text;
	private OnTextChangedListener listener;
	/**
	 * The no-argument Handler binds to the creating thread's looper, so handleMessage runs on the
	 * view's thread even though the sleeping thread sends the message.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			if (TextUtils.isEmpty(text))
				return; // 150 ms内已删除或清空
			setText("●");
			if (listener != null) {
				listener.OnTextChanged();
			}
		}
	};

	public PasswordTextView(Context context) {
		super(context);
		setText("○");
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("○");
	}

	public PasswordTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText("○");
	}

	/**
	 * Returns null until setTextContent is first called, because text starts unset.
	 */
	public String getTextContent() {
		return text;
	}

	/**
	 * 设置文本内容，若没有传空字符串
	 */
	public void setTextContent(String strText) {
		// Each non-empty set starts its own delayed mask. A value cleared in between is neither
		// masked nor reported.
		text = strText;
		if (!TextUtils.isEmpty(strText)) {
			// 设置文本
			setText(strText);
			// 延时变换
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(150);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}).start();
		} else {
			setText("○");
		}
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTextChangedListener {
		public void OnTextChanged();
	}

}
