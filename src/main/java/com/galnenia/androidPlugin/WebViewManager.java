/*
 * Keeps one process-wide registry of web views keyed by small integer IDs, so callers can drive
 * each view by number. create picks the lowest free ID, builds one shared full-screen FrameLayout
 * on the current Unity activity the first time it is needed, and stores a new Webview under that
 * ID. Every other per-view call looks the ID up and does nothing when it is absent. Webview
 * instances call addView and removeView to attach themselves to the shared layout, and read the
 * cancel-schema list from their URL-loading callback.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WebViewManager
{
	/**
	 * Returned by both create overloads in place of an ID when createID finds no free slot.
	 */
	final static int FAILURE_CREATE_MAX = -1;

	private static WebViewManager instance;
	private FrameLayout layout = null;
	private HashMap<Integer, Webview> webViewList = new HashMap<Integer, Webview>();

	/**
	 * Each Webview's URL-loading callback reads this on the UI thread while add and remove may
	 * come from other threads; the synchronized wrapper makes each single call atomic. Duplicate
	 * entries are kept.
	 */
	private List<String> cancelSchemaList = Collections.synchronizedList(new ArrayList<String>());

	static public WebViewManager getInstance()
	{
		if (instance == null)
		{
			instance = new WebViewManager();
		}
		return instance;
	}

	public int create(String url)
	{
		int reslutID;

		reslutID = createID();

		if(reslutID == FAILURE_CREATE_MAX)
		{
			return FAILURE_CREATE_MAX;
		}

		if(layout == null)
		{
			createLayout();
		}

		Webview newWebview = new Webview();
		newWebview.create(url, reslutID);

		// This put reserves the ID, so the next createID scan skips it.
		webViewList.put(reslutID, newWebview);

		return reslutID;
	}

	public int create(String url, int leftMergon, int topmergon, int width, int height)
	{
		int reslutID;

		reslutID = create(url);

		// Creation and the rect change both post work to the UI thread in that order, so the rect
		// is applied to the view the creation step built.
		setRect(reslutID, leftMergon, topmergon, width, height);

		return reslutID;
	}

	public void destroy(int webViewID)
	{
		//webViewID値のレイアウトの破棄

		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).destroy();
			// The ID is freed at once and can be handed out by the next create, even while the
			// view's teardown is still queued on the UI thread.
			webViewList.remove(webViewID);
		}
	}

	public void loadURL(int webViewID, String url)
	{
		//webViewID値のレイアウトのURL設定

		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).loadURL(url);
		}
	}

	public void loadData(int webViewID, String data, String mimeType, String encoding)
	{
		//webViewID値のレイアウトのURL設定（html直接制御用）

		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).loadData(data, mimeType, encoding);
		}
	}

	public void setRect(int webViewID, int leftMargin, int topMargin, int width, int height)
	{
		//webViewID値のレイアウトの表示位置設定

		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).setRect(leftMargin, topMargin, width, height);
		}
	}

	public void setVisibility(int webViewID, boolean isVisible)
	{
		//webViewID値のレイアウトの表示状態変更

		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).setVisibility(isVisible);
		}
	}

	public void goBackPage(int webViewID)
	{
		//WebViewを一つ戻る
		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).goBackPage();
		}
	}

	public void goForwardPage(int webViewID)
	{
		//WebViewを一つ進める
		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).goForwardPage();
		}
	}

	public void reloadPage(int webViewID)
	{
		//WebViewをリロード
		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).reloadPage();
		}
	}

	public void postURL(int webViewID, String url, byte[] postData){
		//Urlにpostする
		if(webViewList.containsKey(webViewID))
		{
			webViewList.get(webViewID).postURL(url, postData);
		}
	}

	public void addSchema(String schema)
	{
		cancelSchemaList.add(schema);
	}

	public void removeSchema(String schema)
	{
		// Removes only the first match, so a schema added twice stays registered until it is
		// removed twice.
		cancelSchemaList.remove(schema);
	}

	public boolean schemaContains(String schema)
	{
		return cancelSchemaList.contains(schema);
	}

	/**
	 * Scans for the lowest non-negative ID not in the map: with IDs 0, 1 and 3 in use it returns
	 * 2.
	 */
	private int createID()
	{
		final int WEBVIEW_ID_MAX = Integer.MAX_VALUE;

		//まだ使われていないIDを返す
		for(int i = 0; i < WEBVIEW_ID_MAX; i++)
		{
			if(!webViewList.containsKey(i))
			{
				return i;
			}
		}

		return FAILURE_CREATE_MAX;
	}

	private void createLayout()
	{
		Activity activity = UnityPlayer.currentActivity;
		// The field is set at once on the calling thread so that later Webview runnables find it;
		// attaching it to the activity waits for the UI thread.
		layout = new FrameLayout(activity.getApplicationContext());

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
				activity.addContentView(layout, param);
			}
		});
	}

	public void addView(View view)
	{
		layout.addView(view);
	}

	public void removeView(View view)
	{
		layout.removeView(view);
	}
}
