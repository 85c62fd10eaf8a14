// Stand-in for the accessor interface Realm generates for Playlist.
package io.realm;

public interface PlaylistRealmProxyInterface {
    String realmGet$pk();

    String realmGet$name();

    void realmSet$name(String name);
}
