package com.tortelor.api;

/**
 * An organizational unit definition seen as the definition of restrictions.
 */
public class RestrictionDefinition
{
	private OrganizationalUnitDefinition _definition;

	RestrictionDefinition(OrganizationalUnitDefinition definition)
	{
		_definition = definition;
	}

	public String getName()
	{
		return _definition.getName();
	}
}
