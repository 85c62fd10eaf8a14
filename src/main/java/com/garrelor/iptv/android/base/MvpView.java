package com.garrelor.iptv.android.base;

/**
 * Base MVP view interface
 */

public interface MvpView<T> {

    /**
     * AddPlaylistPresenter calls this from its own constructor, so the view holds it afterwards.
     */
    void attachPresenter(T presenter);

    void showError(String title, String message);
}
