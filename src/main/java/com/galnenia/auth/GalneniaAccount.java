/*
 * Signs a user in to the galnenia auth service by three routes: a Google device account whose "ah"
 * token is exchanged for a galnenia token (AuthAsyncTask, getToken), a mail and password account
 * sent as a salted, stretched SHA-256 hash (loginAccount, LoginAsyncTask), and a Facebook access
 * token (loginFacebook, LoginAsyncTaskByFacebook). One shared instance from getInstance holds the
 * state, and init must supply the Activity before any method reads preferences, starts a task or
 * shows a dialog. Each route writes its session into authData. Saved mail, hash, password length,
 * platform, Google account name and per-account token and id live in the SharedPreferences file
 * named by preferenceKey. Background work runs in AsyncTasks whose onPostExecute reports through
 * GalneniaAuthListener, callOnFinish or alert dialogs.
 */
package com.galnenia.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.galnenia.auth.util.AlertDialogCreater;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.view.AuthLocalize;
import com.galnenia.auth.view.AuthViewManager;
import com.galnenia.auth.view.MsgId;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;

public class GalneniaAccount {
	public static final String SDK_VERSION = "2.7.5";

	/**
	 * Number of passes in the loops of loginFacebook, loginAccount and RefreshTokenAsyncTask. Each
	 * continue uses up a pass, so after three passes with no final answer those loops fall through
	 * to ERROR_OTHER or false.
	 */
	private static final int RETRY_MAX = 3;

	/**
	 * Each prefix ends with its query parameter, and callers append the token directly with no
	 * encoding.
	 */
	private static final String AUTH_CHECK_URL = "https://auth.galnenia.com/checkAuth?at=";
	private static final String GET_ASOID_URL = "https://auth.galnenia.com/getAsoid?at=";
	private static final String IOS_AUTH_CHECK_URL = "https://auth.galnenia.com/iphone/auth_check?at=";
	private static final String GET_IOS_ASOID_URL = "https://auth.galnenia.com/iphone/getAsoid?at=";
	private static final String AUTH_LOGIN_URL = "https://asoapp-s.appspot.com/_ah/login?continue=/authcreate&auth=";

	/**
	 * Keys inside the preference file. ASOBIMOTOKEN_KEY and ASOBIMOID_KEY are used as prefixes
	 * joined to a Google account name, so each device account caches its own token and id.
	 */
	private static final String SAVE_KEY = "SAVE_KEY";
	private static final String MAILADDRESS_KEY = "MAILADDRESS_KEY";
	private static final String PASSWORD_KEY = "PASSWORD_KEY";
	private static final String PASSWORDNUM_KEY = "PASSWORDNUM_KEY";
	private static final String ACCOUNT_KEY = "ACCOUNT_KEY";
	private static final String ASOBIMOTOKEN_KEY = "ASOBIMOTOKEN_KEY";
	private static final String ASOBIMOID_KEY = "ASOBIMOID_KEY";
	private static final String SELECTED_PLATFORM_KEY = "SELECTED_PLATFORM_KEY";
	
	/**
	 * Compared with Build.VERSION.SDK_INT. The kitkat path applies only when SDK_INT equals 19,
	 * and the lolipop path applies when it is 21 or higher.
	 */
	private static final int ADK_VERSION_KITKAT = 19;
	
	private static final int ADK_VERSION_LOLIPOP = 21;


	public static final String TAG = "GalneniaAccount";
	
	/**
	 * Extra rounds in encyptPassword after the first password hash, so the password chain is
	 * hashed 1000 times in all, plus one hash for the salt.
	 */
	private static final int STREACH_NUM = 999;
	
	/**
	 * Name of the SharedPreferences file. Every read and write goes through activity, so any of
	 * them called before init fails on a null activity.
	 */
	private String preferenceKey = "GALNENIA_ACCOUNT";
	
	private Activity activity;
	private GalneniaAuthListener listener;
	/**
	 * Set by login from the saved account name or by a click in the account dialog. AuthAsyncTask
	 * and getToken read it, so one of those two must run before the task starts.
	 */
	private Account googleAccount = null;
	/**
	 * Last list fetched from AccountManager. The select dialog maps a click to an entry by
	 * position, so this array must stay the same from showing the dialog until the click.
	 */
	private Account accounts[];
	private AccountManager manager;
	private String languageCode = "en";
	
	/**
	 * When true, callOnFinish turns most error results into alert dialogs instead of listener
	 * callbacks.
	 */
	private boolean isEnableGalneniaAuthErrorDialog = false;
	
	private String officialSiteUrl = "";
	
	private boolean isTestServer = false;
	
	private boolean isIgnoreMainteCheck = false;
	
	public boolean debugOutput =false;
	
	private boolean isCrossPlatform = false;

	/**
	 * Starts true and is passed to both Facebook integration calls, including the one in
	 * reIntegrationAuth.
	 */
	private boolean isEnableMasterTokenLogin = true;
	
	private boolean isRetryOff = false;
	
	/**
	 * Spinner created by logoutAccount. callOnFinish dismisses it and fires onCloseMenu only when
	 * this is non-null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the most recent alert so that forceCloseMenu can dismiss it. Each new alert replaces
	 * the reference.
	 */
	private AlertDialog alertDialog = null;
	
	public GalneniaAccountData authData = new GalneniaAccountData();
	
	private boolean isEnableAvoidKitkatbug = false;

	private boolean isEnableAvoidLolipopBug = false;
	
	/**
	 * Request codes for startActivityForResult. Both default to 1001, and the enableAvoid methods
	 * replace them. The onActivityResult handlers act only on a matching requestCode.
	 */
	private int requestActivityResultCodeForLolipopBug = 1001;
	private int requestActivityResultCodeForKitkatBug = 1001;
	
	AuthViewManager viewManager = null;
	
	private static GalneniaAccount instance;
	/**
	 * Shared digest created on first use in encyptPassword. sha256 relies on it already existing.
	 */
	private static MessageDigest md = null;
	
	/**
	 * Tag of the previous server request in getToken. It is read and written only inside
	 * synchronized(this).
	 */
	private String lastUserAgentTag = "";	
	
	protected IntegrationApi integrationApi = new IntegrationApi();

	/**
	 * Lazy creation. The second null check inside the lock stops two threads that both saw null
	 * from each creating an instance.
	 */
	public static GalneniaAccount getInstance(){
		if (instance == null) {
			synchronized (GalneniaAccount.class) {
				if (instance == null) {
					instance = new GalneniaAccount();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Only getInstance creates the object. The view manager exists from here on but has no
	 * activity or strings until init.
	 */
	private GalneniaAccount() {
		viewManager = new AuthViewManager();
	}
	
	public String getVersion() {
		return SDK_VERSION;
	}

	public void enableDebugOutput(){
		debugOutput = true;
	}

	public void setTestServer(){
		isTestServer = true;
		integrationApi.setTestServer();
	}
	
	public boolean isDevelop() {
		// True if either the test-server flag or the debug flag is set. It gates the diagnostic
		// toasts after a login.
		return isTestServer | debugOutput;
	}
	
	public void enableCrossPlatform(){
		isCrossPlatform = true;
	}
	
	public void enableMasterTokenLogin(){
		isEnableMasterTokenLogin = true;
	}	

	public void enalbeIsRetryOff(){
		isRetryOff = true;
	}	

	public boolean getIsRetryOff(){
		return isRetryOff;		
	}

	/**
	 * Stores activity, listener and language, builds the localized strings from the external JSON
	 * path and language, and hands them to the view manager. It then records the package name and
	 * versionCode in AuthUtil. If the package lookup fails, versionCode 0 is recorded.
	 */
	public void init(Activity activity, GalneniaAuthListener listener, String lang, String questionPageUrl, String externalMasterJsonPath){
		Log.i(TAG,"GalneniaAuth Version=" + SDK_VERSION);
		this.activity = activity;
		this.listener = listener;
		this.languageCode = lang;
		
		AuthLocalize localize = new AuthLocalize(activity, externalMasterJsonPath, lang);
		this.viewManager.init(activity, localize);
		this.viewManager.loadResource(externalMasterJsonPath);
		this.viewManager.setQandAUrl(questionPageUrl);
		
		int packageVersionCode = 0;
		try {
			packageVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		AuthUtil.setPackageInfo(activity.getPackageName(), packageVersionCode);
	}
	
	public void enableGalneniaAuthErrorDialog(){
		isEnableGalneniaAuthErrorDialog = true;
	}
	
	public void setOfficialSiteUrl(String officialSiteUrl){
		this.officialSiteUrl = officialSiteUrl;
	}
	
	public void setContactSiteUrl(String contactSiteUrl){
		this.viewManager.setContactUrl(contactSiteUrl);
	}
	
	/**
	 * Replaces the activity used for preferences, dialogs and runOnUiThread. The view manager gets
	 * the same activity so its dialogs attach to the live one.
	 */
	public void reSetActivity(Activity activity){
		DebugOutput("resetActivity");
		this.activity = activity;
		this.viewManager.reSetActivity(activity);
	}

	/**
	 * Posts to the UI thread. A saved mail and a saved hash that are both non-empty lead to the
	 * login dialog; otherwise the initial selection dialog opens. Exceptions print only in debug
	 * mode.
	 */
	public void showMenu(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				try {
					String mail = getAccountID();
					String pass = getAccountPassword();
					if (mail.length() > 0 && pass.length() > 0) {
						viewManager.createDialog(AuthViewManager.LOGIN_DIALOG);
					} else {
						viewManager.createDialog(AuthViewManager.INITIALSELECT_DIALOG);
					}			
				} catch (Exception e) {
					if ( debugOutput ) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void forceCloseMenu(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				viewManager.forceCloseAllDialog();
				
				if ( alertDialog != null ) {
					alertDialog.dismiss();
					alertDialog = null;
				}				
			}
		});
	}
	
	/**
	 * Posts to the UI thread and picks a route in order. A saved mail and hash are replayed
	 * through LoginAsyncTask. Otherwise the Google account whose name equals the saved ACCOUNT_KEY
	 * is authenticated by AuthAsyncTask. If neither applies, the account picker opens. For
	 * example, a saved name that is no longer on the device falls through to selectAccount.
	 */
	public void login(){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				String mail = getAccountID();
				String pass = getAccountPassword();
				DebugOutput("cached mail="+mail);
				DebugOutput("cached pass="+(pass.length() > 0 ? "****" : ""));
				if ( mail.length() > 0  && pass.length() > 0 ) {
					LoginAsyncTask task = new LoginAsyncTask(mail, pass);
					task.execute((Void[])null);
				} else {
					SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
					String accountName = common.getString(ACCOUNT_KEY,"");
					DebugOutput("cached accountName="+accountName);			
					manager = AccountManager.get(activity);
					accounts = manager.getAccountsByType("com.google");
					for(int i=0; i<accounts.length; i++){		
						if(accounts[i].name.equals(accountName)){
							googleAccount = accounts[i];
							AuthAsyncTask task = new AuthAsyncTask();
							DebugOutput("AuthAsyncTask start excute");
							// From HONEYCOMB on, running on THREAD_POOL_EXECUTOR keeps the task
							// from queuing behind other AsyncTasks on the default serial executor.
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
								threadPoolExecut(task);
							} else {
								task.execute((Void[])null);
							}
							// Stops the loop after the first match so that selectAccount is not
							// also reached.
							return;
						}
					}
					
					selectAccount();
				}
			}
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			private void threadPoolExecut(AuthAsyncTask task) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			}
			
		});
	}
	
	/**
	 * Runs LoginAsyncTaskByFacebook from the UI thread. The two arguments are captured by the
	 * anonymous Runnable.
	 */
	public void loginWithFacebook(String accessToken, String applicationId) {
		activity.runOnUiThread(new Runnable(){
			public void run(){
				LoginAsyncTaskByFacebook task = new LoginAsyncTaskByFacebook(accessToken, applicationId);
				task.execute((Void[])null);	
			}
		});
	}

	/**
	 * Clears the session. With more than one Google account the user picks one; otherwise login()
	 * runs, which may still open the picker if the saved name does not match.
	 */
	public void logoutWithFacebook() {
		authData.logout();
		if  (AccountManager.get(activity).getAccountsByType("com.google").length > 1){
			activity.runOnUiThread(new Runnable(){
				public void run() {
					selectAccount();
				}
			});
		} else {
			login();
		}
	}

	/**
	 * Returns the saved mail, or "" when none is saved. Callers treat a length of 0 as "no mail
	 * account".
	 */
	public String getAccountID(){
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		return common.getString(MAILADDRESS_KEY,"");		
	}
	
	/**
	 * Returns the hash stored by writeAccount, not the typed password. That is why replays pass
	 * isSecurePassword as false.
	 */
	public String getAccountPassword(){
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		return common.getString(PASSWORD_KEY,"");
	}
	
	/**
	 * Length of the plain password recorded at the last successful typed login. It is 0 when none
	 * is saved, and loginAccount carries it over when replaying the hash.
	 */
	public int getAccountPasswordNum(){
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		return common.getInt(PASSWORDNUM_KEY, 0);
	}

	/**
	 * Reloads the Google accounts. If any exist, the dialog lists their names in the same order as
	 * accounts. With none, it reports ERROR_CANT_FIND_GOOGLE_ACCOUNT through callOnFinish.
	 */
	public void selectAccount(){
		DebugOutput("GetAccount");
		manager = AccountManager.get(activity);
		accounts = manager.getAccountsByType("com.google");
		String google_ids[] = new String[accounts.length];
		
		for(int i=0; i<google_ids.length; i++){
			google_ids[i] = accounts[i].name;
		}
		
		if(google_ids.length > 0){
			DebugOutput("showAccountSelectDialog");
			showAccountSelectDialog(google_ids);
		}else{
			DebugOutput("noAccount");
			callOnFinish(ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT);	
		}		
	}

	public String getGalneniaID(){
		return authData.getGalneniaId();
	}

	public String getGalneniaToken(){
		return authData.getGalneniaToken();
	}
	
	/**
	 * Returns the saved Google account name, or "" when none has been chosen.
	 */
	public String getGoogleId(){
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		return common.getString(ACCOUNT_KEY,"");
	}
	
	/**
	 * Runs CheckTokenAsyncTask; the answer reaches listener.onCheckToken.
	 */
	public void checkToken(){
		new CheckTokenAsyncTask().execute((Void[])null);
	}
	
	public void  refreshToken(){
		new RefreshTokenAsyncTask().execute((Void[])null);
	}
	
	/**
	 * commit writes synchronously before returning.
	 */
	public void setSaveFlag(boolean flag) {
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = common.edit();
		editor.putBoolean(SAVE_KEY, flag);
		editor.commit();
	}
	
	/**
	 * Defaults to true when the flag was never written.
	 */
	public boolean getSaveFlag() {
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		return common.getBoolean(SAVE_KEY,true);
	}

	public void enableIgnoreMaintecheck(){
		isIgnoreMainteCheck = true;
		DebugOutput("call enableIgnoreMaintecheck");
	}

	public void enableAvoidKitkatBug(int activityResultRequestCode){
		isEnableAvoidKitkatbug = true;
		requestActivityResultCodeForKitkatBug = activityResultRequestCode;
	}

	public void enableAvoidLolipopBug(int activityResultRequestCode){
		requestActivityResultCodeForLolipopBug = activityResultRequestCode;
		isEnableAvoidLolipopBug = true;
	}
	
	/**
	 * The host Activity must forward its results here. The request is handled only when the
	 * lolipop workaround is on and the SDK check passes. Cancel reports
	 * ERROR_PERMISSION_CANCELLED, and OK calls login() again, which finds the saved account name
	 * and reruns AuthAsyncTask. Other result codes are ignored.
	 */
	public void onActivityResultAuthForAvoidLolipopBug(int requestCode, int resultCode, Intent data){
		DebugOutput("onActivityResultAuthLolipop");
		if (this.isEnableAvoidLolipopBug()) {
			if (requestCode == requestActivityResultCodeForLolipopBug) {
				if(resultCode == Activity.RESULT_CANCELED){
					DebugOutput("onActivityResultAuthLolipop Activity.RESULT_CANCELED");
					callOnFinish(ResultCode.ERROR_PERMISSION_CANCELLED);
				}
				if(resultCode == Activity.RESULT_OK){
					DebugOutput("onActivityResultAuthLolipop Activity.RESULT_OK");	
					login();
				}
			}
		}
	}
	
	/**
	 * Kitkat counterpart of the handler above. It acts only when the workaround is on, SDK_INT is
	 * 19 and the request code matches.
	 */
	public void onActivityResultAuthForAvoidKitkatBug(int requestCode, int resultCode, Intent data){
		DebugOutput("onActivityResultAuthKitkat");
		if (this.isEnableAvoidKitKatBug() ) {
			if (requestCode == requestActivityResultCodeForKitkatBug) {
				if(resultCode == Activity.RESULT_CANCELED){
					DebugOutput("onActivityResultAuthKitkat Activity.RESULT_CANCELED");
					callOnFinish(ResultCode.ERROR_PERMISSION_CANCELLED);
				}
				if(resultCode == Activity.RESULT_OK){
					DebugOutput("onActivityResultAuthKitkat Activity.RESULT_OK");	
					login();
				}
			}
		}
	}
	
	/**
	 * Asks for the "ah" token with notifyAuthFailure false and blocks on getResult, so it must run
	 * off the UI thread; AuthAsyncTask calls it from doInBackground. When consent is needed, the
	 * bundle carries KEY_INTENT. Starting it and returning true ends AuthAsyncTask with
	 * INTENT_ACCESS_PERMISSION. A directly granted token, or any exception, returns false so the
	 * caller goes on to getToken.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean tryIntentAccessPermisionForAvoidLolipopBug(){
		DebugOutput("tryIntentAccessPermisionForAvoidLolipopBug");
		if (isEnableAvoidLolipopBug()) {
			AccountManagerFuture<Bundle> future = manager.getAuthToken(googleAccount,
					"ah", null, false, null, null);
			Bundle bundle;
			try {
				bundle = future.getResult();
			} catch (OperationCanceledException e1) {
				DebugOutput("tryIntentAccessPermision OperationCanceledException");
				return false;
			} catch (AuthenticatorException e1) {
				DebugOutput("tryIntentAccessPermision AuthenticatorException");
				return false;
			} catch (IOException e1) {
				DebugOutput("tryIntentAccessPermision IOException");
				return false;
			}
			
			Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
	
			if (intent != null) {
				activity.startActivityForResult(intent, requestActivityResultCodeForLolipopBug);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as the lolipop variant, except that the consent intent's flags are cleared before it
	 * starts.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private  boolean tryIntentAccessPermisionForAvoidKitKatBug(){
		DebugOutput("tryIntentAccessPermisionForAvoidKitKatBug");
		if (isEnableAvoidKitKatBug()) {
			AccountManagerFuture<Bundle> future = manager.getAuthToken(googleAccount,
					"ah", null, false, null, null);
			Bundle bundle;
			try {
				bundle = future.getResult();
			} catch (OperationCanceledException e1) {
				DebugOutput("tryIntentAccessPermision OperationCanceledException");
				return false;
			} catch (AuthenticatorException e1) {
				DebugOutput("tryIntentAccessPermision AuthenticatorException cancel & retry");
				return false;
			} catch (IOException e1) {
				DebugOutput("tryIntentAccessPermision IOException");
				return false;
			}
			Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
	
			if (intent != null) {
				// setFlags(0) removes every flag the account manager put on the intent, so the
				// activity starts with default launch behavior.
				intent.setFlags(0);
				DebugOutput("Intent for kitkatbug:" + intent.getFlags());
				activity.startActivityForResult(intent, requestActivityResultCodeForKitkatBug);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when the workaround was enabled and SDK_INT is at least 21. It logs when the
	 * workaround is off.
	 */
	private boolean isEnableAvoidLolipopBug(){
		if( isEnableAvoidLolipopBug == false ){
			DebugOutput("tryIntentAccessPermision cannceled by isEnableAvoidLolipopBug == false");
			return false;
		}
		
		return android.os.Build.VERSION.SDK_INT >= ADK_VERSION_LOLIPOP;
	}

	private boolean isEnableAvoidKitKatBug(){
		return (isEnableAvoidKitkatbug && android.os.Build.VERSION.SDK_INT == ADK_VERSION_KITKAT);
	}
	
	/**
	 * Checks run in order and the first failure decides the result. For example, "abc1" against
	 * "abc2" gives ERROR_PASSWORD_NOSAME before the mail is looked at. A valid "abcd12" passes the
	 * character rule and the length rule (6). Only then is the hash sent with the current galnenia
	 * id and token. Any exception, including a null argument, gives NETWORK_ERROR.
	 */
	public RegisterResultType registerAccount(String newAccountID, String newPassword, String newPasswordAggin){
		RegisterResultType ret;
		try {
			DebugOutput("registerAccount");
			if( newPassword.equals(newPasswordAggin) == false ) {
				ret = RegisterResultType.ERROR_PASSWORD_NOSAME;
			} else if (mailAdressCheck(newAccountID) == false) {
				DebugOutput("mailAdressCheck　Err");
				ret = RegisterResultType.ERROR_CHECKMAILERROR;
			} else if (digitAlphabetCheckComplex(newPassword) == false) {
				DebugOutput("digitAlphabetCheckComplex　Err");
				ret = RegisterResultType.ERROR_PASSWORD_CHARS;
			} else if (stringLengthCheck(newPassword, 4, 32) == false) {
				DebugOutput("stringLengthCheck(pass, 4, 32）　Err");
				ret = RegisterResultType.ERROR_PASSWORD_CHARCOUNT;
			} else {
				String hashedPassword = encyptPassword(newAccountID, newPassword);
				ret = integrationApi.registrationPrepareMail(newAccountID, hashedPassword, authData.getGalneniaId(), authData.getGalneniaToken(), languageCode);
			}			
		} catch (Exception e){
			if ( debugOutput ) {
				e.printStackTrace();
			}
			ret = RegisterResultType.NETWORK_ERROR;
		}
		return ret;
	}
	
	/**
	 * Counts bytes in the default charset, with bounds 4 to 32 inclusive. Because the character
	 * check runs first and allows only ASCII, bytes equal characters here: "abc" (3) fails and a
	 * 32-character password passes.
	 */
	private boolean stringLengthCheck(String info ,int min ,int max){
		int byteNum = info.getBytes().length;

		if (byteNum < min) {
			return false;
		}
		if (byteNum > max) {
			return false;
		}
		return true;
		
	}

	/**
	 * Every character must be an ASCII digit or letter, and at least one of each must appear. For
	 * example, "abc123" is true, "abcdef" is false because it has no digit, and "abc-12" is false
	 * at '-'. An empty string is false.
	 */
	private boolean digitAlphabetCheckComplex(String info) {
		boolean isDigit = false;
		boolean isAlphbet = false;
		
		for(int i = 0; i < info.length(); i++) {			
			char c = info.charAt(i);

			if ((c < '0' || c > '9') 
					&& (c < 'a' || c > 'z')
					&& (c < 'A' || c > 'Z')) {
				return false;
			}
			
			if (c >= '0' && c <= '9') {
				isDigit = true;
			}
			if ((c >= 'a' && c <= 'z')
					|| (c >= 'A' && c <= 'Z')) {
				isAlphbet = true;
			}
		}
		
		return isDigit & isAlphbet;
	}
	
	/**
	 * A loose format check: needs at least one '@' and one '.', in any order, and only printable
	 * ASCII (32 to 126).
	 */
	private boolean mailAdressCheck(String info) {
		boolean isHasAt = false;
		boolean  isHasDot = false;
		boolean  isAllPrintable = true;
		
		for(int i = 0; i < info.length(); i++) {			
			char c = info.charAt(i);
			
			if (c == '@') {
				isHasAt = true;
			}
			
			if (c == '.') {
				isHasDot = true;
			}
			
			if (c < 32) {
				isAllPrintable = false;
			}
			if (c > 126) {
				isAllPrintable = false;
			}
		}
		
		// Empty input is false because both flags start false. "a.b@c" passes because order is not
		// checked.
		return isHasAt & isHasDot & isAllPrintable;
	}

	/**
	 * Blocking network call; LoginAsyncTaskByFacebook runs it in the background. In
	 * AUTHSTATE_MOBILE it links Facebook to the current mobile session with that session's token
	 * and id. In AUTHSTATE_NONE it logs in plainly. Any other state gives ERROR_OTHER at once.
	 * Network, no-account, ban and other-login errors map one to one. Exceptions give ERROR_OTHER.
	 */
	public LoginResultType loginFacebook(String accessToken, String appId) {
		try {
			DebugOutput("loginFacebook");
			authData.setFacebookLoginParam(accessToken, appId);
			
			for( int cnt = 0; cnt < RETRY_MAX; cnt++ ){
				IntegrationAuthResult resultApi;
				if(authData.authState.equals(GalneniaAccountData.AUTHSTATE_MOBILE) ){
					resultApi = integrationApi.getIntegrationAuthWithFacebookRegister(
							accessToken,
							appId,
							authData.getGalneniaToken(),
							authData.getGalneniaId(),
							isCrossPlatform,
							 isEnableMasterTokenLogin);
				} else if( authData.authState.equals(GalneniaAccountData.AUTHSTATE_NONE) ) {
					resultApi = integrationApi.getIntegrationAuthWithFacebook(
								accessToken,
								appId,
								isCrossPlatform,
								isEnableMasterTokenLogin);
				} else {
					return LoginResultType.ERROR_OTHER;
				}
				
				DebugOutput("loginFacebook result=" + resultApi.getResultType().toString());
				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_NETWORK) {
					return LoginResultType.ERROR_NETWORK;
				}

				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_NOACCOUNT) {
					return LoginResultType.ERROR_NOACCOUNT;
				}

				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_BAN) {
					return LoginResultType.ERROR_BAN;
				}
				
				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN) {
					return LoginResultType.ERROR_CANNOT_OTHERLOGIN;
				}
				
				String mobileGalneniaId = null;
				String integrationId = null;

				IntegrationAuthResultType integrationAuthRetultType = resultApi.getResultType();
				// An expired token triggers a legacy auth with the master token and platform. Four
				// legacy outcomes retry on the next pass; a network failure and anything else
				// stop.
				if ( integrationAuthRetultType == IntegrationAuthResultType.ERROR_NOTOKEN_TIME) {
					LegacyAuthResultType resLegacy = integrationApi.getlegacyAuth(resultApi.getMasterToken(), resultApi.getPlatform());
					DebugOutput("legacyAuthResult1 = " + resLegacy.toString());
				
					if (  resLegacy == LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003 
							|| resLegacy == LegacyAuthResultType.SUCCESS
							|| resLegacy == LegacyAuthResultType.ERROR_UNNECESSARY_20003
							|| resLegacy == LegacyAuthResultType.ERROR_UPDATE_MISS_20002) {
						continue;
					}
					
					if (resLegacy == LegacyAuthResultType.ERROR_NETWORK) {
						return LoginResultType.ERROR_NETWORK;
					} else {
						return LoginResultType.ERROR_OTHER;
					}
					
				} else if (integrationAuthRetultType == IntegrationAuthResultType.SUCCESS) {
					// A "master" platform login has no mobile id, so only integrationId is set;
					// other platforms set only mobileGalneniaId. The null check below therefore
					// catches a failed lookup on either branch.
					if (resultApi.getPlatform().equals(GalneniaAccountData.INTEGRATIONPLATFORM_MASTER)) {
						integrationId = integrationApi.getIntegrationId(resultApi.getMasterToken());
						
						authData.loginWithFacebookByMaster(resultApi.getMasterToken(), integrationId);
					} else {
						mobileGalneniaId = getGalneniaIDbyMobileGalneniaToken(resultApi.getPlatformToken(), resultApi.getPlatform());
						authData.loginWithFacebookByMobile(resultApi.getMasterToken(), resultApi.getPlatformToken(), mobileGalneniaId, resultApi.getPlatform());
					}
				} else {
					// Any other result type uses up a pass without changing the session.
					continue;
				}
				
				if(mobileGalneniaId == null && integrationId == null) {
					authData.logout();
					return LoginResultType.ERROR_NETWORK;
				}
				
				
				DebugOutput("FacebookLogin success galneniaID=" + authData.getGalneniaId());
				
				return LoginResultType.SUCCESS;
			}			
		} catch (Exception e) {
			if ( debugOutput ) {
				e.printStackTrace();
			}
		}

		return LoginResultType.ERROR_OTHER;
	}
	
	/**
	 * With isSecurePassword true, the password is plain text: it is hashed with the mail and its
	 * length is kept. With false, it is already the stored hash and the length comes from
	 * preferences. Failures never touch saved credentials, and exceptions give ERROR_OTHER.
	 */
	public LoginResultType loginAccount(String mailAddress, String password, boolean isSecurePassword) {
		try {
			DebugOutput("loginAccount");
			if( mailAdressCheck(mailAddress) == false ){
				return LoginResultType.ERROR_MAILADRESS;
			}
			
			String hashedPassword = null;
			int passlength = 0;
			if (isSecurePassword) {
				hashedPassword = encyptPassword(mailAddress, password);
				passlength = password.length();
			} else {
				hashedPassword = password;
				passlength = getAccountPasswordNum();
			}
			
			for( int cnt = 0; cnt < RETRY_MAX; cnt++ ){
				IntegrationAuthResult resultApi = integrationApi.getIntegrationAuth(mailAddress, hashedPassword, isCrossPlatform);
			
				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_NETWORK) {
					return LoginResultType.ERROR_NETWORK;
				}

				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_NOACCOUNT) {
					return LoginResultType.ERROR_NOACCOUNT;
				}

				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_BAN) {
					return LoginResultType.ERROR_BAN;
				}
				
				if(resultApi.getResultType() == IntegrationAuthResultType.ERROR_CANNOT_OTHERLOGIN) {
					return LoginResultType.ERROR_CANNOT_OTHERLOGIN;
				}

				IntegrationAuthResultType integrationAuthRetultType = resultApi.getResultType();
				if ( integrationAuthRetultType == IntegrationAuthResultType.ERROR_NOTOKEN_TIME) {
					// Same legacy step and retry rule as in loginFacebook. The master token is
					// refreshed server-side and the next pass asks again.
					LegacyAuthResultType resLegacy = integrationApi.getlegacyAuth(resultApi.getMasterToken(), resultApi.getPlatform());
					DebugOutput("legacyAuthResult1 = " + resLegacy.toString());
				
					if (  resLegacy == LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003 
							|| resLegacy == LegacyAuthResultType.SUCCESS
							|| resLegacy == LegacyAuthResultType.ERROR_UNNECESSARY_20003
							|| resLegacy == LegacyAuthResultType.ERROR_UPDATE_MISS_20002
							) {
						continue;
					}
					
					if (resLegacy == LegacyAuthResultType.ERROR_NETWORK) {
						return LoginResultType.ERROR_NETWORK;
					} else {
						return LoginResultType.ERROR_OTHER;
					}
					
				} else if (integrationAuthRetultType == IntegrationAuthResultType.SUCCESS) {
					
					// The id lookup uses the platform from the result, and a platform other than
					// android or ios yields null.
					authData.loginWithAssobimoAccount(resultApi.getPlatformToken(), getGalneniaIDbyMobileGalneniaToken(resultApi.getPlatformToken(), resultApi.getPlatform()), resultApi.getMasterToken(), resultApi.getPlatform());
					
					// The galnenia id comes from a separate HTTP lookup; if it failed the
					// half-populated session is cleared so callers never see a token without an
					// id.
					if(authData.isErrorGalneniaId()) {
						authData.logout();
						return LoginResultType.ERROR_NETWORK;
					}

					// Saved only after the id check passes, so the next login() replays a pair
					// that worked.
					writeAccount(resultApi.getPlatform(), mailAddress, hashedPassword, passlength);

					return  LoginResultType.SUCCESS;
				}
			}
		} catch (Exception e) {
			if ( debugOutput ) {
				e.printStackTrace();
			}
		}
		
		return LoginResultType.ERROR_OTHER;
	}

	/**
	 * Clears the session and the saved mail credentials but keeps ACCOUNT_KEY and the per-account
	 * token cache, so the following login() takes the Google route. It creates and shows dialogs
	 * directly, so it must be called on the UI thread. The non-cancelable spinner stays until
	 * callOnFinish dismisses it.
	 */
	public void logoutAccount() {
		authData.logout();
		
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = common.edit();
		editor.remove(MAILADDRESS_KEY);
		editor.remove(PASSWORD_KEY);
		editor.remove(PASSWORDNUM_KEY);
		editor.remove(SELECTED_PLATFORM_KEY);
		editor.commit();

		progressDialog = new ProgressDialog(activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Now Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		if(AccountManager.get(activity).getAccountsByType("com.google").length > 1){
			selectAccount();
		}else{
			login();
		}
	}

	public void clearSelectedPlatform() {
		DebugOutput("clearSelectedPlatform");
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = common.edit();
		editor.remove(SELECTED_PLATFORM_KEY);
		editor.commit();
	}

	/**
	 * A malformed mail gives ERROR_MAIL without a request, and an exception gives NETWORK_ERROR.
	 */
	public PasswordResetResultType resetPassword(String mail) {
		PasswordResetResultType resultType;
		try {
			DebugOutput("ResetPassword");

			if(mailAdressCheck(mail) == false){
				resultType =  PasswordResetResultType.ERROR_MAIL;		
			} else {
				resultType = integrationApi.requestPasswordReset(mail, languageCode);
			}			
		} catch (Exception e) {
			if ( debugOutput ) {
				e.printStackTrace();
			}
			resultType = PasswordResetResultType.NETWORK_ERROR;
		}
		return resultType;
	}	
	
	public MailAccountReviseResultType changeMailaddress(String newMailAddress, String oldPassword) {
		// An exception is reported as a network error.
		MailAccountReviseResultType ret = MailAccountReviseResultType.ERROR_MAIL;
		try {
			DebugOutput("updateMailaddress");
			if (mailAdressCheck(newMailAddress) == false) {
				ret = MailAccountReviseResultType.ERROR_MAIL;
			} else {
				// Both hashes come from the same password, but the salt includes the mail. The old
				// hash therefore matches what was saved for the old address, and the new hash is
				// what a login with the new address will produce.
				String oldMailAddress = this.getAccountID();
				String oldPasswordHash = this.encyptPassword(oldMailAddress, oldPassword);
				String newPasswordHash = this.encyptPassword(newMailAddress, oldPassword);
				// Only a saved "ios" platform is kept; any other value, including an empty one, is
				// sent as android.
				String platform = GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID;
				if(this.getSelectedPlatform().equals(GalneniaAccountData.INTEGRATIONPLATFORM_IOS)){
					platform = GalneniaAccountData.INTEGRATIONPLATFORM_IOS;
				}				
				ret = integrationApi.requestMailAccountRevise(authData.getGalneniaId(), languageCode, newMailAddress, oldMailAddress, oldPasswordHash, newPasswordHash, platform);
			}			
		} catch(Exception e) {
			if(debugOutput){
				e.printStackTrace();
			}
			ret = MailAccountReviseResultType.NETWORK_ERROR;
		}
		return ret;
	}
	
	public void onLoginFinish(){
		if(listener != null){
			listener.onLoginFinish();
		}
	}
	
	/**
	 * Persisted at once; changeMailaddress later reads it back through getSelectedPlatform.
	 */
	public void onPlatformSelected(String platform) {
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = common.edit();
		editor.putString(SELECTED_PLATFORM_KEY, platform);
		editor.commit();
	}

	public void onCloseMenu(){
		if(listener != null){
			listener.onCloseMenu();
		}
	}
	
	public String getPackageName(){
		return activity.getPackageName();
	}
	
	/**
	 * Notifies the listener before launching a view intent for the configured URL, so listener
	 * must be set.
	 */
	public void openOfficialSite() {
		listener.onOtherEvent("WebSiteOpened:official");
		Uri uri    = Uri.parse(officialSiteUrl);
		Intent i    = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(i);
	}

	public void onAuthFinish(ResultCode code) {
		listener.onAuthFinish(code);
	}

	/**
	 * Exchanges a Google "ah" auth token for an galnenia token through the login URL. Returns the
	 * token only when it looks valid; on a bad response the Google token is invalidated so the
	 * next call fetches a fresh one, and null is returned.
	 */
	private String getToken(String userAgentTag) throws OperationCanceledException, AuthenticatorException {
		DebugOutput("getToken");
		try {
			// Passing activity lets the account manager show its own consent screen. getResult
			// blocks, and a refusal throws OperationCanceledException to the caller, which
			// AuthAsyncTask maps to ERROR_PERMISSION_CANCELLED.
			AccountManagerFuture<Bundle> future = manager.getAuthToken(googleAccount,"ah", null, activity, null, null);

			String auth = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);

			// The magic value from getMagicString differs on every call, so no two login URLs are
			// identical.
			String loginurl = AUTH_LOGIN_URL + auth + "&magic=" + getMagicString();
			// Serialises server requests from all tasks on this account.
			synchronized (this) {
				// Wait before repeating a request with the same user agent tag
				if ( lastUserAgentTag.equals(userAgentTag) ) {
					AuthUtil.waitforServer();
				}
				lastUserAgentTag = userAgentTag;
				
				String result = AuthUtil.httpGet(loginurl, userAgentTag);
				if ( isGalneniaToken(result) ) {
					return result;
				}
				// Invalidating the rejected Google token makes the next getAuthToken fetch a fresh
				// one. The wait happens while still holding the lock, so every task's next request
				// is delayed too.
				manager.invalidateAuthToken("com.google", auth);
				AuthUtil.waitforServer();
			}
			DebugOutput("invalidateAuthToken");
			return null;
		} catch (IOException e) {
			DebugOutput("getToken IOException:" + e);
		}
		return null;
	}
	
	/**
	 * Valid means exactly 32 characters, each encoding to one byte in the default charset. A
	 * 32-character hex string passes. A 31-character string fails, and so does one containing 'é'
	 * under UTF-8.
	 */
	private boolean isGalneniaToken(String token) {
		if ( token == null ) {
			return false;
		}
		if ( token.length() != 32 ) {
			return false;
		}
		if ( token.length() != token.getBytes().length ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Picks the id endpoint by platform and returns the response body as is. Any other platform,
	 * including the master one, returns null without a request.
	 */
	private String getGalneniaIDbyMobileGalneniaToken(String galneniaToken,
			String platform) {
		String galneniaIdUrl;
		if(platform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID)) {
			galneniaIdUrl = GET_ASOID_URL + galneniaToken;
			return AuthUtil.httpGet(galneniaIdUrl);
		} else if (platform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_IOS)) {
			galneniaIdUrl = GET_IOS_ASOID_URL + galneniaToken;
			return AuthUtil.httpGet(galneniaIdUrl);
		} else {
			DebugOutput("error getGalneniaIDbyMobileGalneniaToken:" + platform);
			return null;
		}
	}

	/**
	 * Only a response of exactly "true" counts. A null result or any other text is false.
	 */
	private boolean checkAuth(String galneniaToken) {
		String url = AUTH_CHECK_URL + galneniaToken;
		String res = AuthUtil.httpGet(url);
		return "true".equals(res);
	}
	
	private boolean checkAuthIOS(String galneniaToken) {
		String url = IOS_AUTH_CHECK_URL + galneniaToken;
		String res = AuthUtil.httpGet(url);
		return "true".equals(res);
	}

	/**
	 * Reached from onPostExecute or the UI thread. The spinner is dismissed first, and onCloseMenu
	 * fires only if a spinner existed, so the listener hears of a close only for the logout flow.
	 */
	private void callOnFinish(ResultCode result){
		DebugOutput("callOnFinish result="+result.name()+",isInitAuthGUI=" + isEnableGalneniaAuthErrorDialog);
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				DebugOutput("progressDialogDismiss", e);
			}
			progressDialog = null;
			
			onCloseMenu();
		}

		// Maintenance always shows a dialog, even with no listener; every other result needs a
		// listener, and error dialogs appear only when enableGalneniaAuthErrorDialog was called,
		// except permission cancel and INTENT_ACCESS_PERMISSION, which always go to the listener.
		if (result == ResultCode.MAINTENANCE ) {
			alertDialog = AlertDialogCreater.createAutoAuthAlert(result, viewManager, activity);
		} else if (listener == null) {
			DebugOutput("noListener");
		} else if(result == ResultCode.SUCCESS){
			// Marking the state as mobile makes a later loginFacebook link to this session instead
			// of starting a fresh one.
			authData.authState = GalneniaAccountData.AUTHSTATE_MOBILE;
			listener.onAuthFinish(ResultCode.SUCCESS);			
			if(isDevelop()){
				Toast.makeText(activity, "auth:gae,version:"+getVersion()+",galneniaId:"+ getGalneniaID(), Toast.LENGTH_LONG).show();
			}
		} else if(result == ResultCode.ERROR_PERMISSION_CANCELLED) {
			listener.onAuthFinish(ResultCode.ERROR_PERMISSION_CANCELLED);	
		} else if( isEnableGalneniaAuthErrorDialog == false){
			listener.onAuthFinish(result);
		} else if (result == ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT) {
			alertDialog = AlertDialogCreater.createAutoAuthAlert(result, viewManager, activity);
		} else if ( result == ResultCode.INTENT_ACCESS_PERMISSION){
			listener.onAuthFinish(ResultCode.INTENT_ACCESS_PERMISSION);	
		} else {
			
			alertDialog = AlertDialogCreater.createAutoAuthAlert(result, viewManager, activity);
		}
	}
	
	
	/**
	 * Non-cancelable, so the user must pick an entry. The click saves the name before
	 * AuthAsyncTask runs, so a later login() finds it. This task runs on the default executor, not
	 * the thread pool that login() uses.
	 */
	private void showAccountSelectDialog(String google_ids[]){
		AlertDialog.Builder builder =new AlertDialog.Builder(activity);
		builder.setTitle(viewManager.getLocalize().GetString(MsgId.MSG_ACCOUNT_SELECT));
		builder.setItems(google_ids, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				googleAccount = accounts[which];
				DebugOutput("Selected Account="+googleAccount.name);
				
				SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = common.edit();
				editor.putString(ACCOUNT_KEY, googleAccount.name);
				editor.commit();

				AuthAsyncTask task = new AuthAsyncTask();
				task.execute((Void[])null);
			}
		});
		builder.setCancelable(false);
		builder.create();
		alertDialog = builder.show();
	}
	
	/**
	 * Google-account authentication: maintenance check, reuse of the cached token if the server
	 * still accepts it, otherwise a fresh token, then the galnenia id. Token and id are cached per
	 * Google account name.
	 */
	private class AuthAsyncTask extends AsyncTask<Void,Void,ResultCode> {

		protected void onPreExecute() {
		}

		protected ResultCode doInBackground(Void... params) {
			try {
				DebugOutput("AuthAsyncTask doInBackground");
				// Maintenance is checked first, so no token requests go out during maintenance.
				if (integrationApi.isMaintenance(isIgnoreMainteCheck)) {
					return ResultCode.MAINTENANCE;
				}
				
				SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
				String galneniaId = common.getString(ASOBIMOID_KEY + googleAccount.name, "");
				String galneniaToken = common.getString(ASOBIMOTOKEN_KEY + googleAccount.name, "");
				
				boolean isCheckedAuth = false;
				// A cached token is kept only if the server confirms it. An empty cache skips the
				// check.
				if(galneniaToken.length() !=0 && checkAuth(galneniaToken) == true){
					isCheckedAuth = true;
				}

				if(isCheckedAuth == false) {
					// Either workaround may hand off to a consent screen; its result returns
					// through the matching onActivityResult handler, which calls login() again.
					if(tryIntentAccessPermisionForAvoidLolipopBug()) {
						return ResultCode.INTENT_ACCESS_PERMISSION;
					}
					
					if(tryIntentAccessPermisionForAvoidKitKatBug()){
						return ResultCode.INTENT_ACCESS_PERMISSION;
					}

					
					galneniaToken = getToken("auth");
					if(galneniaToken == null || galneniaToken.length() == 0){
						// A second try after the first one invalidated the Google token. The
						// different tag avoids the wait between them.
						galneniaToken = getToken("reAuth");
					}
				}
				
				if(galneniaToken == null || galneniaToken.length() == 0) {
					return ResultCode.ERROR_GALNENIA_TOKEN;
				} 
				
				// A cached id is reused even when the token is new. The lookup runs only when no
				// id is cached.
				if( galneniaId == null || galneniaId.length() == 0 ){
					galneniaId = getGalneniaIDbyMobileGalneniaToken(galneniaToken, GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID);
				}
				if( galneniaId == null || galneniaId.length() == 0 ){
					return ResultCode.ERROR_GALNENIA_ID;
				}
				
				// The session is set before the cache is written, so the listener sees a logged-in
				// state after SUCCESS.
				authData.loginWithMobile(galneniaToken, galneniaId);
				
				SharedPreferences.Editor editor = common.edit();
				editor.putString(ASOBIMOTOKEN_KEY + googleAccount.name, galneniaToken);
				editor.putString(ASOBIMOID_KEY + googleAccount.name, galneniaId);
				editor.commit();

				DebugOutput("GalneniaID="+galneniaId);
				DebugOutput("AsobimoToken=****");
				
			} catch (OperationCanceledException e) {
				return ResultCode.ERROR_PERMISSION_CANCELLED;
			} catch (Exception e) {
				DebugOutput("AuthAsyncTaskError" + e);
				return ResultCode.ERROR_NETWORK;
			}
			
			return ResultCode.SUCCESS;
		}

		protected void onPostExecute(ResultCode result) {
			callOnFinish(result);			
		}
	}
	
	
	/**
	 * Replays the saved mail and stored hash, which is why loginAccount gets false. Success goes
	 * to the listener through onLoginFinish; any failure shows a result alert instead.
	 */
	private class LoginAsyncTask extends AsyncTask<Void,Void,LoginResultType> {
		private String mail;
		private String pass;

		public LoginAsyncTask(String mailAddress, String password) {
			mail = mailAddress;
			pass = password;
		}

		protected void onPreExecute() {
		}

		protected LoginResultType doInBackground(Void... params) {			
     		try {
	     		// A network error while checking maintenance stops before any login attempt.
	     		if (integrationApi.isMaintenance(isIgnoreMainteCheck)) {
	     			return LoginResultType.ERROR_MAINTENANCE;
	     		}
     		} catch (NetworkErrorException e) {
     			return LoginResultType.ERROR_NETWORK;
     		}

    		return loginAccount(mail, pass, false);
		}

		protected void onPostExecute(LoginResultType result) {
			DebugOutput("LoginResult = " + result.toString());
			if(result == LoginResultType.SUCCESS) {				
				getInstance().onLoginFinish();		
				if(isDevelop()){
					Toast.makeText(activity, "auth:authAccount,version:"+getVersion()+",galneniaId:"+ getGalneniaID(), Toast.LENGTH_LONG).show();
				}
			} else {
				alertDialog = AlertDialogCreater.createAutoLoginResultAlert(result, viewManager, activity);
			}
		}
	}	
	
	/**
	 * On failure the message is chosen by result: network, no account, or a generic one. Pressing
	 * OK calls logoutWithFacebook, which clears the session and falls back to the Google route.
	 */
	private class LoginAsyncTaskByFacebook extends AsyncTask<Void,Void,LoginResultType> {
		private String accessToken;
		private String appId;

		public LoginAsyncTaskByFacebook(String accessToken, String appId) {
			DebugOutput("LoginAsyncTaskByFacebook create");
			this.accessToken = accessToken;
			this.appId = appId;
		}

		protected void onPreExecute() {
		}

		protected LoginResultType doInBackground(Void... params) {			
			DebugOutput("LoginAsyncTaskByFacebook doInBackground");
     		try {
	     		if (integrationApi.isMaintenance(isIgnoreMainteCheck)) {
	     			return LoginResultType.ERROR_MAINTENANCE;
	     		}
     		} catch (NetworkErrorException e) {
     			return LoginResultType.ERROR_NETWORK;
     		}

    		return loginFacebook(accessToken, appId);
		}

		protected void onPostExecute(LoginResultType result) {
			DebugOutput("LoginResult = " + result.toString());
			if(result == LoginResultType.SUCCESS) {
				getInstance().onLoginFinish();	
				if(isDevelop()){
					Toast.makeText(activity, "auth:facebook,version:"+getVersion()+",galneniaId:"+ getGalneniaID(), Toast.LENGTH_LONG).show();
				}
			} else {
				String msg;
				if(result == LoginResultType.ERROR_NETWORK) {
					msg = viewManager.getLocalize().GetString("MSG_ERROR_047");
				} else if (result == LoginResultType.ERROR_NOACCOUNT) {
					msg = viewManager.getLocalize().GetString("MSG_ERROR_045");
				} else {
					msg = viewManager.getLocalize().GetString("MSG_ERROR_046");
				}
				
				AlertDialog.Builder builder =new AlertDialog.Builder(activity);
				builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getInstance().logoutWithFacebook();
					}
				});
				alertDialog = AlertDialogCreater.createTitleAlertDialog(builder, msg);
			}
		}
	}
	
	/**
	 * Takes one of three paths: the legacy loop when authData asks for it, a fresh integration
	 * auth on the master platform, or a new Google exchange in the mobile state. The result
	 * reaches listener.onRefreshToken. Any path not handled returns false.
	 */
	private class RefreshTokenAsyncTask extends AsyncTask<Void,Void,Boolean> {
		protected void onPreExecute() {
		}

		protected Boolean doInBackground(Void... params) {			
			DebugOutput("RefreshTokenAsyncTask doInBackground");
			if (authData.isUseGetLegacyAuth()) {
				for( int cnt = 0; cnt < RETRY_MAX; cnt++ ){
					try {
						// Legacy loop: UNNECESSARY means the tokens still work. SUCCESS and
						// EXPIRATION re-authenticate and store the new tokens. NOPARAM and
						// UPDATE_MISS retry. Any other legacy result ends with false on that same
						// pass.
						LegacyAuthResultType resLegacy = integrationApi.getlegacyAuth(authData.masterToken, authData.authPlatform);
						DebugOutput("legacyAuthResult1 = " + resLegacy.toString());
						
						if ( resLegacy == LegacyAuthResultType.ERROR_UNNECESSARY_20003 ) {
							return true;
						}
						
						if ( resLegacy == LegacyAuthResultType.SUCCESS ) {
							
							IntegrationAuthResult integrationAuthResponse = reIntegrationAuth();
							
							IntegrationAuthResultType integrationAuthRetultType = integrationAuthResponse.getResultType();
							
							if( integrationAuthRetultType == IntegrationAuthResultType.SUCCESS) {
								authData.masterToken = integrationAuthResponse.getMasterToken();
								authData.mobileGalneniaToken = integrationAuthResponse.getPlatformToken();
								
								return true;
							} else {
								return false;
							}
						}
						
						if ( resLegacy == LegacyAuthResultType.ERROR_NOPARAM_10002 ) {
							continue;
						} 
						
						if ( resLegacy == LegacyAuthResultType.ERROR_MASTERTOKEN_EXPIRATION_10003 ) {
							IntegrationAuthResult integrationAuthResponse = reIntegrationAuth();
							IntegrationAuthResultType integrationAuthRetultType = integrationAuthResponse.getResultType();
							// An expired-token answer still carries fresh tokens. They are stored
							// and the legacy step runs again on the next pass.
							if (integrationAuthRetultType == IntegrationAuthResultType.ERROR_NOTOKEN_TIME) {
								authData.masterToken = integrationAuthResponse.getMasterToken();
								authData.mobileGalneniaToken = integrationAuthResponse.getPlatformToken();
								continue;
							} else if( integrationAuthRetultType == IntegrationAuthResultType.SUCCESS) {
								authData.masterToken = integrationAuthResponse.getMasterToken();
								authData.mobileGalneniaToken = integrationAuthResponse.getPlatformToken();
								
								return true;
							} else {
								break;
							}
						} 
						
						if ( resLegacy == LegacyAuthResultType.ERROR_UPDATE_MISS_20002 ) {
							continue;
						}
					} catch (JSONException e) {
						return false;
					}
					
					return false;
				}
			} else {
				if (authData.authPlatform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_MASTER)) {
					IntegrationAuthResult integrationAuthResponse;
					try {
						integrationAuthResponse = reIntegrationAuth();
					} catch (JSONException e) {
						return false;
					}
					
					IntegrationAuthResultType integrationAuthRetultType = integrationAuthResponse.getResultType();
					if( integrationAuthRetultType == IntegrationAuthResultType.SUCCESS) {
						authData.masterToken = integrationAuthResponse.getMasterToken();
						// On the master platform the master token is stored in both token fields.
						authData.mobileGalneniaToken = integrationAuthResponse.getMasterToken();
						
						return true;
					} else {
						return false;
					}
				} else if (authData.authState.equals(GalneniaAccountData.AUTHSTATE_MOBILE)) {
					String galneniaToken = "";
					try {
						galneniaToken = getToken("refresh");
					} catch (OperationCanceledException e) {
						DebugOutput("RefreshTokenAsyncTask err" + e);
						return false;
					} catch (Exception e) {
						DebugOutput("RefreshTokenAsyncTask err" + e);
						return false;
					}
					
					// getToken can return null, and isGalneniaToken rejects null, so that case
					// returns false.
					if(isGalneniaToken(galneniaToken)) {
						authData.mobileGalneniaToken = galneniaToken;
						return true;
					} else {
						return false;
					}
				}
			}

			return false;
		}

		protected void onPostExecute(Boolean result) {
			if(listener != null){
				listener.onRefreshToken(result);
			}
		}
	}
	
	private class CheckTokenAsyncTask extends AsyncTask<Void,Void,Boolean> {
		protected void onPreExecute() {
		}

		/**
		 * Picks the check by authPlatform: ios and android use their own endpoints, and master
		 * goes through integrationApi. Any other platform is false without a request.
		 */
		protected Boolean doInBackground(Void... params) {			
			if (authData.authPlatform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_IOS)) {
				return checkAuthIOS(authData.getGalneniaToken());
			} else if (authData.authPlatform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID)) {
				return checkAuth(authData.getGalneniaToken());
			}else  if (authData.authPlatform.equals(GalneniaAccountData.INTEGRATIONPLATFORM_MASTER)) {
				return integrationApi.checkIntegrationAuth(authData.getGalneniaToken());
			} else {
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			if(listener != null){
				listener.onCheckToken(result);
			}
		}
	}	

	public void DebugOutput(String msg) {
		if ( debugOutput ) {
			Log.d(TAG, msg);
		}
	}

	
	public void DebugOutput(String msg, Exception e) {
		if ( debugOutput ) {
			Log.d(TAG, msg, e);
		}
	}
	
	
	/**
	 * salt = sha256(mail + fixed suffix), then hash = sha256(password + salt), then 999 rounds of
	 * sha256(hash + password + salt). The result is 64 lowercase hex characters. The same mail and
	 * password always give the same hash, and a different mail gives a different hash, which
	 * changeMailaddress relies on.
	 */
	private String encyptPassword(String mail, String pass) {
		String salt;
		String hash;
		
		if ( md == null ) {
			try {
				md = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		// The mail is part of the salt, so two accounts with the same password store different
		// hashes.
		salt = mail + "i62aboi3i6S2SBcY9PCQAKtm2";
		salt = sha256(salt);
		
		hash = pass + salt;
		hash = sha256(hash);

		// Key stretching
		for(int i=0; i < STREACH_NUM; i++){
			hash = sha256(hash + pass + salt);			
		}
		
		return hash;
	}
	
	
	/**
	 * Each byte becomes two hex digits, high nibble first. The masks drop the sign bits, so byte
	 * 0x0A gives "0a" and byte -1 gives "ff": (-1 >> 4) & 0xf is 15, which is "f".
	 */
	private static String sha256(String org) {
	    md.reset();
	    md.update(org.getBytes());

	    byte[] hash = md.digest();
	    StringBuffer sb = new StringBuffer();

	    for(int i = 0, cnt = hash.length ; i < cnt ; i++){
	      sb.append(Integer.toHexString((hash[i] >> 4) & 0xf));
	      sb.append(Integer.toHexString(hash[i] & 0xf));
	    }
	    return sb.toString();
	}
	

	/**
	 * The saved mail and hash are what login() later replays through loginAccount with
	 * isSecurePassword false.
	 */
	private void writeAccount(String platform, String mailAddress, String hashedPassword, int passwordLength){
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = common.edit();
		editor.putString(MAILADDRESS_KEY, mailAddress);
		editor.putString(PASSWORD_KEY, hashedPassword);
		editor.putInt(PASSWORDNUM_KEY, passwordLength);
		editor.putString(SELECTED_PLATFORM_KEY, platform);
		editor.commit();
	}
	/**
	 * Returns "" when no platform has been saved.
	 */
	private String getSelectedPlatform(){
		SharedPreferences common = activity.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		return common.getString(SELECTED_PLATFORM_KEY,"");
	}
	
	/**
	 * Shows the error dialog on the UI thread. OK runs the same Facebook logout and fallback as a
	 * failed Facebook login.
	 */
	public void logoutByFacebookAccountError() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder =new AlertDialog.Builder(activity);
				builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getInstance().logoutWithFacebook();
					}
				});

				alertDialog = AlertDialogCreater.createTitleAlertDialog(builder, viewManager.getLocalize().GetString("MSG_ERROR_044"));
			}
		});
	}

	/**
	 * A mail account replays the saved mail and stored hash, and a Facebook state replays the
	 * saved token and app id. Any other state returns a local ERROR_OTHER result without a
	 * request.
	 */
	private IntegrationAuthResult reIntegrationAuth() throws JSONException {
		if (authData.authState.equals(GalneniaAccountData.AUTHSTATE_ACOUNT)) {
			return integrationApi.getIntegrationAuth(getAccountID(), getAccountPassword(), isCrossPlatform);
		} else if (authData.authState == GalneniaAccountData.AUTHSTATE_FACEBOOK) {
			return integrationApi.getIntegrationAuthWithFacebook(authData.facebookAccesstoken, authData.facebookAppId, isCrossPlatform, isEnableMasterTokenLogin);
		}
		
		return new IntegrationAuthResult(IntegrationAuthResultType.ERROR_OTHER);
	}
	
	/**
	 * The first 10 characters of a random UUID, the ninth being its first hyphen, followed by the
	 * decimal milliseconds, about 23 characters in all.
	 */
	private String getMagicString(){
		String magicString = UUID.randomUUID().toString();
		magicString = magicString.substring(0,10) + System.currentTimeMillis();
		DebugOutput("magicString" + magicString);
		return magicString;
	}

	public AuthViewManager testGetViewManager(){
		return viewManager;
	}

	public void ApiTest(){
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
			}
		});

		thread.start();
	}
}
