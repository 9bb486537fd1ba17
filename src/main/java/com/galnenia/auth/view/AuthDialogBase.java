/*
 * Base for the auth dialogs. The constructor sets up a title-less, fullscreen window with a
 * transparent background and builds the dialog and close drawables. Each show() builds a 330 x 180
 * dp outer container holding a 300 x 150 dp inner panel with the dialog bitmap as its background.
 * It then hands that panel to the subclass's createUi. Unless setCloseButtonOff ran before show, a
 * 30 dp close button goes on the outer container. It closes through the manager and tells the
 * account singleton the menu closed. The context must be an Activity.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.GalneniaAccount;
import com.galnenia.auth.util.AuthUtil;
import com.galnenia.auth.util.ResolveDeprecatedUtil;

abstract public class AuthDialogBase extends Dialog{

	protected AuthViewManager manager;
	protected Bitmap dialogBmp;
	protected Bitmap buttonBmp;
	protected Bitmap buttonBmp2;
	protected Bitmap closeBmp;
	protected BitmapDrawable dialogBaseDrawable = null;
	protected BitmapDrawable button1BaseDrawable = null;
	protected BitmapDrawable closeBaseDrawable = null;

	/**
	 * Boxed Boolean that starts true; only setCloseButtonOff changes it, and show reads it.
	 */
	private Boolean closeButtonFlag = true;

	public AuthDialogBase(Context context, AuthViewManager manager, Bitmap dialogBmp, Bitmap buttonBmp, Bitmap buttonBmp2, Bitmap closeBmp) {
		super(context);

		this.manager = manager;

		// The cast throws if the context is not an Activity; later steps take resources and view
		// contexts from getOwnerActivity.
		this.setOwnerActivity((Activity)context);
		// requestFeature must come before any content is set, which is why it runs here and
		// setContentView waits for show().
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A transparent window background leaves only the bitmap panel and close button visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.dialogBmp = dialogBmp;
		this.buttonBmp = buttonBmp;
		this.buttonBmp2 = buttonBmp2;
		this.closeBmp = closeBmp;

		// button1BaseDrawable stays null here; subclasses that draw buttons must create it.
		dialogBaseDrawable = new BitmapDrawable(getOwnerActivity().getResources(), dialogBmp);
		closeBaseDrawable = new BitmapDrawable(getOwnerActivity().getResources(), closeBmp);
	}

	@Override
	public void show() {
		super.show();

		// The window attributes are read after super.show(). Gravity pins the window to the top,
		// and y moves it down by BASEDIALOG_PADDING_DIP (15 dp) scaled.
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.gravity = Gravity.TOP | Gravity.CENTER;
		layout.y += manager.dpToScaledPix(AuthViewConst.BASEDIALOG_PADDING_DIP);
		getWindow().setAttributes(layout);

		RelativeLayout relativeLayout = new RelativeLayout(getOwnerActivity());
		// The WC sizes are replaced at once by the explicit 330 x 180 dp.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(AuthViewConst.WC, AuthViewConst.WC);
		relativeLayoutParams.height = manager.dpToScaledPix(180);
		relativeLayoutParams.width = manager.dpToScaledPix(330);
		relativeLayout.setPadding( manager.dpToScaledPix(AuthViewConst.BASEDIALOG_PADDING_DIP), manager.dpToScaledPix(AuthViewConst.BASEDIALOG_PADDING_DIP),
				manager.dpToScaledPix(AuthViewConst.BASEDIALOG_PADDING_DIP), manager.dpToScaledPix(AuthViewConst.BASEDIALOG_PADDING_DIP));
		// Clipping is turned off on the container so the close button, with its negative margins,
		// is not cut off.
		relativeLayout.setClipChildren( false );
		relativeLayout.setClipToPadding( false );

		setContentView(relativeLayout, relativeLayoutParams);

		RelativeLayout relativeLayoutInner = new RelativeLayout(getOwnerActivity());
		RelativeLayout.LayoutParams relativeLayoutParamsInnner = new RelativeLayout.LayoutParams(AuthViewConst.WC, AuthViewConst.WC);
		relativeLayoutParamsInnner.height = manager.dpToScaledPix(AuthViewConst.BASEDIALOG_HEIGHT_DIP);
		relativeLayoutParamsInnner.width = manager.dpToScaledPix(AuthViewConst.BASEDIALOG_WIDTH_DIP);
		// Padding of 15 dp left and right and 5 dp on top leaves a content area of 300-30 = 270 dp
		// by 150-5 = 145 dp for createUi.
		relativeLayoutInner.setPadding(manager.dpToScaledPix(AuthViewConst.BASEDIALOG_INERLEFTRIGHTPADDING_DIP), manager.dpToScaledPix(AuthViewConst.BASEDIALOG_INERTOPPADDING_DIP),
				manager.dpToScaledPix(AuthViewConst.BASEDIALOG_INERLEFTRIGHTPADDING_DIP), 0);
		ResolveDeprecatedUtil.setBackGround(relativeLayoutInner, dialogBaseDrawable);
		relativeLayout.addView(relativeLayoutInner, relativeLayoutParamsInnner);

		// createUi runs before the close button is added, so the close button is drawn on top of
		// anything the subclass places.
		createUi(relativeLayoutInner);

		// クローズボタンを使用する場合
		if (closeButtonFlag) {
			Button closeButton = new Button(getOwnerActivity());
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AuthUtil.DebugOutput("CloseBottunClicked");
					manager.closeDialog();
					// Closes through the manager first, then notifies the account singleton that
					// the menu closed.
					GalneniaAccount.getInstance().onCloseMenu();
				}
			});
			ResolveDeprecatedUtil.setBackGround(closeButton, closeBaseDrawable);
			RelativeLayout.LayoutParams bottonLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(30), manager.dpToScaledPix(30));
			// The -10 dp margins against the 15 dp padding put the button 5 dp from the top and
			// right edges, so it overlaps the inner panel's corner.
			bottonLayout.setMargins(manager.dpToScaledPix(-10), manager.dpToScaledPix(-10), manager.dpToScaledPix(-10), manager.dpToScaledPix(-10));
			bottonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayout.addView(closeButton, bottonLayout);
		}
	}

	/**
	 * クローズボタンを使用しない場合
	 */
	public void setCloseButtonOff() {
		// Must be called before show(), which is the only place the flag is read.
		closeButtonFlag = false;
	}

	/**
	 * Package-private, so subclasses must live in this package; called once per show with the
	 * inner panel.
	 */
	abstract void createUi(RelativeLayout relativeLayout);

}
