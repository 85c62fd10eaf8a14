/*
 * Realm model for a playlist with a pk and a name. Channels refer to a playlist through their
 * playlistKey. Accessors follow the same realmGet$/realmSet$ pattern as Channel.
 */
package com.garrelor.iptv.android.data.model;

import io.realm.PlaylistRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

public class Playlist extends RealmObject implements PlaylistRealmProxyInterface {

    private String pk;

    /**
     * Holds the parsed channels so the import methods can pass them to saveChannels after
     * savePlaylist. Unlike pk and name, this field has no realmGet$/realmSet$ pair.
     */
    public List<Channel> channelList;

    private String name;

    public Playlist() {
        // Managed proxies need their object context set up.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * This constructor leaves channelList null, and saveChannels iterates over that list.
     */
    public Playlist(String pk, String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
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
