package com.tortelor.api;

import com.genexus.ModelContext;

/**
 * Base of every API object: the model context, the remote handle, the link to the server and the
 * error of the last call.
 */
public class GXBase
{
	protected ModelContext gxcontext;
	protected int remoteHandle;
	protected GXInterop gxinterop;
	protected Error _error;

	public GXBase()
	{
		this(new ModelContext(), 0);
	}

	public GXBase(ModelContext context, int remoteHandle)
	{
		this.gxcontext = context;
		this.remoteHandle = remoteHandle;
		this.gxinterop = new GXInterop(this);
	}

	GXBase(GXBase parent)
	{
		this.gxcontext = parent.gxcontext;
		this.remoteHandle = parent.remoteHandle;
		this.gxinterop = parent.gxinterop;
	}

	public Error getError()
	{
		return _error;
	}
}
