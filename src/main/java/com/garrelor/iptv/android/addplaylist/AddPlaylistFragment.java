/*
 * Shows the add-playlist screen and passes user actions to the presenter set by attachPresenter.
 * The server button toggles the upload server, the download button checks a URL before asking for
 * a download, and the terms link opens a browser. The presenter must be attached before onResume,
 * which calls refresh. Starting or stopping the server first needs write storage permission; if it
 * is requested, the grant callback repeats the toggle. onStop always stops the server and resets
 * the button.
 */
package com.garrelor.iptv.android.addplaylist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseFragment;

/**
 * AddPlaylistFragment.
 */

public class AddPlaylistFragment extends BaseFragment implements AddPlaylistContract.View {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * request from checkStoragePermission.
     */
    private static final int STORAGE_PERMISSION_CODE = 11;

    /**
     * Set by the presenter's constructor through attachPresenter; the click handlers and onResume
     * use it without a null check.
     */
    private AddPlaylistContract.Presenter presenter;

    /**
     * Changed by toggleServer and cleared when onStop stops the server. It decides whether the
     * next press starts or stops the server.
     */
    private boolean serverRunning = false;

    private Button serverButton;

    private TextView ipAddressView;

    private Button downloadButton;
    private View tosView;

    private EditText urlEditText;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public AddPlaylistFragment() {
    }

    public static AddPlaylistFragment newInstance() {
        return new AddPlaylistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_add_playlist,
                container, false);

        ipAddressView = (TextView) view.findViewById(R.id.ipAddressTextView);

        serverButton = (Button) view.findViewById(R.id.serverAction);

        urlEditText = (EditText) view.findViewById(R.id.urlEditText);

        downloadButton = (Button) view.findViewById(R.id.downloadButton);

        tosView = view.findViewById(R.id.tosTextView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleServer();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEditText.getText().toString().trim();

                if (url.isEmpty() || !URLUtil.isValidUrl(url)) {
                    Toast.makeText(getActivity(), R.string.invalid_url_warning, Toast.LENGTH_SHORT).show();
                    return;
                }

                presenter.downloadPlaylist(url);
            }
        });

        tosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://legal.example/tos/"));
                startActivity(webIntent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE:
                // grantResults can be empty when the request is interrupted. Only index 0 is
                // checked because a single permission was asked for. A denial does nothing, so the
                // server stays as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleServer();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the address shown follows network changes made while the screen
        // was in the background.
        presenter.refresh();
    }

    @Override
    public void onStop() {
        // The server is stopped before the superclass call, and the button shows it stopped.
        presenter.stopServer();
        // Clearing the flag makes the next press call startServer, which builds a new server,
        // rather than stopServer.
        serverRunning = false;
        serverButton.setText(R.string.server_deactivated_text);
        super.onStop();
    }


    @Override
    public void showIpAddress(final String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty()) {
            ipAddressView.setText(R.string.ip_address_warning);
        } else {
            ipAddressView.setText("http://" + ipAddress + ":9999");
        }
    }

    @Override
    public void showImportError() {
        final Activity activity = getActivity();
        // Import results may arrive after the screen is closing or gone, so they are dropped then.
        // The dialog is posted with runOnUiThread so this method can be called from any thread.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.IPTVDialogTheme);

                builder.setTitle(R.string.error_dialog_title);
                builder.setMessage(R.string.import_error_dialog_message);
                builder.setPositiveButton(R.string.close_dialog_action, null);

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    @Override
    public void showImportSuccess(final int channelCount) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.IPTVDialogTheme);

                builder.setTitle(R.string.done_dialog_title);
                // The message resource is a format string; a count of 42 fills its placeholder
                // with 42.
                builder.setMessage(String.format(getString(R.string.import_done_dialog_message), channelCount));
                builder.setPositiveButton(R.string.close_dialog_action, null);

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    /**
     * When permission is missing it returns with nothing changed and relies on the permission
     * callback to call it again. Otherwise, a false flag starts the server and shows the activated
     * text, a true flag stops it, and the flag is then flipped.
     */
    public void toggleServer() {
        if (!checkStoragePermission()) {
            // We will need to start again
            return;
        }

        if (!serverRunning) {
            presenter.startServer();
            serverButton.setText(R.string.server_activated_text);
        } else {
            presenter.stopServer();
            serverButton.setText(R.string.server_deactivated_text);
        }

        serverRunning = !serverRunning;
    }

    /**
     * Returns true only when an activity is attached and WRITE_EXTERNAL_STORAGE is granted. It
     * returns false with no activity, or after starting a permission request.
     */
    private boolean checkStoragePermission() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Check whether storage access has been granted
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Ask for the permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);

                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Called from the AddPlaylistPresenter constructor.
     */
    @Override
    public void attachPresenter(AddPlaylistContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * BaseFragment uses its default error title when the title is null and shows nothing while the
     * fragment has no context.
     */
    @Override
    public void showError(String title, String message) {
        showErrorDialog(title, message);
    }
}
