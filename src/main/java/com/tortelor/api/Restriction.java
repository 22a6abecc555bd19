/*
 * Holds a name/value pair that maps onto an organizational unit. The unit's definition name
 * becomes the name and the unit's own name the value, and ToOrganizationalUnit builds a unit back
 * from them. Nothing here calls the server; the setters change only the local fields.
 */
package com.tortelor.api;

public class Restriction extends LazyLoading
{
	public Restriction()
	{
		super();
	}
	
	public Restriction(com.genexus.ModelContext modelcontext, int remoteHandle)
	{
		super(modelcontext, remoteHandle);
	}

	Restriction(GXBase parent, String name, String value)
	{
		super(parent);
		_name = name;
		_value = value;
	}

	Restriction(OrganizationalUnit ou)
	{
		super(ou);
		_name = ou.getOrganizationalUnitDefinitionName();
		_value = ou.getName();
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
	}

	void Load(String name, String value)
	{
		_name = name;
		_value = value;
		super.Load();
	}

	OrganizationalUnit ToOrganizationalUnit()
	{
		return new OrganizationalUnit(this, _name, _value);
	}
	
	private String _name;
	private String _value;
}
