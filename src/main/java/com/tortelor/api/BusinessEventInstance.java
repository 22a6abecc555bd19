package com.tortelor.api;

/**
 * A business event instance of the workflow server, identified by its id.
 */
public class BusinessEventInstance extends GXBase
{
	private long _id;

	BusinessEventInstance(GXBase parent, long id)
	{
		super(parent);
		_id = id;
	}

	public long getId()
	{
		return _id;
	}
}
