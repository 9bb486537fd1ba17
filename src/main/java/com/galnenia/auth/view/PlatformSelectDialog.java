/*
 * Asks the user to pick an Android or an iOS account, then retries a login with credentials stored
 * earlier. SetParameters keeps the mail, password and flag, and it must be called before either
 * button is clicked, or null values reach tryLogin. Each button records its platform on the
 * account singleton, releases the manager's lock, opens the non-cancel login dialog and calls
 * tryLogin again. The two buttons differ only in the platform constant, the text colour and their
 * bottom margin.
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
import com.galnenia.auth.GalneniaAccountData;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class PlatformSelectDialog extends AuthDialogBase {


	private String mail;
	private String password;
	/**
	 * Forwarded unchanged as the third argument of tryLogin.
	 */
	private Boolean doEncypt;

	public PlatformSelectDialog(Context context,
			AuthViewManager manager,
			Bitmap dialogBMp,
			Bitmap buttonBmp,
			Bitmap buttonBmp2,
			Bitmap closeBmp) {
		super(context, manager, dialogBMp, buttonBmp, buttonBmp2, closeBmp);
		// Both platform buttons use this single drawable as their background.
		button1BaseDrawable = new BitmapDrawable(
				context.getResources(),
				buttonBmp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Stores the values without checking or copying them; null is accepted as given.
	 */
	public void SetParameters(String mail,String password,Boolean _doEncypt)
	{
		this.mail = mail;
		this.password = password;
		doEncypt = _doEncypt;
	}

	@Override
	protected void createUi(RelativeLayout relativeLayout)
	{
		// メッセージ
		final TextView msgMultiAccount = new TextView(getOwnerActivity());
		msgMultiAccount.setText(manager.getLocalize().GetString(MsgId.MSG_MULTI_ACCOUNT));
		msgMultiAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT)); //font size
		msgMultiAccount.setTextColor(AuthViewConst.FONT_BACECOLOR);
		RelativeLayout.LayoutParams msgMultiAccountParam =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The message is pinned to the top, centred, with a 10 dp top margin.
		msgMultiAccountParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		msgMultiAccountParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		msgMultiAccountParam.topMargin = manager.dpToScaledPix(10);
		relativeLayout.addView(msgMultiAccount, msgMultiAccountParam);

		// Androidを選択
		Button selectAndroid = new Button(getOwnerActivity());
		selectAndroid.setText(manager.getLocalize().GetString(MsgId.MSG_ANDROID_ACCOUNT));
		selectAndroid.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT)); //font size
		selectAndroid.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
		selectAndroid.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);		
		selectAndroid.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams selectAndroidParam =
				new RelativeLayout.LayoutParams(
						manager.dpToScaledPix(250),
						manager.dpToScaledPix(30));
		// Both buttons are bottom-aligned and centred. Android's 40 dp margin minus iOS's 10 dp
		// equals the 30 dp button height, so Android sits directly on top of iOS.
		selectAndroidParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		selectAndroidParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectAndroidParam.bottomMargin = manager.dpToScaledPix(40);
		ResolveDeprecatedUtil.setBackGround(selectAndroid, button1BaseDrawable);		
		relativeLayout.addView(selectAndroid, selectAndroidParam);
		selectAndroid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				// Order matters. The platform is recorded and the lock released before the
				// non-cancel login dialog opens and the login is retried with the same credentials.
				GalneniaAccount.getInstance().onPlatformSelected(GalneniaAccountData.INTEGRATIONPLATFORM_ANDROID);
				manager.setLock(false);
				manager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
				manager.tryLogin(mail,password,doEncypt);
			}
		});

		// iosを選択
		Button selectIos = new Button(getOwnerActivity());
		selectIos.setText(manager.getLocalize().GetString(MsgId.MSG_IOS_ACCOUNT));
		selectIos.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT)); //font size
		selectIos.setTextColor(AuthViewConst.FONT_BACECOLOR);
		selectIos.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
		selectIos.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams selectIosParam =
				new RelativeLayout.LayoutParams(
						manager.dpToScaledPix(250),
						manager.dpToScaledPix(30));
		selectIosParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		selectIosParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectIosParam.bottomMargin = manager.dpToScaledPix(10);
		ResolveDeprecatedUtil.setBackGround(selectIos, button1BaseDrawable);		
		relativeLayout.addView(selectIos, selectIosParam);
		selectIos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				// Follows the same order as the Android handler, with the iOS constant.
				GalneniaAccount.getInstance().onPlatformSelected(GalneniaAccountData.INTEGRATIONPLATFORM_IOS);
				manager.setLock(false);
				manager.createDialog(AuthViewManager.LOGIN_DIALOG_NONCANCEL);
				manager.tryLogin(mail,password,doEncypt);
			}
		});
	}

}
