package com.dradenor.lock.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenor.lock.R;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.widget.NumberPasswordView;
import com.dradenor.lock.widget.PatternPasswordView;

/**
 * Lock password setting. Saves what LockScreenActivity reads: "pwdMode" is "noPassword",
 * "numberPassword" or "patternPassword", and the password itself, as entered, goes under
 * "numberPassword" or "patternPassword". A password is entered twice; when the two differ the
 * entry starts over.
 */
public class PasswordSettingActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private TextView tvHint;
	private NumberPasswordView numberPasswordView;
	private PatternPasswordView patternPasswordView;
	/** The first entry, or null while waiting for it. */
	private String strFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		mContext = this;
		tvHint = (TextView) findViewById(R.id.pwdHint);
		numberPasswordView = (NumberPasswordView) findViewById(R.id.number_password_view);
		patternPasswordView = (PatternPasswordView) findViewById(R.id.pattern_password_view);
		findViewById(R.id.MenuBack).setOnClickListener(this);
		findViewById(R.id.noPassword).setOnClickListener(this);
		findViewById(R.id.numberPassword).setOnClickListener(this);
		findViewById(R.id.patternPassword).setOnClickListener(this);

		// An unset mode reads as no password.
		String mode = SharedPreferencesUtils.getString(mContext, "pwdMode", "noPassword");
		if (mode.equals("numberPassword")) {
			tvHint.setText("当前：数字密码");
		} else if (mode.equals("patternPassword")) {
			tvHint.setText("当前：图案密码");
		} else {
			tvHint.setText("当前：无密码");
		}

		numberPasswordView.setOnCompleteListener(new NumberPasswordView.OnCompleteListener() {
			@Override
			public void OnComplete(String strPwd) {
				// Cleared before the checks, so every entry starts empty, whether it was a first
				// entry, a match or a mismatch.
				numberPasswordView.clearText();
				if (strFirst == null) {
					strFirst = strPwd;
					tvHint.setText("请再次输入数字密码");
				} else if (strFirst.equals(strPwd)) {
					save("numberPassword", strPwd);
				} else {
					mismatch("请输入4位数字密码");
				}
			}
		});

		patternPasswordView.setOnGestureFinishListener(new PatternPasswordView.OnGestureFinishListener() {
			@Override
			public void OnGestureFinish(String text) {
				// An empty pattern is never saved: the lock screen could not be opened with it.
				if (TextUtils.isEmpty(text)) {
					// An empty pattern leaves strFirst as it was, so a waiting first entry still
					// waits for its repeat.
					patternPasswordView.ClearText(true);
				} else if (strFirst == null) {
					patternPasswordView.ClearText(true);
					strFirst = text;
					tvHint.setText("请再次绘制图案");
				} else if (strFirst.equals(text)) {
					patternPasswordView.ClearText(true);
					save("patternPassword", text);
				} else {
					patternPasswordView.ClearText(false);
					mismatch("请绘制解锁图案");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MenuBack:
			finish();
			break;
		case R.id.noPassword:
			// Only the mode changes; any saved number or pattern stays in the preferences.
			SharedPreferencesUtils.saveString(mContext, "pwdMode", "noPassword");
			Toast.makeText(mContext, "已取消锁屏密码", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.numberPassword:
			// Reset so that a first entry made in the other mode is never compared with an entry
			// in this one.
			strFirst = null;
			numberPasswordView.clearText();
			patternPasswordView.setVisibility(View.GONE);
			numberPasswordView.setVisibility(View.VISIBLE);
			tvHint.setText("请输入4位数字密码");
			break;
		case R.id.patternPassword:
			strFirst = null;
			patternPasswordView.ClearText(true);
			numberPasswordView.setVisibility(View.GONE);
			patternPasswordView.setVisibility(View.VISIBLE);
			tvHint.setText("请绘制解锁图案");
			break;
		}
	}

	/** Saves the password under its mode's key, then the mode, and closes the screen. */
	private void save(String mode, String pwd) {
		// Password first, mode second, each in its own commit, so the mode never names a key that
		// has not been written yet.
		SharedPreferencesUtils.saveString(mContext, mode, pwd);
		SharedPreferencesUtils.saveString(mContext, "pwdMode", mode);
		Toast.makeText(mContext, "锁屏密码设置成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	/** The second entry differed from the first: say so and ask for the first one again. */
	private void mismatch(String hint) {
		strFirst = null;
		tvHint.setText(hint);
		Toast.makeText(mContext, "两次输入不一致，请重新设置", Toast.LENGTH_SHORT).show();
	}
}
