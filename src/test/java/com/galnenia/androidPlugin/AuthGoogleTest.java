/*
 * Tests the plug-in's Google sign-in flow under Robolectric against SignInServer. Each test puts
 * Google accounts with "ah" tokens into the shadow AccountManager, calls authenticateGoogleID, and
 * then reads the JSON states the plug-in sent to PluginController.AuthInfoReceiver. setUp starts
 * SignInServer and then the game, so each test gets fresh plug-in singletons. State 10 and any
 * state of 100 or more end a flow; the tests check the order of state numbers and what was saved
 * in the activity's preferences.
 */
package com.galnenia.androidPlugin;

import static com.galnenia.UnityTestSupport.idleUntil;
import static com.galnenia.UnityTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.galnenia.UnityTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthGoogleTest {

	SignInServer server;
	ExtendedActivity activity;
	AccountManager accounts;
	PluginMain plugin = PluginMain.getInstance();

	@Before
	public void setUp() throws Exception {
		server = SignInServer.start();
		activity = UnityTestSupport.startGame();
		accounts = AccountManager.get(activity);
	}

	/** A Google account on the device, with the "ah" token that Google issued for it. */
	void googleAccount(String name, String token) {
		Account account = new Account(name, "com.google");
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "ah", token);
	}

	List<JSONObject> states() throws Exception {
		List<JSONObject> states = new ArrayList<JSONObject>();
		for (String message : unityMessages()) {
			// Strips the fixed receiver prefix from each "GameObject.method: message" entry,
			// leaving the JSON state.
			states.add(new JSONObject(message.substring("PluginController.AuthInfoReceiver: ".length())));
		}
		return states;
	}

	List<Integer> stateNumbers() throws Exception {
		List<Integer> numbers = new ArrayList<Integer>();
		for (JSONObject state : states()) {
			numbers.add(state.getInt("state"));
		}
		return numbers;
	}

	/** Waits until the flow reports a state at which it stops. */
	JSONObject finalState() throws Exception {
		// Polls the main looper until the last state is 10 or at least 100 (such as 110 or 132);
		// idleUntil fails after 20 seconds.
		idleUntil(() -> {
			List<Integer> numbers = stateNumbers();
			return !numbers.isEmpty() && (numbers.get(numbers.size() - 1) == 10 || numbers.get(numbers.size() - 1) >= 100);
		});
		List<JSONObject> states = states();
		return states.get(states.size() - 1);
	}

	SharedPreferences saved() {
		// The saved account and token are read from this activity's own preferences.
		return activity.getPreferences(Activity.MODE_PRIVATE);
	}

	@Test
	public void oneAccountGoesThroughEachStateToComplete() throws Exception {
		googleAccount("player@gmail.com", server.issueGoogleToken("player@gmail.com"));
		plugin.authenticateGoogleID(false, false);
		JSONObject last = finalState();
		// A first sign-in with one account goes 1, 2, 3, 4, 6, then 10, without 5, which appears
		// only when a token is already saved.
		assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 6, 10), stateNumbers());
		assertEquals("player@gmail.com", last.getString("authID"));
		assertEquals(10, last.getString("galneniaID").length());
		assertEquals(32, last.getString("galneniaToken").length());
		// GOO_ACC and ASO_TOK hold the account and token that the next call's saved-token check
		// relies on.
		assertEquals("player@gmail.com", saved().getString("GOO_ACC", ""));
		assertEquals(last.getString("galneniaToken"), saved().getString("ASO_TOK", ""));
	}

	@Test
	public void secondCallChecksTheSavedTokenAndForceSelectStartsOver() throws Exception {
		googleAccount("player@gmail.com", server.issueGoogleToken("player@gmail.com"));
		plugin.authenticateGoogleID(false, false);
		String galneniaID = finalState().getString("galneniaID");
		// Cleared so that only the second call's states are checked.
		UnityTestSupport.clearUnityMessages();

		plugin.authenticateGoogleID(false, false);
		assertEquals(galneniaID, finalState().getString("galneniaID"));
		// With a saved token the flow goes 5, 6, 10, skipping account choice and the Google token
		// steps.
		assertEquals(java.util.Arrays.asList(5, 6, 10), stateNumbers());
		UnityTestSupport.clearUnityMessages();

		// A true second argument adds state 1 before the saved-token check, yet the same
		// galneniaID comes back.
		plugin.authenticateGoogleID(false, true);
		assertEquals(galneniaID, finalState().getString("galneniaID"));
		assertEquals(java.util.Arrays.asList(1, 5, 6, 10), stateNumbers());
	}

	@Test
	public void revokedSavedTokenFallsBackToANewGoogleToken() throws Exception {
		googleAccount("player@gmail.com", server.issueGoogleToken("player@gmail.com"));
		plugin.authenticateGoogleID(false, false);
		String token = finalState().getString("galneniaToken");
		// Once the server revokes the saved token, state 5 is followed by the full Google path 2,
		// 3, 4 and a new token.
		server.revoke(token);
		UnityTestSupport.clearUnityMessages();

		plugin.authenticateGoogleID(false, false);
		JSONObject last = finalState();
		assertEquals(java.util.Arrays.asList(5, 2, 3, 4, 6, 10), stateNumbers());
		assertTrue(!token.equals(last.getString("galneniaToken")));
	}

	@Test
	public void severalAccountsAskThroughTheAccountDialog() throws Exception {
		googleAccount("first@gmail.com", server.issueGoogleToken("first@gmail.com"));
		googleAccount("second@gmail.com", server.issueGoogleToken("second@gmail.com"));
		plugin.authenticateGoogleID(false, false);
		// With two accounts the flow waits for a choice; item 1 in the dialog is the second
		// account added.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("second@gmail.com", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("second@gmail.com", finalState().getString("authID"));
		assertEquals(10, finalState().getInt("state"));
	}

	@Test
	public void showDialogSingleAccountAsksEvenForOneAccount() throws Exception {
		googleAccount("player@gmail.com", server.issueGoogleToken("player@gmail.com"));
		// A true first argument asks through the dialog even when only one account exists.
		plugin.authenticateGoogleID(true, false);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(10, finalState().getInt("state"));
	}

	@Test
	public void noGoogleAccountEndsNotFoundWithANoticeAndAnAddedAccountCompletes() throws Exception {
		plugin.authenticateGoogleID(false, false);
		// With no account the flow ends at 110 and shows a notice; once an account is added, the
		// next call reaches 10.
		assertEquals(110, finalState().getInt("state"));
		assertEquals("Unable to find GoogleID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		UnityTestSupport.clearUnityMessages();
		googleAccount("player@gmail.com", server.issueGoogleToken("player@gmail.com"));
		plugin.authenticateGoogleID(false, false);
		assertEquals(10, finalState().getInt("state"));
	}

	@Test
	public void tokenTheServerDidNotIssueGivesTheCookieError() throws Exception {
		// A token that SignInServer never issued ends at 132.
		googleAccount("player@gmail.com", "not-issued-by-google");
		plugin.authenticateGoogleID(false, false);
		assertEquals(132, finalState().getInt("state"));
	}

	@Test
	public void stoppedServerGivesTheAcsidError() throws Exception {
		googleAccount("player@gmail.com", server.issueGoogleToken("player@gmail.com"));
		// Stopping the server before the call makes the flow end at 139.
		SignInServer.stop();
		plugin.authenticateGoogleID(false, false);
		assertEquals(139, finalState().getInt("state"));
	}
}
