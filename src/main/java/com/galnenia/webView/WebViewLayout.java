/*
 * Single shared frame that holds every WebView. The static block creates the instance and calls
 * init when the class loads. init builds the frame for the current Unity activity and posts
 * AddContentViewTask to attach it. The initialized flag makes later init calls do nothing.
 */
package com.galnenia.webView;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewLayout {

	// 非公開静的プロパティ
	private static WebViewLayout instance = new WebViewLayout();
	
	// 非公開プロパティ
	private boolean initialized = false;
	
	// 公開プロパティ
	FrameLayout layout = null;
	
	// 非公開コンストラクタ
	private WebViewLayout() {
	}

	// 公開静的メソッド
	public static WebViewLayout getInstance() {
		return instance;
	}

	// 公開メソッド
	public void addView(View view) {
		layout.addView(view);
	}
	
	public void init() {
		
		if (initialized == false) {

			Activity activity = UnityPlayer.currentActivity;
			layout = new FrameLayout(activity);
			activity.runOnUiThread(new AddContentViewTask(this, activity));
	
			initialized = true;
		}
	}

	public void removeView(View view) {
		layout.removeView(view);
	}

	// スタティックコンストラクタ
	static {
		instance.init();
	}
}
