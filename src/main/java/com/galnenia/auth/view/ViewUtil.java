/*
 * Static helpers that build and place the widgets shared by the auth dialogs. createButton gives a
 * button the common font size, colour, shadow and background. mailPasswordInput stacks two
 * inputRow rows, each a label plus a caller-supplied EditText, with a blank spacer row between
 * them. The three addButtonOnBottom methods attach a BUTTON_W by 30 dp button to the bottom of a
 * RelativeLayout at the centre, left or right. Sizes are passed through manager.dpToScaledPix, so
 * they follow the manager's scaling.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galnenia.auth.util.ResolveDeprecatedUtil;

/**
 * View creation utility
 *
 */
public class ViewUtil {
    /**
     * The returned button has no layout params. To place it, pass it to one of the
     * addButtonOnBottom helpers below. The listener is attached exactly as given.
     */
    static public Button createButton(MsgId key, Drawable drawable, View.OnClickListener listener, AuthViewManager manager, Activity activity){
        Button button = new Button(activity);
        button.setText(manager.getLocalize().GetString(key));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_DEFAULT));
        button.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
        button.setShadowLayer(manager.dpToScaledPix(1), manager.dpToScaledPix(1), manager.dpToScaledPix(1), AuthViewConst.FONT_BUTTON_SHADOW);
        ResolveDeprecatedUtil.setBackGround(button,drawable);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(listener);
        return button;
    }


    /**
     * e-mail address / password input field
     */
    public static TableLayout mailPasswordInput(EditText mailInput, EditText passwordInput, AuthViewManager manager, Activity activity){
        TableLayout tableLayout=new TableLayout(activity);
        // mail address
        TableRow mailRow=inputRow(MsgId.MSG_MAILADDRESS,MsgId.MSG_MAILADDRESS,mailInput,manager,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,activity);
        tableLayout.addView(mailRow);

        // blank row
        TableRow blank=new TableRow(activity);
        tableLayout.addView(blank);
        blank.setMinimumHeight(manager.dpToScaledPix(8));

        // password
        TableRow passwordRow=inputRow(MsgId.MSG_PASSWORD,MsgId.MSG_KETA,passwordInput,manager,InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD,activity);
        tableLayout.addView(passwordRow);


        return tableLayout;
    }

    /**
     * Builds one row: a centred label in a fixed 80 by 22 dp cell, followed by the caller's
     * EditText. Only the label is created here. The field belongs to the caller, who keeps a
     * reference to read its text later, and it must not already have a parent.
     */
    public static TableRow inputRow(MsgId title, MsgId hint, EditText inputEditText, AuthViewManager manager, int inputType, Activity activity){
        TableRow inputRow=new TableRow(activity);

        TextView mailInfo=new TextView(activity);
        mailInfo.setGravity(Gravity.CENTER);
        mailInfo.setText(manager.getLocalize().GetString(title));
        TableRow.LayoutParams mailTableRowParams=new TableRow.LayoutParams(manager.dpToScaledPix(80), manager.dpToScaledPix(22));

        mailTableRowParams.gravity=Gravity.CENTER_HORIZONTAL;
        inputRow.addView(mailInfo,mailTableRowParams);

        mailInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_SMALL));
        mailInfo.setTextColor(AuthViewConst.FONT_BACECOLOR);



        // input field
        inputEditText.setBackgroundResource(android.R.drawable.edit_text);
        inputEditText.setTextColor(AuthViewConst.FONT_BUTTON_COLOR);
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.dpToScaledPix(AuthViewConst.FONT_SMALL));
        inputEditText.setInputType(inputType);
        // TableRow's addView with a width and height builds TableRow layout params. The field is
        // INPUT_W wide (scaled) and fills the row's height.
        inputRow.addView(inputEditText,manager.dpToScaledPix(AuthViewConst.INPUT_W),TableRow.LayoutParams.FILL_PARENT);

        inputEditText.setCursorVisible(true);
        // With IME_ACTION_DONE the keyboard shows a Done key, and by default pressing it hides the
        // keyboard instead of moving focus to the next field.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEditText.setHintTextColor(AuthViewConst.FONT_HINTCOLOR);
        inputEditText.setHint(manager.getLocalize().GetString(hint));

        return inputRow;
    }


    /**
     * The three placement helpers share the same size (BUTTON_W by 30 dp) and the same 5 dp bottom
     * margin; only the horizontal rule differs. None of them sets a side margin.
     */
    public static void addButtonOnBottomCenter(RelativeLayout relativeLayout,Button button,AuthViewManager manager){
        RelativeLayout.LayoutParams buttonLayoutParams =new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W),manager.dpToScaledPix(30));

        // + relative position specification
        buttonLayoutParams.alignWithParent=true;
        // + Rule configuration (bottom of screen to fix)
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

        // + Margin layer for use (the base is slightly upper)
        buttonLayoutParams.bottomMargin=manager.dpToScaledPix(5);

        relativeLayout.addView(button,buttonLayoutParams);
    }


    /**
     * With no left margin, the button sits against the parent's left padding edge.
     */
    public static void addButtonOnBottomLeft(RelativeLayout relativeLayout, Button button, AuthViewManager manager){
        RelativeLayout.LayoutParams qaButtonLayout=new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W),manager.dpToScaledPix(30));

        // + relative position specification
        qaButtonLayout.alignWithParent = true;
        // + Rule configuration (bottom of screen to fix)
        qaButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        qaButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        // + Margin layer for use (the base is slightly upper)
        qaButtonLayout.bottomMargin = manager.dpToScaledPix(5);

        relativeLayout.addView(button, qaButtonLayout);
    }

    /**
     * With no right margin, the button sits against the parent's right padding edge.
     */
    public static void addButtonOnBottomRight(RelativeLayout relativeLayout,Button button,AuthViewManager manager){
        RelativeLayout.LayoutParams loginLayout = new RelativeLayout.LayoutParams(manager.dpToScaledPix(AuthViewConst.BUTTON_W), manager.dpToScaledPix(30));
        loginLayout.alignWithParent = true;
        // + Rule configuration (bottom of screen to fix)
        loginLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // no anchor view exists, so alignWithParent makes this align to the parent's right edge
        loginLayout.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);

        // + Margin layer for use (the base is slightly upper)
        loginLayout.bottomMargin = manager.dpToScaledPix(5);

        relativeLayout.addView(button, loginLayout);
    }
}
