package com.tortelor.api;

import java.util.ArrayList;

/**
 * Base of the collections that the list calls fill.
 */
public class BaseCollection extends ArrayList
{
	public ArrayList toList()
	{
		return new ArrayList(this);
	}
}
