package com.tortelor.api;

import com.genexus.ModelContext;

/**
 * An object whose fields are read from the server on first use. Subclasses override Load().
 */
public class LazyLoading extends GXBase
{
	protected boolean _loaded;

	public LazyLoading()
	{
		super();
	}

	public LazyLoading(ModelContext context, int remoteHandle)
	{
		super(context, remoteHandle);
	}

	LazyLoading(GXBase parent)
	{
		super(parent);
	}

	boolean Load()
	{
		_loaded = true;
		return true;
	}

	void LoadIfNeeded()
	{
		if (!_loaded)
			Load();
	}

	void Invalidate()
	{
		_loaded = false;
	}
}
