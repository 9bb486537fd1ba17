/*
 * Builds the first auth dialog: a prompt text at the top and three buttons along the bottom for
 * Q&A, registration and login. The constructor wraps the manager's shared bitmaps in drawables,
 * and createUi adds the views, sizing text and margins through manager.dpToScaledPix. Each button
 * only calls back into AuthViewManager, which opens the web view or replaces this dialog. The
 * manager ignores these requests while its lock is set.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.galnenia.auth.util.AuthUtil;

/**
 * 一番最初に表示されるダイアログです。
 */
public class InitialSelectDialog extends AuthDialogBase {

    private BitmapDrawable button2BaseDrawable;
    private BitmapDrawable button3BaseDrawable;

    public InitialSelectDialog(Context context, AuthViewManager _manager, Bitmap dialogBmp, Bitmap buttonBmp, Bitmap buttonBmp2,
            Bitmap closeButtonBmp) {
        super(context, _manager, dialogBmp, buttonBmp, buttonBmp2, closeButtonBmp);
        // button3 gets its own BitmapDrawable built from the same bitmap as button1, so each
        // button holds a separate drawable instance.
        button1BaseDrawable = new BitmapDrawable(context.getResources(), buttonBmp);
        button2BaseDrawable = new BitmapDrawable(context.getResources(), buttonBmp2);
        button3BaseDrawable = new BitmapDrawable(context.getResources(), buttonBmp);
        dialogBaseDrawable = new android.graphics.drawable.BitmapDrawable(context.getResources(), dialogBmp);
    }

    /*
     * ダイアログ作成時に呼び出されます
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthUtil.DebugOutput("onCreate dialog");
    }

    /**
     * Called with the dialog's root layout. Views are added there with pixel sizes taken from
     * dpToScaledPix.
     */
    @Override
    protected void createUi(RelativeLayout dialogLayout) {

        /*
         * 選択してください文字
         */
        TextView txtInfo = new TextView(getOwnerActivity());
        txtInfo.setText(manager.getLocalize().GetString(MsgId.MSG_FIRST));
        // The text size is given in raw pixels, because dpToScaledPix has already applied both
        // density and scale.
        txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        txtInfo.setTextColor(AuthViewConst.FONT_BACECOLOR);

        LayoutParams layoutTxtDecsribeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 15 dp top margin scaled the same way, so the gap grows with the UI scale: at density 3
        // and scale 1.09 it is (int)(15 × 3 × 1.09) = 49 px.
        layoutTxtDecsribeParam.topMargin = manager.dpToScaledPix(15);
        layoutTxtDecsribeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dialogLayout.addView(txtInfo, layoutTxtDecsribeParam);

        /*
         * Q&Aの画面遷移ボタン
         */
        Button button1 = ViewUtil.createButton(MsgId.MSG_QA, button1BaseDrawable, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manager.createWebViewQandA();
            }
        }, manager, getOwnerActivity());
        // ViewUtil places the three buttons left, center and right along the bottom of the layout.
        ViewUtil.addButtonOnBottomLeft(dialogLayout, button1, manager);

        /*
         * 登録しますボタン
         */
        Button button2 = ViewUtil.createButton(MsgId.MSG_REGIST, button2BaseDrawable, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manager.createDialog(AuthViewManager.REGISTRY_DIALOG);
            }
        }, manager, getOwnerActivity());
        ViewUtil.addButtonOnBottomCenter(dialogLayout, button2, manager);

        /*
         * ログインしますボタン。
         */
        Button button3 = ViewUtil.createButton(MsgId.MSG_LOGIN, button3BaseDrawable, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manager.createDialog(AuthViewManager.LOGIN_DIALOG);
            }
        }, manager, getOwnerActivity());
        ViewUtil.addButtonOnBottomRight(dialogLayout, button3, manager);
    }

}
