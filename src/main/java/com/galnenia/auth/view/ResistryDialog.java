/*
 * Builds the account registration form. A table holds the mail, password and password-confirmation
 * rows with spacer rows between them, above a Q&A button and a register button. The register click
 * reads all three fields at that moment and hands them to manager.tryResister. The two passwords
 * are not compared here. The Q&A button opens the Q&A web view through the manager.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galnenia.auth.util.AuthUtil;

public class ResistryDialog extends AuthDialogBase {
    private EditText mailInput;
    private EditText passwordInput;
    private EditText passwordInput2;
    /**
     * Draws buttonBmp2 for the register button, while the Q&A button draws buttonBmp.
     */
    private BitmapDrawable button2BaseDrawable;

    public ResistryDialog(Context context,
            AuthViewManager manager,
            Bitmap dialogBMp,
            Bitmap buttonBmp,
            Bitmap buttonBmp2,
            Bitmap closeBmp) {
        super(context, manager, dialogBMp, buttonBmp, buttonBmp2, closeBmp);
        button1BaseDrawable = new BitmapDrawable(context.getResources(),buttonBmp);
        button2BaseDrawable = new BitmapDrawable(context.getResources(),buttonBmp2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createUi(RelativeLayout relativeLayout) {
        mailInput = new EditText(getOwnerActivity());
        passwordInput = new EditText(getOwnerActivity());
        // The rows go in this order: mail, spacer, password, spacer, confirmation, five rows in
        // all.
        TableLayout tableLayout = new TableLayout(getOwnerActivity());

        // メールアドレス
        TableRow  mailRow = ViewUtil.inputRow(MsgId.MSG_MAILADDRESS, MsgId.MSG_MAILADDRESS, mailInput, manager , InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, getOwnerActivity());
        tableLayout.addView(mailRow);

        // 間隔を調整する
        final TableRow blank1 = new TableRow(getOwnerActivity());
        tableLayout.addView(blank1);
        blank1.setMinimumHeight(manager.dpToScaledPix(8));
        
        //PASS
        TableRow passwordRow = ViewUtil.inputRow(MsgId.MSG_PASSWORD, MsgId.MSG_KETA, passwordInput, manager ,  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD ,this.getOwnerActivity());
        tableLayout.addView(passwordRow);

        // 間隔を調整する
        final TableRow blank2 = new TableRow(getOwnerActivity());
        tableLayout.addView(blank2);
        blank2.setMinimumHeight(manager.dpToScaledPix(8));
        
        //PASS２
        passwordInput2 = new EditText(getOwnerActivity());
        TableRow  passwordRow2 = ViewUtil.inputRow(MsgId.MSG_REPASSWORD, MsgId.MSG_KETA, passwordInput2, manager, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD ,this.getOwnerActivity());
        tableLayout.addView(passwordRow2);

        //テーブルを追加        
        relativeLayout.addView(tableLayout);
        tableLayout.setPadding(0, manager.dpToScaledPix(5), 0, 0);

        //ここまで登録用
        Button qaButton = ViewUtil.createButton(
                                                MsgId.MSG_QA,
                                                button1BaseDrawable,
                                                new  View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v)
                                                                        {
                                                                            // [QA]を押したときの処理
                                                                            manager.createWebViewQandA();
                                                                        }
                },
                manager,
                this.getOwnerActivity());
        // Q&A goes to the bottom left and register to the bottom centre.
        ViewUtil.addButtonOnBottomLeft(relativeLayout, qaButton, manager);

        Button resistryButton = ViewUtil.createButton(
                                                      MsgId.MSG_REGIST,
                                                      button2BaseDrawable,
                                                      new  View.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(View v)
                                                          {
                                                              // 「登録する」ボタンを押したときの処理
                                                              AuthUtil.DebugOutput("SubmitBottunClicked");
                                                              // The order is mail, password, then confirmation,
                                                              // matching the field order on screen.
                                                              manager.tryResister(mailInput.getText().toString(),
                                                                                  passwordInput.getText().toString(),
                                                                                  passwordInput2.getText().toString());
                                                          }
                                                      },
                                                      manager,
                                                      this.getOwnerActivity());
        ViewUtil.addButtonOnBottomCenter(relativeLayout, resistryButton, manager);
    }
}
