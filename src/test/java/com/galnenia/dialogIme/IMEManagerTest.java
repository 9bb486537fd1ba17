/*
 * Opens IMEManager's input dialog under Robolectric and drives it as a user would, through the
 * EditTextEx found in the latest dialog, then checks the field's setup and what the manager
 * reports after a confirm or a cancel. Max length and hide-input are static settings that carry
 * over to later dialogs, so tearDown puts them back.
 */
package com.galnenia.dialogIme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.galnenia.UnityTestSupport;
import com.galnenia.xworld_official.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IMEManagerTest {

	@Before
	public void setUp() throws Exception {
		UnityTestSupport.startGame();
	}

	@After
	public void tearDown() {
		IMEManager.setMaxLength(-1);
		IMEManager.setHideInput(false);
	}

	IMEManager open(String text) {
		IMEManager ime = IMEManager.create(text, 7, false, false, true, "mail address");
		// Runs anything create posted to the main looper, so the dialog is there before tests look
		// it up.
		idle();
		return ime;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	EditTextEx input() {
		return (EditTextEx) ShadowDialog.getLatestDialog().findViewById(R.id.galneniaInputDialogInputText);
	}

	@Test
	public void dialogOpensWithTextSelectedAndConfirmsByButton() {
		IMEManager ime = open("old@example.com");
		assertTrue(ime.isActive());
		assertTrue(ShadowDialog.getLatestDialog() instanceof InputDialog);
		EditTextEx input = input();
		assertEquals("old@example.com", input.getText().toString());
		assertEquals(0, input.getSelectionStart());
		assertEquals(15, input.getSelectionEnd());
		assertEquals("mail address", input.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
		assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);

		ime.setText("set@example.com");
		assertEquals("set@example.com", input.getText().toString());
		// Typing into the field after ime.setText shows that the field's own content, not the last
		// setText, is what gets confirmed.
		input.setText("new@example.com");
		ShadowDialog.getLatestDialog().findViewById(R.id.galneniaInputDialogAcceptButton).performClick();
		idle();
		assertTrue(ime.isDone());
		assertFalse(ime.isCancel());
		assertEquals("new@example.com", ime.getText());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void numberPasswordIsMasked() {
		IMEManager.create("1234", 4, false, false, true, "PIN");
		idle();
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, input().getInputType());
		assertTrue(input().getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void imeDoneActionConfirms() {
		IMEManager ime = open("a");
		input().setText("typed");
		input().onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(ime.isDone());
		assertEquals("typed", ime.getText());
	}

	@Test
	public void backKeyAndCloseCancelWithTheOriginalText() {
		IMEManager ime = open("original");
		input().setText("typed");
		// The back key, seen before the IME, cancels: isDone and isCancel are both true, and
		// getText gives back the text the dialog opened with, dropping what was typed.
		input().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(ime.isCancel());
		assertTrue(ime.isDone());
		assertEquals("original", ime.getText());

		IMEManager closed = open("kept");
		input().setText("typed");
		// Closing from code cancels in the same way and keeps the opening text.
		closed.close();
		idle();
		assertTrue(closed.isCancel());
		assertEquals("kept", closed.getText());
	}

	@Test
	public void maxLengthAndHideInputApplyToLaterDialogs() {
		IMEManager.setMaxLength(5);
		IMEManager.setHideInput(true);
		open("");
		InputFilter[] filters = input().getFilters();
		// The max length arrives as a LengthFilter in the first filter slot.
		assertEquals(5, ((InputFilter.LengthFilter) filters[0]).getMax());
		int flags = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		// Masking with the two flags checks only that both are set, whatever other IME options the
		// field carries.
		assertEquals(flags, input().getImeOptions() & flags);
	}
}
