/*
 * Text field that lets one registered listener see each key before the input method does, so a
 * back press can be caught while the soft keyboard is still open.
 */
package com.galnenia.dialogIme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextEx extends EditText {

	public interface OnKeyPreImeListener {
		boolean onKeyPreIme(EditTextEx v, int keyCode, KeyEvent event);
	}

	private OnKeyPreImeListener keyPreImeListener = null;
	
	public EditTextEx(Context context) {
		super(context);
	}

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener runs first, and the key is consumed here only when it returns true;
		// otherwise, or with no listener set, the usual EditText handling runs.
		if (keyPreImeListener != null) {
			if (keyPreImeListener.onKeyPreIme(this, keyCode, event)) {
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnKeyPreImeListener(
			OnKeyPreImeListener _keyPreImeListener) {
		keyPreImeListener = _keyPreImeListener;
	}
}
