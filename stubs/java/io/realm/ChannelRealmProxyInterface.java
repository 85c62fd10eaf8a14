// Stand-in for the accessor interface Realm generates for Channel.
package io.realm;

public interface ChannelRealmProxyInterface {
    String realmGet$pk();

    String realmGet$name();

    void realmSet$name(String name);

    String realmGet$playlistKey();

    void realmSet$playlistKey(String playlistKey);

    String realmGet$url();

    void realmSet$url(String url);

    boolean realmGet$favorite();

    void realmSet$favorite(boolean favorite);
}
