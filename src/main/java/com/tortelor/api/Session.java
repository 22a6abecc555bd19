package com.tortelor.api;

import com.genexus.ModelContext;

/**
 * An object that works on behalf of one session, identified by its handle.
 */
public class Session extends LazyLoading
{
	protected String _session;

	public Session()
	{
		super();
	}

	public Session(ModelContext context, int remoteHandle)
	{
		super(context, remoteHandle);
	}

	Session(GXBase parent, String sessionId)
	{
		super(parent);
		_session = sessionId;
	}

	public String getSessionId()
	{
		return _session;
	}
}
