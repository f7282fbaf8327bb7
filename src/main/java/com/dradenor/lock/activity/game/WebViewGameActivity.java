/*
 * Runs a web game in an HTML5WebView placed inside the idWeb layout, with a floating button that
 * the user can drag or tap. A touch listener moves the button within the screen bounds and sets
 * falg when a gesture drags it. The click listener then opens the popup control bar only for a
 * plain tap. The back key opens the same bar instead of leaving. The bar's close button finishes
 * the activity. Lifecycle calls are passed on to the web view so the page pauses, resumes, saves
 * state and is destroyed along with the activity.
 */
package com.dradenor.lock.activity.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dradenor.lock.R;
import com.dradenor.lock.widget.HTML5WebView;

public class WebViewGameActivity extends Activity {
	HTML5WebView mWebView;
	private PopupWindow popupWindow;
	/**
	 * Raw screen position of the last touch event, used to compute each move step.
	 */
	private int lastX, lastY;
	private int screenWidth;
	private int screenHeight;
	private DisplayMetrics dm;
	private Button btnClick;
	/**
	 * True once the current gesture has moved the button; it suppresses the click that follows a
	 * drag.
	 */
	private boolean falg = false;
	private static WindowManager wm;
	private static WindowManager.LayoutParams params;
	private boolean viewAdded = true;
	private GestureDetector mGestureDetector;
	private View view;
	private final int INIT_NUM = 0;
	private final int INTI_HEIGHT_NUM = 0;
	
	private Button btn_floatView;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		LinearLayout webView = (LinearLayout) findViewById(R.id.idWeb);

		Bundle extras = getIntent().getExtras();
		String strUrl = extras.getString("url");

		mWebView = new HTML5WebView(this);

		// After recreation the saved web view state is restored instead of reloading the URL from
		// the intent.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			mWebView.loadUrl(strUrl);
		}

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		webView.addView(mWebView.getLayout(), p);
		
		initDate();
		getVidGetById();
	}

	/** 初始化数据 **/
	private void initDate() {
		// Screen size in pixels, used as the bounds when clamping the dragged button.
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels + INTI_HEIGHT_NUM;

	}

	/** 获取控件id方法 **/
	private void getVidGetById() {
		btnClick = (Button) findViewById(R.id.btn);

		btnClick.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				switch (ea) {
				case MotionEvent.ACTION_DOWN:
					// Each new press starts as a tap until a move shows otherwise.
					falg = false;
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					int pawX = (int) event.getRawX();
					int pawY = (int) event.getRawY();


					if (pawX == lastX && pawY == lastY) {
						falg = false;

					}else {
						// Offsets are measured from the previous event, so each move shifts the
						// button only by the latest step.
						int dx = pawX - lastX;
						int dy = pawY - lastY;

						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;
						// Clamping keeps the button's size. For example, a 100-pixel button at
						// left 10 moved by dx -30 gives left -20, which becomes left 0 and right
						// 100. The right and bottom edges are capped the same way at screenWidth
						// and screenHeight.
						if (left < 0) {
							left = 0;
							right = left + v.getWidth();
						}

						if (right > screenWidth) {
							right = screenWidth;
							left = right - v.getWidth();
						}
						if (top < 0) {
							top = 0;
							bottom = top + v.getHeight();
						}

						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - v.getHeight();
						}
						v.layout(left, top, right, bottom);
						lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
						lastY = (int) event.getRawY();

						falg = true;
					}
					break;


				}

				// Returning false lets the click listener fire after a touch; it skips a drag.
				return false;
			}
		});

		btnClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!falg)
					showPopupWindow(v);
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		mWebView.stopLoading();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBoolean = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here. It never exits directly; the popup is opened unless it
			// is already showing.
			if (popupWindow == null || !popupWindow.isShowing()) {
				showPopupWindow(btnClick);
			}
			returnBoolean = true;
		}else{
			returnBoolean = super.onKeyDown(keyCode, event);
		}
		return returnBoolean;
	}
	
	   protected void onResume(){
	     	mWebView.onResume();
	        super.onResume(); 
	    }
		/**
		 * The popup and its view are inflated once and reused. The buttons are looked up again and
		 * the close handler is reattached on every show.
		 */
		private  void showPopupWindow(View parent) {
			// 利用layoutInflater获得View
			if (popupWindow == null){
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			    view = layoutInflater.inflate(R.layout.game_popup_webview_controlbar, null);
			
				popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			 
			Button btnClose = (Button) view.findViewById(R.id.btnclose);
			Button btnShare = (Button) view.findViewById(R.id.btnshare);
			Button btnSend = (Button) view.findViewById(R.id.btnsend);
			
			
	        // 控制popupwindow点击屏幕其他地方消失
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(true);
	        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	        // 以弹窗宽度的一半作为水平偏移
	        int popupWidth = popupWindow.getWidth();  
	       
	        
	        int xPos = -popupWidth / 2;  
		
			popupWindow.setBackgroundDrawable(null);
		   
			//设置一个透明的背景，不然无法响应popupwindow之外的其他控件
			ColorDrawable cd = new ColorDrawable(0x000000); 
			popupWindow.setBackgroundDrawable(cd); 
			 
			WindowManager.LayoutParams lp=this.getWindow().getAttributes();
	        // Dims the activity window to 40% while the bar is shown. The dismiss listener
	        // restores full opacity and the closed menu icon.
	        lp.alpha=0.4f;
	        this.getWindow().setAttributes(lp);

	        btnClick.setBackgroundResource(R.mipmap.webview_menu_open); 
	        // Shows the bar just below the floating button, shifted 4 pixels down.
	        popupWindow.showAsDropDown(parent, xPos, 4);
	        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
	        	@Override
	        	public void onDismiss(){
	        		WindowManager.LayoutParams lp=getWindow().getAttributes();
	        		lp.alpha=1f;
	        		getWindow().setAttributes(lp);
	        		btnClick.setBackgroundResource(R.mipmap.webview_menu); 
	        	}
	        
	        });
	        
	       
			// 关闭按钮添加点击事件
			btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses the popup first so the window alpha is restored, then closes the
					// game.
					popupWindow.dismiss();
					finish();
				}
			});


			
		}    
	@Override
	protected void onPause() {     
		// Pauses the page while another activity covers it, keeping the game where it is.
		mWebView.onPause();
	    super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the web view before the activity is torn down.
		mWebView.destroy();
		super.onDestroy();
	}
	    	

}
