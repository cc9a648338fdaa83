package com.cyleto.apps.magazines.viewer.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/**
 * Search box that reports when a Back press hides the soft keyboard, through an ImeBackListener.
 */
public class SamAutoCompleteTextView extends AutoCompleteTextView {
	/**
	 * Starts true. It decides whether the next Back press that hides the keyboard notifies the
	 * listener.
	 */
	public boolean backArmed = true;
	private ImeBackListener imeBackListener;
	Context context;
	
	public SamAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
	}

	public SamAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SamAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Returns true to consume Back when the press hid the keyboard. Returns false otherwise, so
	 * normal Back handling goes on.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean hidden = hideSoftInput();
	        
			if (hidden || !backArmed) {
				// The event's action is not checked, so a press's down and up both arrive. The down
				// hides the keyboard and fires the listener; the toggle consumes the matching up.
				if (backArmed) {
					if (imeBackListener != null) {
						imeBackListener.onImeBack(this, this.getText()
								.toString());
					}
					backArmed = false;
				} else {
					backArmed = true;
				}
			} else {
				result = false;
			}
		} else {
			result = super.onKeyPreIme(keyCode, event);
		}

		return result;
	}
	
	@Override
	public void onFilterComplete(int count) {
		super.onFilterComplete(count);
	}

	/**
	 * Hides the soft input if the input method is active
	 * 
	 * @return True if the soft input was shown and is now hidden
	 */
	public boolean hideSoftInput() {
		boolean wasOpen = false;
		InputMethodManager imm = null;

		if(this != null) {
			imm = (InputMethodManager) context.getSystemService(
					Context.INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				wasOpen = imm.hideSoftInputFromWindow(this.getWindowToken(),	0);
			}
		}

		return wasOpen;
	}
	
	public void setOnEditTextImeBackListener(ImeBackListener listener) {
		imeBackListener = listener;
	}

}
