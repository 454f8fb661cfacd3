/*
 * Builds its AlertDialog in onCreateDialog, so the dialog is recreated from the fragment itself
 * and needs no arguments. newInstance() only calls the constructor.
 */
package com.tormezo;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to leave the app: yes finishes the host activity, no closes the dialog.
 */
public class ExitDialogFragment extends DialogFragment {

    public static ExitDialogFragment newInstance() {
        return new ExitDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Yes goes through requireActivity(), so the host activity is the one that ends. No only
        // dismisses this fragment.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_yes, (dialog, which) -> requireActivity().finish())
                .setNegativeButton(R.string.exit_no, (dialog, which) -> dismiss())
                .create();
    }
}
