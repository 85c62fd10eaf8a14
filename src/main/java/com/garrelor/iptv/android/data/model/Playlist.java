package com.garrelor.iptv.android.data.model;

import io.realm.internal.k;
import io.realm.j;
import io.realm.s;

import java.util.List;

/**
 * Channels link to a playlist through a playlistKey equal to its pk, not through channelList.
 */
public class Playlist extends s implements j {

    private String pk;

    /**
     * Importers pass this list to saveChannels right after saving the playlist.
     */
    public List<Channel> channelList;

    private String name;

    public Playlist() {
        // Managed proxies need their object context set up.
        if (this instanceof k) {
            ((k) this).a();
        }
    }

    public Playlist(String pk, String name) {
        if (this instanceof k) {
            ((k) this).a();
        }
        realmSet$pk(pk);
        realmSet$name(name);
    }

    public void setPk(String pk) {
        realmSet$pk(pk);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPk() {
        return realmGet$pk();
    }

    public String getName() {
        return realmGet$name();
    }

    @Override
    public String realmGet$pk() {
        return pk;
    }

    public void realmSet$pk(String pk) {
        this.pk = pk;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

}
