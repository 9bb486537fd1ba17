/*
 * Runs GalneniaAccount's sign-in flows that use a Google account on the device, against the
 * sign-in server AuthTestSupport starts. Google accounts are added to the AccountManager shadow
 * with a server-issued auth token. The selection AlertDialog is answered by clicking an item, and
 * tests wait on the listener events AuthTestSupport records. Facebook linking and logout, token
 * check and refresh, maintenance and permission results are covered as well.
 */
package com.galnenia.auth;

import static com.galnenia.auth.AuthTestSupport.alertMessage;
import static com.galnenia.auth.AuthTestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;

import com.galnenia.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalneniaAccountGoogleTest {

	AuthTestSupport game;
	GalneniaAccount account;

	@Before
	public void setUp() throws Exception {
		game = new AuthTestSupport();
		account = game.account;
	}

	/**
	 * Adds a com.google account and stores, under token type "ah", a token the server issued for
	 * that name.
	 */
	void googleAccount(String name) {
		AccountManager accounts = AccountManager.get(game.activity);
		Account account = new Account(name, "com.google");
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "ah", game.server.issueGoogleToken(name));
	}

	/**
	 * Signs in by picking the first item of the selection dialog, then clears the events so a test
	 * sees only its own.
	 */
	void googleLogin() throws Exception {
		googleAccount("player@gmail.com");
		account.login();
		UnityTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		game.waitForEvent("onAuthFinish:SUCCESS");
		game.events.clear();
	}

	@Test
	public void loginWithOneGoogleAccountPicksItAndSignsIn() throws Exception {
		googleAccount("player@gmail.com");
		account.login();
		UnityTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select an account", shadowOf(select).getTitle().toString());
		shadowOf(select).clickOnItem(0);
		game.waitForEvent("onAuthFinish:SUCCESS");
		// A successful sign-in gives a 10-character id and a 32-character token, and keeps the
		// Google account name.
		assertEquals(10, account.getGalneniaID().length());
		assertEquals(32, account.getGalneniaToken().length());
		assertEquals("player@gmail.com", account.getGoogleId());

		String galneniaId = account.getGalneniaID();
		game.events.clear();
		// After logout, login succeeds again without a click on the selection dialog and gives
		// back the same id.
		account.authData.logout();
		account.login();
		game.waitForEvent("onAuthFinish:SUCCESS");
		assertEquals(galneniaId, account.getGalneniaID());
	}

	@Test
	public void maintenanceShowsTheMaintenanceAlert() throws Exception {
		googleAccount("player@gmail.com");
		// The selection dialog is already up when maintenance is switched on, so the pick meets
		// the maintenance reply and the id stays empty.
		account.selectAccount();
		game.server.setMaintenance(true);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("The sign-in service is under maintenance.", alertMessage());
		assertEquals("", account.getGalneniaID());
	}

	@Test
	public void noGoogleAccountReportsIt() throws Exception {
		account.login();
		game.waitForEvent("onAuthFinish:ERROR_CANT_FIND_GOOGLE_ACCOUNT");
	}

	@Test
	public void facebookLoginAfterGoogleLinksAndSignsInThenLogoutGoesBackToGoogle() throws Exception {
		googleLogin();
		String galneniaId = account.getGalneniaID();
		// Facebook login after Google links the token on the server, sets the auth state to
		// Facebook and keeps the id. Facebook logout then returns to the Mobile state with a new
		// SUCCESS.
		account.loginWithFacebook("fb-token", "fb-app");
		game.waitForEvent("onLoginFinish");
		assertTrue(game.server.isFacebookLinked("fb-token"));
		assertEquals("Facebook", account.authData.authState);
		assertEquals(galneniaId, account.getGalneniaID());

		account.logoutWithFacebook();
		game.waitForEvent("onAuthFinish:SUCCESS");
		assertEquals("Mobile", account.authData.authState);
	}

	@Test
	public void unknownFacebookTokenWithoutLoginGivesTheNoAccountAlert() throws Exception {
		// With no earlier login, an unknown Facebook token ends in an alert and no onLoginFinish.
		// After OK, the Google path finds no account.
		account.loginWithFacebook("unknown-token", "fb-app");
		assertEquals("No account is linked to this Facebook account.", alertMessage());
		assertFalse(game.events.contains("onLoginFinish"));
		pressOk();
		game.waitForEvent("onAuthFinish:ERROR_CANT_FIND_GOOGLE_ACCOUNT");
	}

	@Test
	public void facebookAccountErrorLogsOutAndGoesBackToGoogle() throws Exception {
		googleLogin();
		account.loginWithFacebook("fb-token", "fb-app");
		game.waitForEvent("onLoginFinish");
		// After the alert's OK, sign-in goes back to Google and the state is Mobile again.
		account.logoutByFacebookAccountError();
		assertEquals("The Facebook account could not be used. Log in again.", alertMessage());
		pressOk();
		game.waitForEvent("onAuthFinish:SUCCESS");
		assertEquals("Mobile", account.authData.authState);
	}

	@Test
	public void checkTokenIsTrueUntilTheServerNoLongerAcceptsIt() throws Exception {
		googleLogin();
		account.checkToken();
		game.waitForEvent("onCheckToken:true");
		// Revoking the token on the server makes the next check report false.
		game.server.revoke(account.getGalneniaToken());
		account.checkToken();
		game.waitForEvent("onCheckToken:false");
	}

	@Test
	public void refreshTokenWorksForGoogleAndMailLogins() throws Exception {
		googleLogin();
		String token = account.getGalneniaToken();
		account.refreshToken();
		game.waitForEvent("onRefreshToken:true");
		// A refresh must replace the token; it also succeeds after a mail-address login.
		assertFalse(token.equals(account.getGalneniaToken()));

		game.events.clear();
		assertEquals(RegisterResultType.SUCCESS, account.registerAccount("player@example.com", "abc123", "abc123"));
		assertEquals(LoginResultType.SUCCESS, account.loginAccount("player@example.com", "abc123", true));
		account.refreshToken();
		game.waitForEvent("onRefreshToken:true");
	}

	@Test
	public void permissionResultsLogInAgainOrReportTheCancel() throws Exception {
		googleAccount("player@gmail.com");
		// Only a result with the request code given to enableAvoidLolipopBug is handled. A
		// cancelled 77 reports ERROR_PERMISSION_CANCELLED, and 78 adds nothing.
		account.enableAvoidLolipopBug(77);
		account.onActivityResultAuthForAvoidLolipopBug(77, Activity.RESULT_CANCELED, null);
		account.onActivityResultAuthForAvoidLolipopBug(78, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("onAuthFinish:ERROR_PERMISSION_CANCELLED"), game.events);

		account.enableAvoidKitkatBug(77);
		// A cancelled result through the Kitkat path adds no event, so the list still holds one.
		account.onActivityResultAuthForAvoidKitkatBug(77, Activity.RESULT_CANCELED, null);
		assertEquals(1, game.events.size());

		// An OK result on the Lolipop path starts sign-in again and shows the selection dialog.
		account.onActivityResultAuthForAvoidLolipopBug(77, Activity.RESULT_OK, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		game.waitForEvent("onAuthFinish:SUCCESS");
	}
}
