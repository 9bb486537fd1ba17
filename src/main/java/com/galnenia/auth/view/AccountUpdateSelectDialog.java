/*
 * Fills the base dialog's inner panel with three stacked buttons: mail update, password update and
 * cancel, each handing control to AuthViewManager. The password button gets centerViewId and is
 * centered vertically. The mail button sits above it and cancel below, each 15 dp away through
 * ABOVE/BELOW rules. Call setParameters before the user can click. isLogined defaults to false,
 * which sends the mail button to the not-logged-in error dialog.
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

import com.galnenia.auth.util.ResolveDeprecatedUtil;

public class AccountUpdateSelectDialog extends AuthDialogBase {

	/**
	 * Id for the centered password button, which the ABOVE and BELOW rules reference; it only has
	 * to be unique among the panel's children.
	 */
	private int centerViewId;
	private boolean isLogined;

	public AccountUpdateSelectDialog(Context context, AuthViewManager manager,
			Bitmap dialogBmp, Bitmap buttonBmp, Bitmap buttonBmp2, Bitmap closeBmp) {
		super(context, manager, dialogBmp, buttonBmp, buttonBmp2, closeBmp);

		centerViewId = 1;

		// The base class builds only the dialog and close drawables, so this dialog creates the
		// button background itself, and all three buttons share it.
		button1BaseDrawable = new BitmapDrawable(context.getResources(), buttonBmp);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The mail button's listener reads the field at click time, so a later call still changes what
	 * the next click does.
	 */
	public void setParameters(boolean isLogined) {
		this.isLogined = isLogined;
	}

	/**
	 * The base show() calls this on every show, so the buttons are rebuilt each time.
	 */
	@Override
	protected void createUi(RelativeLayout relativeLayout){

		Button mailAddressUpdate = new Button(getOwnerActivity());
		mailAddressUpdate.setText(manager.getLocalize().GetString(MsgId.MSG_UPDATE_MAIL));
		// FONT_DEFAULT is read here, after AuthLocalize has set it per language (8 for ru/fr,
		// otherwise 10), then scaled to pixels.
		mailAddressUpdate.setTextSize( TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		mailAddressUpdate.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
		mailAddressUpdate.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
		mailAddressUpdate.setPadding(0, 0, 0, 0);

		// Each button is 250 x 30 dp, which fits the 270 dp wide content area of the inner panel.
		RelativeLayout.LayoutParams selectMailAddressParam = new RelativeLayout.LayoutParams(manager.dpToScaledPix(250), manager.dpToScaledPix(30));
		selectMailAddressParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectMailAddressParam.bottomMargin = manager.dpToScaledPix(15);
		// The rule points at a view that is added later; RelativeLayout resolves rules when it
		// lays out, so the order of addView does not matter.
		selectMailAddressParam.addRule(RelativeLayout.ABOVE, centerViewId);
		ResolveDeprecatedUtil.setBackGround(mailAddressUpdate, button1BaseDrawable);
		relativeLayout.addView(mailAddressUpdate, selectMailAddressParam);

		mailAddressUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( !isLogined ) {
					// ログインしてない場合
					manager.showUpDateMailDialogEroor1();
				} else {
					// Only a logged-in user reaches the mail update dialog.
					manager.createDialog(AuthViewManager.UPDATE_MAIL_DIALOG);
				}
			}
		});

		Button passwordUpdate = new Button(getOwnerActivity());
		passwordUpdate.setText(manager.getLocalize().GetString(MsgId.MSG_UPDATE_PASSWORD));
		passwordUpdate.setTextSize( TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		passwordUpdate.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
		passwordUpdate.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
		passwordUpdate.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams selectPasswordLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(250), manager.dpToScaledPix(30));
		selectPasswordLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		selectPasswordLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ResolveDeprecatedUtil.setBackGround(passwordUpdate, button1BaseDrawable);
		relativeLayout.addView(passwordUpdate, selectPasswordLayout);
		// The id is set after addView; this still works because the rules are resolved at layout
		// time.
		passwordUpdate.setId(centerViewId);

		passwordUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				manager.createDialog(AuthViewManager.RESETPASSWORD_DIALOG);
			}
		});

		Button cancel = new Button(getOwnerActivity());
		cancel.setText(manager.getLocalize().GetString(MsgId.MSG_CANCEL));
		cancel.setTextSize( TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
		cancel.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
		cancel.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
		cancel.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams cancelLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(250), manager.dpToScaledPix(30));
		cancelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cancelLayout.topMargin = manager.dpToScaledPix(15);
		cancelLayout.addRule(RelativeLayout.BELOW, centerViewId);
		ResolveDeprecatedUtil.setBackGround(cancel, button1BaseDrawable);
		relativeLayout.addView(cancel, cancelLayout);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns to the last opened login menu instead of just closing this
				// dialog.
				manager.openLastOpendLoginMenu();
			}
		});
	}

}
