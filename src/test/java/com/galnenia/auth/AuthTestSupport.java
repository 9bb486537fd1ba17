package com.galnenia.auth;

import static com.galnenia.UnityTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnenia.UnityTestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.SignInServer;

/**
 * The game's side of the sign-in tests: a fresh GalneniaAccount on the running stand-in server,
 * a listener that records its calls, and a player's taps on the dialogs it shows.
 */
public class AuthTestSupport {

	public static final String QA_URL = "https://example.com/qa";

	public SignInServer server;
	public Activity activity;
	public GalneniaAccount account;
	public final List<String> events = new ArrayList<String>();

	public AuthTestSupport() throws Exception {
		// The server is started before the game so the account's first request can reach it.
		server = SignInServer.start();
		activity = UnityTestSupport.startGame();
		// The singleton is cleared so each test gets an account bound to its own activity and
		// listener.
		UnityTestSupport.setStatic(GalneniaAccount.class, "instance", null);
		account = GalneniaAccount.getInstance();
		// The last argument is the folder of the dialogs' images; an empty one is used here.
		account.init(activity, new GalneniaAuthListener() {
			public void onLoginFinish() { events.add("onLoginFinish"); }
			public void onCloseMenu() { events.add("onCloseMenu"); }
			public void onOtherEvent(String event) { events.add("onOtherEvent:" + event); }
			public void onAuthFinish(ResultCode code) { events.add("onAuthFinish:" + code); }
			public void onRefreshToken(boolean result) { events.add("onRefreshToken:" + result); }
			public void onCheckToken(boolean result) { events.add("onCheckToken:" + result); }
		}, "en", QA_URL, "");
	}

	public void waitForEvent(final String event) throws Exception {
		idleUntil(() -> events.contains(event));
	}

	/** The newest dialog still on screen, or else the newest one shown. */
	public static Dialog dialog() {
		// Dismissed dialogs stay in this list, so the newest one still showing is searched for
		// first.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the newest dialog is a shown one of this type (other than a progress dialog). */
	@SuppressWarnings("unchecked")
	public static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
		// Progress dialogs are skipped, as they show while a request runs and would match an
		// AlertDialog type.
		idleUntil(() -> type.isInstance(dialog()) && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
		return (T) dialog();
	}

	/** The message of the alert that the flow ends with. */
	public static String alertMessage() throws Exception {
		return shadowOf(waitForDialog(AlertDialog.class)).getMessage().toString();
	}

	public static void pressOk() throws Exception {
		waitForDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the caller checks the result.
		UnityTestSupport.idleUntil(() -> true);
	}

	static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	public static <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches the whole window of the newest dialog, not only its content view.
		collect(dialog().getWindow().getDecorView(), type, found);
		return found;
	}

	/** Taps the view of the newest dialog that shows this text. */
	public static void tap(String text) throws Exception {
		for (TextView view : views(TextView.class)) {
			// Only an exact match of the full text counts; the first such view in tree order is
			// tapped.
			if (text.equals(view.getText().toString())) {
				view.performClick();
				UnityTestSupport.idleUntil(() -> true);
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + dialog());
	}

	/** Types into the index-th input field of the newest dialog, as a player who taps it first. */
	public static void type(int index, String text) {
		EditText input = views(EditText.class).get(index);
		// Focus first, as some dialogs act on the focused field.
		input.requestFocus();
		input.setText(text);
	}
}
