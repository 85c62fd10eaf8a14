package com.garrelor.iptv.android.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.garrelor.iptv.android.R;

public class BaseFragment extends Fragment {

    /**
     * Does nothing once the fragment has no context. A null title falls back to the generic error
     * string, and the button only dismisses.
     */
    protected void showErrorDialog(String title, String message) {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.IPTVDialogTheme);

            if (title == null) {
                title = getString(R.string.error);
            }

            builder.a(title);
            builder.b(message);
            builder.a(R.string.error_dialog_positive, null);
            AlertDialog dialog = builder.b();

            dialog.show();
        }
    }

}
