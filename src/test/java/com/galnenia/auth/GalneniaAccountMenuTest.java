/*
 * Drives the GalneniaAccount menu and its mail-address account calls as a player would. openMenu
 * calls showMenu and waits for any AuthDialogBase. tap and type act on the newest dialog's text
 * views and input fields, and alertMessage and pressOk read and close the alert a flow ends with.
 * Direct calls to registerAccount, loginAccount, resetPassword and changeMailaddress check the
 * input rules and how server replies map to result types. Stopping the server shows the network
 * errors. Saved login state decides which dialog the menu opens first.
 */
package com.galnenia.auth;

import static com.galnenia.auth.AuthTestSupport.alertMessage;
import static com.galnenia.auth.AuthTestSupport.dialog;
import static com.galnenia.auth.AuthTestSupport.pressOk;
import static com.galnenia.auth.AuthTestSupport.tap;
import static com.galnenia.auth.AuthTestSupport.type;
import static com.galnenia.auth.AuthTestSupport.views;
import static com.galnenia.auth.AuthTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galnenia.auth.view.AccountUpdateSelectDialog;
import com.galnenia.auth.view.InitialSelectDialog;
import com.galnenia.auth.view.LoginDialog;
import com.galnenia.auth.view.ResetPasswordDialog;
import com.galnenia.auth.view.ResistryDialog;
import com.galnenia.auth.view.ResistrySendMailDialog;
import com.galnenia.auth.view.UpdateMailAddressDialog;
import com.galnenia.auth.view.WebViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class GalneniaAccountMenuTest {

	AuthTestSupport game;
	GalneniaAccount account;

	@Before
	public void setUp() throws Exception {
		game = new AuthTestSupport();
		account = game.account;
	}

	void openMenu() throws Exception {
		account.showMenu();
		// Any AuthDialogBase counts, so callers check which dialog the menu chose.
		waitForDialog(com.galnenia.auth.view.AuthDialogBase.class);
	}

	void registered(String mail, String password) {
		assertEquals(RegisterResultType.SUCCESS, account.registerAccount(mail, password, password));
	}

	/**
	 * Logs in with true as the third argument, as each plain-password login in these tests does.
	 */
	void loggedIn(String mail, String password) {
		registered(mail, password);
		assertEquals(LoginResultType.SUCCESS, account.loginAccount(mail, password, true));
	}

	@Test
	public void menuOpensInitialSelectWhenNothingIsSavedAndForceCloseClosesIt() throws Exception {
		openMenu();
		assertTrue(dialog() instanceof InitialSelectDialog);
		// With nothing saved, the menu opens InitialSelectDialog with the full-screen window flag
		// set.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, dialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		account.forceCloseMenu();
		// The dismissal is only seen after the looper runs, so it idles before checking.
		com.galnenia.UnityTestSupport.idleUntil(() -> true);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void menuOpensLoginDialogWhenAMailLoginIsSaved() throws Exception {
		loggedIn("saved@example.com", "pass1234");
		openMenu();
		// A saved mail login makes the menu open LoginDialog instead.
		assertTrue(dialog() instanceof LoginDialog);
	}

	@Test
	public void registerFromTheMenuShowsTheMailSentDialog() throws Exception {
		openMenu();
		// The first Register tap opens the form and the second submits it; inputs 0 to 2 are mail,
		// password and its repeat.
		tap("Register");
		waitForDialog(ResistryDialog.class);
		type(0, "new@example.com");
		type(1, "abc123");
		type(2, "abc123");
		tap("Register");
		waitForDialog(ResistrySendMailDialog.class);
		// resetPassword succeeding shows that the server now knows the new address.
		assertEquals(PasswordResetResultType.SUCCESS, account.resetPassword("new@example.com"));
	}

	@Test
	public void registerAlertsForEachRejectedInput() throws Exception {
		registered("taken@example.com", "abc123");
		openMenu();
		tap("Register");
		waitForDialog(ResistryDialog.class);
		// Each case is typed into the same form, which stays open behind the alert. The last case
		// needs the address registered above.
		String[][] cases = {
				{ "new@example.com", "abc123", "abc124", "The two passwords do not match." },
				{ "new.example.com", "abc123", "abc123", "The mail address is not valid." },
				{ "new@example.com", "abcdef", "abcdef", "Use only letters and digits, with at least one of each, for the password." },
				{ "new@example.com", "ab1", "ab1", "The password must be 4 to 32 characters." },
				{ "taken@example.com", "abc123", "abc123", "This mail address is registered already." } };
		for (String[] input : cases) {
			type(0, input[0]);
			type(1, input[1]);
			type(2, input[2]);
			tap("Register");
			assertEquals(input[3], alertMessage());
			pressOk();
		}
	}

	@Test
	public void mailLoginFromTheDialogSavesTheLoginAndTellsTheGame() throws Exception {
		registered("player@example.com", "abc123");
		openMenu();
		tap("Log in");
		waitForDialog(LoginDialog.class);
		type(0, "player@example.com");
		type(1, "abc123");
		tap("Log in");
		assertEquals("You are logged in.", alertMessage());
		pressOk();
		// After OK, the listener has heard onLoginFinish then onCloseMenu and nothing else, and
		// the address is saved as the account id.
		assertEquals(Arrays.asList("onLoginFinish", "onCloseMenu"), game.events);
		assertEquals("player@example.com", account.getAccountID());
		assertEquals(10, account.getGalneniaID().length());
	}

	@Test
	public void wrongPasswordGivesTheNoAccountAlert() throws Exception {
		registered("player@example.com", "abc123");
		openMenu();
		tap("Log in");
		waitForDialog(LoginDialog.class);
		type(0, "player@example.com");
		type(1, "xyz789");
		tap("Log in");
		assertEquals("The mail address or password is wrong.", alertMessage());
		// A failed login leaves the account id empty.
		assertEquals("", account.getAccountID());
	}

	@Test
	public void loginWithASavedMailLogsInAgainWithoutTheDialog() throws Exception {
		loggedIn("player@example.com", "abc123");
		// logout ends the session but the saved mail login remains, so login signs in again with
		// no dialog.
		account.authData.logout();
		account.login();
		game.waitForEvent("onLoginFinish");
		assertEquals(10, account.getGalneniaID().length());
	}

	@Test
	public void maintenanceStopsTheSavedLogin() throws Exception {
		loggedIn("player@example.com", "abc123");
		// With maintenance on, even the saved login stops at the alert and onLoginFinish is not
		// sent.
		game.server.setMaintenance(true);
		account.login();
		assertEquals("The sign-in service is under maintenance.", alertMessage());
		assertFalse(game.events.contains("onLoginFinish"));
	}

	@Test
	public void logoutFromTheLoginDialogForgetsTheMailLogin() throws Exception {
		loggedIn("player@example.com", "abc123");
		openMenu();
		// Log out clears both ids; with no Google account on the device, the listener then gets
		// ERROR_CANT_FIND_GOOGLE_ACCOUNT.
		tap("Log out");
		game.waitForEvent("onAuthFinish:ERROR_CANT_FIND_GOOGLE_ACCOUNT");
		assertEquals("", account.getAccountID());
		assertEquals("", account.getGalneniaID());
	}

	/**
	 * Reaches ResetPasswordDialog from the initial dialog through LoginDialog and
	 * AccountUpdateSelectDialog.
	 */
	void openPasswordReset() throws Exception {
		openMenu();
		tap("Log in");
		waitForDialog(LoginDialog.class);
		tap("Change account");
		waitForDialog(AccountUpdateSelectDialog.class);
		tap("Change password");
		waitForDialog(ResetPasswordDialog.class);
	}

	@Test
	public void passwordResetSendsTheMailOrAlertsForAnUnknownMail() throws Exception {
		registered("player@example.com", "abc123");
		openPasswordReset();
		type(0, "nobody@example.com");
		// An unknown address gets an alert and the dialog stays for a second try; a registered one
		// gets the sent-mail alert naming it.
		tap("Send");
		assertEquals("No account was found for this mail address.", alertMessage());
		pressOk();
		type(0, "player@example.com");
		tap("Send");
		assertEquals("We sent a mail to player@example.com.", alertMessage());
	}

	@Test
	public void mailChangeMovesTheLoginToTheNewAddress() throws Exception {
		loggedIn("old@example.com", "abc123");
		openMenu();
		// The saved login opens LoginDialog directly, where Change account is tapped.
		tap("Change account");
		waitForDialog(AccountUpdateSelectDialog.class);
		tap("Change mail address");
		waitForDialog(UpdateMailAddressDialog.class);
		type(0, "new@example.com");
		type(1, "abc123");
		tap("Send");
		assertEquals("We sent a confirmation mail to the new address.", alertMessage());
		// After the change, the new address logs in with the same password.
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("new@example.com", "abc123", true));
	}

	@Test
	public void mailChangeNeedsAMailLogin() throws Exception {
		openMenu();
		tap("Log in");
		waitForDialog(LoginDialog.class);
		tap("Change account");
		waitForDialog(AccountUpdateSelectDialog.class);
		tap("Change mail address");
		// Without a mail login, the mail change stops at this alert.
		assertEquals("Log in before you change the mail address.", alertMessage());
	}

	@Test
	public void webViewDialogsOpenTheirPagesAndTheOfficialSiteOpensInTheBrowser() throws Exception {
		openMenu();
		tap("Q&A");
		WebViewDialog qa = waitForDialog(WebViewDialog.class);
		// The Q&A page loads the URL given to init.
		assertEquals(AuthTestSupport.QA_URL, shadowOf(views(WebView.class).get(0)).getLastLoadedUrl());
		account.testGetViewManager().closeWebViewDialog();
		assertFalse(qa.isShowing());

		account.setContactSiteUrl("https://example.com/contact");
		account.testGetViewManager().createWebViewContact();
		waitForDialog(WebViewDialog.class);
		assertEquals("https://example.com/contact", shadowOf(views(WebView.class).get(0)).getLastLoadedUrl());

		account.setOfficialSiteUrl("https://example.com/");
		// The official site opens in the browser through an ACTION_VIEW intent, and the listener
		// gets one onOtherEvent for it.
		account.openOfficialSite();
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/", intent.getDataString());
		assertEquals(Arrays.asList("onOtherEvent:WebSiteOpened:official"), game.events);
	}

	@Test
	public void initWithAFolderLackingTheImagesStillLogsIn() throws Exception {
		// Calling init again with a null listener and an image folder that does not exist must not
		// stop register and login.
		account.init(game.activity, null, "en", AuthTestSupport.QA_URL, "missing/");
		loggedIn("player@example.com", "abc123");
	}

	@Test
	public void registerAccountChecksMailAndPasswordBeforeTheServer() {
		// Rejected before the server: repeated passwords that differ, an address without @ or with
		// a non-ASCII local part, a password lacking letters or digits, or one outside 4 to 32
		// characters. A second registration of the same address comes back from the server as
		// ERROR_REGISTERED_40001.
		assertEquals(RegisterResultType.ERROR_PASSWORD_NOSAME, account.registerAccount("a@example.com", "abc123", "abc12"));
		assertEquals(RegisterResultType.ERROR_CHECKMAILERROR, account.registerAccount("a.example.com", "abc123", "abc123"));
		assertEquals(RegisterResultType.ERROR_CHECKMAILERROR, account.registerAccount("あ@example.com", "abc123", "abc123"));
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARS, account.registerAccount("a@example.com", "abcdef", "abcdef"));
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARS, account.registerAccount("a@example.com", "abc-12", "abc-12"));
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARCOUNT, account.registerAccount("a@example.com", "ab1", "ab1"));
		// One letter and 31 digits make 32 characters, the most allowed; one more digit fails.
		String longest = "a1234567890123456789012345678901";
		assertEquals(RegisterResultType.ERROR_PASSWORD_CHARCOUNT, account.registerAccount("a@example.com", longest + "2", longest + "2"));
		assertEquals(RegisterResultType.SUCCESS, account.registerAccount("a@example.com", longest, longest));
		assertEquals(RegisterResultType.ERROR_REGISTERED_40001, account.registerAccount("a@example.com", "abc123", "abc123"));
	}

	@Test
	public void serverCodesMapToTheResultTypes() {
		registered("player@example.com", "abc123");
		registered("taken@example.com", "abc123");
		assertEquals(PasswordResetResultType.ERROR_NOACCOUNT_20002, account.resetPassword("nobody@example.com"));
		assertEquals(PasswordResetResultType.ERROR_MAIL, account.resetPassword("nobody"));
		assertEquals(LoginResultType.ERROR_NOACCOUNT, account.loginAccount("player@example.com", "abc124", true));
		assertEquals(LoginResultType.ERROR_MAILADRESS, account.loginAccount("player", "abc123", true));
		// Before any login, changeMailaddress finds no account. After login, a wrong password, a
		// malformed address, a second registration and an address already in use each map to their
		// own type.
		assertEquals(MailAccountReviseResultType.ERROR_NOACCOUNT_20001, account.changeMailaddress("new@example.com", "abc123"));
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("player@example.com", "abc123", true));
		assertEquals(MailAccountReviseResultType.ERROR_NOASSOBIMOID_40004, account.changeMailaddress("new@example.com", "abc124"));
		assertEquals(MailAccountReviseResultType.ERROR_MAIL, account.changeMailaddress("new.example.com", "abc123"));
		assertEquals(RegisterResultType.ERROR_SAME_ID_40002, account.registerAccount("other@example.com", "abc123", "abc123"));
		assertEquals(MailAccountReviseResultType.ERROR_REGISTERED_40001, account.changeMailaddress("taken@example.com", "abc123"));
	}

	@Test
	public void passwordHashIsSaltedByMailAndStable() {
		registered("a@example.com", "abc123");
		registered("b@example.com", "abc123");
		String hashOfA = "5b9ead33165983d4bf9c8c49075b362ff022e6e693303dfc57bf1bb6ba3726d7";
		// With false, the password argument is taken as a ready-made hash. The value that works
		// for a fails for b with the same password, so the hash depends on the address.
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("a@example.com", hashOfA, false));
		assertEquals(LoginResultType.ERROR_NOACCOUNT, account.loginAccount("b@example.com", hashOfA, false));
	}

	@Test
	public void aStoppedServerGivesTheNetworkErrors() {
		// With the server stopped, each call returns its network error type; login's is named
		// ERROR_NETWORK.
		SignInServer.stop();
		assertEquals(RegisterResultType.NETWORK_ERROR, account.registerAccount("a@example.com", "abc123", "abc123"));
		assertEquals(PasswordResetResultType.NETWORK_ERROR, account.resetPassword("a@example.com"));
		assertEquals(MailAccountReviseResultType.NETWORK_ERROR, account.changeMailaddress("b@example.com", "abc123"));
		assertEquals(LoginResultType.ERROR_NETWORK, account.loginAccount("a@example.com", "abc123", true));
	}
}
