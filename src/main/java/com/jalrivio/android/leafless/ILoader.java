/*
 * Requests and releases ILoadable entries, using the CacheObjectLoader supplied through setLoader.
 */
package com.jalrivio.android.leafless;

import com.jalrivio.android.leafless.cache.CacheObjectLoader;

public interface ILoader<O extends ILoadable> {
    void requestObject(O entry);

    void releaseObject(O entry);

    /**
     * Set loader.
     * @param loader Loader.
     */
    void setLoader(CacheObjectLoader loader);

}
