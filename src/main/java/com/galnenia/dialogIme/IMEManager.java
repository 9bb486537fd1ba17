/*
 * Drives a one-shot text input dialog for a Unity game. create stores the starting text and posts
 * an InputDialogRunnable to the UI thread, which builds the dialog and fills in dialog, input and
 * acceptButton. The manager is then the listener for the accept button, the editor action, the
 * back key, and the dialog's cancel and dismiss events. Accepting copies the typed text into text,
 * while cancelling restores originalText and sets cancelled. Closing sets done and detaches the
 * listeners, and the caller polls isActive, isDone, isCancel and getText.
 */
package com.galnenia.dialogIme;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class IMEManager implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener,
		TextView.OnEditorActionListener, EditTextEx.OnKeyPreImeListener {

	// 公開プロパティ
	InputDialog dialog = null;
	/**
	 * Set on the UI thread by InputDialogRunnable, and cleared again when the dialog is cancelled
	 * or dismissed or dispose runs.
	 */
	EditTextEx input = null;
	Button acceptButton = null;
	private boolean isMultiline = false;
	/**
	 * Set by ShowKeyboardTask once the keyboard has been requested after the dialog appears;
	 * nothing in this class clears it.
	 */
	boolean active = false;
	private boolean done = false;
	private boolean cancelled = false;
	/**
	 * Copied into text on cancel, so a cancelled edit reports the starting text rather than what
	 * was typed.
	 */
	private String originalText = "";
	/**
	 * Result text; it stays empty until accept or cancel fills it in.
	 */
	private String text = "";

	// 静的プロパティ
	static boolean hideInput = false;
	/**
	 * Read by InputDialogRunnable as a LengthFilter limit; zero or below, including the default
	 * -1, means no limit.
	 */
	static int maxLength = -1;

	// 静的メソッド
	private static IMEManager createAndShow(String _text, int _inputType,
			boolean _autoCorrect, boolean _multiline, boolean _password,
			String _hint) {
		// インスタンス作成
		IMEManager im = new IMEManager();

		// 初期値を設定
		im.originalText = _text;
		im.isMultiline = _multiline;

		// アクティビティのハンドルを取得
		Activity activity = UnityPlayer.currentActivity;
		// ダイアログ表示
		final Runnable runnable = new InputDialogRunnable(activity, im, _text,
				_multiline, _inputType, _password, _autoCorrect, _hint);
		// The dialog has to be built on the UI thread, and this call returns at once, so dialog,
		// input and acceptButton may still be null when create returns.
		activity.runOnUiThread(runnable);

		return im;
	}

	public static IMEManager create(String _text, int _inputType,
			boolean _autoCorrect, boolean _multiline, boolean _password,
			String _hint) {
		return createAndShow(_text, _inputType, _autoCorrect, _multiline,
				_password, _hint);
	}

	/**
	 * Static and read only while a dialog is being built, so it affects dialogs created after the
	 * call.
	 */
	public static void setHideInput(boolean _hideInput) {
		hideInput = _hideInput;
	}

	public static void setMaxLength(int _maxLength) {
		maxLength = _maxLength;
	}

	// 公開メソッド
	public void close() {
		// The dialog is null before the UI thread has built it, and after dispose.
		if (!this.done && this.dialog != null) {
			// Cancelling goes through onCancel, which restores the starting text and sets done.
			this.dialog.cancel();
		}
	}

	/**
	 * Detaches every listener and drops the view references and both strings; after this, getText
	 * returns null.
	 */
	public void dispose() {
		if (dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.setOnCancelListener(null);
			dialog.setOnKeyListener(null);
			dialog.setOnShowListener(null);
		}
		if (input != null) {
			input.setOnKeyPreImeListener(null);
			input.setOnEditorActionListener(null);
		}
		if (acceptButton != null) {
			acceptButton.setOnClickListener(null);
		}

		input = null;
		acceptButton = null;
		dialog = null;

		originalText = null;
		text = null;
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs dispose when the manager is collected, releasing the listener links to it.
		dispose();
	}

	public String getText() {
		return text;
	}

	public boolean isActive() {
		return this.active;
	}

	public boolean isCancel() {
		return this.cancelled;
	}

	public boolean isDone() {
		return this.done;
	}

	// イベント
	@Override
	public void onCancel(DialogInterface di) {
		cancelled = true;
		// A cancel reports the original text, whatever was typed.
		text = originalText;
		di.dismiss();

		if (dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.setOnCancelListener(null);
			dialog.setOnKeyListener(null);
			dialog.setOnShowListener(null);
		}
		if (input != null) {
			input.setOnKeyPreImeListener(null);
			input.setOnEditorActionListener(null);
		}
		if (acceptButton != null) {
			acceptButton.setOnClickListener(null);
		}

		dialog = null;
		input = null;
		acceptButton = null;

		done = true;
	}

	@Override
	public void onClick(View v) {
		// Takes the typed text first, then dismisses; onDismiss then detaches the listeners and
		// sets done.
		text = input.getText().toString();
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.dialog != null) {
			this.dialog.setOnDismissListener(null);
			this.dialog.setOnCancelListener(null);
			this.dialog.setOnKeyListener(null);
			this.dialog.setOnShowListener(null);
		}
		if (input != null) {
			input.setOnKeyPreImeListener(null);
			input.setOnEditorActionListener(null);
		}
		if (acceptButton != null) {
			acceptButton.setOnClickListener(null);
		}

		input = null;
		acceptButton = null;
		this.dialog = null;
		done = true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// The keyboard's Done action arrives with a null event, while a hardware Enter arrives as
		// a key event; either one accepts the text, the same as the button.
		if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			text = input.getText().toString();
			dialog.dismiss();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyPreIme(EditTextEx v, int keyCode, KeyEvent event) {
		// 戻るキーイベントを検出するとダイアログを閉じる
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			cancelled = true;
			text = originalText;
			dialog.cancel();
			return true;
		}

		return false;
	}

	public void setText(final String _text) {
		if (input != null) {
			// Posted to the UI thread because the field belongs to the dialog; nothing is posted
			// before the dialog is built or after it has closed.
			UnityPlayer.currentActivity.runOnUiThread(new SetTextTask(this, _text));
		}
	}
}
