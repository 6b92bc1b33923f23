/*
 * An EditText that mirrors its accepted text in mContent, rejects focused edits that push it past
 * mLimitLength with a toast and a shake, and shows a right-side clear icon only while focused and
 * non-empty. onTextChanged copies each in-limit edit into mContent and otherwise restores the old
 * mContent, while setContent appends to it. Tapping the icon area clears the view and mContent
 * together. Construction forces the soft keyboard open and takes focus, and destroy hides the
 * keyboard again.
 */
package com.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import telsavia.slots.casino.vegas.free.android.R;

import org.cocos2dx.lua.MainActivity;

public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {
	/**
	 * 删除按钮的引用
	 */
	private Drawable mClearDrawable;
	/**
	 * 控件是否有焦点
	 */
	private boolean hasFoucs;
	
	/**
	 * Last accepted text: what getContent returns and what the view reverts to after an over-limit
	 * edit.
	 */
	String mContent = "";
	String mPlaceHolder = "";
	/**
	 * Compared with >, so text of exactly this length is still accepted.
	 */
	int mLimitLength = 255;

	public void setContent(String content) {

		// Appends rather than replaces, so "ab" plus "cd" gives "abcd"; with a limit of 255, 250
		// plus 10 characters shows the toast and leaves everything unchanged.
		if (isOutOfLength(mContent.length() + content.length())) {
			return;
		}
		
		mContent = mContent + content;

		Log.d(TAG, "setContent :: "  + mContent);
        super.setText(mContent);
		if (mContent.length() > 0) {
			super.setSelection(mContent.length());
		}
	}
	public String getContent() {
		return mContent;
	}

	public void setPlaceHolder(String placeHolder) {
		mPlaceHolder = placeHolder;
		super.setHint(placeHolder);
	}

	public void setLimitLength(int length) {
		mLimitLength = length;
	}

	String TAG = "cocos2d-x";
	boolean isOutOfLength(int length) {
		if (length > mLimitLength) {
			Toast.makeText(MainActivity.getContext(), "Input is limited in " + mLimitLength + " letters",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	/**
	 * Returns true when every character equals ch, including for an empty string;
	 * checkSpecialCharactersOK tests for emptiness first.
	 */
	boolean isAllSpecialCharacters(char ch, String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ch) {
				return false;
			}
		}
		return true;
	}
	public boolean checkSpecialCharactersOK(String str) {
		String tip = "";
		boolean isOK = false;
		if (str.length() <= 0) {
			tip = "Input can't be empty";
			isOK = false;
		} else if (isAllSpecialCharacters(' ', str)) {
			tip = "Input can't be all spaces";
			isOK = false;
		} else {
			isOK = true;
		}

		if (!isOK && tip.length() > 0) {
			Toast.makeText(MainActivity.getContext(), tip, Toast.LENGTH_SHORT).show();
		}
		return isOK;
	}

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 这里构造方法也很重要，不加这个很多属性不能再XML里面定义	
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		// 获取EditText的DrawableRight
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					R.drawable.delete_selector);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without these the icon
		// would have no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		// 默认设置隐藏图标
		setClearIconVisible(false);
		// 设置焦点改变的监听
		setOnFocusChangeListener(this);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);

		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		InputMethodManager imm = (InputMethodManager) MainActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard as soon as the view is built; destroy is the counterpart that hides
		// it.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

		setFocusable(true);
		requestFocus();
		setCursorVisible(true);

	}

	// 隐藏软键盘
	public void destroy(){
		InputMethodManager imm = (InputMethodManager) MainActivity.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	/**
	 * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置 在 EditText的宽度 -
	 * 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，
	 * 竖直方向是没有考虑
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent");
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {

				// Checks x only: with a width of 600, total right padding of 80 and right padding
				// of 20, a release at x between 520 and 580 counts as tapping the icon.
				boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
						&& (event.getX() < ((getWidth() - getPaddingRight())));

				if (isInnerWidth) {
					this.setText("");
					// Reset here too because onTextChanged updates mContent only while focused.
					mContent = "";
				}
			}
		}
		return super.onTouchEvent(event);

	}

	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	public void onFocusChange(View v, boolean hasFocus) {	
		// Kept so that onTextChanged can ignore changes made while unfocused.
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 * @param visible
	 * true 显示
	 * false 隐藏
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;	
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(hasFoucs){
			setClearIconVisible(s.length() > 0);
			Log.d(TAG, "onTextChanged : " + s.toString());
			if (!isOutOfLength(getText().toString().length())) {
				mContent = getText().toString();
			} else {

				// super.setText re-enters onTextChanged with the old in-limit text, which just
				// stores it again, so the revert ends after one pass.
				super.setText(mContent);
				if (mContent.length() > 0) {
					super.setSelection(mContent.length());
				}

				setShakeAnimation();
			}

		}
	}
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void afterTextChanged(Editable s) {

	}

	/**
	 * 设置晃动动画
	 */
	public void setShakeAnimation(){
		setAnimation(shakeAnimation(5));
	}


    /*
     * @param counts 
     * @return Animation 
     */
    public static Animation shakeAnimation(int counts){  
        // Shifts between -10 and +10 pixels horizontally: CycleInterpolator runs counts sine
        // cycles over 1000 ms, so shakeAnimation(5) gives five 200 ms swings.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);  
        translateAnimation.setInterpolator(new CycleInterpolator(counts));  
        translateAnimation.setDuration(1000);  
        return translateAnimation;  
    }
	
	
}
