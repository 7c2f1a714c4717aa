/*
 * Base for map layers that pair their options with a loader of type L. setLoader passes the cache
 * loader on to that loader, which must be non-null.
 */
package com.jalrivio.android.leafless.layer;

import com.jalrivio.android.leafless.AbstractElement;
import com.jalrivio.android.leafless.ILoader;
import com.jalrivio.android.leafless.cache.CacheObjectLoader;

public abstract class AbstractLayer<O extends LayerOptions, L extends ILoader> extends AbstractElement<O>
{
	protected L loader;
	
	public AbstractLayer(O options, L loader)
	{
		super(options);
		this.loader = loader;
	}
	
	public void setLoader(CacheObjectLoader loader)
	{
		this.loader.setLoader(loader);
	}
}
