package com.galnenia.auth;

/** パスワード再発行処理の種類
 */
public enum PasswordResetResultType{
	//成功(再発行メール送信済み)
	SUCCESS,
	//メールアドレスが不正
	ERROR_MAIL,
	//ネットワークエラー
	NETWORK_ERROR,
	//メールサーバタイムアウト
	ERROR_MAILSERVERTIMEOUT_20001,
	//アカウント未取得のメールアドレス
	ERROR_NOACCOUNT_20002,
	//再発行メールの送信回数制限
	ERROR_MAIL_COUNT_40003,
}
