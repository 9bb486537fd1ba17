package com.galnenia.auth;

/**  メールアドレス変更処理の種類
 */
public enum MailAccountReviseResultType{
	//成功
	SUCCESS,
	//ログインしていない
	ERROR_NOLOGIN,
	//新メールアドレスが登録済み
	ERROR_REGISTERED_40001,
	//新メールアドレスがアソビモIDに紐付いている
	ERROR_SAME_ID_40002,
	//ネットワークエラー
	NETWORK_ERROR,
	//パラメータなし
	ERROR_NOPARAM_10001,
	//アカウント未取得
	ERROR_NOACCOUNT_20001,
	//メール送信失敗
	ERROR_SENDMAIL_20002,
	//確認メールの送信回数制限
	ERROR_SENDMAIL4_40003,
	//パスワードハッシュが不正
	ERROR_NOASSOBIMOID_40004,
	//今回の新メールアドレスで以前に確認メールが送信されていて既に有効期限切れもしくは無効な場合
	ERROR_PASSWORD_40005,
	//その他エラー
	ERROR_MAIL
}
