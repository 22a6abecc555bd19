package com.tortelor.api;

/**
 * An extended attribute of a process definition or activity: a name and its value.
 */
public class Attribute extends GXBase
{
	private String _name;
	private String _value;

	Attribute(GXBase parent, String name, String value)
	{
		super(parent);
		_name = name;
		_value = value;
	}

	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}
}
