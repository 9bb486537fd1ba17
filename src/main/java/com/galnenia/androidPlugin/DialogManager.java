/*
 * Shows list dialogs for Unity and returns the choice in two ways: it pushes JSON with id,
 * selectedNum and selected to Unity's DialogResultReceiver, and it keeps the result per dialog id
 * for polling. showAlertDialog packs its arguments into a Bundle and asks the activity to show a
 * managed dialog. The activity routes creation to createDialog, whose click and cancel listeners
 * call setDialogResult or setDialogCancel. Stored results live in a static SparseArray guarded by
 * the class lock, and getDialogResult removes a result as it returns it.
 */
package com.galnenia.androidPlugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DialogManager {
	
	/**
	 * Highest id that createDialog builds; larger ids are logged and get no dialog.
	 */
	static final int ALERT_DIALOG_MAX = 0x00FF;
    
	private static final String DIALOGRESULT_RECEIVER = "DialogResultReceiver";
	
	private static SparseArray<DialogResult> dialogResultList = new SparseArray<DialogResult>();
	
	public static final String DIALOG_ID = "id";
	public static final String DIALOG_TITLE = "title";
	public static final String DIALOG_ITEMS = "items";
	public static final String DIALOG_CANCEL = "cancel";

	private static class DialogResult {
		private int id;
		private int selectedNum;
		private String selected;
		DialogResult(int id, int selectedNum, String selected) {
			this.id = id;
			this.selectedNum = selectedNum;
			this.selected = selected;
		}
		public String getResultJson() {
			final JSONObject json = new JSONObject();
			try {
				json.put("id", id);
				json.put("selectedNum", selectedNum);
				json.put("selected", selected);
			} catch(Throwable t) {
				PluginUncaughtExceptionHandler.saveState(t);
			}
			return json.toString();
		}
	}
	
	static void showAlertDialog(final int dialogId, final String title, final String[] items, boolean cancelable) {
		// Copies the caller's array into the Bundle. items must not be null, and an empty array
		// gives a dialog with no rows.
		String[] _items = new String[items.length];
		for(int i = 0; i < items.length; i++) {
			_items[i] = items[i];
		}
		final Bundle bundle = new Bundle();
		bundle.putInt(DIALOG_ID, dialogId);
		bundle.putString(DIALOG_TITLE, title);
		bundle.putStringArray(DIALOG_ITEMS, _items);
		bundle.putBoolean(DIALOG_CANCEL, cancelable);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Removing first drops any cached dialog with this id, so showDialog builds a
				// fresh one from the new bundle instead of reusing the old title and items.
				UnityPlayer.currentActivity.removeDialog(dialogId);
				UnityPlayer.currentActivity.showDialog(dialogId, bundle);
			}
		});
	}
	
	static synchronized void setDialogResult(int dialogId, int selectedNum, String selected) {
		DialogResult result = new DialogResult(dialogId, selectedNum, selected);
		// A newer result replaces any unread result for the same id.
		dialogResultList.put(dialogId, result);
		sendDialogResult(result.getResultJson());
	}
	
	/**
	 * A cancellation is stored as selectedNum -1 with an empty label, and is stored and sent the
	 * same way as a selection.
	 */
	static synchronized void setDialogCancel(int dialogId) {
		//キャンセル選択時は、別処理しなくても良いのかも
		DialogResult result = new DialogResult(dialogId, -1, "");
		dialogResultList.put(dialogId, result);
		sendDialogResult(result.getResultJson());
	}
	
	/**
	 * Returns "" when no result is stored. A stored result is returned once and then removed.
	 */
	static synchronized String getDialogResult(int dialogId) {
		DialogResult result = dialogResultList.get(dialogId);
		String retValue = "";
		if(result != null) {
			removeDialogResult(dialogId);
			retValue = result.getResultJson();
		}
		return retValue;
	}
	
	static synchronized void removeDialogResult(int dialogId) {
		dialogResultList.remove(dialogId);
	}
	
	static Dialog createDialog(int id, Context context, Bundle args) {
		// Negative ids also pass this check.
		if(id <= ALERT_DIALOG_MAX) {
			return createAlertDialogID(context, args);
		} else {
			PluginUncaughtExceptionHandler.saveState(new Throwable("DIALOG_ID = "+id));
		}
        return null;
    }
	
	private static Dialog createAlertDialogID(Context context, Bundle args) {
		// When the keys are absent, id defaults to -1 and cancelable defaults to true.
		final int id = args.getInt(DIALOG_ID, -1);
		final String title = args.getString(DIALOG_TITLE);
		final String[] items = args.getStringArray(DIALOG_ITEMS);
		final boolean cancelable = args.getBoolean(DIALOG_CANCEL, true);
		AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setCancelable(cancelable)
            .setItems(items, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int selectedNum) {
            		// selectedNum is the index of the tapped row, so items[selectedNum] is its
            		// label.
            		DialogManager.setDialogResult(id, selectedNum, items[selectedNum]);
            	}
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
            		DialogManager.setDialogCancel(id);
            	}
            })
            .create();
		
		return dialog;
	}
	
	public static void sendDialogResult(String result) {
		PluginMain.getInstance().unitySendMessage(DIALOGRESULT_RECEIVER, result);
	}
	
}
