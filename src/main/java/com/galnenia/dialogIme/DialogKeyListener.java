/*
 * Key listener for the input dialog that acts on nothing: onKey returns false for every key, so
 * each one goes on to the dialog's default handling.
 */
package com.galnenia.dialogIme;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

	final InputDialogRunnable owner;
	
	DialogKeyListener(final InputDialogRunnable _owner) {
		super();
		this.owner = _owner;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
