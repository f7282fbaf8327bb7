package com.dradenor.lock.activity.setting;

import android.app.Activity;
import android.view.View;

import com.dradenor.lock.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Common questions about the lock; the questions and answers are in the layout.
 */
@EActivity(R.layout.activity_user_question)
public class UserQuestionActivity extends Activity {

	/**
	 * The method name binds this to the view with id MenuBack.
	 */
	@Click
	void MenuBack(View v) {
		finish();
	}
}
