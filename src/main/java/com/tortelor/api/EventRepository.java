package com.tortelor.api;

/**
 * The server's event repository, reached through a session.
 */
public class EventRepository extends Session
{
	EventRepository(GXBase parent, String sessionId)
	{
		super(parent, sessionId);
	}
}
