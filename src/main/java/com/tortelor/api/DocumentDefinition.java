package com.tortelor.api;

/**
 * A document definition of the workflow server, identified by its id.
 */
public class DocumentDefinition extends GXBase
{
	private long _id;

	DocumentDefinition(GXBase parent, long id)
	{
		super(parent);
		_id = id;
	}

	public long getId()
	{
		return _id;
	}
}
