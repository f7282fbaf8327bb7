/*
 * Settings screen that keeps two stored switches, lock enabled and lock sound, in step with their
 * slip buttons. It also sends other taps to feedback, the update check, the app market, help pages
 * and the system lock settings. After view injection, init builds the feedback agent and loads
 * both switches. Each switch listener writes its new value back under the same preference key it
 * was read from. Only the lock switch also starts LockCheckService_, so the service hears about
 * lock changes but not sound changes. Analytics calls are paired in onResume and onPause.
 */
package com.dradenor.lock.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradenor.lock.R;
import com.dradenor.lock.service.LockCheckService_;
import com.dradenor.lock.util.MIUIUtils;
import com.dradenor.lock.util.ServiceActionConstant;
import com.dradenor.lock.util.SharedPreferencesUtils;
import com.dradenor.lock.widget.SlipButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity  extends Activity{
	
	private FeedbackAgent agent;
	
	@ViewById(R.id.LockSoundNoti)
	SlipButton mLockSoundSlipButton;
	
	@ViewById(R.id.LockStateImage)
	ImageView ivLockState;
	
	@ViewById(R.id.lockStateNoti)
	SlipButton mLockStateSlipButton;
	
 	private Context mContext;
	
	
 	/**
 	 * Cached copies of the stored preferences. The listeners compare against them, so a callback
 	 * that repeats the current state causes no write and no service start.
 	 */
 	private boolean lockState , lockSound;
	
	@AfterViews
	void init(){
		// mContext must be set first, because the feedback agent and both init helpers read it.
		mContext = this;
		agent = new FeedbackAgent(mContext);
		agent.sync();
		initLockStateInfo();
		initLockSoundInfo();
	}
	
	private void initLockStateInfo(){
		lockState = SharedPreferencesUtils.getBoolean(mContext, "lock" , true);
		mLockStateSlipButton.setCheck(lockState);
		// This runs before the listener is attached, so the image shows the stored state without
		// going through the change path.
		ChangeLockStateImage();
		mLockStateSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState != lockState){
					lockState = CheckState;
					ChangeLockStateImage();
					// The value is saved under "lock", the key read above with default true, so
					// the next visit to this screen restores the choice.
					SharedPreferencesUtils.saveBoolean(mContext, "lock", lockState);
					
					// The service is told through the action string: the start action when the
					// lock is turned on, the stop action when it is turned off.
					Intent intent = new Intent();
					intent.setClass(mContext, LockCheckService_.class);
					if(lockState){
						intent.setAction(ServiceActionConstant.ACTION_START_UNLOCK);
					}else{
						intent.setAction(ServiceActionConstant.ACTION_STOP_UNLOCK);
					}
					mContext.startService(intent);
				}
			}
		});	
	}
	
	/**
	 * When lockState is true the image plays the open animation and becomes visible. When it is
	 * false the image plays the close animation and becomes GONE, which also frees its layout
	 * space.
	 */
	private void ChangeLockStateImage(){
		if(lockState){
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.setting_lock_open);
			ivLockState.startAnimation(animation);
			ivLockState.setVisibility(View.VISIBLE);
		}else{
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.setting_lock_close);
			ivLockState.startAnimation(animation);
			ivLockState.setVisibility(View.GONE);
		}
	}
	
	private void initLockSoundInfo(){
		// The value defaults to true when "sound" has never been saved. Unlike the lock switch, a
		// change here is only persisted.
		lockSound = SharedPreferencesUtils.getBoolean(mContext, "sound" , true);
		mLockSoundSlipButton.setCheck(lockSound);
		mLockSoundSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState != lockSound){
					lockSound = CheckState;
					SharedPreferencesUtils.saveBoolean(mContext, "sound", lockSound);
				}
			}
		});	
	}

	@Click
	void MenuBack(View v){
		finish();
	}
	
	@Click
	void feedback(View v){
		agent.removeWelcomeInfo();
		agent.startFeedbackActivity();
	}
	
	@Click
	void updateApp(View v){
		//检查友盟更新
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Any status value other than the four listed shows nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					 Toast.makeText(mContext, "您使用的版本是最新版本", Toast.LENGTH_SHORT) .show();
					break;
				case 2: // none wifi
					Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT) .show();
					break;
				case 3: // time out
					Toast.makeText(mContext, "请求服务器超时，请稍候重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		// The listener is set just before the check, so the result of this check is reported
		// through it.
		UmengUpdateAgent.forceUpdate(this);
	}
	
	@Click
	void EvaluateUs(View v){
		try 
		{ 
			// The store page URI is built from this app's own package name. When no installed app
			// handles the market scheme, startActivity throws ActivityNotFoundException and the
			// toast is shown instead.
			Uri uri = Uri.parse( "market://details?id=" + getPackageName());  
			Intent it = new Intent( "android.intent.action.VIEW" ,uri); 
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it); 
		} catch (ActivityNotFoundException e) 
		{ 
			Toast.makeText(mContext, "抱歉，不能打开应用市场!", Toast.LENGTH_SHORT).show();
		} 
	}
	
	@Click
	void AboutUs(View v){
		Intent intent = new Intent(mContext , AboutUsActivity_.class);
		startActivity(intent);
	}
	
	@Click
	void UserQuestion(View v){
		Intent intent = new Intent(mContext , UserQuestionActivity_.class );
		startActivity(intent);
	}
	
	@Click
	void lockPassword(View v){
		Intent intent = new Intent(mContext, PasswordSettingActivity.class  );
		startActivity(intent);
	}
	
	@Click
	void closeSystemLock(View v){
		// MIUI opens the development settings page and every other system opens the lock screen
		// chooser, both by explicit component name. Where the device lacks such a page or doesn't
		// open it to us, nothing is shown, not even the guide.
		boolean bIsMiui = MIUIUtils.isMIUI();
		try {
			if(bIsMiui){
				//小米
				ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings"); 
	        	Intent intent = new Intent();  
	        	intent.setComponent(componentName);  
	        	intent.setAction("android.intent.action.View"); 
	        	mContext.startActivity(intent); 
			}else{
				//other
				Intent mIntent = new Intent();   
		        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.ChooseLockGeneric");  
		        mIntent.setComponent(comp);  
		        mIntent.setAction("android.intent.action.VIEW");   
		        startActivity(mIntent);
			}
		} catch (ActivityNotFoundException | SecurityException e) {
			e.printStackTrace();
			return;
		}
		
		// This is reached only when the settings page opened. The is_miui extra tells the guide
		// which of the two pages was shown.
		Intent intent = new Intent(mContext , GuideWindowActivity.class);
		intent.putExtra("is_miui", bIsMiui);
		startActivity(intent);
	}
	
	@Override
     protected void onPause() {
		// This is paired with the onResume call, so the analytics agent sees this screen leave and
		// enter the foreground.
		MobclickAgent.onPause(this);
         super.onPause();
     }

	@Override
     protected void onResume() {
		MobclickAgent.onResume(this);
         super.onResume();
     }

}
