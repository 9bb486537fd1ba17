/*
 * Builds the body of a dialog telling the user that a confirmation mail was sent to the address
 * held by the manager, with a single OK button below the message. The base class supplies the
 * frame and calls createUi with the layout to fill. The OK handler closes the dialog through the
 * manager and then notifies the account singleton that the menu has closed.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

/**
 * create new view (New account creation confirmation e-mail has been sent)
 *
 */
public class ResistrySendMailDialog extends AuthDialogBase {
    public ResistrySendMailDialog(Context context, AuthViewManager manager,
            Bitmap dialogBmp,Bitmap buttonBmp,Bitmap button2Bmp,Bitmap closeBmp) {
        super(context, manager,dialogBmp,buttonBmp,button2Bmp,closeBmp);

        // Only the first button bitmap is wrapped, because the single OK button is the only button
        // drawn.
        button1BaseDrawable = new BitmapDrawable(context.getResources(), buttonBmp);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void createUi(RelativeLayout relativeLayout) {

        TextView info = new TextView(getOwnerActivity());
        info.setTextColor(AuthViewConst.FONT_BACECOLOR);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));

        // The localized message is used as a format string, and its placeholder is filled with the
        // mail address from the manager. A message with no placeholder shows no address, since
        // String.format ignores extra arguments.
        String sendmailinfo= String.format(manager.getLocalize().GetString(MsgId.MSG_CONFIRM_MAIL),manager.getMail());

        info.setText(sendmailinfo);


        RelativeLayout.LayoutParams infoLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The message is pinned to the top with a 10 dp margin, and the OK button is pinned to the
        // bottom, so neither view is positioned relative to the other.
        infoLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoLayout.topMargin=manager.dpToScaledPix(10);
        relativeLayout.addView(info,infoLayout);

        Button okButton= new Button(getOwnerActivity());
        okButton.setText("OK");
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        okButton.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
        okButton.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
        ResolveDeprecatedUtil.setBackGround(okButton,button1BaseDrawable);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The dialog is closed before the account singleton is told that the menu closed.
                manager.closeDialog();
                GalneniaAccount.getInstance().onCloseMenu();
            }
        });

        // The button is BUTTON_W wide and 30 dp high, both scaled, and sits centred 5 dp above the
        // bottom edge.
        RelativeLayout.LayoutParams okButtonLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W),manager.dpToScaledPix(30));
        okButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okButtonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okButtonLayout.bottomMargin=manager.dpToScaledPix(5);

        relativeLayout.addView(okButton, okButtonLayout);
    }

}
