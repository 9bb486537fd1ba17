/*
 * Collects a mail address for a password-reset request. An info message sits at the top, a one-row
 * table holds the mail field above the buttons, and send and cancel buttons sit in the bottom
 * corners. Send passes the field text to manager.sendResetPasswordMail; cancel opens the
 * account-update selection dialog.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galnenia.auth.util.AuthUtil;

public class ResetPasswordDialog extends AuthDialogBase {

	private final int InputLayoutId = 1;
	
	private EditText mailInput;
	private BitmapDrawable button2BaseDrawable;
	
	public ResetPasswordDialog(Context context,
			AuthViewManager manager,
			Bitmap dialogBMp,
			Bitmap buttonBmp,
			Bitmap buttonBmp2,
			Bitmap closeBmp)
	{
		super(context, manager, dialogBMp, buttonBmp, buttonBmp2, closeBmp);
		// Send and cancel each get their own drawable, both built from buttonBmp.
		button1BaseDrawable = new BitmapDrawable(
				context.getResources(),
				buttonBmp);
		button2BaseDrawable = new BitmapDrawable(
				context.getResources(),
				buttonBmp);
	}
	
	@Override
	protected void createUi(RelativeLayout relativeLayout)
	{
		// メッセージ
		final TextView txtInfo = new TextView(getOwnerActivity());
		txtInfo.setText(manager.getLocalize().GetString(MsgId.MSG_RESET_INFO));
		txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT)); //font size
		txtInfo.setTextColor(AuthViewConst.FONT_BACECOLOR);
		// The height is fixed at 60 dp rather than wrapping the message.
		RelativeLayout.LayoutParams txtLayoutParam =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						manager.dpToScaledPix(60));
		txtLayoutParam.topMargin = manager.dpToScaledPix(10);		
		txtLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayout.addView(txtInfo,txtLayoutParam);
		
		//TableLayout拡張レイアウトの作成
        TableLayout tableLayout = new TableLayout(getOwnerActivity());
        RelativeLayout.LayoutParams tableLayoutParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tableLayoutParam.alignWithParent = true;
        // A 65 dp bottom margin clears the buttons, which are 30 dp tall and 5 dp above the bottom
        // edge. That takes 35 dp, leaving a 30 dp gap.
        tableLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        tableLayoutParam.bottomMargin = manager.dpToScaledPix(65);
        relativeLayout.addView(tableLayout,tableLayoutParam);
        tableLayout.setId(InputLayoutId);//TableLayoutを一意にする（親レイアウトの中で）        
        
        
        mailInput = new EditText(getOwnerActivity());
        // The input type joins the plain-text class with the e-mail-address variation and the
        // auto-complete flag.
        TableRow  mailRow = ViewUtil.inputRow(MsgId.MSG_MAILADDRESS, MsgId.MSG_MAILADDRESS, mailInput, manager , InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, getOwnerActivity());
		tableLayout.addView(mailRow);
		
		
		//submitshボタン
		Button sendButton = ViewUtil.createButton(
                MsgId.MSG_SEND, 
                button1BaseDrawable, 
                new  View.OnClickListener() 
                {
					 @Override
					 public void onClick(View v) 
					 {
                            // The text is read at click time and sent as typed; it is neither
                            // trimmed nor checked here, and an empty string is passed on.
                            manager.sendResetPasswordMail(mailInput.getText().toString());
					 }
				}, manager,this.getOwnerActivity());
		RelativeLayout.LayoutParams sendButtonLayout =
				new RelativeLayout.LayoutParams(
						manager.dpToScaledPix(AuthViewConst.BUTTON_W),
						manager.dpToScaledPix(30));
		// Send sits bottom-left with a 30 dp side margin and a 5 dp bottom margin; cancel mirrors
		// it on the right.
		sendButtonLayout.alignWithParent = true;
		sendButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sendButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		sendButtonLayout.leftMargin = manager.dpToScaledPix(30);
		sendButtonLayout.bottomMargin = manager.dpToScaledPix(5);
		relativeLayout.addView(sendButton, sendButtonLayout);
		
		
		Button cancelButton = ViewUtil.createButton(
                MsgId.MSG_CANCEL, 
                button2BaseDrawable, 
                new  View.OnClickListener() 
                {
					 @Override
					 public void onClick(View v)
					 {
						  AuthUtil.DebugOutput("SubmitBottunClicked");
						  manager.createDialog(AuthViewManager.ACCOUNT_UPDATE_SELECT_DIALOG);
					 }
				}, manager,this.getOwnerActivity());
		RelativeLayout.LayoutParams buttonLayoutParams =
				new RelativeLayout.LayoutParams(
						manager.dpToScaledPix(AuthViewConst.BUTTON_W),
						manager.dpToScaledPix(30));
		buttonLayoutParams.alignWithParent = true;
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayoutParams.rightMargin = manager.dpToScaledPix(30);		
		buttonLayoutParams.bottomMargin = manager.dpToScaledPix(5);
		relativeLayout.addView(cancelButton, buttonLayoutParams);			 
	}
}
