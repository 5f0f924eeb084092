/*
 * Build the dialog with createDialog, which applies the loading theme, layout and centring.
 * setMessage looks up a view in that layout, so it must be called afterwards.
 */
package com.quabelor.vecn.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.quabelor.vecn.R;

/**
 * Centred loading dialog: a spinner above a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog_loaing);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    public CustomProgressDialog setMessage(String message) {
        TextView msg = (TextView) findViewById(R.id.loading_msg);
        // A null message leaves the layout's default text. The dialog is returned so calls can be
        // chained.
        if (message != null) {
            msg.setText(message);
        }
        return this;
    }
}
