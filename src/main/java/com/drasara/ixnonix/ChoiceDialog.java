/*
 * Builds a two-button alert from the texts and callback that newInstance puts on the fields, so
 * the dialog must be made through newInstance before it is shown. onCreateDialog reads those
 * fields when the dialog is built, and each button forwards to its matching Callback method. The
 * AlertDialog closes itself after either button is pressed.
 */
package com.drasara.ixnonix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixnonix.R;

/**
 * A yes/no question. It cannot be cancelled, so one of the two buttons answers it.
 */
public class ChoiceDialog extends DialogFragment {

    public interface Callback {
        void onAcceptPress();

        void onDeclinePress();
    }

    String title;
    String message;
    String acceptText;
    String declineText;
    Callback callback;

    /**
     * The texts and the callback are stored on the instance, as SyncDialog does.
     */
    public static ChoiceDialog newInstance(String title, String message, String acceptText, String declineText, Callback callback) {
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.acceptText = acceptText;
        dialog.declineText = declineText;
        dialog.callback = callback;
        // Back presses and taps outside the dialog are ignored, so the dialog only closes through
        // a button.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The DayNight alert theme follows the app's current night-mode setting.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null callback is allowed; pressing a button then just closes the dialog.
                if (callback != null)
                    callback.onAcceptPress();
            }
        });
        alertBuilder.setNegativeButton(declineText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onDeclinePress();
            }
        });
        return alertBuilder.create();
    }
}
