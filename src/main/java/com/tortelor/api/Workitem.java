package com.tortelor.api;

/**
 * A workitem of the workflow server, identified by its id.
 */
public class Workitem extends GXBase
{
	private long _id;

	Workitem(GXBase parent)
	{
		super(parent);
	}

	Workitem(GXBase parent, long id)
	{
		super(parent);
		_id = id;
	}

	public long getId()
	{
		return _id;
	}
}
