/*
 * Shows an error alert in the app's dialog theme while the fragment has a context.
 */
package com.garrelor.iptv.android.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.garrelor.iptv.android.R;

public class BaseFragment extends Fragment {

    protected void showErrorDialog(String title, String message) {
        // A detached fragment has no context, and then no dialog is shown.
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.IPTVDialogTheme);

            // A null title falls back to the generic error string.
            if (title == null) {
                title = getString(R.string.error);
            }

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.error_dialog_positive, null);
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

}
