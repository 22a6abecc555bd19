/*
 * Tests the Server API on a fresh database from WorkflowTest, where `server` is already connected
 * as alice. Each test makes Server, Filter or Setting calls, then reads the error code the last
 * call left through code(), and compares lists as space-joined ids. A second Server can share a
 * session by passing the handle to Load. Servers that are created and connected only inline open
 * more sessions, which then show up in ListConnectedUsers.
 */
package com.tortelor.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class ServerTest extends WorkflowTest
{
	@Test
	public void connectOpensASessionAndAFailedConnectKeepsIt()
	{
		String session = server.getSession();
		// Code 0 here is left by the Connect that WorkflowTest made as alice.
		assertEquals(0, code(server));
		assertFalse(session.isEmpty());
		assertEquals("alice", server.getConnectedUser().getId());

		// A wrong password and an unknown user give the same code, and the checks after them show
		// a failed Connect leaves the open session and user as they were.
		server.Connect("bob", "wrong");
		assertEquals(Error.WRONG_USER_OR_PASSWORD, code(server));
		server.Connect("nobody", "bob");
		assertEquals(Error.WRONG_USER_OR_PASSWORD, code(server));
		assertEquals(session, server.getSession());
		assertEquals("alice", server.getConnectedUser().getId());
	}

	@Test
	public void loadResumesAnOpenSessionOnly()
	{
		Server other = new Server();
		// Load takes the session handle string, so `other` now acts in alice's session.
		other.Load(server.getSession());
		assertEquals(0, code(other));
		assertEquals(server.getSession(), other.getSession());
		assertEquals("alice", other.getConnectedUser().getId());

		// A failed Load keeps the handle `other` already had.
		other.Load("no such handle");
		assertEquals(Error.NOT_CONNECTED, code(other));
		assertEquals(server.getSession(), other.getSession());

		// Disconnect through `other` ends the shared session, so alice drops out of the list read
		// through `server`, and Load can no longer resume it.
		other.Disconnect();
		assertEquals(0, code(other));
		assertNull(other.getConnectedUser());
		other.GetOrganizationalModel();
		assertEquals(Error.NOT_CONNECTED, code(other));
		other.Load(server.getSession());
		assertEquals(Error.NOT_CONNECTED, code(other));
		assertEquals("", ids(server.ListConnectedUsers(new Filter())));
		// A second Disconnect on a closed session reports NOT_CONNECTED rather than 0.
		other.Disconnect();
		assertEquals(Error.NOT_CONNECTED, code(other));
	}

	@Test
	public void modelAndRepositoriesNeedAnOpenSession()
	{
		// Each object that the model and repository getters return carries the id of the session
		// that made it.
		assertEquals(server.getSession(), server.GetOrganizationalModel().getSessionId());
		assertEquals(0, code(server));
		assertEquals(server.getSession(), server.GetEventRepository().getSessionId());
		assertEquals(0, code(server));
		assertEquals(server.getSession(), server.GetDocumentRepository().getSessionId());
		assertEquals(0, code(server));

		Server unconnected = new Server();
		unconnected.GetOrganizationalModel();
		assertEquals(Error.NOT_CONNECTED, code(unconnected));
		unconnected.GetEventRepository();
		assertEquals(Error.NOT_CONNECTED, code(unconnected));
		unconnected.GetDocumentRepository();
		assertEquals(Error.NOT_CONNECTED, code(unconnected));
	}

	@Test
	public void listConnectedUsersAppliesTheFilterAndOrder()
	{
		// These Server objects are dropped at once, but their sessions stay open and are listed.
		new Server().Connect("carol", "carol");
		new Server().Connect("bob", "bob");
		Filter filter = new Filter();
		assertEquals("alice bob carol", ids(server.ListConnectedUsers(filter)));
		assertEquals(0, code(server));
		// Order code 1 puts carol ahead of bob, unlike the default listing.
		assertEquals("alice carol bob", ids(server.ListConnectedUsersOrderBy(filter, (short) 1)));
		// Start 1 skips alice and limit 1 keeps one item, so only bob is left.
		filter.setStart(1);
		filter.setLimit(1);
		assertEquals("bob", ids(server.ListConnectedUsers(filter)));
		filter.Clear();
		// The name filter matches bob's name, not his id.
		filter.setName("Robert");
		assertEquals("bob", ids(server.ListConnectedUsers(filter)));
		filter.Clear();
		filter.setUser(server.getConnectedUser());
		assertEquals("alice", ids(server.ListConnectedUsers(filter)));
	}

	@Test
	public void autoCommitOffHidesChangesFromOtherConnectionsUntilOn() throws Exception
	{
		// With autocommit off the change is seen through the server's own connection, but sql()
		// opens a separate connection and still reads "en" until autocommit is turned back on.
		server.setAutoCommit(false);
		server.GetSettingById((short) 1).setValue("fr");
		assertEquals("fr", server.GetSettingById((short) 1).getValue());
		assertEquals("en", sql("SELECT \"VALUE\" FROM WF_SETTING WHERE ID = 1"));
		server.setAutoCommit(true);
		assertEquals("fr", sql("SELECT \"VALUE\" FROM WF_SETTING WHERE ID = 1"));

		server.setAutoRebuildWorklists(true);
		// The flag is stored on the WF_SESSION row keyed by the session handle.
		assertEquals(true, sql("SELECT AUTO_REBUILD FROM WF_SESSION WHERE HANDLE = ?", server.getSession()));
	}

	@Test
	public void settingsAreListedReadAndWritten()
	{
		assertEquals("1 2 3", ids(server.getSettings()));
		assertEquals("dd/MM/yyyy", server.GetSettingById((short) 2).getValue());
		Setting setting = server.GetSettingById((short) 3);
		setting.setValue("mail.localhost");
		assertEquals(0, code(setting));
		assertEquals("mail.localhost", setting.getValue());
		assertEquals("mail.localhost", server.GetSettingById((short) 3).getValue());

		// A missing id returns null and sets NOT_FOUND on the server, not on a returned object.
		assertNull(server.GetSettingById((short) 99));
		assertEquals(Error.NOT_FOUND, code(server));
		server.Disconnect();
		// A Setting obtained earlier fails on its own error code once its session is closed.
		setting.setValue("mail.local");
		assertEquals(Error.NOT_CONNECTED, code(setting));
	}

	@Test
	public void calendarsAreListedAndFound()
	{
		Filter filter = new Filter();
		assertEquals("1 2", ids(server.ListCalendars(filter)));
		// Order code 1 lists calendar 2 before calendar 1.
		assertEquals("2 1", ids(server.ListCalendarsOrderBy(filter, (short) 1)));
		filter.setName("Extended");
		assertEquals("2", ids(server.ListCalendars(filter)));
		assertEquals(1, server.GetCalendarById((short) 1).getId());
		assertEquals(2, server.GetCalendarByName("Extended").getId());
		assertNull(server.GetCalendarByName("Lunar"));
		assertEquals(Error.NOT_FOUND, code(server));
	}

	@Test
	public void filterXmlCarriesEveryFieldAndClearRestoresTheDefaults()
	{
		Filter filter = new Filter();
		filter.setUser(server.getConnectedUser());
		filter.setRole(server.GetOrganizationalModel().GetRoleByName("Clerk"));
		filter.setOrganizationalUnit(server.GetOrganizationalModel().GetOrganizationalUnitByName("North"));
		filter.setOrganizationalUnitDefinition(server.GetOrganizationalModel().GetOrganizationalUnitDefinitionByName("Branch"));
		filter.setRestriction(new Restriction(server, "Branch", "South"));
		filter.setApplicationDataName("Amount");
		// The characters < and & check that values are escaped and read back unchanged.
		filter.setApplicationDataValue("5 < 6 & 7");
		filter.setState("open");
		filter.setProcessDefinition(server.GetProcessDefinitionById((short) 1));
		filter.setProcessInstance(server.GetProcessInstanceById(4));
		filter.setSubject("Chairs");
		filter.setActivity(server.GetActivityById((short) 1, (short) 3));
		filter.setFrom(new java.util.Date(1000));
		filter.setTo(new java.util.Date(2000));
		filter.setCreatedFrom(new java.util.Date(3000));
		filter.setCreatedTo(new java.util.Date(4000));
		filter.setEndedFrom(new java.util.Date(5000));
		filter.setEndedTo(new java.util.Date(6000));
		filter.setPriority((byte) 2);
		filter.setName("Alice");
		filter.setEventType((byte) 3);
		filter.setObjectType((byte) 4);
		filter.setDocumentDefinition(new DocumentDefinition(server, 1));
		filter.setWithWarning(true);
		filter.setStart(1);
		filter.setLimit(2);

		Filter copy = new Filter();
		copy.FromXml(filter.ToXml());
		assertEquals(filter.ToXml(), copy.ToXml());
		// Splitting on "</Key>" gives one more piece than there are closings, so the XML must hold
		// 29 of them.
		assertEquals(26, copy.ToXml().split("</Key>").length - 1 - 3);
		assertEquals("5 < 6 & 7", copy.getApplicationDataValue());
		assertEquals(3, copy.getActivity().getId());
		assertEquals("South", copy.getRestriction().getValue());
		assertEquals(6000, copy.getEndedTo().getTime());

		filter.Clear();
		// Clear makes the XML equal to that of a new Filter.
		assertEquals(new Filter().ToXml(), filter.ToXml());
		filter.setName("Robert");
		copy.FromXml(filter.ToXml());
		// bob connects after copy was parsed, so the filter is applied when the list is read.
		new Server().Connect("bob", "bob");
		assertEquals("bob", ids(server.ListConnectedUsers(copy)));
		assertEquals(ids(server.ListConnectedUsers(filter)), ids(server.ListConnectedUsers(copy)));
	}
}
