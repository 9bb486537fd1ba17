package com.galnenia.auth;

/**  アカウント統合サーバーLegacyAuthAPIのエラーの種類
 */
public enum LegacyAuthResultType{
	//成功
	SUCCESS,
	//ネットワークエラー
	ERROR_NETWORK,
	//エラー発生
	ERROR_DEFAULT_10001,
	//エラー発生
	ERROR_NOPARAM_10002,
	//エラー発生
	ERROR_MASTERTOKEN_EXPIRATION_10003,
	//初回ログインしていない
	ERROR_NOUSER_20001,
	//初回ログインしていない
	ERROR_UPDATE_MISS_20002,
	//初回ログインしていない
	ERROR_UNNECESSARY_20003

}
