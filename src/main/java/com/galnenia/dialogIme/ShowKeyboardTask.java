/*
 * Asks the input method manager to show the soft keyboard for the dialog's field, then marks the
 * IMEManager active, reaching it through the show listener and the dialog builder.
 */
package com.galnenia.dialogIme;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

	final ShowDialogListener owner;
	
	ShowKeyboardTask(final ShowDialogListener _owner) {
		super();
		this.owner = _owner;
	}
	
	@Override
	public void run() {
		InputMethodManager inputManager = (InputMethodManager) owner.owner.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(owner.input, 0);
		owner.owner.manager.active = true;
	}
}
