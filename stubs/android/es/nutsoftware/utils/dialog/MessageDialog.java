/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): a title and a message, with OK
 * and a "Don't show again" that stores dont_show_again_version_message in the library's
 * preferences.
 */
package es.nutsoftware.utils.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.nutsoftware.utils.NutUtils;

public class MessageDialog extends DialogFragment {

    private String mTitle;
    private String mMessage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("Don't show again", (dialog, which) ->
                        NutUtils.getPreferences(requireActivity()).edit()
                                .putBoolean("dont_show_again_version_message", true).apply())
                .create();
    }
}
