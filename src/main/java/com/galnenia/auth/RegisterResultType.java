package com.galnenia.auth;

/** アカウント登録処理の種類
 */
public enum RegisterResultType{
	//成功(確認メール送信済み)
	SUCCESS,
	//パスワードと確認用パスワードが一致しない
	ERROR_PASSWORD_NOSAME,
	//メールアドレスが不正
	ERROR_CHECKMAILERROR,
	//パスワードに使えない文字がある
	ERROR_PASSWORD_CHARS,
	//パスワードの文字数が範囲外
	ERROR_PASSWORD_CHARCOUNT,
	//ネットワークエラー
	NETWORK_ERROR,
	//パラメータなし
	ERROR_PARAM_10001,
	//メールアドレスが登録済み
	ERROR_REGISTERED_40001,
	//メールアドレスがアソビモIDに紐付いている
	ERROR_SAME_ID_40002,
	//確認メールの送信回数制限
	ERROR_MAIL_40003,
}
