package com.galnenia.auth;

/** アカウント統合サーバーログインAPI の処理結果の種類
 */
public enum IntegrationAuthResultType{
	//成功
	SUCCESS,
	//アカウント未取得
	ERROR_NOACCOUNT,
	//アカウント制御中
	ERROR_BAN,
	//他プラットフォームのユーザーでログインできない
	ERROR_CANNOT_OTHERLOGIN,
	//ネットワークエラー
	ERROR_NETWORK,
	//トークン期限切れ
	ERROR_NOTOKEN_TIME,
	//その他エラー
	ERROR_OTHER
}
