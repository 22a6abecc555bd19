package com.tortelor.api;

/**
 * A server setting identified by a short id; its value is read lazily.
 */
public class Setting extends LazyLoading
{
	public Setting()
	{
		super();
	}
	
	public Setting(com.genexus.ModelContext modelcontext, int remoteHandle)
	{
		super(modelcontext, remoteHandle);
	}	

	Setting(GXBase parent)
	{
		super(parent);
	}

	Setting(GXBase parent, short id)
	{
		super(parent);
		_id = id;
	}

	Setting(GXBase parent, String session, short id, String value)
	{
		super(parent);
		_session = session;
		_id = id;
		_value = value;
	}

	public short getId()
	{
		return _id;
	}

	public String getValue()
	{
		LoadIfNeeded();
		return _value;
	}
	
	public void setValue(String value)
	{
		// The value is sent with the session it was read in and _id; _value follows once it is set.
		short error = gxinterop.SettingSetValue(_session, _id, value);
		if (error == Error.NONE) _value = value;
		_error = new Error(this, error);
	}
	
	void Load(short id, String value)
	{
		_id = id;
		_value = value;
	}

	private String _session;
	private short _id;
	private String _value;
}
