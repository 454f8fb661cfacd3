/*
 * Wraps a plain dialog with no title that shows the dialog_loading layout and cannot be cancelled
 * with the back button; showDialog must run before hideDialog, which dismisses the dialog that
 * showDialog created.
 */
package com.tormezo;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class LoadingDialog {
    public Context context;
    public Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
