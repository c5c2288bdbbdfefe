/*
 * Shows a list as a single-choice AlertDialog. newInstance stores the items, the preselected item
 * and both callbacks on fields. onCreateDialog then turns each item into row text through
 * adapterCallback and marks the row that matches the selected item. A row tap reports to the
 * callback and then dismisses the dialog.
 */
package com.renlevio.Component.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renlevio.R;
import com.renlevio.ViewBase.ListAdapterCallback;

import java.util.ArrayList;

/**
 * A themed single-choice list. Picking a row reports the item and its index, then closes the
 * dialog.
 */
public class ThemedSingleListDialog extends DialogFragment {

    ArrayList<Object> items;
    Object selected;
    String title;
    Callback<Object> callback;
    ListAdapterCallback<Object> adapterCallback;

    /**
     * Receives the picked item and its row index.
     */
    public interface Callback<T> {
        void callBack(T item, int option);
    }

    /**
     * The values and callbacks are stored on the instance. The boolean is not used.
     */
    @SuppressWarnings("unchecked")
    public static <T> ThemedSingleListDialog newInstance(ArrayList<T> items, T selected, String title, boolean flag,
                                                         Callback<T> callback, ListAdapterCallback<T> adapterCallback) {
        ThemedSingleListDialog dialog = new ThemedSingleListDialog();
        // These casts are unchecked, because erasure makes them no-ops at runtime. The list keeps
        // the caller's element type, so callBack still receives T values.
        dialog.items = (ArrayList<Object>) items;
        dialog.selected = selected;
        dialog.title = title;
        dialog.callback = (Callback<Object>) callback;
        dialog.adapterCallback = (ListAdapterCallback<Object>) adapterCallback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] rows = new String[items.size()];
        // A value of -1 tells the builder that no row starts checked, which happens when nothing
        // matches selected.
        int checked = -1;
        for (int i = 0; i < rows.length; i++) {
            Object item = items.get(i);
            // adapterCallback must be non-null, since it is asked for the text of every item.
            rows[i] = adapterCallback.getTitleText(item);
            // The identity test lets a null selected item match a null entry. If several entries
            // match, the last one wins: with items [A, B, A] and A selected, row 2 is checked.
            if (item == selected || (item != null && item.equals(selected)))
                checked = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        builder.setTitle(title);
        builder.setSingleChoiceItems(rows, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // callback is optional, and dismiss runs after the report whether or not a
                // callback is set.
                if (callback != null)
                    callback.callBack(items.get(which), which);
                dismiss();
            }
        });
        return builder.create();
    }
}
