/*
 * Builds a two-button alert dialog from four string resource ids kept in its arguments and routes
 * button clicks to one listener. newInstance must be used so the ids are in the arguments, and
 * setOnClickListener sets where clicks go.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a title, a message and two buttons, whose clicks go to its listener.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface DialogOnClickListener {
        void doPositiveClick(AlertDialogFragment dialog);

        default void doNegativeClick(AlertDialogFragment dialog) {
        }

        default void doNeutralClick(AlertDialogFragment dialog) {
        }
    }

    /**
     * The listener is not saved in the arguments, so after the fragment is recreated it stays null
     * until set again, and clicks are then ignored.
     */
    private DialogOnClickListener onClickListener;

    public static AlertDialogFragment newInstance(int titleId, int messageId, int positiveId, int negativeId) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle arguments = new Bundle();
        // The array order is title, message, positive, negative, read back by index 0 to 3 in
        // onCreateDialog.
        arguments.putIntArray("texts", new int[]{titleId, messageId, positiveId, negativeId});
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnClickListener(DialogOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] texts = getArguments().getIntArray("texts");
        DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onClickListener.doPositiveClick(AlertDialogFragment.this);
                } else {
                    onClickListener.doNegativeClick(AlertDialogFragment.this);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], clicks)
                .setNegativeButton(texts[3], clicks)
                .create();
    }
}
