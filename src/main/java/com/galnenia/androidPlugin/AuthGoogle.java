/*
 * Runs Google sign-in as a state machine and reports each step to Unity. The steps are: pick a
 * device Google account, get an AccountManager token for it, exchange that token for a login
 * cookie, then use the cookie to get a galnenia token, check that token and fetch a galnenia ID.
 * All progress lives in the one static AuthInfo. Each step sets its state and then calls authMain.
 * authMain first sends the state to Unity as JSON and then starts whatever step the new state
 * names. Account selection runs on the UI thread through a dialog, and network steps are posted to
 * the shared background handler. The chosen account name and the galnenia token are kept in the
 * activity's private SharedPreferences, so a later run can skip ahead.
 */
package com.galnenia.androidPlugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Everything here is static, so a process has one flow at a time, and calling authenticate again
 * replaces the shared AuthInfo that any running step keeps writing to.
 */
public class AuthGoogle {
    /** Authorization definition class */
    private static class AuthInfo {
        /** Authorization states */
        private static final int AUTHSTATE_NONE = 0;
        /**
         * States 0 to 6 name the step authMain will start next; 10 and every code of 110 or more
         * are terminal, and authMain only reports them to Unity.
         */
        private static final int AUTHSTATE_SELECTING_AUTHID = 1;
        private static final int AUTHSTATE_GETTING_GOOGLETOKEN = 2;
        private static final int AUTHSTATE_GETTING_ACSID = 3;
        private static final int AUTHSTATE_GETTING_ASOBIMOTOKEN = 4;
        private static final int AUTHSTATE_CHECKING_ASOBIMOTOKEN = 5;
        private static final int AUTHSTATE_GETTING_ASOBIMOID = 6;
        private static final int AUTHSTATE_COMPLETE = 10;
        private static final int AUTHSTATE_AUTHID_NOTFOUND = 110;
        /**
         * Error codes are grouped by step in tens (120s token, 130s ACSID, 140s galnenia token,
         * 150s check, 160s galnenia ID); a trailing 9 is the catch-all for that step.
         */
        private static final int AUTHSTATE_GOOGLETOKEN_USER_DISALLOW = 120; // OperationCanceledException catch state defined
        private static final int AUTHSTATE_GOOGLETOKEN_ERROR = 129; // other error Ex.  IOException,AuthenticatorException catch state defined
        private static final int AUTHSTATE_ACSID_NETWORK_ERROR = 130; // UnknownHostException catch state defined
        private static final int AUTHSTATE_ACSID_HTTP_ERROR = 131; // 500 error catch
        private static final int AUTHSTATE_ACSID_COOKIE_ERROR = 132;
        private static final int AUTHSTATE_ACSID_ERROR = 139; // other error Exception catch state defined
        private static final int AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR = 140; // UnknownHostException catch state defined
        private static final int AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR = 141; // other error
        private static final int AUTHSTATE_ASOBIMOTOKEN_NOTFOUND = 142;
        private static final int AUTHSTATE_ASOBIMOTOKEN_ERROR = 149; // other error Exception catch state defined
        private static final int AUTHSTATE_CHECKTOKEN_NETWORK_ERROR = 150; // UnknownHostException catch state defined
        private static final int AUTHSTATE_ASOBIMOID_NETWORK_ERROR = 160; // UnknownHostException catch state defined
        private static final int AUTHSTATE_ASOBIMOID_HTTP_ERROR = 161; // other error
        private static final int AUTHSTATE_ASOBIMOID_NOTFOUND = 162; // other error
        private static final int AUTHSTATE_ASOBIMOID_ERROR = 169; // other error Exception catch state defined

        /**
         * Default start, so an AuthInfo made with no arguments begins at account selection.
         */
        public int state = AUTHSTATE_SELECTING_AUTHID;
        /**
         * Fields start as empty strings so getAuthJson always has a value to put, even before a
         * step has filled them.
         */
        public String googleID = "";
        public String googleToken = "";
        public String acsID = "";
        public String galneniaToken = "";
        public String galneniaID = "";
        /**
         * When false and the device has exactly one Google account, createGoogleAccountDialog
         * picks it silently instead of showing a list.
         */
        public boolean showDialogSingleAccount = false;

        /**
         * Keeps the field defaults, so the flow starts at account selection with nothing filled
         * in.
         */
        private AuthInfo() {
        }

        /**
         * get googleToken
         * @param authId
         */
        private AuthInfo(String authId) {
            // getGoogleAuthToken looks up the account by the name stored in preferences, not by
            // googleID; checkPreferences passes that same stored name, so the two agree.
            state = AUTHSTATE_GETTING_GOOGLETOKEN;
            googleID = authId;
        }

        /**
         * Used when both a saved account and a saved galnenia token exist, so the flow skips
         * straight to validating the token.
         */
        private AuthInfo(String authId, String galneniaToken) {
            state = AUTHSTATE_CHECKING_ASOBIMOTOKEN;
            googleID = authId;
            this.galneniaToken = galneniaToken;
        }

        /**
         * Receiving a token always advances to fetching the galnenia ID.
         */
        private void setGalneniaToken(String token) {
            state = AUTHSTATE_GETTING_ASOBIMOID;
            this.galneniaToken = token;
        }

        /**
         * Moves to the terminal COMPLETE state; the ID is held only in memory and is not written
         * to preferences.
         */
        private void setGalneniaID(String id) {
            state = AUTHSTATE_COMPLETE;
            this.galneniaID = id;
        }

        /**
         * Builds the message sent to Unity with four keys (state, authID, galneniaToken,
         * galneniaID). googleToken and acsID stay inside the plugin.
         */
        private String getAuthJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("state", state);
                json.put("authID", googleID);
                json.put("galneniaToken", galneniaToken);
                json.put("galneniaID", galneniaID);
            } catch (Throwable e) {
                // A failure is recorded and whatever keys were already added are still returned.
                PluginUncaughtExceptionHandler.saveState(e);
            }
            return json.toString();
        }
    }

    /**
     * Shared by the dialog callbacks on the UI thread and the network steps on the background
     * handler.
     */
    private static AuthInfo authInfo;
    public static AuthInfo getAuthInfo() {
        // Created lazily so callers never get null, even if a dialog or callback fires before
        // authenticate has run.
        if (authInfo == null) {
            authInfo = new AuthInfo();
        }
        return authInfo;
    }

    /**
     * Host that checks the galnenia token and returns the galnenia ID.
     */
    private static final String ASO_HOST = "auth.studio.example";
    /**
     * Host that serves the login cookie exchange and the galnenia token creation path.
     */
    private static final String GAE_HOST = "gae-login.example";

    private static final String ASCID_PASS = "/_ah/login";
    /**
     * Used twice: as the login's continue target and as the path fetched with the cookie to get
     * the galnenia token.
     */
    private static final String APPPATH = "/authcreate";

    private static final String CHECK_ASOID_PASS = "/checkAuth";
    private static final String GET_ASOID_PASS = "/getAsoid";

    /**
     * Preference keys; the first holds the chosen account name and the second the last galnenia
     * token received.
     */
    private static final String KEY_GOOGLE_ACCOUNT = "GOO_ACC";
    private static final String KEY_GALNENIA_TOKEN = "ASO_TOK";
    /**
     * Auth token type passed to AccountManager.getAuthToken for the selected account.
     */
    private static final String GAE_TOKEN_TYPE = "ah";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Receiver name passed with each JSON state to PluginMain.unitySendMessage.
     */
    private static final String AUTHINFO_RECEIVER = "AuthInfoReceiver";

    /**
     * Each limit is the maximum number of HTTP attempts for that step; a loop stops sooner on
     * success or when an exception ends it.
     */
    private static final int TRYGET_ACSID_MAX = 3; // ASCIDを取得できなかったときの再試行回数
    private static final int TRYGET_ASOBIMOTOKEN_MAX = 3; // ASOBIMOTOKENを取得できなかったときの再試行回数
    private static final int TRYCHECK_ASOBIMOTOKEN_MAX = 3; // ASOBIMOTOKENが有効かを判定でき無かった時の再試行回数
    private static final int TRYGET_ASOBIMOID_MAX = 3; // ASOBIMOIDを取得できなかった時の再試行回数

    private static String getACSIDUri(final String token) {
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(GAE_HOST).path(ASCID_PASS)
                .appendQueryParameter("continue", APPPATH)
                .appendQueryParameter("auth", token);
        return builder.build().toString();
    }

    private static String getGalneniaTokenUri() {
        // No credentials go in the URL; getGalneniaToken authenticates this request with the
        // Cookie header instead.
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(GAE_HOST).path(APPPATH);
        return builder.build().toString();
    }

    private static String checkGalneniaTokenUri(final String token) {
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(ASO_HOST).path(CHECK_ASOID_PASS)
                .appendQueryParameter("at", token);
        return builder.build().toString();
    }

    private static String getGalneniaIDUri(final String token) {
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(ASO_HOST).path(GET_ASOID_PASS)
                .appendQueryParameter("at", token);
        return builder.build().toString();
    }

    /**
     * start auth
     * @param showDialogSingleAccount Show dialog if there is only one account in machine
     * @param isTap start over without the saved account
     */
    static void authenticate(boolean showDialogSingleAccount, boolean isTap) {
        // A tap discards saved progress: the new AuthInfo starts at account selection without
        // reading preferences, though the account dialog still compares against the stored name
        // later.
        if (isTap) {
            authInfo = new AuthInfo();
        } else {
            // Replaces authInfo with one resumed from preferences; see checkPreferences for the
            // three possible starting states.
            checkPreferences();
        }

        // Set only after authInfo has been replaced, since both branches make a fresh AuthInfo
        // whose flag would otherwise be reset to false.
        getAuthInfo().showDialogSingleAccount = showDialogSingleAccount;
        authMain();
    }

    /**
     * Chooses where to resume. A saved account and token start at CHECKING_ASOBIMOTOKEN, a saved
     * account alone starts at GETTING_GOOGLETOKEN, and no saved account starts at
     * SELECTING_AUTHID.
     */
    private static void checkPreferences() {
        SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
        String googleID = prefs.getString(KEY_GOOGLE_ACCOUNT, "");
        // An empty stored name counts as no account, which is also what the default returns when
        // the key is absent.
        if (googleID.length() > 0) {
            String galneniaToken = prefs.getString(KEY_GALNENIA_TOKEN, "");
            if (galneniaToken.length() > 0) {
                authInfo = new AuthInfo(googleID, galneniaToken);
            } else {
                authInfo = new AuthInfo(googleID);
            }
        } else {
            authInfo = new AuthInfo();
        }
    }

    /**
     * Central dispatcher that every step calls when it finishes. It runs on the caller's thread:
     * the UI thread after a dialog choice, or the background handler after a network step.
     */
    private static void authMain() {
        AuthInfo info = getAuthInfo();
        // Sent before dispatching, so Unity sees every state, including each intermediate step and
        // the final result.
        sendAuthInfo();

        // Each started step sets a new state and calls authMain again, so the chain runs until it
        // reaches a terminal state.
        switch (info.state) {
            case AuthInfo.AUTHSTATE_SELECTING_AUTHID:
            case AuthInfo.AUTHSTATE_NONE:
                // select Google Account
                selectGoogleID();
                break;
            case AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN:
                // get Google Auth Token
                getGoogleAuthToken();
                break;
            case AuthInfo.AUTHSTATE_GETTING_ACSID:
                // get API token from ACSID token
                getACSID();
                break;
            case AuthInfo.AUTHSTATE_GETTING_ASOBIMOTOKEN:
                // get GALNENIA Token
                getGalneniaToken();
                break;
            case AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN:
                // check galnenia token is valid?
                checkGalneniaToken();
                break;
            case AuthInfo.AUTHSTATE_GETTING_ASOBIMOID:
                // get galnenia id
                getGalneniaID();
                break;
            case AuthInfo.AUTHSTATE_COMPLETE:
            case AuthInfo.AUTHSTATE_AUTHID_NOTFOUND:
            case AuthInfo.AUTHSTATE_GOOGLETOKEN_USER_DISALLOW:
            case AuthInfo.AUTHSTATE_GOOGLETOKEN_ERROR: // other error
            case AuthInfo.AUTHSTATE_ACSID_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_HTTP_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_COOKIE_ERROR:
            case AuthInfo.AUTHSTATE_ACSID_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR: // other error
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NOTFOUND:
            case AuthInfo.AUTHSTATE_ASOBIMOTOKEN_ERROR: // other error
            case AuthInfo.AUTHSTATE_CHECKTOKEN_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOID_NETWORK_ERROR:
            case AuthInfo.AUTHSTATE_ASOBIMOID_HTTP_ERROR: // other error
            case AuthInfo.AUTHSTATE_ASOBIMOID_NOTFOUND:
            case AuthInfo.AUTHSTATE_ASOBIMOID_ERROR:
                // COMPLETE or ERROR
                // send Unity to state.
                break;
            default:
                // An unknown state is recorded and the flow stops, because no step is started.
                PluginUncaughtExceptionHandler.saveState(new Exception("state=" + info.state));
                break;
        }
    }

    /**
     * select GooleID
     */
    private static void selectGoogleID() {
        // Dialogs must be shown from the UI thread, while authMain may be running on the
        // background handler.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing the managed dialog first stops the activity from reusing a cached one,
                // so the dialog is built again from the current account list.
                UnityPlayer.currentActivity.removeDialog(ExtendedSharedActivity.GOOGLE_ACCOUNT_DIALOG);
                UnityPlayer.currentActivity.showDialog(ExtendedSharedActivity.GOOGLE_ACCOUNT_DIALOG, null);
            }
        });
    }

    /**
     * create account select dialog
     * @param context activity context
     * @param bundle place holder
     * @return null if the account was selected without a dialog
     */
    static Dialog createGoogleAccountDialog(final Context context, Bundle bundle) {
        // Returns one of three results based on the device's Google accounts: an error alert when
        // there are none, null when one account is picked silently, or a selection list.
        AccountManager amg = AccountManager.get(context);
        final Account[] accounts = amg.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        // No accounts: the terminal AUTHID_NOTFOUND state is reported to Unity first, then an
        // alert is returned for the user.
        if (accounts.length == 0) {
            getAuthInfo().state = AuthInfo.AUTHSTATE_AUTHID_NOTFOUND;
            authMain();

            String msg;
            // locale get
            Locale loc = Locale.getDefault();
            // Locale.JAPAN equals only ja_JP, so a device set to plain "ja" with no country gets
            // the English text.
            if (Locale.JAPAN.equals(loc)) {
                msg = "GoogleIDが見つかりません";
            } else {
                msg = "Unable to find GoogleID";
            }
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context)
                    .setTitle(msg)
                    .setCancelable(true)
                    .setPositiveButton("OK", null);
            return alertDlgBuilder.create();
        } else if (!getAuthInfo().showDialogSingleAccount && accounts.length == 1) {
            getAuthInfo().googleID = accounts[0].name;
            SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
            String authID = prefs.getString(KEY_GOOGLE_ACCOUNT, "");
            // Same account as last time: reuse the stored galnenia token if there is one, and
            // check it instead of signing in again.
            if (authID.equals(getAuthInfo().googleID)) {
                String token = prefs.getString(KEY_GALNENIA_TOKEN, "");
                if (token.length() > 0) {
                    getAuthInfo().galneniaToken = token;
                    getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN;
                } else {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                }
            } else {
                // A different account is stored right away, because getGoogleAuthToken finds the
                // account through this preference.
                SharedPreferences.Editor editer = prefs.edit();
                editer.putString(KEY_GOOGLE_ACCOUNT, getAuthInfo().googleID);
                editer.commit();
                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
            }

            // Runs the next step right away; null tells the caller that no dialog should be shown.
            authMain();
            return null;
        } else {
            // More than one account, or the caller asked for the dialog: the state stays at
            // selection until the user picks an item.
            getAuthInfo().state = AuthInfo.AUTHSTATE_SELECTING_AUTHID;

            String msg;
            Locale loc = Locale.getDefault();
            if (Locale.JAPAN.equals(loc)) {
                msg = "認証に利用するアカウントを選択してください";
            } else {
                msg = "Please select the account to use for authentication";
            }
            // create account select dialog
            String[] names = new String[accounts.length];
            // names keeps the same order as accounts, so the index given to onClick maps straight
            // back to the Account.
            for(int i = 0; i < names.length;i++) {
                names[i] = accounts[i].name;
            }
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context)
                    .setTitle(msg)
                    .setCancelable(false)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same resume rules as the single-account case, applied to the account
                            // the user tapped.
                            getAuthInfo().googleID = accounts[which].name;

                            // check previous select accout id
                            SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
                            String preAuthID = prefs.getString(KEY_GOOGLE_ACCOUNT, "");
                            if (preAuthID.equals(getAuthInfo().googleID)) {
                                // Galnenia-token checking
                                String galneniaToken = prefs.getString(KEY_GALNENIA_TOKEN, "");
                                if (galneniaToken.length() > 0) {
                                    getAuthInfo().galneniaToken = galneniaToken;
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKING_ASOBIMOTOKEN;
                                } else {
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                                }
                            } else {
                                SharedPreferences.Editor editer = prefs.edit();
                                editer.putString(KEY_GOOGLE_ACCOUNT, getAuthInfo().googleID);
                                editer.commit();
                                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                            }

                            authMain();
                        }
                    });
            return alertDlgBuilder.create();
        }
    }

    /**
     * run get GoogleAuthToken task.
     */
    private static void getGoogleAuthToken() {
        // Runs on the background handler because AccountManager lookups and the token callback
        // should not block the UI thread.
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                AccountManager accountManager = AccountManager.get(UnityPlayer.currentActivity);
                Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

                Account targetAccount = null;
                SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
                String savedAuthID = prefs.getString(KEY_GOOGLE_ACCOUNT, "");
                // Matches by the name stored in preferences; if several accounts matched, the last
                // one would win.
                for (Account acc : accounts) {
                    if (savedAuthID.equals(acc.name)) {
                        targetAccount = acc;
                    }
                }

                // The stored account is no longer on the device, so the flow goes back to account
                // selection.
                if (targetAccount == null) {
                    // not found. go to Google-ID select screen
                    getAuthInfo().state = AuthInfo.AUTHSTATE_SELECTING_AUTHID;
                    authMain();
                } else {
                    // Passing the activity lets AccountManager show its own permission prompt; the
                    // callback is delivered on the background handler.
                    accountManager.getAuthToken(targetAccount, GAE_TOKEN_TYPE, null, UnityPlayer.currentActivity,
                            new GetGoogleTokenCallback(), ExtendedSharedActivity.getBgHandler());
                }
            }
        });
    }

    /**
     * get OAuth Token callback class
     */
    private static class GetGoogleTokenCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // getResult blocks until the request finishes and throws if the user refused or
                // the authenticator failed; this is acceptable because the callback runs on the
                // background handler.
                Bundle bundle = future.getResult();
                String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                // On success the state moves to the cookie exchange; a null or empty token leaves
                // the state unchanged, so authMain below asks for a token again.
                if (token != null && token.length() > 0) {
                    getAuthInfo().googleToken = token;
                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ACSID;
                } else {
                    // invalidate auth token cache
                    removeAuthTokenCache(bundle);
                }
            } catch (OperationCanceledException e) {
                // The user refused access or cancelled the prompt; this is terminal.
                getAuthInfo().state = AuthInfo.AUTHSTATE_GOOGLETOKEN_USER_DISALLOW;
            } catch (Throwable e) {
                // IOException, AuthenticatorException
                getAuthInfo().state = AuthInfo.AUTHSTATE_GOOGLETOKEN_ERROR;
                PluginUncaughtExceptionHandler.saveState(e);
            }
            // run mainLoop
            authMain();
        }

        /**
         * remove CachedAuthToken
         * @param bundle containing AccountManager.KEY_AUTHTOKEN
         */
        private void removeAuthTokenCache(Bundle bundle) {
            // Reads the token and account type from the result bundle and invalidates that cached
            // token, so the next request is not served the same value from cache.
            String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            String accountType = bundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
            AccountManager accountManager = AccountManager.get(UnityPlayer.currentActivity);
            accountManager.invalidateAuthToken(accountType, token);
        }
    }

    /**
     * get ASCID
     */
    private static void getACSID() {
        // The exchange runs on the background handler because it does blocking HTTP.
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                // Built once and reused for every attempt.
                final String httpUrl = getACSIDUri(getAuthInfo().googleToken);
                int trycnt = 0;
                while (trycnt < TRYGET_ACSID_MAX) {
                    trycnt++;

                    try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpParams httpParams = httpClient.getParams();
                        // Redirects are off so the login response, with its Set-Cookie, is what
                        // the cookie store records, instead of following the continue redirect.
                        httpParams.setBooleanParameter("http.protocol.handle-redirects", false);
                        HttpGet httpAuthGetRequest = new HttpGet(httpUrl);
                        HttpResponse res = httpClient.execute(httpAuthGetRequest);

                        int status = res.getStatusLine().getStatusCode();
                        // Any status except 500 counts as an answer, and success is decided only
                        // by the cookie; a 500 is logged and retried.
                        if (500 != status) {
                            boolean isGetToken = false;
                            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                            for (Cookie cookie : cookies) {
                                // Either cookie name is accepted; if both are present the last one
                                // read wins. It is stored as "name=value" so it can be used
                                // directly as a Cookie header.
                                if ("SACSID".equals(cookie.getName()) || "ACSID".equals(cookie.getName())) {
                                    getAuthInfo().acsID = cookie.getName() + "=" + cookie.getValue();
                                    isGetToken = true;
                                }
                            }

                            if (isGetToken) {
                                // Success ends the retries; each failure leaves its error state in
                                // place, so after three misses the last error is what Unity
                                // receives.
                                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ASOBIMOTOKEN;
                                // get GALNENIA ID token
                                break;
                            } else {
                                // ACSIDが取得できない
                                getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_COOKIE_ERROR;
                            }
                        } else {
                            // 通信エラー
                            getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_HTTP_ERROR;
                            try {
                                StringBuilder buf = new StringBuilder();
                                // The log text starts with the status, for example "status:500",
                                // followed by each body line.
                                buf.append(String.format("status:%d\n", status));

                                HttpEntity entity = res.getEntity();
                                InputStream in = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                while (true) {
                                    final String line = reader.readLine();
                                    if (line == null) {
                                        // Logged once the whole body has been read, then the outer
                                        // loop tries again.
                                        PluginUncaughtExceptionHandler.saveState(new Exception("ACSID_ERORR : " + status + buf.toString()));
                                        break;
                                    }
                                    buf.append(line + "\n");
                                }
                            } catch (Throwable e) {
                                PluginUncaughtExceptionHandler.saveState(e);
                            }
                        }
                    } catch (UnknownHostException e) {
                        // An unresolvable host will not succeed on retry, so the loop ends here
                        // with a terminal state.
                        getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_NETWORK_ERROR;
                        break;
                    } catch (Throwable e) {
                        // Any other exception also stops retrying.
                        getAuthInfo().state = AuthInfo.AUTHSTATE_ACSID_ERROR;
                        PluginUncaughtExceptionHandler.saveState(e);
                        break;
                    }
                } // end while
                // With redirects off, three 500 responses make three attempts and end in
                // ACSID_HTTP_ERROR; a cookie found on any attempt moves on to the galnenia token.
                authMain();
            }
        });
    }

    /**
     * get GalneniaToken
     */
    private static void getGalneniaToken() {
        // Fetches the galnenia token on the background handler, sending the login cookie it got in
        // the previous step.
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            public void run() {
                // The try encloses the whole loop, so any exception ends the remaining attempts
                // and sets a terminal error.
                try {
                    String acsid = getAuthInfo().acsID;
                    int trycnt = 0;
                    while (trycnt < TRYGET_ASOBIMOTOKEN_MAX) {
                        trycnt++;
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpUriRequest request = new HttpGet(getGalneniaTokenUri());
                        // The "name=value" string saved from the login cookie is sent as-is, which
                        // is how this request is authenticated.
                        request.setHeader("Cookie", acsid);
                        HttpResponse res = httpClient.execute(request);
                        if (null != res) {
                            if (res.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = res.getEntity();
                                final InputStream in = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                // Only the first body line is used as the token.
                                String galneniaToken = reader.readLine();
                                if (null != galneniaToken && galneniaToken.length() > 0) {
                                    // galnenia-tokenを保存
                                    SharedPreferences preferences = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editer = preferences.edit();
                                    editer.putString(KEY_GALNENIA_TOKEN, galneniaToken);
                                    editer.commit();
                                    getAuthInfo().setGalneniaToken(galneniaToken);
                                    // Shut down here because the break skips the shutdown at the
                                    // end of the loop body.
                                    httpClient.getConnectionManager().shutdown();
                                    break;
                                } else {
                                    // An empty or missing body, or a status other than 200, leaves
                                    // an error state and the loop tries again; after three
                                    // attempts that error is terminal.
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NOTFOUND;
                                    PluginUncaughtExceptionHandler.saveState(new Exception("res="+galneniaToken));
                                }
                            } else {
                                getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR;
                            }
                        } else {
                            getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_HTTP_ERROR;
                        }
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (UnknownHostException e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_NETWORK_ERROR;
                } catch (Exception e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOTOKEN_ERROR;
                }
                authMain();
            }
        });
    }

    /**
     * check GalneniaToken
     */
    static void checkGalneniaToken() {
        // Checks a stored galnenia token on the background handler; failures fall back to a fresh
        // Google sign-in rather than ending the flow.
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String asoToken = getAuthInfo().galneniaToken;
                    int trycnt = 0;
                    while (trycnt < TRYCHECK_ASOBIMOTOKEN_MAX) {
                        trycnt++;
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        final HttpGet get = new HttpGet(checkGalneniaTokenUri(asoToken));
                        HttpResponse res = httpClient.execute(get);
                        if (res != null) {
                            if (res.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = res.getEntity();
                                final InputStream in = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                String val = reader.readLine();
                                // Only a first body line of exactly "true" counts as valid; any
                                // other text, or no body, counts as invalid.
                                if (val != null && val.equals("true")) {
                                    // vaidation success
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_ASOBIMOID;
                                    httpClient.getConnectionManager().shutdown();
                                    break;
                                } else {
                                    // invaid token
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                                }
                            } else {
                                // Galnenia-token checking error may be other error...
                                getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                            }
                        } else {
                            getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                            PluginUncaughtExceptionHandler.saveState(new Exception("AsoTokenResponse=null"));
                        }
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (UnknownHostException e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_CHECKTOKEN_NETWORK_ERROR;
                } catch (Throwable e) {
                    // Any error other than an unknown host also falls back to sign-in, so a
                    // transient check failure triggers a new login instead of a terminal error.
                    getAuthInfo().state = AuthInfo.AUTHSTATE_GETTING_GOOGLETOKEN;
                    PluginUncaughtExceptionHandler.saveState(e);
                }

                authMain();
            }
        });
    }

    /**
     * get GalneniaID
     */
    static void getGalneniaID() {
        // Fetches the galnenia ID on the background handler with the current token; this is the
        // last step before COMPLETE.
        ExtendedSharedActivity.getBgHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String asoToken = getAuthInfo().galneniaToken;
                    int trycnt = 0;
                    while (trycnt < TRYGET_ASOBIMOID_MAX) {
                        trycnt++;

                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        final HttpGet get = new HttpGet(getGalneniaIDUri(asoToken));
                        HttpResponse res = httpClient.execute(get);
                        if (res != null) {
                            if (res.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = res.getEntity();
                                final InputStream in = entity.getContent();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                String asoId = reader.readLine();
                                // A non-empty first line is the ID and completes the flow; an
                                // empty body or a status other than 200 is retried.
                                if (null != asoId && asoId.length() > 0) {
                                    // ASO-ID save
                                    getAuthInfo().setGalneniaID(asoId);
                                    httpClient.getConnectionManager().shutdown();
                                    break;
                                } else {
                                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_NOTFOUND;
                                }
                            } else {
                                getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_HTTP_ERROR;
                            }
                        } else {
                            // other error
                            getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_ERROR;
                        }
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (UnknownHostException e) {
                    // As in the other steps, an unresolvable host ends the retries at once with a
                    // terminal state.
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_NETWORK_ERROR;
                } catch (Throwable e) {
                    getAuthInfo().state = AuthInfo.AUTHSTATE_ASOBIMOID_ERROR;
                    PluginUncaughtExceptionHandler.saveState(e);
                }
                authMain();
            }
        });
    }

    /**
     * authorize state send Unity
     */
    public static void sendAuthInfo() {
        // Called by authMain at every transition, so Unity receives intermediate steps as well as
        // the final state.
        final String json = getAuthInfo().getAuthJson();
        PluginMain.getInstance().unitySendMessage(AUTHINFO_RECEIVER, json);
    }

}
