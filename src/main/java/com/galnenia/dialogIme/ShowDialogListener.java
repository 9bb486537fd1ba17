/*
 * Runs when the dialog appears and queues a ShowKeyboardTask on the handler, rather than raising
 * the keyboard inside the show callback, so the request runs after this callback has returned.
 */
package com.galnenia.dialogIme;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class ShowDialogListener implements DialogInterface.OnShowListener {

	final InputDialogRunnable owner;
	final Handler handler;
	final EditTextEx input;
	
	ShowDialogListener(final InputDialogRunnable _owner, final Handler _handler, final EditTextEx _input) {
		super();
		this.owner = _owner;
		this.handler = _handler;
		this.input = _input;
	}

	@Override
	public void onShow(DialogInterface dialog) {

		// ソフトウェアキーボードを表示する.
		Message msg = Message
				.obtain(handler, new ShowKeyboardTask(this));
		handler.sendMessage(msg);
		
	}
	
}
