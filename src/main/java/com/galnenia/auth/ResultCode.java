package com.galnenia.auth;

// Google+−Facebook統合完了後に得られる結果コード定義
public enum ResultCode {
	// 成功
	SUCCESS,
	// GoogleIDが見つからない
	ERROR_CANT_FIND_GOOGLE_ACCOUNT,
	// ネットワークにアクセスできない
	ERROR_NETWORK,
	// アソビモIDを取得できない
	ERROR_GALNENIA_ID,
	// アソビモトークンを取得できない
	ERROR_GALNENIA_TOKEN,
	// ACCESS_WIFI_STATEなどのパーミッションが必要
	INTENT_ACCESS_PERMISSION,
	/** 起動時のFacebook、Google+ログインでInternetパーミッション以外を拒否 */
	ERROR_PERMISSION_CANCELLED,
	// メンテナンス中
	MAINTENANCE
}
