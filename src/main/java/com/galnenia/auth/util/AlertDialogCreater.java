/*
 * Builds and immediately shows non-cancelable alert dialogs that report the outcome of
 * authentication steps: auto-auth, auto-login, menu login, registration, mail account revision,
 * password reset, and send confirmations. Each public factory maps a result enum value to a
 * localized message key, attaches buttons through the private helpers, and then hands the builder
 * to createTitleAlertDialog. That method splits an optional title out of the message, then
 * creates, shows and returns the dialog. The button helpers decide what happens after the dialog:
 * release the AuthViewManager lock, reopen the non-cancel login dialog, retry login, or open a web
 * page through the GalneniaAccount singleton. Menu-driven paths unlock the view, while auto-login
 * paths keep the user inside the login dialog.
 */
package com.galnenia.auth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.LoginResultType;
import com.galnenia.auth.MailAccountReviseResultType;
import com.galnenia.auth.PasswordResetResultType;
import com.galnenia.auth.RegisterResultType;
import com.galnenia.auth.ResultCode;
import com.galnenia.auth.view.AuthLocalize;
import com.galnenia.auth.view.AuthViewManager;
import com.galnenia.auth.view.MsgId;

public class AlertDialogCreater {

    /**
     * Alert for the automatic authentication step. The connection-style failures offer a reconnect
     * button that calls login() again, plus a link to the official site. A result with no case
     * keeps the empty message and gets no buttons at all.
     */
    public static AlertDialog createAutoAuthAlert(ResultCode result, final AuthViewManager view, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "";

        // A null result throws NullPointerException here, because a Java switch on an enum
        // dereferences its argument.
        switch (result) {
        case MAINTENANCE:
// MAINTENANCE 制限中
            msg = view.getLocalize().GetString("MSG_ERROR_002");
            // The reconnect helper sets the positive button and the official-site helper sets the
            // negative one, so the two calls do not overwrite each other.
            setReconnect(view.getLocalize(), view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
        case ERROR_NETWORK:
// ERROR_NETWORK ネットワーク未接続
            msg = autoAuthConnectionErrorDialog("MSG_ERROR_001", view, builder);
            break;
        case ERROR_CANT_FIND_GOOGLE_ACCOUNT:
// ERROR_CANT_FIND_GOOGLE_ACCOUNT Google Accountが登録されていない場合
            msg = view.getLocalize().GetString("MSG_ERROR_003");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the other cases, OK reports this code back through onAuthFinish,
                    // which ends the auth flow instead of offering a retry.
                    GalneniaAccount.getInstance().onAuthFinish(ResultCode.ERROR_CANT_FIND_GOOGLE_ACCOUNT);
                }
            });

            break;

        case ERROR_GALNENIA_ID:
// ERROR_GALNENIA_ID 未登録ユーザー
            msg = autoAuthConnectionErrorDialog("MSG_ERROR_043", view, builder);
            break;

        case ERROR_GALNENIA_TOKEN:
// ERROR_GALNENIA_TOKEN トークンのリフレッシュ失敗
            msg = autoAuthConnectionErrorDialog("MSG_ERROR_042", view, builder);
            break;
        }
        // The dialog is already showing when it is returned, so callers only keep the reference.
        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Alert for auto-login. Most cases reopen the non-cancel login dialog through
     * setOkButtonAtAutologin instead of releasing the view lock, which keeps the user inside the
     * login flow. Codes with no case produce a dialog that has no buttons.
     */
    public static AlertDialog createAutoLoginResultAlert(LoginResultType result, AuthViewManager view, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "";
// ログイン処理
        switch (result) {
// 未登録
        case ERROR_NOACCOUNT:
            msg = view.getLocalize().GetString("MSG_ERROR_006");
            setOkButtonAtAutologin(view, builder);
            break;
// 未接続
        case ERROR_NETWORK:
            msg = view.getLocalize().GetString("MSG_ERROR_004");
            setReconnect(view.getLocalize(), view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
// BAN グレー
        case ERROR_BAN:
            msg = view.getLocalize().GetString("MSG_ERROR_007");
            setOkButtonAtAutologin(view, builder);
            setContactButtonAtAuto(view.getLocalize(), view, builder);
            break;
// 会員切替不能
        case ERROR_CANNOT_OTHERLOGIN:
            msg = view.getLocalize().GetString("MSG_ERROR_008");
            setOkButtonAtAutologin(view, builder);
            setQandAButtonAtAutoLogin(view.getLocalize(), view, builder);
            break;
// メールアドレス未認証
        case ERROR_MAILADRESS:
            msg = view.getLocalize().GetString("MSG_ERROR_009");
            setOkButtonAtAutologin(view, builder);
            break;
// メンテナンス
        case ERROR_MAINTENANCE:
            msg = view.getLocalize().GetString("MSG_ERROR_005");
            setReconnect(view.getLocalize(), view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
// その他
        case ERROR_OTHER:
            msg = view.getLocalize().GetString("MSG_ERROR_010");
            setOkButtonAtAutologin(view, builder);
            setContactButtonAtAuto(view.getLocalize(), view, builder);
            break;
        }

        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Alert for a login started from the menu. Every button here calls setLock(false), so the menu
     * view becomes usable again whichever button the user presses. The exception is a code with no
     * case, which has no buttons.
     */
    public static AlertDialog createMenuLoginResultAlert(LoginResultType result, AuthViewManager view, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "";
// ログイン処理
        switch(result) {
// 成功
        case SUCCESS:
            // The login dialog is closed before the success message is shown, so only the alert
            // remains on screen.
            view.closeDialog();
            msg = view.getLocalize().GetString("MSG_LOGIN_SUCCESS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The order is unlock first, then finish the login, then close the menu scene.
                    // onCloseMenu runs last so the login result is handled before the menu goes
                    // away.
                    view.setLock(false);
                    GalneniaAccount.getInstance().onLoginFinish();// ログイン処理
                    GalneniaAccount.getInstance().onCloseMenu();// メニューシーンを閉じる
                }
            });
            break;
// 未登録
        case ERROR_NOACCOUNT:
            msg = view.getLocalize().GetString("MSG_ERROR_012");
            setOkButtonAtView(view, builder);
            break;
// 未接続
        case ERROR_NETWORK:
            msg = view.getLocalize().GetString("MSG_ERROR_011");
            setOkButtonAtView(view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
// BAN グレー
        case ERROR_BAN:
            msg = view.getLocalize().GetString("MSG_ERROR_013");
            setOkButtonAtView(view, builder);
            setContactButton(view.getLocalize(), view, builder);// 問い合わせボタンセット
            break;
// 会員切替不能
        case ERROR_CANNOT_OTHERLOGIN:
            msg = view.getLocalize().GetString("MSG_ERROR_014");
            setOkButtonAtView(view, builder);
            setQandAButton(view.getLocalize(), view, builder);// よくある質問ボタンセット
            break;
// メールアドレス未認証
        case ERROR_MAILADRESS:
            msg = view.getLocalize().GetString("MSG_ERROR_015");
            setOkButtonAtView(view, builder);
            break;
// その他
        case ERROR_OTHER:
            msg = view.getLocalize().GetString("MSG_ERROR_016");
            setOkButtonAtView(view, builder);
            setContactButton(view.getLocalize(), view, builder);// 問い合わせボタンセット
            break;
        }
        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Alert for registration results. Every handled case has an OK button that unlocks the view. A
     * few cases add a second, negative button for the FAQ or the official site.
     */
    public static AlertDialog createRegisterAlertDialog(RegisterResultType result, AuthViewManager view, Activity activity) {
        // result.toString() runs before the switch, so a null result fails on this logging line.
        AuthUtil.DebugOutput("createRegisterAlertDialog:" + result.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "";

        switch (result) {
// MAILキーワードエラー
        case ERROR_CHECKMAILERROR:
            msg = view.getLocalize().GetString("MSG_ERROR_017");
            setOkButtonAtView(view, builder);
            break;
// パスワード文字エラー
        case ERROR_PASSWORD_CHARS:
            msg = view.getLocalize().GetString("MSG_ERROR_018");
            setOkButtonAtView(view, builder);
            break;
// パスワード文字数エラー
        case ERROR_PASSWORD_CHARCOUNT:
            msg = view.getLocalize().GetString("MSG_ERROR_019");
            setOkButtonAtView(view, builder);
            break;
// ネットワークエラー
        case NETWORK_ERROR:
            msg = view.getLocalize().GetString("MSG_ERROR_020");
            setOkButtonAtView(view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
// ERROR_PARAM_10001
        case ERROR_PARAM_10001:
            msg = view.getLocalize().GetString("MSG_ERROR_021");
            setOkButtonAtView(view, builder);
            break;
// ERROR_REGISTERED_40001
        case ERROR_REGISTERED_40001:
            msg = view.getLocalize().GetString("MSG_ERROR_022");
            setOkButtonAtView(view, builder);
            setQandAButton(view.getLocalize(), view, builder);// よくある質問ボタンセット
            break;
// ERROR_SAME_ID_40002
        case ERROR_SAME_ID_40002:
            msg = view.getLocalize().GetString("MSG_ERROR_023");
            setOkButtonAtView(view, builder);
            setQandAButton(view.getLocalize(), view, builder);// よくある質問ボタンセット
            break;
// ERROR_MAIL_40003
        case ERROR_MAIL_40003:
            msg = view.getLocalize().GetString("MSG_ERROR_024");
            setOkButtonAtView(view, builder);
            break;
// ERROR_PASSWORD_NOSAME
        case ERROR_PASSWORD_NOSAME:
            msg = view.getLocalize().GetString("MSG_ERROR_039");
            setOkButtonAtView(view, builder);
            break;
        }
        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Alert for the mail-account revision request. Each handled case unlocks the view on OK. The
     * parameter-error and account-error cases also offer the contact page, but only when a contact
     * URL exists.
     */
    public static AlertDialog createRequestMailAccountReviseAlertDialog(MailAccountReviseResultType result, AuthViewManager view, Activity activity) {
        AuthUtil.DebugOutput("createRequestMailAccountReviseAlertDialog:" + result.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "";

        switch (result) {
// 未ログイン
        case ERROR_NOLOGIN:
            msg = view.getLocalize().GetString("MSG_ERROR_025");
            setOkButtonAtView(view, builder);
            break;
// ERROR_REGISTERED_40001
        case ERROR_REGISTERED_40001:
            msg = view.getLocalize().GetString("MSG_ERROR_026");
            setOkButtonAtView(view, builder);
            break;
// ERROR_SAME_ID_40002
        case ERROR_SAME_ID_40002:
            msg = view.getLocalize().GetString("MSG_ERROR_027");
            setOkButtonAtView(view, builder);
            break;
// ネットワークエラー
        case NETWORK_ERROR:
            msg = view.getLocalize().GetString("MSG_ERROR_028");
            setOkButtonAtView(view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
// ERROR_NOPARAM_10001
        case ERROR_NOPARAM_10001:
            msg = view.getLocalize().GetString("MSG_ERROR_029");
            setOkButtonAtView(view, builder);
            setContactButton(view.getLocalize(), view, builder);// 問い合わせボタンセット
            break;
// ERROR_NOACCOUNT_20001
        case ERROR_NOACCOUNT_20001:
            msg = view.getLocalize().GetString("MSG_ERROR_030");
            setOkButtonAtView(view, builder);
            break;
// ERROR_SENDMAIL_20002
        case ERROR_SENDMAIL_20002:
            msg = view.getLocalize().GetString("MSG_ERROR_031");
            setOkButtonAtView(view, builder);
            break;
// ERROR_SENDMAIL4_40003
        case ERROR_SENDMAIL4_40003:
            msg = view.getLocalize().GetString("MSG_ERROR_032");
            setOkButtonAtView(view, builder);
            break;
// ERROR_NOASSOBIMOID_40004
        case ERROR_NOASSOBIMOID_40004:
            msg = view.getLocalize().GetString("MSG_ERROR_033");
            setOkButtonAtView(view, builder);
            setContactButton(view.getLocalize(), view, builder);// 問い合わせボタンセット
            break;
// ERROR_PASSWORD_40005
        case ERROR_PASSWORD_40005:
            msg = view.getLocalize().GetString("MSG_ERROR_034");
            setOkButtonAtView(view, builder);
            break;
// ERROR_MAIL
        case ERROR_MAIL:
            msg = view.getLocalize().GetString("MSG_ERROR_040");
            setOkButtonAtView(view, builder);
            break;
        }
        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Alert for password reset results. It has the same unlock-on-OK pattern as the registration
     * and revision alerts.
     */
    public static AlertDialog createResetPasswordAlertDialog(PasswordResetResultType result, AuthViewManager view, Activity activity) {
        AuthUtil.DebugOutput("createResetPasswordAlertDialog:" + result.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "";

        switch (result) {
// ネットワークエラー
        case NETWORK_ERROR:
            msg = view.getLocalize().GetString("MSG_ERROR_035");
            setOkButtonAtView(view, builder);
            setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
            break;
// ERROR_NOACCOUNT_20002
        case ERROR_NOACCOUNT_20002:
            msg = view.getLocalize().GetString("MSG_ERROR_036");
            setOkButtonAtView(view, builder);
            break;
// ERROR_MAILSERVERTIMEOUT_20001
        case ERROR_MAILSERVERTIMEOUT_20001:
            msg = view.getLocalize().GetString("MSG_ERROR_037");
            setOkButtonAtView(view, builder);
            setContactButton(view.getLocalize(), view, builder);// 問い合わせボタンセット
            break;
// ERROR_MAIL_COUNT_40003
        case ERROR_MAIL_COUNT_40003:
            msg = view.getLocalize().GetString("MSG_ERROR_038");
            setOkButtonAtView(view, builder);
            break;
        // ERROR_MAIL uses its own message key, separate from the one the revision flow uses for
        // its ERROR_MAIL case.
        case ERROR_MAIL:
            msg = view.getLocalize().GetString("MSG_ERROR_041");
            setOkButtonAtView(view, builder);
            break;

        }
        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Confirmation after a reset mail is sent. Only an OK button is attached, and it releases the
     * view lock.
     */
    public static AlertDialog showSendSuccessDialog(String mailAdress, AuthViewManager view, Activity activity) {
        // String.format places mailAdress into the format specifier of the localized template. If
        // the template has no specifier, the extra argument is ignored and the address does not
        // appear.
        String msg = String.format(view.getLocalize().GetString(MsgId.MSG_RESET_CONFIRM), mailAdress);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setOkButtonAtView(view, builder);
        return createTitleAlertDialog(builder, msg);
    }

    /**
     * Overload with no address argument. It shows the fixed mail-update confirmation text with an
     * OK button that unlocks the view.
     */
    public static AlertDialog showSendSuccessDialog(AuthViewManager view, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setOkButtonAtView(view, builder);
        return createTitleAlertDialog(builder, view.getLocalize().GetString(MsgId.MSG_CONFIRM_UPDATE_MAIL));
    }

    /**
     * Shared body for the auto-auth connection errors. It looks up the message, attaches the
     * reconnect and official-site buttons to the caller's builder, and returns the text for
     * createTitleAlertDialog.
     */
    private static String autoAuthConnectionErrorDialog(String errMsg, AuthViewManager view, AlertDialog.Builder builder) {
        String msg = view.getLocalize().GetString(errMsg);
        setReconnect(view.getLocalize(), view, builder);// 再接続ボタンセット
        setOfficalSiteButton(view.getLocalize(), view, builder);// 公式サイトボタンセット
        return msg;
    }

    /**
     * Turns a message of the form "[title]body" into a dialog title and body. Any other text
     * becomes the whole message. For example, "[Notice]Retry later" loses its "[" to become
     * "Notice]Retry later", and splitting on "]" gives the title "Notice" and the body "Retry
     * later".
     */
    public static AlertDialog createTitleAlertDialog(AlertDialog.Builder builder, String msg) {
        // Only the presence of "[" is tested. The split below then expects a "]" followed by body
        // text, so localized strings that open with "[" must keep that shape.
        if (msg.contains("[")) {
            String convertedMsg = msg.replace("[", "");
            // String.split drops trailing empty strings, and the "]" argument is treated as a
            // regular expression that matches a literal bracket. Any text after a second "]" ends
            // up in splits[2] and is not shown.
            String[] splits = convertedMsg.split("]");

            builder.setTitle(splits[0]);
            builder.setMessage(splits[1]);
        }
        else {
            builder.setMessage(msg);
        }

        final AlertDialog alertDialog = builder.create();
        // This call has to come before show(), because window features can only be requested
        // before the dialog's content view is installed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot dismiss the dialog, so the user must press one
        // of the attached buttons and its listener always runs.
        alertDialog.setCancelable(false);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Official-site button. It occupies the negative slot, so calling it after another
     * negative-button helper on the same builder would replace that button. It unlocks the view
     * before leaving for the site.
     */
    private static void setOfficalSiteButton(AuthLocalize localize, final AuthViewManager viewManager, AlertDialog.Builder builder) {
        builder.setNegativeButton(localize.GetString(MsgId.MSG_OFFICIALSITE),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int which)
                {
                    viewManager.setLock(false);
                    GalneniaAccount.getInstance().openOfficialSite();
                }
            });
    }

    /**
     * FAQ button for the menu and view paths. It releases the lock and then opens the FAQ web
     * view.
     */
    private static void setQandAButton(AuthLocalize localize, final AuthViewManager viewManager, AlertDialog.Builder builder) {
        builder.setNegativeButton(localize.GetString(MsgId.MSG_QA),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int which)
                {
                    viewManager.setLock(false);
                    viewManager.createWebViewQandA();
                }
            });
    }

    /**
     * Auto-login variant. Instead of unlocking the view, it reopens the non-cancel login dialog
     * before showing the web view.
     */
    private static void setQandAButtonAtAutoLogin(AuthLocalize localize, final AuthViewManager viewManager, AlertDialog.Builder builder) {
        builder.setNegativeButton(localize.GetString(MsgId.MSG_QA),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int which)
                {
                    viewManager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
                    viewManager.createWebViewQandA();
                }
            });
    }

    /**
     * Contact button for the menu and view paths. When hasContactUrl() is false, nothing is added
     * and the dialog keeps only its OK button.
     */
    private static void setContactButton(AuthLocalize localize, final AuthViewManager viewManager, AlertDialog.Builder builder) {
        // The same URL check guards the auto-login variant below, so neither flow shows a contact
        // button that has nowhere to go.
        if (viewManager.hasContactUrl()) {
            builder.setNegativeButton(localize.GetString(MsgId.MSG_CONTACT),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        viewManager.setLock(false);
                        viewManager.createWebViewContact();
                    }
                });
        }
    }

    /**
     * Auto-login variant of the contact button. It reopens the non-cancel login dialog instead of
     * releasing the lock.
     */
    private static void setContactButtonAtAuto(AuthLocalize localize, final AuthViewManager viewManager, AlertDialog.Builder builder) {
        if (viewManager.hasContactUrl()) {
            builder.setNegativeButton(localize.GetString(MsgId.MSG_CONTACT),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        viewManager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
                        viewManager.createWebViewContact();
                    }
                });
        }
    }

    /**
     * Standard OK button for flows started from a view. Its only effect is to release the view
     * lock that was taken while the request ran.
     */
    private static void setOkButtonAtView(final AuthViewManager viewManager, AlertDialog.Builder builder) {
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
           {
              public void onClick(DialogInterface dialog,int which) 
              {
                 viewManager.setLock(false);
              }
           });
    }

    /**
     * Auto-login OK button. It reopens the login dialog that cannot be cancelled and leaves the
     * lock state untouched, so the user has to finish logging in.
     */
    private static void setOkButtonAtAutologin(final AuthViewManager view, AlertDialog.Builder builder) {
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
           {
              public void onClick(DialogInterface dialog,int which) 
              {
                 view.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
              }
           });
    }

    /**
     * Retry button placed in the positive slot. It replaces any OK button set earlier on the same
     * builder, so callers set either this one or OK, never both.
     */
    private static void setReconnect(AuthLocalize localize, final AuthViewManager viewManager, AlertDialog.Builder builder) {
        builder.setPositiveButton(localize.GetString(MsgId.MSG_NETWORK_RETRY), new DialogInterface.OnClickListener()
           {
              public void onClick(DialogInterface dialog,int which)
              {
                  // Starting the whole login again is the retry. The lock is not released here, so
                  // the view stays locked while the new attempt runs.
                  GalneniaAccount.getInstance().login();
              }
           });
    }
}
