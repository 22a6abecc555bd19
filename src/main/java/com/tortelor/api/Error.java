/*
 * Holds the short result code of an API call. GXInterop's methods return these constants, with
 * NONE (zero) meaning success and the others naming a failure kind.
 */
package com.tortelor.api;

/**
 * The result of the last call on an API object.
 */
public class Error
{
	public static final short NONE = 0;
	public static final short NOT_CONNECTED = 1;
	public static final short WRONG_USER_OR_PASSWORD = 2;
	public static final short NOT_FOUND = 3;
	public static final short ALREADY_EXISTS = 4;
	public static final short INVALID_STATE = 5;
	public static final short INVALID_VALUE = 6;

	private final short _code;

	Error(GXBase source, short code)
	{
		_code = code;
	}

	public short getCode()
	{
		return _code;
	}
}
