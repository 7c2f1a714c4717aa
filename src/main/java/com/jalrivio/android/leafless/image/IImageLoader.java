/*
 * Loader contract specialised to image requests, with no members of its own.
 */
package com.jalrivio.android.leafless.image;

import com.jalrivio.android.leafless.ILoader;

public interface IImageLoader extends ILoader<IImage> {}
