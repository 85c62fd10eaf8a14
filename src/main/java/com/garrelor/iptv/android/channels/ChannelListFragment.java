/*
 * Shows a playlist's channels in a RecyclerView, with a search box that filters the adapter and a
 * menu toggle that narrows the list to favorites. It is the view side of a presenter contract: the
 * presenter arrives through attachPresenter and is asked to refresh on every resume. It calls back
 * with setChannels, removeAt, refreshChannel, share and error requests. Row actions from the
 * adapter (rename, delete, share, favorite) go to the presenter, and a row click goes through the
 * presenter back to selectChannel and on to the host activity. Both the full list and the
 * favorites subset are kept here so the toggle can switch between them.
 */
package com.garrelor.iptv.android.channels;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.base.BaseFragment;
import com.garrelor.iptv.android.data.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends BaseFragment implements View.OnClickListener, ChannelsContract.ChannelsView {

    /**
     * Set only by attachPresenter; onResume and the row actions call it, so it must be attached
     * before the fragment resumes.
     */
    private ChannelsContract.ChannelsPresenter presenter;

    /**
     * Taken from the host context in onAttach, and only when that context implements
     * ChannelSelectionListener.
     */
    private ChannelSelectionListener listener;

    private ProgressBar progressBar;

    private ChannelsAdapter adapter;

    /**
     * Last full list delivered by setChannels; the favorites toggle builds favoriteChannels from
     * it and resetFavorites puts it back into the adapter.
     */
    private List<Channel> channels = new ArrayList<>(0);
    /**
     * Filled only when the favorites toggle is switched on and emptied by resetFavorites, so it
     * holds the favorites as they were when the toggle was pressed.
     */
    private List<Channel> favoriteChannels = new ArrayList<>(0);

    /**
     * Survives configuration changes along with both lists because onCreate retains the instance.
     */
    private boolean showingFavorites = false;

    /**
     * Kept from onCreateOptionsMenu so onResume and the search focus listener can change the
     * bookmark icon.
     */
    private MenuItem favoriteItem;

    public static ChannelListFragment newInstance(String playlistKey) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();

        // The playlist key travels in the arguments under ARG1, which onCreate reads back.
        args.putString("ARG1", playlistKey);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChannelSelectionListener) {
            this.listener = (ChannelSelectionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, both lists and the favorites flag across
        // activity recreation, and onCreate then runs once, so the adapter is built a single time.
        setRetainInstance(true);
        // Falls back to an empty key when no arguments were set, as when the fragment is built
        // without newInstance.
        String playlistKey = "";
        if (getArguments() != null) {
            playlistKey = getArguments().getString("ARG1");
        }

        // The adapter starts empty and is filled by setChannels; the fragment is passed as its
        // click handler, whose onClick expects the row's Channel in the view tag, and
        // adapterListener receives the row actions.
        adapter = new ChannelsAdapter(this, adapterListener, new ArrayList<Channel>(0), playlistKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels, container, false);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.channelsRecyclerView);
        // The retained adapter is attached to each newly inflated RecyclerView, so the rows shown
        // before a recreation reappear.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu, which sets up the search box and the favorites item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the repository on each resume; the result arrives through setChannels,
        // which puts the full list into the adapter.
        presenter.refresh();
        Log.i("FILTER", "" + showingFavorites);
        // If favorites were being shown, the saved subset goes back into the adapter and the icon
        // is restored; an empty subset leaves the current list while showingFavorites stays true.
        if (showingFavorites && !favoriteChannels.isEmpty()) {
            adapter.setChannels(favoriteChannels);
            favoriteItem.setIcon(R.drawable.ic_action_iconmonstr_bookmark_ok);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.channels, menu);
        favoriteItem = menu.findItem(R.id.action_favorite);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView itself, since filtering already
                // runs on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Surrounding spaces are trimmed, so a query of only spaces filters with an empty
                // string.
                adapter.getFilter().filter(newText.trim());
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the search box while favorites are shown returns the list to the full
                // set and the icon to its plain state.
                if (!hasFocus && showingFavorites) {
                    resetFavorites(favoriteItem);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // Example: with channels A (favorite), B and C (favorite), the first press fills
                // favoriteChannels with A and C and shows only them; the next press calls
                // resetFavorites, which clears the subset and shows A, B and C again.
                if (!showingFavorites) {
                    showingFavorites = true;
                    for (Channel channel : channels) {
                        if (channel.isFavorite()) {
                            favoriteChannels.add(channel);
                        }
                    }
                    adapter.setChannels(favoriteChannels);
                    item.setIcon(R.drawable.ic_action_iconmonstr_bookmark_ok);
                } else {
                    resetFavorites(item);
                }
                break;
            default:
                // Any other item falls through to the default handling, and its result is
                // returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Clearing the subset here lets the next toggle rebuild it without leftover entries.
     */
    private void resetFavorites(MenuItem item) {
        showingFavorites = false;
        favoriteChannels.clear();
        adapter.setChannels(channels);
        item.setIcon(R.drawable.ic_action_iconmonstr_bookmark);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setChannels(List<Channel> channels) {
        // The reference is stored as given, so removeAt later removes from this same list object.
        this.channels = channels;
        adapter.setChannels(channels);
        // Delivering the list also ends the loading state that the presenter started.
        setLoading(false);
    }

    /**
     * Forwards a Channel to the selection listener. Any other object is ignored.
     */
    @Override
    public void selectChannel(Object object) {
        if (object instanceof Channel) {
            listener.onChannelSelected((Channel) object);
        }
    }

    @Override
    public int indexOfChannel(Channel channel) {
        // The index is a position in the adapter's current list, which is the favorites subset
        // while that is shown, not a position in channels.
        return adapter.indexOfChannel(channel);
    }

    @Override
    public void removeAt(int index) {
        // A channel deleted while the favorites are shown leaves the full list too.
        Channel channel = adapter.getChannel(index);
        adapter.removeAt(index);
        // Removal is by object rather than index, because the adapter's index need not match the
        // position in the full list.
        channels.remove(channel);
    }

    @Override
    public void refreshChannel(Channel channel) {
        adapter.refreshChannel(channel);
    }

    @Override
    public void showShareChooser(int channelCount, String shortUrl) {
        // The share_text format receives the channel count first and the url second.
        String shareText = String.format(getString(R.string.share_text), channelCount, shortUrl);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // A chooser is built so the user picks the receiving app each time.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog_title)));
    }

    @Override
    public void attachPresenter(ChannelsContract.ChannelsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String title, String message) {
        showErrorDialog(title, message);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a Channel trigger playback, and the presenter routes the channel
        // back to selectChannel.
        if (v.getTag() instanceof Channel) {
            presenter.playChannel(((Channel) v.getTag()));
        }
    }

    public interface ChannelSelectionListener {
        void onChannelSelected(Channel channel);
    }

    /**
     * Rename first asks for the new name in a dialog; delete, share and favorite go straight to
     * the presenter.
     */
    ChannelsAdapter.ChannelActionListener adapterListener = new ChannelsAdapter.ChannelActionListener() {
        @Override
        public void onRename(Channel channel) {
            showRenameDialog(channel);
        }

        @Override
        public void onDelete(Channel channel) {
            presenter.removeChannel(channel);
        }

        @Override
        public void onShare(Channel channel) {
            presenter.shareChannel(channel);
        }

        @Override
        public void onToggleFavorite(Channel channel) {
            presenter.toggleFavorite(channel);
        }
    };

    private void showRenameDialog(final Channel channel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.IPTVDialogTheme);
        // A null parent is passed because the dialog builder takes the view and attaches it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_playlist, null);
        builder.setView(view);
        final EditText nameEditText = ((EditText) view.findViewById(R.id.edit1));
        nameEditText.setText(channel.getName());
        nameEditText.setTextColor(Color.BLACK);
        // Puts the cursor after the current name; any exception here is swallowed so the dialog
        // still opens.
        try {
            nameEditText.setSelection(channel.getName().length());
        } catch (Exception ignored) {

        }
        builder.setTitle(R.string.rename_channel_dialog_title);
        builder.setMessage(R.string.rename_channel_dialog_message);
        builder.setPositiveButton(R.string.rename_channel_dialog_positive_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = nameEditText.getText().toString();
                // A blank or whitespace-only name is dropped without a message, while a valid name
                // is saved untrimmed.
                if (newName.trim().length() > 0) {
                    presenter.renameChannel(channel, newName);
                }
            }
        });
        builder.setNegativeButton(R.string.rename_channel_dialog_negative_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Closing the dialog by either button or by cancelling hides the keyboard that is opened
        // after show.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((BaseActivity) getActivity()).hideKeyboard(nameEditText);
            }
        });
        AlertDialog dialog = builder.create();
        // The keyboard is requested right after showing so the name field can be typed into at
        // once.
        dialog.show();
        ((BaseActivity) getActivity()).showKeyboard(nameEditText);
    }
}
