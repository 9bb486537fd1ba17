/*
 * Replaces the dialog field's text on the UI thread, and does nothing once the dialog has closed
 * and dropped its field.
 */
package com.galnenia.dialogIme;

class SetTextTask implements Runnable {

	final IMEManager manager;
	final String text;
	
	SetTextTask(final IMEManager manager, final String text) {
		super();
		this.manager = manager;
		this.text = text;
	}

	@Override
	public void run() {
		if (manager.input != null) {
			manager.input.setText(text);
		}
	}
}
