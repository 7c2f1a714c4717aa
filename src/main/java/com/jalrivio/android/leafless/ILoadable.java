package com.jalrivio.android.leafless;

/**
 * Interface that provides remote loading.
 */
public interface ILoadable {
    /**
     * Address the object is fetched from.
     */
    String getUrl();
}
