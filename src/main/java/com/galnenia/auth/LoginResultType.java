package com.galnenia.auth;

/** ログイン処理の種類
 */
public enum LoginResultType{
	//統合ログイン成功(レガシートークンも取得してある)
	SUCCESS,
	//ネットワークにアクセスできなかった
	ERROR_NETWORK,

	//メンテナンス中
	ERROR_MAINTENANCE,
	//アカウント未取得
	ERROR_NOACCOUNT,
	//アカウント制御中
	ERROR_BAN,
	//他プラットフォームのユーザーでログインできない
	ERROR_CANNOT_OTHERLOGIN,
	//メールアドレストークンだったが、メールアドレスが入力されていない
	ERROR_MAILADRESS,
	//その他エラー
	ERROR_OTHER,
}
