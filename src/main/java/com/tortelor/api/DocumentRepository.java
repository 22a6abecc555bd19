package com.tortelor.api;

/**
 * The server's document repository, reached through a session.
 */
public class DocumentRepository extends Session
{
	DocumentRepository(GXBase parent, String sessionId)
	{
		super(parent, sessionId);
	}
}
