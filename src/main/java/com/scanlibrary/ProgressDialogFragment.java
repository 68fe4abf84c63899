/*
 * Builds an indeterminate progress dialog showing a given message that neither the user's taps nor
 * the back key can close, so only code can dismiss it.
 */
package com.scanlibrary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The lint check is suppressed because of the extra constructor that takes the message.
 */
@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {
    public String message;

    /**
     * The system recreates the fragment through this one, with the message kept in its arguments.
     */
    public ProgressDialogFragment() {
    }

    /**
     * The message goes into the arguments as well as the field, because onCreateDialog reads only
     * the arguments.
     */
    public ProgressDialogFragment(String message) {
        this.message = message;
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments containing "message", which only the message constructor supplies.
        // The field is reassigned here so it matches after recreation.
        message = getArguments().getString("message");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Swallowing KEYCODE_BACK adds to setCancelable(false), so the back key never reaches the
        // dialog.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return progressDialog;
    }
}
