package com.tortelor.api;

/**
 * A kind of organizational unit, identified by its name.
 */
public class OrganizationalUnitDefinition extends GXBase
{
	private String _name;

	OrganizationalUnitDefinition(GXBase parent, String name)
	{
		super(parent);
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
