package com.galnenia.auth.view;

/**
 * FP and WC equal MATCH_PARENT (-1) and WRAP_CONTENT (-2).
 */
public class AuthViewConst {

	public final static int FP = -1;
	public final static int WC = -2;
	public final static int FONT_INPUTCOLOR = 0xff000000;
	public final static int FONT_BACECOLOR = 0xffF0F0F0;
	public final static int FONT_HINTCOLOR = 0xA00F0F0F;
	public final static int FONT_BUTTON_COLOR = 0xFF0F0F0F;
	public final static int FONT_BUTTON_SHADOW = 0xFFF0F0F0;

	// EditTextサイズ
	public final static int INPUT_W = 180;
	public final static int BUTTON_W = 90;

	// InnerDialogパディングサイズ
	public final static int BASEDIALOG_WIDTH_DIP = 300;
	public final static int BASEDIALOG_HEIGHT_DIP = 150;
	public final static int BASEDIALOG_PADDING_DIP = 15;
	public final static int BASEDIALOG_INERLEFTRIGHTPADDING_DIP = 15;
	public final static int BASEDIALOG_INERTOPPADDING_DIP = 5;

	/**
	 * Not final: AuthLocalize lowers these to 8 and 6 for "ru" and "fr", and sets them back for
	 * other languages.
	 */
	public static int FONT_DEFAULT = 10;
	public static int FONT_SMALL = 8;

}
