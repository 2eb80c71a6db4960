package com.daldato.dxbb.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialer's alert dialog; its Builder sets the title, message and buttons by resource id.
 */
public class DialerAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
