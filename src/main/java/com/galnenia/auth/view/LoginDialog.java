/*
 * Builds the login form inside the relative layout that the base dialog supplies: mail and
 * password fields, an account-update button, a save-password checkbox with its label, a Q&A
 * button, and optional logout and login buttons. The flags set by setLogoutbutton, setLoginbutton
 * and clearTextField are read only inside createUi, so they must be set before createUi is called.
 * With a saved account, the mail field is prefilled and the password field shows one "x" per
 * stored password character. isChangePass then decides whether a login click sends the typed text
 * or the stored password.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.AuthUtil;

public class LoginDialog extends AuthDialogBase {

	/**
	 * Ids exist only so that RelativeLayout rules can anchor to these views, so each must differ
	 * from the others in the same parent.
	 */
	private final int InputLayoutId = 1;
	private final int SaveCheckBoxLayoutId = 2;
	private final int loginbuttonId = 3;

	protected BitmapDrawable checkOnDrawable = null;
	protected BitmapDrawable checkOffDrawable = null;

	private CheckBox saveCheckBox;
	private EditText mailInput;
	private EditText passwordInput;
	/**
	 * True once the password field holds text the user typed rather than the placeholder. It
	 * starts true when no account is saved, and any focus on the field sets it.
	 */
	private boolean isChangePass = false;
	/**
	 * Set by clearTextField and checked after the prefill, so blank fields win over saved values.
	 */
	private boolean isClear = false;
	private boolean logoutbutton = false;
	private boolean loginbutton = false;
	private BitmapDrawable button2BaseDrawable;
	private BitmapDrawable button3BaseDrawable;

	public LoginDialog(Context context,
			AuthViewManager manager,
			Bitmap dialogBMp,
			Bitmap buttonBmp,
			Bitmap buttonBmp2,
			Bitmap closeBmp,
			Bitmap checkOnBmp,
			Bitmap checkOffBmp) {
		super(context, manager, dialogBMp, buttonBmp, buttonBmp2, closeBmp);
		// Each button gets its own BitmapDrawable: buttons 1 and 2 draw buttonBmp, and button 3,
		// the login button, draws buttonBmp2.
		button1BaseDrawable = new BitmapDrawable(context.getResources(),buttonBmp);
		button2BaseDrawable = new BitmapDrawable(context.getResources(),buttonBmp);
		button3BaseDrawable = new BitmapDrawable(context.getResources(),buttonBmp2);
	}
	public void setLogoutbutton(boolean flag){
		logoutbutton = flag;
	}
	public void setLoginbutton(boolean flag){
		loginbutton = flag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void createUi(RelativeLayout relativeLayout) {

		// This one read drives three things: the prefill, the checkbox's starting state and the
		// starting value of isChangePass.
		boolean isSaved = GalneniaAccount.getInstance().getSaveFlag();
		if(!isSaved){
			isChangePass = true;
		}


		//TableLayout拡張レイアウトの作成
		mailInput = new EditText(getOwnerActivity());
		passwordInput = new EditText(getOwnerActivity());
		TableLayout tableLayout = ViewUtil.mailPasswordInput(mailInput, passwordInput, manager,this.getOwnerActivity());

		// Every focus gain empties the field, including text already typed. This keeps the
		// placeholder x's from ever being read as the password.
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus){
					isChangePass = true;
					passwordInput.setText("");
				}
			}
		});
		if(isSaved){
			mailInput.setText(GalneniaAccount.getInstance().getAccountID());
			String dummyPass = "";
			// Only the length is shown. For example, a stored length of 6 gives "xxxxxx", and a
			// length of 0 leaves the field empty.
			int passwordNum = GalneniaAccount.getInstance().getAccountPasswordNum();
			for(int i=0; i<passwordNum;i++){
				dummyPass = dummyPass + "x";
			}
			passwordInput.setText(dummyPass);

		}
		if(isClear){
			mailInput.setText("");
			passwordInput.setText("");
		}

		relativeLayout.addView(tableLayout);
		// Id 1 is the anchor for the BELOW rules of the change button and the save checkbox.
		tableLayout.setId(InputLayoutId); //TableLayoutを一意にする（親レイアウトの中で）
		tableLayout.setPadding(0, manager.dpToScaledPix(10), 0, 0);
		
		
		// Opens the account-update selection dialog, which ResetPasswordDialog's cancel button
		// also opens.
		Button change = ViewUtil.createButton(MsgId.MSG_UPDATE_ACCOUNT, button1BaseDrawable, new  View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 manager.createDialog(AuthViewManager.ACCOUNT_UPDATE_SELECT_DIALOG);
			 }
			}, manager,this.getOwnerActivity());
		RelativeLayout.LayoutParams changeLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W), manager.dpToScaledPix(30));

		changeLayout.alignWithParent = true;
		changeLayout.addRule(RelativeLayout.BELOW,InputLayoutId);
		// Anchors to loginbuttonId, which exists only when the login button is shown. Without it
		// the rule has no target, and alignWithParent decides the position.
		changeLayout.addRule(RelativeLayout.ALIGN_RIGHT,loginbuttonId);
		changeLayout.setMargins(0, manager.dpToScaledPix(4), 0, 0);
		relativeLayout.addView(change, changeLayout);
		
		
		//CheckBoxレイアウトの作成		
		saveCheckBox = new CheckBox(getOwnerActivity());
		// Id 2 lets the label below sit to the checkbox's right and share its text baseline.
		saveCheckBox.setId(SaveCheckBoxLayoutId); //RelativeLayout
		RelativeLayout.LayoutParams saveCheckBoxLayout =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveCheckBoxLayout.setMargins(0, manager.dpToScaledPix(10), 0, 0);
		saveCheckBoxLayout.addRule(RelativeLayout.BELOW,InputLayoutId);
		saveCheckBoxLayout.addRule(RelativeLayout.ALIGN_LEFT,InputLayoutId); // 入力欄の左端に合わせる
		// Mirrors the saved flag; a login click writes the checkbox state back through
		// setSaveFlag.
		if(isSaved){
			saveCheckBox.setChecked(true);
		}else{
			saveCheckBox.setChecked(false);
		}
		relativeLayout.addView(saveCheckBox, saveCheckBoxLayout);
		
		TextView saveInfo = new TextView(getOwnerActivity());
		saveInfo.setText(manager.getLocalize().GetString(MsgId.MSG_SAVE_PASSWORD));
		saveInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		saveInfo.setTextColor(AuthViewConst.FONT_BACECOLOR);
		RelativeLayout.LayoutParams saveInfoLayout =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveInfoLayout.addRule(RelativeLayout.RIGHT_OF,SaveCheckBoxLayoutId);
		saveInfoLayout.addRule(RelativeLayout.ALIGN_BASELINE,SaveCheckBoxLayoutId);
		relativeLayout.addView(saveInfo,saveInfoLayout);		
		
		
		
		
		//よくある質問
		Button qaButton = ViewUtil.createButton(
                MsgId.MSG_QA, 
                new BitmapDrawable(getOwnerActivity().getResources(), buttonBmp), 
                new  View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 manager.createWebViewQandA();
					 }
					}, manager,this.getOwnerActivity());
		ViewUtil.addButtonOnBottomLeft(relativeLayout, qaButton, manager);

		// Shown only when setLogoutbutton(true) was called before this method.
		if(logoutbutton){
			
			Button logoutButton = ViewUtil.createButton(
                    MsgId.MSG_LOGOUT, 
                    button2BaseDrawable, 
                    new  View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
						  // 「ログアウト」ボタンを押したときの処理
						  AuthUtil.DebugOutput("SubmitBottunClicked manager.tryLogout();");
						  manager.tryLogout();
						 }
						}, manager,this.getOwnerActivity());
			ViewUtil.addButtonOnBottomCenter(relativeLayout, logoutButton, manager);
		}

		if(loginbutton){
			Button loginButton = ViewUtil.createButton(
                    MsgId.MSG_LOGIN, 
                    button3BaseDrawable, 
                    new  View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
						  // 「ログイン」ボタンを押したときの処理
						  AuthUtil.DebugOutput("SubmitBottunClicked manager.tryLogin");
						  // The save flag is stored and the selected platform is cleared before
						  // tryLogin runs.
						  GalneniaAccount.getInstance().setSaveFlag(saveCheckBox.isChecked());
						  String mail = mailInput.getText().toString();

						  // プラットフォーム選択を消去
						  GalneniaAccount.getInstance().clearSelectedPlatform();
						  String pass;
						  // A typed password goes to tryLogin with true as the third argument. An
						  // untouched placeholder is replaced by the stored password and sent with
						  // false.
						  if(isChangePass){
							  pass = passwordInput.getText().toString();
							  manager.tryLogin( mail,pass,true);
						  }else{
							  pass = GalneniaAccount.getInstance().getAccountPassword();
							  manager.tryLogin(mail,pass,false);
						  }
						  
						 }
						}, manager, this.getOwnerActivity());
			ViewUtil.addButtonOnBottomRight(relativeLayout, loginButton, manager);
			// Gives the change button's ALIGN_RIGHT rule its target.
			loginButton.setId(loginbuttonId);
		}
	}

	/**
	 * Only sets the flag; the fields are emptied the next time createUi runs.
	 */
	public void clearTextField(){
		isClear = true;
	}
}
