/*
 * Backs a RecyclerView of channels. Each row shows the trimmed name, a favorite star and a
 * background from the repeating color cycle, and it stores its Channel as the row tag so the
 * shared row click listener can read it. Share, favorite, and the popup menu's rename and delete
 * are forwarded to a ChannelActionListener. The channels list is shared by binding, removal,
 * refresh and the filter: setChannels and the filter replace it, while removeAt changes it in
 * place.
 */
package com.garrelor.iptv.android.channels;

import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.util.PlaylistUtils;

import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final View.OnClickListener clickListener;
    private final ChannelActionListener listener;
    private final String playlistKey;
    /**
     * Whatever list is passed in must support remove, because removeAt deletes from it directly.
     */
    private List<Channel> channels;

    public ChannelsAdapter(View.OnClickListener clickListener, ChannelActionListener listener, List<Channel> channels, String playlistKey) {
        this.clickListener = clickListener;
        this.channels = channels;
        this.listener = listener;
        this.playlistKey = playlistKey;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_channel, viewGroup, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ChannelViewHolder) {
            final ChannelViewHolder vh = ((ChannelViewHolder) viewHolder);
            // c is final so that the anonymous listeners below capture the channel of this bind.
            // Holders are recycled, so every listener is set again on each bind rather than once
            // per holder.
            final Channel c = getChannel(position);

            if (c != null) {
                vh.nameView.setText(c.getName().trim());
                viewHolder.itemView.setTag(c);
                viewHolder.itemView.setOnClickListener(clickListener);
                vh.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShare(c);
                    }
                });

                vh.contextMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showContextMenu(c, vh.contextMenuButton);
                    }
                });

                vh.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onToggleFavorite(c);
                    }
                });

                ((ImageView) vh.favoriteButton).setImageResource(c.isFavorite() ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp);

                // The position picks the color, so a row's color follows its place in the list and
                // not its channel. Positions 0 to 7 take COLORS entries 0 to 7, and positions 8 to
                // 15 take 6 down to 0 and then 1.
                vh.rootView.setBackgroundColor(Color.parseColor(PlaylistUtils.COLORS[PlaylistUtils.colorIndex(position)]));
            }
        }
    }

    /**
     * Opens a popup anchored on the row's menu button. Rename and delete are forwarded to the
     * listener and consumed; any other item is left unhandled.
     */
    private void showContextMenu(final Channel channel, View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.channel_context, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.rename_id:
                        listener.onRename(channel);
                        return true;

                    case R.id.delete_id:
                        listener.onDelete(channel);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    Channel getChannel(int position) {
        return channels.get(position);
    }

    void setChannels(List<Channel> channels) {
        this.channels = channels;
        this.notifyDataSetChanged();
    }

    /**
     * Matches with equals, so -1 means the channel is not in the current list.
     */
    int indexOfChannel(Channel channel) {
        return channels.indexOf(channel);
    }

    /**
     * The item is removed from the list before notifying, so the count the RecyclerView reads
     * afterwards already matches.
     */
    void removeAt(int position) {
        channels.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A channel that is no longer present, for example after a filter replaced the list, is
     * skipped without any notification.
     */
    void refreshChannel(Channel channel) {
        int index = channels.indexOf(channel);
        if (index > -1) {
            notifyItemChanged(index);
        }
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; none of them keeps state of its own.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                Realm realm = Realm.getDefaultInstance();
                if (!realm.isClosed()) {
                    // copied, because the results can't be changed and removeAt removes from this list
                    channels = new ArrayList<>(realm.where(Channel.class).contains("name", query.toString().trim(), Case.INSENSITIVE).equalTo("playlistKey", playlistKey).findAll());
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                return filterResults;
            }
        };
    }

    interface ChannelActionListener {

        void onRename(Channel channel);

        void onDelete(Channel channel);

        void onShare(Channel channel);

        void onToggleFavorite(Channel channel);
    }

    /**
     * Holds the row's views, which are looked up once when the row is inflated.
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        View shareButton;
        View contextMenuButton;
        View favoriteButton;

        View rootView;

        ChannelViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.nameTextView);
            shareButton = view.findViewById(R.id.shareAction);
            contextMenuButton = view.findViewById(R.id.contextMenuAction);
            favoriteButton = view.findViewById(R.id.favoriteAction);

            rootView = view.findViewById(R.id.root);
        }
    }
}
