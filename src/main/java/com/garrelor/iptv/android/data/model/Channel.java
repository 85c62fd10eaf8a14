/*
 * Realm model for one stream entry. It holds a pk, a display name, a url, a favorite flag, and the
 * playlistKey that ties it to a Playlist's pk. Public getters and setters go through
 * realmGet$/realmSet$ methods, which a managed Realm proxy subclass overrides to read and write
 * the stored row. On an unmanaged instance, those methods just use the plain fields below.
 */
package com.garrelor.iptv.android.data.model;

import io.realm.ChannelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Channel extends RealmObject implements ChannelRealmProxyInterface {

    private String pk;

    private String name;
    private String playlistKey;
    private String url;
    private boolean favorite;

    /**
     * Realm needs a public no-argument constructor to create the objects it loads. All fields
     * start as null or false.
     */
    public Channel() {
        // Managed proxies need their object context set up.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Builds an unmanaged channel. The values go through the realmSet$ methods, so on a proxy
     * instance they would land in the stored row.
     */
    public Channel(String pk, String name, String playlistKey, String url, boolean favorite) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$pk(pk);
        realmSet$name(name);
        realmSet$playlistKey(playlistKey);
        realmSet$url(url);
        realmSet$favorite(favorite);
    }

    /**
     * There is no setPk, so pk is set only by the constructor or by realmSet$pk.
     */
    public String getPk() {
        return realmGet$pk();
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Holds the owning playlist's pk. deletePlaylist and the channel queries match on this value.
     */
    public String getPlaylistKey() {
        return realmGet$playlistKey();
    }

    public void setPlaylistKey(String playlistKey) {
        realmSet$playlistKey(playlistKey);
    }

    public String getUrl() {
        return realmGet$url();
    }

    /**
     * False unless set, and PlaylistRepository.toggleFavorite flips it inside a write.
     */
    public boolean isFavorite() {
        return realmGet$favorite();
    }

    public void setFavorite(boolean favorite) {
        realmSet$favorite(favorite);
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

    @Override
    public String realmGet$playlistKey() {
        return playlistKey;
    }

    @Override
    public void realmSet$playlistKey(String playlistKey) {
        this.playlistKey = playlistKey;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }
}
