/*
 * Drives the authentication UI. It holds one auth dialog at a time, an optional web-view dialog
 * and the last result alert, and hands each user request to a background task. init must run first
 * to set the activity and density, and loadResource reads the asset bitmaps that every dialog
 * constructor receives. A single lock flag gates the flow: createDialog, the web-view openers and
 * each request method do nothing while it is set, and each accepted request sets it before
 * starting its task. Task results either release the lock and switch dialogs through createDialog,
 * or show an alert from AlertDialogCreater.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.GalneniaAccountData;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.MailAccountReviseResultType;
import com.galnenia.auth.PasswordResetResultType;
import com.galnenia.auth.RegisterResultType;
import com.galnenia.auth.util.AlertDialogCreater;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 認証画面を管理するクラスです。
 */
public class AuthViewManager {

    /**
     * Dialog type codes read by createDialog's switch. CONTACT_DIALOG has no case there, because
     * the contact web view is opened by createWebViewContact instead.
     */
    public static final int INITIALSELECT_DIALOG = 1; // 最初に表示されるDialog
    public static final int REGISTRY_DIALOG = 2; // 新しく登録するときに使用するDialog
    public static final int REGISTRY_SENDMAIL_DIALOG = 3; // アカウント登録後のメール送信完了DiaLog
    public static final int LOGIN_DIALOG = 4; // ログインDialog
    public static final int RESETPASSWORD_DIALOG = 6; // パスワードリセットDialog
    public static final int LOGIN_DIALOG_NONCANCEL = 7; // ログインDialog(キャンセルができない時)
    public static final int ACCOUNT_UPDATE_SELECT_DIALOG = 9; // アカウント更新選択画面
    public static final int UPDATE_MAIL_DIALOG = 10; // アカウント更新画面
    public static final int CONTACT_DIALOG = 11; // お問い合わせWebView
    public static final int LOGIN_DIALOG_AFTERCHANGE = 12; // メールアドレス変更画面

    /**
     * 認証を行うActivityです。
     */
    private Activity ownerActivity;

    /**
     * ONの時、UIの操作を受けつけません。
     */
    private boolean isLock;

    /**
     * 文字列リソース読み込み用のローカライズ担当クラスです。
     */
    private AuthLocalize localizeManager;

    /**
     * UIのスケールです。basisWidthDpから算出される
     */
    private float scale;

    /**
     * 端末により異なる1dpあたりのpx数が入ります。
     */
    private float density;

    /**
     * 現在アプリ上に表示されているDialogです。(WebViewDialogは例外)
     */
    private AuthDialogBase nowDialog = null;

    /**
     * WebViewDialog。
     * 起動しているいないだけ管理しています
     */
    private WebViewDialog webViewDialog = null;

    /**
     * 結果表示用のアラートダイアログです。
     */
    private AlertDialog alertDialog = null;

    /**
     * 登録時に入力したメールアドレスを保持しておきます。
     */
    private String mail = "";

    /*
     * assetsから読み込むDialog生成用画像。画像のファイル名はすべてasoauth_~で、指定したパスの下に置けば読み込まれる。
     */

    /**
     * dialogの大元背景
     */
    private Bitmap dialogBmp = null;
    /**
     * ボタン１の背景。
     */
    private Bitmap buttonBmp = null;
    /**
     * ボタン２の背景。
     */
    private Bitmap buttonBmp2 = null;

    /**
     * ダイアログ自体を閉じるボタン。
     */
    private Bitmap closeButtonBmp = null;

    /**
     * チェックボックスON
     */
    private Bitmap checkBoxOnBmp = null;
    /**
     * チェックボックスのOFF
     */
    private Bitmap checkBoxOffBmp = null;

    /**
     * デフォルトのQ&AURL
     */
    private String qAndAURL = "http://auth.example/";

    /**
     * お問い合わせのURl
     */
    private String contactURL = null;

    /**
     * Records which login variant, LOGIN_DIALOG or LOGIN_DIALOG_NONCANCEL, createDialog opened
     * most recently. LOGIN_DIALOG_AFTERCHANGE reads it to decide whether to hide the close button,
     * and openLastOpendLoginMenu reopens it.
     */
    private int lastOpendLoginDialog = LOGIN_DIALOG;

    /*
     * 初期化を行います。
     */
    public void init(Activity ownerActivity, AuthLocalize manager) {
        // scale is not computed here. It stays 0 until reflashScale runs from loadResource or
        // createDialog, so dpToScaledPix returns 0 before then.
        this.ownerActivity = ownerActivity;
        localizeManager = manager;
        final DisplayMetrics dm = this.ownerActivity.getResources().getDisplayMetrics();
        // 端末における1dpのpx数を割り当てます。
        density = dm.density;
        isLock = false;
    }

    /**
     * このAuthViewManagerが所有するActivityを更新します。
     */
    public void reSetActivity(Activity _ownerActivity) {
        // Only the reference changes. Later dialogs, tasks and scale calculations use the new
        // activity, and the bitmaps already loaded are kept.
        ownerActivity = _ownerActivity;
    }

    /**
     * Converts dp to pixels through both the device density and the UI scale, truncating the
     * fraction. With density 3 and a portrait scale of 360 / 330 ≈ 1.09, 40 dp gives (int)(40 × 3
     * × 1.09) = 130 px.
     */
    public int dpToScaledPix(int dp) {
        return (int)(dp * density * scale);
    }

    /**
     *
     * trueの場合UIの操作をロックします
     */
    public void setLock(boolean _isWait) {
        // Each request method sets this before starting its task, and the task or
        // closeWebViewDialog clears it. While it is set, createDialog and new requests are
        // ignored.
        GalneniaAccount.getInstance().DebugOutput("setLock:" + _isWait);
        isLock = _isWait;
    }

    /**
     *
     * true:ロック false:ロック解除
     */
    public boolean getLock() {
        return isLock;
    }

    /*
     * ローカライズに使う、文字列やメッセージ表示を担当します。
     */
    public AuthLocalize getLocalize() {
        return localizeManager;
    }

    /**
     * 入力されたタイプに合ったDialogを生成・表示します。
     *
     * @param type
     *            現在存在するダイアログ。ただ、WebViewDialogは生成方法が異なるので生成を行いません。
     */
    public void createDialog(int type) {
        // Requests that arrive while locked, for example during a running task or with a web view
        // open, are dropped and not queued.
        if (!isLock) {
            if (nowDialog != null) {
                // Only one auth dialog is held at a time, so the previous one is dismissed before
                // the new one is built.
                nowDialog.dismiss();
            }
            // Recomputed on every call, so a dialog opened after a rotation gets the scale for the
            // current orientation and width.
            reflashScale();
            switch (type) {
            case INITIALSELECT_DIALOG:
                nowDialog = new InitialSelectDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                break;
            case REGISTRY_DIALOG:
                nowDialog = new ResistryDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                break;
            case REGISTRY_SENDMAIL_DIALOG:
                nowDialog = new ResistrySendMailDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                break;
            case LOGIN_DIALOG:
                nowDialog = new LoginDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp, checkBoxOnBmp, checkBoxOffBmp);
                // Records this variant, so a later LOGIN_DIALOG_AFTERCHANGE keeps the close button
                // and openLastOpendLoginMenu comes back here.
                lastOpendLoginDialog = LOGIN_DIALOG;
                LoginDialog loginDialog = (LoginDialog)nowDialog;
                // The logout button is shown only when authState is exactly "GalneniaAccount", and
                // the login button only when it is not. The two are mutually exclusive here.
                loginDialog.setLogoutbutton(GalneniaAccount.getInstance().authData.authState.equals(GalneniaAccountData.AUTHSTATE_ACOUNT));
                loginDialog.setLoginbutton(!GalneniaAccount.getInstance().authData.authState.equals(GalneniaAccountData.AUTHSTATE_ACOUNT));
                break;
            case LOGIN_DIALOG_NONCANCEL:
                nowDialog = new LoginDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp, checkBoxOnBmp, checkBoxOffBmp);
                // The non-cancel variant hides the close button, clears the fields and shows both
                // the login and the logout button, whatever the authState.
                nowDialog.setCloseButtonOff();
                LoginDialog loginDialog2 = (LoginDialog)nowDialog;
                loginDialog2.clearTextField();
                loginDialog2.setLogoutbutton(true);
                loginDialog2.setLoginbutton(true);
                lastOpendLoginDialog = LOGIN_DIALOG_NONCANCEL;
                break;
            case RESETPASSWORD_DIALOG:
                nowDialog = new ResetPasswordDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                nowDialog.setCloseButtonOff();
                break;
            case ACCOUNT_UPDATE_SELECT_DIALOG:
                nowDialog = new AccountUpdateSelectDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                AccountUpdateSelectDialog accountUpdateSelectDialog = (AccountUpdateSelectDialog)nowDialog;
                // setParameters receives whether authState equals the account state, the same test
                // the plain login dialog uses for its logout button.
                accountUpdateSelectDialog.setParameters(GalneniaAccount.getInstance().authData.authState.equals(GalneniaAccountData.AUTHSTATE_ACOUNT));
                nowDialog.setCloseButtonOff();
                break;
            case UPDATE_MAIL_DIALOG:
                nowDialog = new UpdateMailAddressDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
                nowDialog.setCloseButtonOff();
                break;
            case LOGIN_DIALOG_AFTERCHANGE:
                nowDialog = new LoginDialog(ownerActivity, this, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp, checkBoxOnBmp, checkBoxOffBmp);
                // Hides the close button only when the last login variant opened was the
                // non-cancel one; otherwise the close button stays.
                if (lastOpendLoginDialog == LOGIN_DIALOG_NONCANCEL) {
                    nowDialog.setCloseButtonOff();
                }
                LoginDialog loginDialog3 = (LoginDialog)nowDialog;
                loginDialog3.clearTextField();
                loginDialog3.setLogoutbutton(true);
                loginDialog3.setLoginbutton(true);
                break;
            }
            // Cancellation is disabled for every type, so the back key does not close the dialog.
            nowDialog.setCancelable(false);
            nowDialog.show();
        }
    }

    /*
     * 現在存在するDIALOGを破棄します。
     */
    public void closeDialog() {
        // Does nothing when no dialog is open. Clearing the field lets the next createDialog skip
        // the dismiss step.
        if (nowDialog != null) {
            nowDialog.dismiss();
            nowDialog = null;
        }
    }

    /**
     * Q&AのURLを設定します。
     */
    public void setQandAUrl(String url) {
        qAndAURL = url;
    }

    /**
     *
     *お問い合わせのURl
     */
    public void setContactUrl(String url) {
        contactURL = url;
    }

    public boolean hasContactUrl() {
        return contactURL != null && contactURL.contains("http");
    }

    /**
     * Q&AのURLから参照して、WebViewを表示します。
     */
    public void createWebViewQandA() {
        AuthUtil.DebugOutput("createWebViewQandA");
        // Opens nothing if a web view is already up or the UI is locked. The lock set here blocks
        // createDialog and all requests until closeWebViewDialog releases it.
        if (webViewDialog == null && !isLock) {
            setLock(true);
            // Only the background and close-button bitmaps are passed; both button bitmaps are
            // null.
            webViewDialog = new WebViewDialog(ownerActivity, this, dialogBmp, null, null, closeButtonBmp, qAndAURL);
            webViewDialog.show();
        }
    }

    /**
     * お問い合わせWebView画面を表示します。
     */
    public void createWebViewContact() {
        AuthUtil.DebugOutput("createWebViewContact");
        if (webViewDialog == null && !isLock) {
            setLock(true);
            // Uses contactURL as stored. This method does not check hasContactUrl, so the value
            // may be null here.
            webViewDialog = new WebViewDialog(ownerActivity, this, dialogBmp, null, null, closeButtonBmp, contactURL);
            webViewDialog.show();
        }
    }

    /*
     * 現在起動しているWebViewを破棄します。
     */
    public void closeWebViewDialog() {
        // Releases the lock that the web-view openers set. When no web view is open, the lock is
        // left as it is.
        if (webViewDialog != null) {
            webViewDialog.dismiss();
            webViewDialog = null;
            setLock(false);
        }
    }

    /**
     * Dismisses all three windows this class tracks. The lock is cleared only if a web view was
     * open, through closeWebViewDialog.
     */
    public void forceCloseAllDialog() {
        closeDialog();
        closeWebViewDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

    }

    /**
     * GalneniaAccountより、メールアドレスとパスワード2つと、パスワード確認用を取得、渡して登録処理を呼び出します。
     */
    public void tryResister(String _mail, String _pass, String _pass2) {
        AuthUtil.DebugOutput("Resister Mail=" + _mail);
        // The mail is saved only when the request is accepted, so getMail returns the address of
        // the last registration actually started.
        if (!getLock()) {
            setLock(true);
            this.mail = _mail;
            // Constructing the task already shows its progress spinner, before execute starts the
            // background work.
            RegisterAsyncTask task = new RegisterAsyncTask(_mail, _pass, _pass2);
            task.execute();
        }

    }

    /**
     * メールアドレスとパスワードを渡してログイン処理を呼び出します。
     *
     * @param isCryption
     *            :暗号化を行うかどうか
     */
    public void tryLogin(String _mail, String _pass, boolean isCryption) {
        AuthUtil.DebugOutput("TryLogin Mail=" + _mail);
        if (!getLock()) {
            setLock(true);
            LoginAsyncTask task = new LoginAsyncTask(_mail, _pass, isCryption);
            task.execute();
        }
    }

    public void tryLogout() {
        if (!getLock()) {
            setLock(true);
            LogoutAsyncTask task = new LogoutAsyncTask();
            task.execute();
        }
    }

    /**
     * Empty until the first accepted tryResister call.
     */
    public String getMail() {
        return mail;
    }

    /*
     * 使用するassetsフォルダ内の画像を読み込みます。
     */
    public void loadResource(String path) {
        // Computed first because the checkbox images below are sized with dpToScaledPix, which
        // depends on scale.
        reflashScale();
        InputStream is = null;
        AssetManager as = ownerActivity.getAssets();
        // Asset names are appended directly to path, so path needs its trailing separator. For
        // example, "auth/" yields "auth/asoauth_container.png".
        try {
            // Dialog背景
            is = as.open(path + "asoauth_container.png");
            dialogBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            // A missing or unreadable asset only logs the error. That bitmap is left as it was,
            // null on the first load, and loading continues with the next image.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure to close the stream ends loading here, so the images after this one
                // are not read.
                return;
            }
        }

        try {
            // ボタン１
            is = as.open(path + "asoauth_button_a.png");
            buttonBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // ボタン２
            is = as.open(path + "asoauth_button_b.png");
            buttonBmp2 = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // 閉じるボタン
            is = as.open(path + "asoauth_closebutton.png");
            closeButtonBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // チェックボックスOFF。
            is = as.open(path + "asoauth_checkbox_off.png");
            checkBoxOffBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Only the checkbox images are resized, to a 40 dp square at the current scale. The other
        // bitmaps keep their asset size.
        if (checkBoxOffBmp != null) checkBoxOffBmp = Bitmap.createScaledBitmap(checkBoxOffBmp, dpToScaledPix(40), dpToScaledPix(40), true);

        try {
            // チェックボックス。
            is = as.open(path + "asoauth_checkbox.png");
            checkBoxOnBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        if (checkBoxOnBmp != null) checkBoxOnBmp = Bitmap.createScaledBitmap(checkBoxOnBmp, dpToScaledPix(40), dpToScaledPix(40), true);

    }

    /**
     * メール送信します
     */
    public void sendResetPasswordMail(String mailaddress) {
        if (!getLock()) {
            setLock(true);
            PasswordResetAsyncTask task = new PasswordResetAsyncTask(mailaddress);
            task.execute();
        }
    }

    /**
     * Reopens whichever login variant was last shown. It goes through createDialog, so it is
     * ignored while locked.
     */
    public void openLastOpendLoginMenu() {
        createDialog(lastOpendLoginDialog);
    }

    public void showUpDateMailDialogEroor1() {
        // Shows the not-logged-in error without touching the lock. The alert is stored so that
        // forceCloseAllDialog can dismiss it.
        alertDialog = AlertDialogCreater.createRequestMailAccountReviseAlertDialog(MailAccountReviseResultType.ERROR_NOLOGIN, this, ownerActivity);
    }

    /**
     * 非同期でメールアドレスの変更を行います。
     */
    public void updateMailAddress(String newMailAddress, String oldPassword) {
        if (!getLock()) {
            setLock(true);
            UpdateMailAddresstAsyncTask task = new UpdateMailAddresstAsyncTask(newMailAddress, oldPassword);
            task.execute();
        }
    }

    /**
     * Gives an integer result, with the fraction dropped: 1081 px at density 3 gives 360 dp.
     */
    private int pixToDp(int px) {
        return (int)(px / density);
    }

    /*
     * 現状のdisplayの幅と基本サイズbasisWidthDpを比べてUIのscaleを算出する。
     */
    private void reflashScale() {
        // Every orientation other than portrait, including undefined, takes the landscape formula.
        Configuration conf = ownerActivity.getResources().getConfiguration();
        // The full display width in dp is used, not the dialog's width.
        int width = pixToDp(ResolveDeprecatedUtil.getDisplaySize(ownerActivity).x);
        final int basisWidthDp = 330;
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait example: a display 360 dp wide gives 360 / 330 ≈ 1.09.
            scale = (float)width / basisWidthDp;
        } else {
            // Landscape uses half the width, enlarged by 1.5. A display 640 dp wide gives 640 / 2
            // / 330 × 1.5 ≈ 1.45.
            scale = width / 2.0f / basisWidthDp * 1.5f;
        }
    }

    /*
     * ログインの処理を、非同期で行います。
     * 通信中はプログレスダイアログを表示し、キャンセルができないようにします。
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, LoginResultType> {

        private ProgressDialog dialog;
        private String mail;
        private String password;
        private Boolean doEncypt;

        public LoginAsyncTask(String mail, String pass, Boolean doEncypt) {
            this.mail = mail;
            password = pass;
            this.doEncypt = doEncypt;
            // The spinner is shown in the constructor, on the calling thread, before execute is
            // called. With cancelable off, the back key cannot dismiss it.
            dialog = new ProgressDialog(ownerActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
            dialog.setCancelable(false); // キャンセルを無効
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LoginResultType doInBackground(Void... args) {
            // Runs on the background thread. doEncypt is passed straight through to decide whether
            // the password is encrypted.
            return GalneniaAccount.getInstance().loginAccount(mail, password, doEncypt);
        }

        @Override
        protected void onPostExecute(LoginResultType result) {
            AuthUtil.DebugOutput("login2 result=" + result.toString());
            dialog.dismiss();
            // The result alert is kept in alertDialog. This method does not change the lock.
            alertDialog = AlertDialogCreater.createMenuLoginResultAlert(result, AuthViewManager.this, ownerActivity);
            // In development mode, a long toast also shows the auth version and the current
            // galneniaId.
            if (GalneniaAccount.getInstance().isDevelop()) {
                Toast.makeText(
                        ownerActivity,
                        "auth:Account,version:" + GalneniaAccount.getInstance().getVersion() + ",galneniaId:"
                                + GalneniaAccount.getInstance().getGalneniaID(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * ログアウト処理を行います。
     */
    private class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public LogoutAsyncTask() {
            dialog = new ProgressDialog(ownerActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
            dialog.setCancelable(false); // キャンセルを無効
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            // The logout call runs here, on the UI thread, before the empty doInBackground.
            GalneniaAccount.getInstance().logoutAccount();
        }

        @Override
        protected Void doInBackground(Void... args) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The lock is released, and the current auth dialog is closed without opening another.
            setLock(false);
            dialog.dismiss();
            closeDialog();
        }
    }

    /**
     * パスワードリセット処理を、非同期で行います。
     */
    private class PasswordResetAsyncTask extends AsyncTask<Void, Void, PasswordResetResultType> {

        private ProgressDialog dialog;
        private String mail;

        public PasswordResetAsyncTask(String mail) {
            this.mail = mail;
            dialog = new ProgressDialog(ownerActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
            dialog.setCancelable(false); // キャンセルを無効
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected PasswordResetResultType doInBackground(Void... args) {
            return GalneniaAccount.getInstance().resetPassword(mail);
        }

        @Override
        protected void onPostExecute(PasswordResetResultType result) {
            dialog.dismiss();
            if (result == PasswordResetResultType.SUCCESS) {
                // Unlocking must come first, because createDialog ignores calls while locked and
                // the login dialog would not open otherwise.
                setLock(false);
                createDialog(LOGIN_DIALOG_AFTERCHANGE);
                // The success alert, with the address the mail was sent to, is shown over the
                // newly opened login dialog.
                alertDialog = AlertDialogCreater.showSendSuccessDialog(mail, AuthViewManager.this, ownerActivity);
            } else {
                // On failure, the lock stays set while the error alert built from the result is
                // shown.
                alertDialog = AlertDialogCreater.createResetPasswordAlertDialog(result, AuthViewManager.this, ownerActivity);
            }
        }
    }

    /**
     * アカウント登録処理を、非同期で行います。
     */
    private class RegisterAsyncTask extends AsyncTask<Void, Void, RegisterResultType> {

        private ProgressDialog dialog;
        private String mail;
        private String password;
        private String password2;

        public RegisterAsyncTask(String mail, String pass, String pass2) {
            this.mail = mail;
            password = pass;
            password2 = pass2;
            dialog = new ProgressDialog(ownerActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Now Loading...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
            dialog.setCancelable(false); // キャンセルを無効
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected RegisterResultType doInBackground(Void... args) {
            return GalneniaAccount.getInstance().registerAccount(mail, password, password2);
        }

        @Override
        protected void onPostExecute(RegisterResultType result) {
            dialog.dismiss();
            if (result == RegisterResultType.SUCCESS) {
                setLock(false);
                // Same order as the password reset: unlock first, then open the mail-sent dialog.
                createDialog(REGISTRY_SENDMAIL_DIALOG);
            } else {
                alertDialog = AlertDialogCreater.createRegisterAlertDialog(result, AuthViewManager.this, ownerActivity);
            }
        }
    }

    /**
     * アカウント変更完了処理を、非同期で行います。
     */
    public class UpdateMailAddresstAsyncTask extends AsyncTask<Void, Void, MailAccountReviseResultType> {

        private ProgressDialog progressDialog;
        private String newMail;
        private String oldPassword;

        public UpdateMailAddresstAsyncTask(String newMail, String oldPassword) {
            this.newMail = newMail;
            this.oldPassword = oldPassword;
            progressDialog = new ProgressDialog(ownerActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Now Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // スタイルを設定
            progressDialog.setCancelable(false); // キャンセルを無効
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected MailAccountReviseResultType doInBackground(Void... args) {
            return GalneniaAccount.getInstance().changeMailaddress(newMail, oldPassword);
        }

        @Override
        protected void onPostExecute(MailAccountReviseResultType result) {
            progressDialog.dismiss();
            if (result == MailAccountReviseResultType.SUCCESS) {
                setLock(false);
                // Opens the login dialog with cleared fields. Its close button follows the last
                // login variant, as in the password reset path.
                createDialog(LOGIN_DIALOG_AFTERCHANGE);
                alertDialog = AlertDialogCreater.showSendSuccessDialog(AuthViewManager.this, ownerActivity);
            } else {
                alertDialog = AlertDialogCreater.createRequestMailAccountReviseAlertDialog(result, AuthViewManager.this, ownerActivity);
            }
        }

    }

}
