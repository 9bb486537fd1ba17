package com.galnenia.auth;

/** ゲーム側が実装する、GalneniaAccountからの通知を受けるリスナー
 */
public interface GalneniaAuthListener {
	//メールアドレスログイン完了
	public void onLoginFinish();
	//メニューを閉じた
	public void onCloseMenu();
	//その他のイベント(例:"WebSiteOpened:official")
	public void onOtherEvent(String event);
	//Google/Facebook認証の結果
	public void onAuthFinish(ResultCode code);
	//トークン更新の結果
	public void onRefreshToken(boolean result);
	//トークン確認の結果
	public void onCheckToken(boolean result);
}
