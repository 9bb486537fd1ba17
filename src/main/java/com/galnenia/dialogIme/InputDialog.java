/*
 * Plain AlertDialog whose only addition is a constructor taking a theme resource id.
 */
package com.galnenia.dialogIme;

import android.app.AlertDialog;
import android.content.Context;

public class InputDialog extends AlertDialog {

	public InputDialog(Context context, int theme) {
		super(context, theme);
	}

}
