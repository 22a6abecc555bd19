package com.tortelor.api;

/**
 * A calendar of the workflow server, identified by its id.
 */
public class Calendar extends GXBase
{
	private short _id;

	Calendar(GXBase parent, short id)
	{
		super(parent);
		_id = id;
	}

	public short getId()
	{
		return _id;
	}
}
