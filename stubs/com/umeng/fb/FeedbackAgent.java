package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), which no reachable registry serves.
 * There is no feedback server here: nothing is sent, the feedback screen only says so.
 */
public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void removeWelcomeInfo() {
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈功能暂不可用", Toast.LENGTH_SHORT).show();
	}
}
