package com.tortelor.api;

/**
 * A user of the workflow server, identified by its id.
 */
public class User extends Session
{
	private String _id;

	User(GXBase parent, String id)
	{
		this(parent, "", id);
	}

	User(GXBase parent, String session, String id)
	{
		super(parent, session);
		_id = id;
	}

	public String getId()
	{
		return _id;
	}
}
