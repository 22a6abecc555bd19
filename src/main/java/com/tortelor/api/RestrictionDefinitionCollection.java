package com.tortelor.api;

import java.util.ArrayList;

public class RestrictionDefinitionCollection extends BaseCollection
{
	/**
	 * Wraps each organizational unit definition in a restriction definition.
	 */
	RestrictionDefinitionCollection(ArrayList definitions)
	{
		for (Object definition : definitions)
			add(new RestrictionDefinition((OrganizationalUnitDefinition) definition));
	}
}
