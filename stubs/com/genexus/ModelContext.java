// Stand-in for the application runtime's model context: only what the library calls, values kept in a map.
package com.genexus;

import java.util.HashMap;

public class ModelContext
{
	private final HashMap<String, Object> _properties = new HashMap<>();
	private final HttpContext _httpContext = new HttpContext();

	public ModelContext()
	{
	}

	public Object getContextProperty(String name)
	{
		return _properties.get(name);
	}

	public void setContextProperty(String name, Object value)
	{
		_properties.put(name, value);
	}

	public HttpContext getHttpContext()
	{
		return _httpContext;
	}
}
