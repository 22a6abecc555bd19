// Stand-in for the application runtime's HTTP context: only the session values the library calls, kept in a map.
package com.genexus;

import java.util.HashMap;

public class HttpContext
{
	private final HashMap<String, Object> _session = new HashMap<>();

	public void webPutSessionValue(String name, Object value)
	{
		_session.put(name, value);
	}

	public void webGetSessionValue(String name, short[] value)
	{
		value[0] = ((Number) _session.get(name)).shortValue();
	}

	public void webGetSessionValue(String name, long[] value)
	{
		value[0] = ((Number) _session.get(name)).longValue();
	}
}
