/*
 * Builds a four-digit PIN pad. Key presses write digits into four PasswordTextView fields from
 * left to right, delete empties the rightmost filled field, and clear empties all four. The pad
 * sends the joined PIN to its OnCompleteListener only when the fourth field's delayed mask fires,
 * about 150 ms after the fourth digit is entered. The fields hold the entered digits themselves,
 * and the view keeps no separate buffer.
 */
package com.dradenor.lock.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradenor.lock.R;

public class NumberPasswordView extends RelativeLayout implements
		View.OnClickListener {

	private View numberView;

	private Button btnOne;
	private Button btnTwo;
	private Button btnThree;
	private Button btnFour;
	private Button btnFive;
	private Button btnSix;
	private Button btnSeven;
	private Button btnEight;
	private Button btnNine;
	private Button btnZero;
	private Button btnClear;
	private Button btnDelete;

	private PasswordTextView pwdTextview1;
	private PasswordTextView pwdTextview2;
	private PasswordTextView pwdTextview3;
	private PasswordTextView pwdTextview4;
	
	/**
	 * May be null, in which case a finished PIN is silently dropped.
	 */
	private OnCompleteListener listener;

	/**
	 * initListener must run after initWidget because it uses pwdTextview4, which stays null until
	 * the field lookups run.
	 */
	public NumberPasswordView(Context context) {
		super(context);
		numberView = inflate(context, R.layout.layout_number_keyboard, null);
		LayoutParams layoutParam = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(numberView, layoutParam);
		initView();
		initWidget();
		initListener();
	}

	public NumberPasswordView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NumberPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		numberView = inflate(context, R.layout.layout_number_keyboard, null);
		LayoutParams layoutParam = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(numberView, layoutParam);
		initView();
		initWidget();
		initListener();
	}
	
	private void initListener() {
		pwdTextview4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
			
			@Override
			public void OnTextChanged() {
				// Pressing 1, 2, 3, 4 gives "1234". setText fills the fields in order, so the
				// first three already hold digits whenever the fourth does.
				String numberPwd = pwdTextview1.getTextContent()
						+ pwdTextview2.getTextContent()
						+ pwdTextview3.getTextContent()
						+ pwdTextview4.getTextContent();
				if(listener != null){
					listener.OnComplete(numberPwd);
				}
			}
		});
	}

	private void initWidget() {
		pwdTextview1 = (PasswordTextView) findViewById(R.id.et_pwd1);
		pwdTextview2 = (PasswordTextView) findViewById(R.id.et_pwd2);
		pwdTextview3 = (PasswordTextView) findViewById(R.id.et_pwd3);
		pwdTextview4 = (PasswordTextView) findViewById(R.id.et_pwd4);
	}

	private void initView() {
		btnOne = (Button) findViewById(R.id.btn_one);
		btnTwo = (Button) findViewById(R.id.btn_two);
		btnThree = (Button) findViewById(R.id.btn_three);
		btnFour = (Button) findViewById(R.id.btn_four);
		btnFive = (Button) findViewById(R.id.btn_five);
		btnSix = (Button) findViewById(R.id.btn_six);
		btnSeven = (Button) findViewById(R.id.btn_seven);
		btnEight = (Button) findViewById(R.id.btn_eight);
		btnNine = (Button) findViewById(R.id.btn_nine);
		btnZero = (Button) findViewById(R.id.btn_zero);
		btnClear = (Button) findViewById(R.id.btn_clear);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnThree.setOnClickListener(this);
		btnFour.setOnClickListener(this);
		btnFive.setOnClickListener(this);
		btnSix.setOnClickListener(this);
		btnSeven.setOnClickListener(this);
		btnEight.setOnClickListener(this);
		btnNine.setOnClickListener(this);
		btnZero.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays empty for clear and delete, so only the digit keys reach setText below.
		String strNumber = "";
		switch (v.getId()) {
		case R.id.btn_one:
			strNumber = "1";
			break;
		case R.id.btn_two:
			strNumber = "2";
			break;
		case R.id.btn_three:
			strNumber = "3";
			break;
		case R.id.btn_four:
			strNumber = "4";
			break;
		case R.id.btn_five:
			strNumber = "5";
			break;
		case R.id.btn_six:
			strNumber = "6";
			break;
		case R.id.btn_seven:
			strNumber = "7";
			break;
		case R.id.btn_eight:
			strNumber = "8";
			break;
		case R.id.btn_nine:
			strNumber = "9";
			break;
		case R.id.btn_clear:
			clearText();
			break;
		case R.id.btn_zero:
			strNumber = "0";
			break;
		case R.id.btn_delete:
			deleteText();
			break;
		}
		if(!TextUtils.isEmpty(strNumber)){
			setText(strNumber);
		}
		
	}

	/**
	 * Empties the rightmost filled field. With 7, 3 and an empty third and fourth field, the
	 * second field (3) is cleared. Does nothing when all four are empty.
	 */
	private void deleteText() {
		if(!TextUtils.isEmpty(pwdTextview4.getTextContent())){
			pwdTextview4.setTextContent("");
		}else if(!TextUtils.isEmpty(pwdTextview3.getTextContent())){
			pwdTextview3.setTextContent("");
		}else if(!TextUtils.isEmpty(pwdTextview2.getTextContent())){
			pwdTextview2.setTextContent("");
		}else if(!TextUtils.isEmpty(pwdTextview1.getTextContent())){
			pwdTextview1.setTextContent("");
		}
		
	}

	/**
	 * Puts the digit in the leftmost empty field. Once all four are filled, further digits are
	 * ignored until delete or clear frees a field.
	 */
	private void setText(String strnumber) {
		if(TextUtils.isEmpty(pwdTextview1.getTextContent())){
			pwdTextview1.setTextContent(strnumber);
		}else if(TextUtils.isEmpty(pwdTextview2.getTextContent())){
			pwdTextview2.setTextContent(strnumber);
		}else if(TextUtils.isEmpty(pwdTextview3.getTextContent())){
			pwdTextview3.setTextContent(strnumber);
		}else if(TextUtils.isEmpty(pwdTextview4.getTextContent())){
			pwdTextview4.setTextContent(strnumber);
		}
	}
	
	/**
	 * Setting empty content starts no delayed mask, so clearing never triggers the completion
	 * callback. A mask already pending for the fourth field is also skipped, because its content
	 * is now empty.
	 */
	public void clearText(){
		pwdTextview1.setTextContent("");
		pwdTextview2.setTextContent("");
		pwdTextview3.setTextContent("");
		pwdTextview4.setTextContent("");
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops completion reports.
	 */
	public void setOnCompleteListener(OnCompleteListener listener){
		this.listener = listener;
	}
	
	
	/**
	 * Receives the four field contents joined into one string.
	 */
	public interface OnCompleteListener{
		public void OnComplete(String strPwd);
	}
}
