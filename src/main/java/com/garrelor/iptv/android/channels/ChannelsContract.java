package com.garrelor.iptv.android.channels;

import com.garrelor.iptv.android.base.MvpView;
import com.garrelor.iptv.android.base.Refreshable;
import com.garrelor.iptv.android.data.model.Channel;

import java.util.List;

/**
 * Pairs the channels screen's presenter with the view it drives. The presenter acts on a single
 * channel (favorite, play, rename, remove, share) and can be refreshed. The view shows the list,
 * the loading state and the share chooser, and it updates single rows by index or by channel.
 */
public interface ChannelsContract {
    interface ChannelsPresenter extends Refreshable {
        void toggleFavorite(Channel channel);

        void playChannel(Channel channel);

        void renameChannel(Channel channel, String name);

        void removeChannel(Channel channel);

        void shareChannel(Channel channel);
    }

    interface ChannelsView extends MvpView<ChannelsPresenter> {

        void setChannels(List<Channel> channels);

        void selectChannel(Object channel);

        int indexOfChannel(Channel channel);

        void removeAt(int position);

        void setLoading(boolean loading);

        void refreshChannel(Channel channel);

        void showShareChooser(int channelCount, String shortUrl);
    }
}
