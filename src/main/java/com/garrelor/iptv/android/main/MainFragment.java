/*
 * Shows the user's playlists in a searchable list and serves as the view side of a presenter pair.
 * The presenter sends loading state, lists, dialogs and navigation here, and this fragment sends
 * item actions, renames, import answers and list taps back to it. The presenter is not created
 * here: it arrives through attachPresenter and must be set before onResume, because onResume calls
 * refresh on it. The add button goes to the host activity, and only when that activity implements
 * AddPlaylistListener.
 */
package com.garrelor.iptv.android.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.base.BaseFragment;
import com.garrelor.iptv.android.channels.ChannelsActivity;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.util.FirstRunPrefs;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment
        implements View.OnClickListener, PlaylistContract.View {
  private Button addPlaylistButton;
  private PlaylistAdapter playlistAdapter;
  private ProgressBar progressBar;
  private View noDataView;
  private PlaylistContract.Presenter presenter;
  private ProgressDialog progressDialog;
  /**
   * Stays null when the host activity does not implement AddPlaylistListener, and is cleared again
   * on detach, so callers must check it first.
   */
  private AddPlaylistListener listener;

  /**
   * Handles each item's menu actions. Rename first opens a local dialog to get the new name, while
   * delete and share go straight to the presenter.
   */
  PlaylistAdapter.ActionListener adapterListener = new PlaylistAdapter.ActionListener() {
    @Override public void onRename(Playlist playlist) {
      showRenameDialog(playlist);
    }

    @Override public void onDelete(Playlist playlist) {
      presenter.deletePlaylist(playlist);
    }

    @Override public void onShare(Playlist playlist) {
      presenter.sharePlaylist(playlist);
    }
  };

  public MainFragment() {
  }

  public static MainFragment newInstance() {
    return new MainFragment();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the interface still works, but its add button does nothing.
    if (context instanceof AddPlaylistListener) {
      listener = (AddPlaylistListener) context;
    }
  }

  @Override public void onDetach() {
    // Cleared so the fragment cannot call into an activity it is no longer attached to.
    listener = null;
    super.onDetach();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built in onCreate rather than onCreateView, so the adapter and its list outlive a recreated
    // view. It starts empty until the first showPlaylists call.
    playlistAdapter = new PlaylistAdapter(this, adapterListener, new ArrayList<Playlist>(0));
    // One dialog serves every share. It cannot be cancelled, so the user waits while the
    // presenter's shortening task runs.
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.setMessage(getString(R.string.progress_dialog_message));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);

    addPlaylistButton = (Button) view.findViewById(R.id.addPlaylistButton);
    noDataView = view.findViewById(R.id.noDataView);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.playlistRecyclerView);
    recyclerView.setAdapter(playlistAdapter);
    recyclerView.setLayoutManager(
            new LinearLayoutManager(getContext()));

    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without this call, onCreateOptionsMenu is never called and the search box never appears.
    setHasOptionsMenu(true);

    addPlaylistButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (listener != null) {
          listener.onAddPlaylistClicked();
        }
      }
    });
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.main, menu);

    // The search item's action view must be a support SearchView, or this cast fails.
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // has already run on each keystroke.
        return false;
      }

      @Override public boolean onQueryTextChange(String query) {
        // Trimmed so leading or trailing spaces do not change the match; for example " news"
        // filters the same as "news".
        playlistAdapter.getFilter().filter(query.trim());
        return true;
      }
    });
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on every resume, so coming back from the channel screen reloads the list. While an
    // import source is still pending, the import question is shown again.
    presenter.refresh();
  }

  @Override public void setLoading(boolean loading) {
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  @Override public void showPlaylists(List<Playlist> playlists) {
    playlistAdapter.setPlaylists(playlists);
    // Any list that arrives, even one from the demo load, hides both the spinner and the empty
    // view.
    setLoading(false);
    noDataView.setVisibility(View.GONE);
  }

  @Override public void openChannels(Object data) {
    if (data instanceof Playlist) {
      Intent intent = new Intent(getContext(), ChannelsActivity.class);
      // The channel screen must read the same "PLAYLIST_ID" and "PLAYLIST_NAME" keys. Data that is
      // not a Playlist is ignored.
      intent.putExtra("PLAYLIST_ID", ((Playlist) data).getPk());
      intent.putExtra("PLAYLIST_NAME", ((Playlist) data).getName());
      startActivity(intent);
    }
  }

  @Override public void removePlaylist(int position) {
    playlistAdapter.removePlaylist(position);
  }

  @Override public int getPlaylistPosition(Playlist playlist) {
    return playlistAdapter.getPlaylistPosition(playlist);
  }

  @Override public void onNoPlaylists() {
    // On the first run the demo playlist is loaded instead of showing the empty view.
    if (FirstRunPrefs.isFirstRun(getActivity())) {
      // The flag is marked before the demo load starts. If that load fails it calls back here, and
      // the empty view is shown instead of another attempt.
      FirstRunPrefs.markFirstRunDone(getActivity());
      presenter.loadDemoPlaylist();
    } else {
      setLoading(false);
      noDataView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void showShareChooser(int channelCount, String shortUrl) {
    // The share_text resource must take an integer and then a string, for example a channel count
    // of 42 followed by the short URL.
    String shareBody = String.format(getString(R.string.share_text), channelCount, shortUrl);
    Intent myIntent = new Intent(Intent.ACTION_SEND);
    myIntent.setType("text/html");
    myIntent.putExtra(Intent.EXTRA_TEXT, (shareBody));
    startActivity(Intent.createChooser(myIntent, getString(R.string.share_dialog_title)));
  }

  @Override public void showImportDialog() {
    // Backing out of this dialog calls neither button, so the source stays pending and the
    // question comes back on the next resume.
    AlertDialog.Builder importDialog = new AlertDialog.Builder(getContext(), R.style.IPTVDialogTheme);
    importDialog.setTitle(R.string.add_playlist_dialog_title);
    importDialog.setMessage(R.string.add_playlist_dialog_message);
    importDialog.setPositiveButton(R.string.add_playlist_dialog_positive, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        presenter.importPendingSource();
      }
    });
    importDialog.setNegativeButton(R.string.add_playlist_dialog_negative, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Declining still loads the list, and loadPlaylists also clears the pending source.
        presenter.loadPlaylists();
      }
    });
    importDialog.create().show();
  }

  @Override public void showProgressDialog(boolean show) {
    // Null only if this is called before onCreate has built the dialog.
    if (progressDialog != null) {
      if (show) {
        progressDialog.show();
      } else {
        progressDialog.dismiss();
      }
    }
  }

  @Override public void attachPresenter(PlaylistContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override public void showError(String title, String text) {
    showErrorDialog(title, text);
  }

  @Override public void onClick(View view) {
    // List rows carry their Playlist in the view tag; clicks on any other view are ignored.
    if (view.getTag() instanceof Playlist) {
      presenter.openPlaylist((Playlist) view.getTag());
    }
  }

  private void showRenameDialog(final Playlist playlist) {
    AlertDialog.Builder renameDialog = new AlertDialog.Builder(getActivity(), R.style.IPTVDialogTheme);
    LayoutInflater inflater = getActivity().getLayoutInflater();

    View dialoglayout = inflater.inflate(R.layout.dialog_rename_playlist, null);
    renameDialog.setView(dialoglayout);

    final EditText input = (EditText) dialoglayout.findViewById(R.id.edit1);
    input.setText(playlist.getName());
    input.setTextColor(Color.BLACK);
    // Puts the cursor after the prefilled name. Any exception is swallowed so the dialog still
    // opens.
    try {
      input.setSelection(playlist.getName().length());
    } catch (Exception ignored) {

    }

    renameDialog.setTitle(R.string.rename_playlist_dialog_title);
    renameDialog.setMessage(R.string.rename_playlist_dialog_message);
    renameDialog.setPositiveButton(R.string.rename_playlist_dialog_positive_action,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                String playlistName = input.getText().toString();
                // Blank or whitespace-only names are dropped. The untrimmed text is what gets
                // saved, so " News " keeps its spaces.
                if (playlistName.trim().length() > 0) {
                  presenter.renamePlaylist(playlist, playlistName);
                }
              }
            });
    renameDialog.setNegativeButton(R.string.rename_playlist_dialog_negative_action,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {

              }
            });
    // Runs for both buttons and for back. It hides the keyboard opened below, and the host must be
    // a BaseActivity for the cast to work.
    renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        ((BaseActivity) getActivity()).hideKeyboard(input);
      }
    });
    renameDialog.create().show();
    ((BaseActivity) getActivity()).showKeyboard(input);
  }

  /**
   * Implemented by the host activity to start the add-playlist flow.
   */
  public interface AddPlaylistListener {
    void onAddPlaylistClicked();
  }
}
