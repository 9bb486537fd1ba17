/*
 * Builds the body of a dialog where the user enters a new mail address and their password, with
 * send and cancel buttons along the bottom. The two EditText fields are created here and handed to
 * ViewUtil.mailPasswordInput, which styles them and places them in a table. The fields are kept so
 * that the send handler can read their text later. Send passes both strings to the manager's
 * updateMailAddress, and cancel asks the manager to open the account update selection dialog
 * instead.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.util.ResolveDeprecatedUtil;

/**
 * new creation of input dialog
 *
 */
public class UpdateMailAddressDialog extends AuthDialogBase {


    /**
     * The input table gets this id after it is added to the layout.
     */
    private final int InputLayoutId=1;

    private BitmapDrawable button2BaseDrawable;
    /**
     * These are kept as fields so the send click handler, which runs later, reads whatever text is
     * in them at click time.
     */
    private EditText mailInput,passwordInput;


    public UpdateMailAddressDialog(Context context, AuthViewManager manager, Bitmap dialogBase,
                                     Bitmap buttonBase,Bitmap button2Base,Bitmap closeBase) {
        super(context, manager,dialogBase,buttonBase,button2Base,closeBase);
        button1BaseDrawable = new BitmapDrawable(context.getResources(), buttonBase);
        // This drawable is the background for the cancel button, while button1BaseDrawable is used
        // for send.
        button2BaseDrawable = new BitmapDrawable(context.getResources(), buttonBase);
    }


    @Override
    protected void createUi(RelativeLayout relativeLayout) {

        TextView txtInfo= new TextView(getOwnerActivity());

        txtInfo.setText(manager.getLocalize().GetString(MsgId.MSG_UPDATE_MAIL_MSG));
        txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        txtInfo.setTextColor(AuthViewConst.FONT_BACECOLOR);


        // The message gets a fixed height of 60 dp and starts 5 dp from the top. The input table
        // below is placed with this space in mind.
        RelativeLayout.LayoutParams  txtLayoutParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,manager.dpToScaledPix(60));
        txtLayoutParam.topMargin=manager.dpToScaledPix(5);
        txtLayoutParam.leftMargin=manager.dpToScaledPix(0);
        txtLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        relativeLayout.addView(txtInfo,txtLayoutParam);

        mailInput=new EditText(getOwnerActivity());
        passwordInput=new EditText(getOwnerActivity());

        // mailPasswordInput adds both fields to its rows, and a view that already has a parent
        // cannot be added again. Fresh EditTexts are therefore created just above on each createUi
        // call.
        TableLayout tableLayout= ViewUtil.mailPasswordInput(mailInput,passwordInput,manager,getOwnerActivity());

        //clear the password text when the field gets focus
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Any password typed earlier is wiped each time the field regains focus, so the
                // user must retype it in full.
                if(hasFocus){
                    passwordInput.setText("");
                }
            }
        });


        RelativeLayout.LayoutParams tableLayoutParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT);
        // The 90 dp top margin leaves room for the 60 dp message above it, which itself starts 5
        // dp from the top.
        tableLayoutParam.topMargin=manager.dpToScaledPix(90);
        //Vertical direction in the center
        tableLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(tableLayout,tableLayoutParam);
        tableLayout.setId(InputLayoutId);


        Button sendButton = new Button(getOwnerActivity());
        sendButton.setPadding(0, 0, 0, 0);
        sendButton.setText(manager.getLocalize().GetString(MsgId.MSG_SEND));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        sendButton.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
        sendButton.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
        ResolveDeprecatedUtil.setBackGround(sendButton,button1BaseDrawable);
        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both fields are read at click time with no check here, so empty strings reach
                // the manager unchanged.
                manager.updateMailAddress(mailInput.getText().toString(), passwordInput.getText().toString());
            }
        });

        // Send and cancel mirror each other. Both are BUTTON_W wide and 30 dp high and sit 5 dp
        // above the bottom; send is inset 30 dp from the left edge and cancel 30 dp from the
        // right.
        RelativeLayout.LayoutParams sendButtonLayout=new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W),manager.dpToScaledPix(30));

        // + relative position specification
        sendButtonLayout.alignWithParent = true;
        // + Rule (attaching to the bottom of the screen)
        sendButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        sendButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        // + Margin (slightly higher than the base layout for use)
        sendButtonLayout.leftMargin=manager.dpToScaledPix(30);
        sendButtonLayout.bottomMargin=manager.dpToScaledPix(5);
        relativeLayout.addView(sendButton, sendButtonLayout);


        Button cancelButton = new Button(getOwnerActivity());

        cancelButton.setPadding(0, 0, 0, 0);

        cancelButton.setText(manager.getLocalize().GetString(MsgId.MSG_CANCEL));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        cancelButton.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
        cancelButton.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
        ResolveDeprecatedUtil.setBackGround(cancelButton,button2BaseDrawable);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Cancel does not simply close the dialog. It switches to the account update
                // selection dialog through the manager.
                manager.createDialog(AuthViewManager.ACCOUNT_UPDATE_SELECT_DIALOG);
            }
        });
        RelativeLayout.LayoutParams buttonLayoutParams =new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W),manager.dpToScaledPix(30));

        // + relative position specification
        buttonLayoutParams.alignWithParent=true;
        // + Rule configuration (bottom of screen to fix)
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);


        // + Margin specification (slightly higher than the base layer for use)
        buttonLayoutParams.rightMargin=manager.dpToScaledPix(30);
        buttonLayoutParams.bottomMargin=manager.dpToScaledPix(5);

        relativeLayout.addView(cancelButton,buttonLayoutParams);
    }

}
