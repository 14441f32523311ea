/*
 * Shows a full-screen translucent dialog that cannot be cancelled, with a title and message chosen
 * by an integer type. The type is given at construction, stored, and read only in onCreate, once
 * the layout views exist.
 */
package com.zalrotro.korea.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrotro.korea.korean.relayi.R;

public class FileCopyDialog extends Dialog {

    private int dialogType;

    public FileCopyDialog(Context context, int type) {
        super(context, android.R.style.Theme_Translucent);
        dialogType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature and dim attributes are set before super.onCreate and setContentView,
        // because requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   // タイトルバーを消す
        WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
        lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;        // 背景を暗くする
        lp.dimAmount=0.5f;                                  // 背景の暗さ
        getWindow().setAttributes(lp);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_copy_dialog);
        // Back presses and outside taps do not close it, so whoever shows the dialog must dismiss
        // it.
        setCancelable(false);

        TextView dialogTitle = (TextView)findViewById(R.id.progress_title);
        TextView dialogMsg   = (TextView)findViewById(R.id.progress_msg);

        // Types 0, 1 and 2 pick the install, search and word-data texts. Any other value leaves
        // the texts defined in the layout.
        switch (dialogType) {
        case 0:
            dialogTitle.setText(R.string.dialog_install_title);
            dialogMsg.setText(R.string.dialog_install_msg);
            break;
        case 1:
            dialogTitle.setText(R.string.dialog_search_title);
            dialogMsg.setText(R.string.dialog_search_msg);
            break;
        case 2:
            dialogTitle.setText(R.string.dialog_worddata_title);
            dialogMsg.setText(R.string.dialog_worddata_msg);
            break;
        }
    }
}
