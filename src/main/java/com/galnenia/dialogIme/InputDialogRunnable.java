/*
 * Builds and shows the input dialog on the UI thread for one IMEManager. It looks up the theme,
 * the layout and both view ids by name in the app package, and wires the manager in as the
 * listener for them. It derives the input type from the requested options, then stores the dialog,
 * field and button back on the manager. The soft keyboard is raised later by ShowDialogListener,
 * once the dialog is on screen.
 */
package com.galnenia.dialogIme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

final class InputDialogRunnable implements Runnable {

	// 公開プロパティ
	final Activity activity;
	/**
	 * All captured on the calling thread and only read later, in run.
	 */
	final IMEManager manager;
	final String text;
	final boolean multiline;
	final int inputType;
	final boolean password;
	final boolean autoCorrect;
	final String hint;

	/**
	 * コンストラクタ
	 * 
	 * @param _activity
	 * @param _manager
	 * @param _text
	 */
	InputDialogRunnable(final Activity _activity, final IMEManager _manager,
			final String _text, final boolean _multiline,
			final int _inputType, final boolean _password,
			final boolean _autoCorrect, final String _hint) {
		this.activity = _activity;
		this.manager = _manager;
		this.text = _text;
		this.multiline = _multiline;
		this.inputType = _inputType;
		this.password = _password;
		this.autoCorrect = _autoCorrect;
		this.hint = _hint;
	}

	@Override
	public void run() {
		// リソースの取得
		final Resources r = activity.getResources();
		// Every resource is looked up by name in the host app's package; getIdentifier returns 0
		// when a name is absent, so the style, layout and ids must exist there.
		final String packageName = activity.getPackageName();

		// インプットダイアログを構築
		manager.dialog = new InputDialog(activity, r.getIdentifier(
				"GalneniaInputDialog", "style", packageName));
		// The manager receives both cancel and dismiss, and each of them closes out its state.
		manager.dialog.setOnCancelListener(manager);
		manager.dialog.setOnDismissListener(manager);
		manager.dialog.setOnKeyListener(new DialogKeyListener(this));

		// ダイアログに表示するデータを作成
		View view = LayoutInflater.from(activity.getApplicationContext())
				.inflate(
						r.getIdentifier("galnenia_input_dialog_layout", "layout",
								packageName), null);
		// The layout must declare this view as EditTextEx, or the cast fails.
		EditTextEx input = (EditTextEx) view
				.findViewById(r.getIdentifier("galneniaInputDialogInputText",
						"id", packageName));
		input.setText(text);
		input.setOnKeyPreImeListener(manager);
		input.setOnEditorActionListener(manager);
		// Hidden input asks the keyboard for no extract UI; the no-fullscreen flag is added only
		// from Honeycomb on.
		if (IMEManager.hideInput) {
			// 表示前に非表示にしておく
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				input.setImeOptions(EditorInfo.IME_ACTION_DONE
						| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			} else {
				input.setImeOptions(EditorInfo.IME_ACTION_DONE
						| EditorInfo.IME_FLAG_NO_EXTRACT_UI
						| EditorInfo.IME_FLAG_NO_FULLSCREEN);
			}
		}

		// Single-line mode turns Enter into an editor action, which the manager treats as
		// accepting the text.
		if (multiline == false) {
			// 改行なし（ENTERキーで改行 vs 送信）
			input.setSingleLine(true);
		} else {
			// 改行あり
			input.setSingleLine(false);
		}

		// The type chosen here may be reshaped below: a password replaces the variation, for
		// example code 7 with a password becomes a text password and loses the email variation,
		// while a number class takes the number password variation.
		int type = InputType.TYPE_CLASS_TEXT;
		// Numeric codes: 0, 1 and any unknown value give plain text, 2 and 4 give numbers, 3 a web
		// address, 5 a phone number, 6 a person's name and 7 an email address.
		switch (inputType) {
		default:
		case 0:
			// 汎用テキスト
			type = InputType.TYPE_CLASS_TEXT;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// 2.x系
				type |= InputType.TYPE_CLASS_TEXT;
			}
			break;

		case 1:
			// テキスト
			type = InputType.TYPE_CLASS_TEXT;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// 2.x系
				type |= InputType.TYPE_CLASS_TEXT;
			}
			break;

		case 2:
			// 数字
			type = InputType.TYPE_CLASS_NUMBER;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// 2.x系
				type |= InputType.TYPE_CLASS_NUMBER;
			}
			break;

		case 3:
			// ウェブアドレス
			type = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI;
			break;

		case 4:
			// 数字
			type = InputType.TYPE_CLASS_NUMBER;
			break;

		case 5:
			// 電話番号
			type = InputType.TYPE_CLASS_PHONE;
			break;

		case 6:
			// 人名
			type = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			break;

		case 7:
			// メールアドレス
			type = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		}

		// パスワード
		if (password != false) {
			// 要求されている場合はパスワードマスクのビットを追加
			// The password variation takes the place of the class's own variation.
			type = (type & ~InputType.TYPE_MASK_VARIATION) | ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// 改行あり
		if (multiline != false) {
			// 改行ありの入力タイプを設定
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		// 自動補正
		if (autoCorrect != false) {
			// Auto-correct is only a flag on the chosen type; for example, code 0 with multiline
			// and autoCorrect gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE |
			// TYPE_TEXT_FLAG_AUTO_CORRECT.
			type |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		}

		// 入力タイプ設定
		input.setInputType(type);

		// ヒント
		input.setHint(hint);

		// 最大入力文字数
		if (IMEManager.maxLength > 0) {
			// With a limit of 10, at most 10 characters can be entered; setFilters replaces any
			// filters the layout had set.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(IMEManager.maxLength);
			input.setFilters(filters);
		}

		// テキストをすべて選択
		input.selectAll();

		// From here the manager can read the field, and its setText can post updates to it.
		manager.input = input;

		// OKボタン作成
		Button acceptButton = (Button) view.findViewById(r.getIdentifier(
				"galneniaInputDialogAcceptButton", "id", packageName));
		// Pressing the button ends the dialog through the manager's onClick.
		acceptButton.setOnClickListener(manager);
		manager.acceptButton = acceptButton;

		// ダイアログ表示時にソフトウェアキーボードを表示する
		final Handler handler = new Handler();
		manager.dialog.setOnShowListener(new ShowDialogListener(this, handler, input));

		// ダイアログに設定する
		manager.dialog.setView(view);
		// Back and system cancels reach onCancel, but a tap outside does not close the dialog.
		manager.dialog.setCancelable(true);
		manager.dialog.setCanceledOnTouchOutside(false);

		// ダイアログを下部に固定し、背景を透明化
		final Window window = manager.dialog.getWindow();
		// A transparent background and bottom gravity leave the inflated layout alone to decide
		// how the dialog looks at the foot of the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);

		// ダイアログ表示
		manager.dialog.show();
	}
}
