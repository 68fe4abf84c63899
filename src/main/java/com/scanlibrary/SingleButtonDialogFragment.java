/*
 * Shows a dialog with a title, a message and one button that only dismisses it. The four settings
 * go into the fragment's arguments Bundle when it is built, and onCreateDialog reads them back
 * from there, so a fragment that the system recreates shows the same texts.
 */
package com.scanlibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Message dialog with a title and one button that closes it.
 */
@SuppressLint("ValidFragment")
public class SingleButtonDialogFragment extends DialogFragment {
    /**
     * Filled by the constructor and filled again from the arguments in onCreateDialog. A recreated
     * instance therefore never relies on these fields surviving.
     */
    protected int positiveButtonTitle;
    protected String message;
    protected String title;
    protected boolean isCancelable;

    /**
     * The system recreates the fragment through this one, with its texts kept in its arguments.
     */
    public SingleButtonDialogFragment() {
    }

    /**
     * Stores each value twice: in a field, and under its field name in the arguments. The
     * arguments are what a recreated fragment reads, because the recreation goes through the
     * no-argument constructor.
     */
    public SingleButtonDialogFragment(int positiveButtonTitle, String message, String title, boolean isCancelable) {
        this.positiveButtonTitle = positiveButtonTitle;
        this.message = message;
        this.title = title;
        this.isCancelable = isCancelable;
        Bundle arguments = new Bundle();
        arguments.putInt("positiveButtonTitle", positiveButtonTitle);
        arguments.putString("message", message);
        arguments.putString("title", title);
        arguments.putBoolean("isCancelable", isCancelable);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads from the arguments rather than the fields, because after recreation the fields
        // hold defaults. This needs arguments to exist, so the no-argument constructor is usable
        // only after the same four keys have been set.
        positiveButtonTitle = getArguments().getInt("positiveButtonTitle");
        message = getArguments().getString("message");
        title = getArguments().getString("title");
        isCancelable = getArguments().getBoolean("isCancelable");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setCancelable(isCancelable)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button's only action is to close the dialog. Nothing is reported
                        // back to the activity.
                        dismiss();
                    }
                });
        return builder.create();
    }
}
