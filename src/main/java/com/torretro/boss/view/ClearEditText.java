/*
 * EditText that puts a clear icon in its right compound-drawable slot while it has focus and holds
 * text. The text watcher and the focus callback both recompute that visibility, and onTouchEvent
 * treats a release over the icon as a clear, emptying the text and calling the optional listener.
 */
package com.torretro.boss.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.torretro.boss.R;

/**
 * 带清除按钮的输入框：有文字且有焦点时右边显示清除图标，点它清空文字并回调onClear。
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private OnClearListenner onClearListenner;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.icon_clear);
		// setCompoundDrawables draws with the bounds already on the drawable, so they must be set
		// here; the width is also used for hit testing.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The focus check keeps the icon hidden when text is set while the field is
				// unfocused.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}
		});
		// Starts hidden, which also clears any right drawable from the layout, so only
		// setClearIconVisible fills that slot afterwards.
		setClearIconVisible(false);
	}

	public void setOnClearListenner(OnClearListenner onClearListenner) {
		this.onClearListenner = onClearListenner;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Skipped until init has loaded the drawable.
		if (mClearDrawable != null) {
			setClearIconVisible(focused && length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A filled right slot means the icon is showing, since only setClearIconVisible puts
		// anything there.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area is the icon's width left of the right padding, stretched to the view's
			// right edge. With width 400, padding 20 and icon width 40, x between 340 and 400
			// counts as a hit.
			boolean touchable = event.getX() > right - mClearDrawable.getBounds().width() && event.getX() < getWidth();
			if (touchable) {
				// Emptying the text fires afterTextChanged, which hides the icon again.
				setText("");
				if (onClearListenner != null) {
					onClearListenner.onClear();
				}
				// Consumed, so the base class does not also handle this release.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 只换右边的图标，左、上、下的图标保持不变。
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// Drawables are only replaced when the slot actually changes, not on every keystroke.
		if (ds[2] != right) {
			setCompoundDrawables(ds[0], ds[1], right, ds[3]);
		}
	}

	public interface OnClearListenner {
		void onClear();
	}
}
