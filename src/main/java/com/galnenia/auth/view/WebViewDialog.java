/*
 * Shows a web page in a dialog that spans the screen width and nearly all of its height, with a
 * close button overlapping the top-right corner. The screen size is read in the constructor. show
 * builds the whole layout after the base show runs: an outer layout padded 15 dp top and bottom,
 * an inner layout that carries the dialog background and receives the WebView through createUi,
 * and the close button. Both the close button and the back key go through the manager's
 * closeWebViewDialog.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

/**
 * Dialog showing a web page
 *
 */
public class WebViewDialog extends AuthDialogBase {

    /**
     * Screen size in pixels, captured once at construction. A later rotation does not update these
     * values.
     */
    private int displayHeight,displayWidht;



    private String url;


    public WebViewDialog(Context context, AuthViewManager manager, Bitmap dialogBase,
                         Bitmap buttonBase,Bitmap button2Base,Bitmap closeBase,String url) {
        super(context, manager,dialogBase,buttonBase,button2Base,closeBase);

           //get screen width
        Point display=ResolveDeprecatedUtil.getDisplaySize(getOwnerActivity());



        displayHeight=display.y;
        displayWidht=display.x;



        // Only the dialog background is wrapped here. The closeBaseDrawable used for the close
        // button in show is inherited and is not set in this class.
        dialogBaseDrawable = new BitmapDrawable(context.getResources(), dialogBase);

        this.url=url;
    }

    @Override
    public void show() {
        // The base show runs first so that the window exists and its attributes can be changed.
        // Each call rebuilds the layout, and setContentView replaces any previous content.
        super.show();

        //モーダルの位置を変更
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // The window is pinned to the top centre and shifted 10 dp down, instead of sitting in the
        // default centred position.
        layout.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        layout.y=manager.dpToScaledPix(10);
        getWindow().setAttributes(layout);


        //WebViewが吸着する外枠レイアウト
        RelativeLayout  relativeLayout=new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams  relativeLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The height is the screen height minus 30 dp, which matches the 15 dp padding set above
        // and below. For example, if dpToScaledPix(30) returns 90, a 1920 px tall screen gives
        // 1830 px.
        relativeLayoutParams.height=displayHeight-manager.dpToScaledPix(30);
        relativeLayoutParams.width=displayWidht;

        relativeLayout.setPadding(0,manager.dpToScaledPix(15),0,manager.dpToScaledPix(15));
        // Clipping is turned off so the close button, raised by a negative margin, can still draw
        // into the top padding.
        relativeLayout.setClipChildren(false);
        relativeLayout.setClipToPadding(false);
        setContentView(relativeLayout,relativeLayoutParams);

        //内側の外枠レイアウト
        RelativeLayout  relativeLayoutInner=new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams  relativeLayoutParamsInnner=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParamsInnner.height=displayHeight-manager.dpToScaledPix(30);
        relativeLayoutParamsInnner.width=displayWidht;

        relativeLayoutInner.setPadding(manager.dpToScaledPix(5),manager.dpToScaledPix(5),manager.dpToScaledPix(5),manager.dpToScaledPix(5));

        ResolveDeprecatedUtil.setBackGround(relativeLayoutInner, dialogBaseDrawable);
        relativeLayout.addView(relativeLayoutInner,relativeLayoutParamsInnner);
        // createUi is called here, after the inner layout has its padding and background, and the
        // WebView fills that inner layout.
        createUi(relativeLayoutInner);

        //閉じるボタン
        Button closeButton= new Button(getOwnerActivity());
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuthUtil.DebugOutput("CloseBottunClicked");
                manager.closeWebViewDialog();
            }
        });
        ResolveDeprecatedUtil.setBackGround(closeButton, closeBaseDrawable);
        RelativeLayout.LayoutParams bottonLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(30),manager.dpToScaledPix(30));
        // The -10 dp top margin lifts the button above the inner frame. The button is added after
        // the inner layout, so it draws on top of it.
        bottonLayout.setMargins(0, manager.dpToScaledPix(-10), 0, 0);
        bottonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(closeButton,bottonLayout);
    }


    @Override
    void createUi(RelativeLayout relativeLayout) {
        WebView webView=new WebView(getOwnerActivity());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(url);
        relativeLayout.addView(webView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    }

    @Override
    public void onBackPressed() {
        // The back key closes the web view through the manager, the same path as the close button.
        manager.closeWebViewDialog();
    }



}
