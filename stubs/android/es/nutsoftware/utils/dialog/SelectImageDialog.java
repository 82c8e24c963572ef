/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): offers the gallery or the
 * camera and starts the choice from the hosting activity, so its onActivityResult gets the
 * request code unchanged.
 */
package es.nutsoftware.utils.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class SelectImageDialog extends DialogFragment {

    private int mRequestCode;

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Select image")
                .setItems(new String[]{"Gallery", "Camera"}, (dialog, which) -> {
                    Intent intent = which == 0
                            ? new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                            : new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    requireActivity().startActivityForResult(intent, mRequestCode);
                })
                .create();
    }
}
