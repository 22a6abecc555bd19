package com.tortelor.api;

import java.util.ArrayList;

public class RestrictionCollection extends BaseCollection
{
	/**
	 * Wraps each organizational unit in a restriction.
	 */
	void Load(ArrayList units)
	{
		for (Object unit : units)
			add(new Restriction((OrganizationalUnit) unit));
	}
}
