/*
 * Binds playlists to rows in a RecyclerView. Each row is tagged with its Playlist so the shared
 * item click listener can read which one was tapped. Share, and the popup menu's rename and
 * delete, go to the ActionListener with that row's playlist. The list is held by reference and
 * changed in place by removePlaylist, while setPlaylists and the filter replace it. Filtering runs
 * a case-insensitive Realm name search and shows the matches.
 */
package com.garrelor.iptv.android.main;

import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.util.PlaylistUtils;

import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

  interface ActionListener {

    void onRename(Playlist playlist);

    void onDelete(Playlist playlist);

    void onShare(Playlist playlist);
  }

  /**
   * Shared by every row; the listener finds the tapped playlist through the view's tag.
   */
  private final View.OnClickListener onItemClickListener;
  private final ActionListener actionListener;

  /**
   * Must be a mutable list, since removePlaylist removes from it.
   */
  private List<Playlist> playlists;

  /**
   * The list is kept, not copied, so removals here also change the caller's list.
   */
  public PlaylistAdapter(View.OnClickListener onItemClickListener, ActionListener listener, List<Playlist> list) {
    this.onItemClickListener = onItemClickListener;
    this.actionListener = listener;
    this.playlists = list;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist, parent, false);
    return new PlaylistViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // onCreateViewHolder only builds PlaylistViewHolder, so this check holds for every row.
    if (holder instanceof PlaylistViewHolder) {
      final PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;

      final Playlist playlist = getPlaylist(position);
      if (playlist != null) {
        viewHolder.nameView.setText(playlist.getName());
        holder.itemView.setTag(playlist);

        // click listeners
        holder.itemView.setOnClickListener(onItemClickListener);
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            actionListener.onShare(playlist);
          }
        });
        viewHolder.contextMenuButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showContextMenu(playlist, viewHolder.contextMenuButton);
          }
        });

        // color
        viewHolder.rootView.setBackgroundColor(Color.parseColor(
            PlaylistUtils.COLORS[PlaylistUtils.colorIndex(position)]
        ));
      }
    }
  }

  /**
   * Anchored to the row's menu button. Rename and delete are reported with the playlist captured
   * at bind time.
   */
  private void showContextMenu(final Playlist playlist, View anchor) {
    final PopupMenu p = new PopupMenu(anchor.getContext(), anchor);
    p.getMenuInflater().inflate(R.menu.playlist_context, p.getMenu());
    p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
          case R.id.rename_id:
            actionListener.onRename(playlist);
            break;

          case R.id.delete_id:
            actionListener.onDelete(playlist);
            break;

          default:
            result = false;
            break;
        }
        // True tells the popup the click was handled; unknown items return false.
        return result;
      }
    });
    p.show();
  }

  @Override
  public int getItemCount() {
    return playlists.size();
  }

  private Playlist getPlaylist(int position) {
    return playlists.get(position);
  }

  int getPlaylistPosition(Playlist playlist) {
    // Matches by equals and gives -1 when the playlist isn't in the current list, e.g. after a
    // filter left it out.
    return playlists.indexOf(playlist);
  }

  void setPlaylists(List<Playlist> list) {
    playlists = list;
    // Redraws every row, since the new list may differ in any way.
    notifyDataSetChanged();
  }

  void removePlaylist(int position) {
    playlists.remove(position);
    // notifyItemRemoved animates only that row away. The position must be inside the list, or
    // remove throws.
    notifyItemRemoved(position);
  }

  private class PlaylistViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    View shareButton;
    View contextMenuButton;
    View rootView;

    PlaylistViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.nameTextView);
      shareButton = itemView.findViewById(R.id.shareAction);
      contextMenuButton = itemView.findViewById(R.id.contextMenuAction);
      rootView = itemView.findViewById(R.id.root);
    }
  }

  @Override
  public Filter getFilter() {
    // A new Filter is built on each call, with no state of its own.
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        // Filter runs this on a worker thread. The results are left empty because the search
        // happens in publishResults on the main thread.
        return new FilterResults();
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The Realm query runs on the main thread, with the instance opened here.
        Realm realm = Realm.getDefaultInstance();
        if (realm.isClosed()) {
          return;
        }
        // query the playlists by name, ignoring case
        // copied, because the results can't be changed and removePlaylist removes from this list
        playlists = new ArrayList<>(realm
            .where(Playlist.class)
            .contains("name", charSequence.toString().trim(), Case.INSENSITIVE)
            .findAll());
        // Every row is rebound because the matches replace the whole list.
        notifyDataSetChanged();
      }
    };
  }

}
