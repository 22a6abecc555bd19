/*
 * Checks how process definitions, activities and business events are read from the server. It
 * covers listing with a Filter (paging, ordering and matching), lookup by id and by name,
 * reloading one reused object, state changes, and assigning roles to activities. A lookup that
 * finds nothing returns null and leaves NOT_FOUND in code() of the object it was called on,
 * without throwing. The fixture gives definition 1 the name Purchase and definition 2 the name
 * Archive.
 */
package com.tortelor.api;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class DefinitionTest extends WorkflowTest
{
	@Test
	public void processDefinitionsAreListedWithTheFilter()
	{
		Filter filter = new Filter();
		// With no criteria the definitions come back by id. Order 1 gives Archive before Purchase,
		// which matches ordering by name.
		assertEquals("1 2", ids(server.ListProcessDefinitions(filter)));
		assertEquals("2 1", ids(server.ListProcessDefinitionsOrderBy(filter, (short) 1)));
		// Start is a zero-based offset: with start 1 and limit 1, the first of the two definitions
		// is skipped and only definition 2 is returned.
		filter.setLimit(1);
		filter.setStart(1);
		assertEquals("2", ids(server.ListProcessDefinitions(filter)));
		// Clear also resets the limit and start, so later queries are not paged.
		filter.Clear();
		filter.setState("enabled");
		assertEquals("1", ids(server.ListProcessDefinitions(filter)));
		filter.Clear();
		filter.setName("Archive");
		assertEquals("2", ids(server.ListProcessDefinitions(filter)));
	}

	@Test
	public void processDefinitionsAreFoundAndLoaded()
	{
		ProcessDefinition purchase = server.GetProcessDefinitionById((short) 1);
		assertEquals("Purchase", purchase.getName());
		assertEquals("Purchase request", purchase.getDescription());
		assertEquals(2, purchase.getVersion());
		assertEquals("enabled", purchase.getState());
		assertEquals(java.sql.Timestamp.valueOf("2026-02-01 10:30:00").getTime(), purchase.getUpdated().getTime());
		assertTrue(purchase.getisMain());
		assertEquals(1, purchase.getCalendar().getId());
		assertEquals(2, server.GetProcessDefinitionByName("Archive").getId());
		assertNull(server.GetProcessDefinitionByName("Payroll"));
		// The error lands on server, the object the lookup was called on, because there is no
		// definition to carry it.
		assertEquals(Error.NOT_FOUND, code(server));

		// One ProcessDefinition is reused for each load, so each load must replace every field.
		// Reloading Archive after Purchase must set the calendar back to 0, because Archive has
		// none, and no calendar may be left over from Purchase.
		ProcessDefinition definition = new ProcessDefinition();
		definition.Load((short) 2);
		assertEquals(0, code(definition));
		assertEquals("Archive", definition.getName());
		assertEquals(0, definition.getCalendar().getId());
		definition.LoadByName("Purchase");
		assertEquals(1, definition.getId());
		assertEquals("Purchase", definition.getName());
		assertEquals(1, definition.getCalendar().getId());
		definition.LoadByName("Payroll");
		assertEquals(Error.NOT_FOUND, code(definition));
		definition.Load((short) 2);
		assertEquals(0, definition.getCalendar().getId());
	}

	@Test
	public void aDefinitionListsItsActivitiesEventsAttributesAndDocuments()
	{
		ProcessDefinition purchase = server.GetProcessDefinitionById((short) 1);
		assertEquals("Start Request Approve Order End", names(purchase.getActivities()));
		assertEquals("ApprovalTimeout Cancel", names(purchase.getBusinessEvents()));
		assertTrue(purchase.getBusinessEvents().get(0) instanceof BusinessEvent);
		List<?> attributes = purchase.getExtendedAttributes();
		assertEquals("Department Priority", names(attributes));
		assertEquals("Purchasing", ((Attribute) attributes.get(0)).getValue());
		assertEquals("1 2", ids(purchase.getDocumentDefinitions()));
		// List.of with short casts boxes to Short, so the returned list must hold Short elements;
		// Integer elements would not be equal.
		assertEquals(List.of((short) 1, (short) 2), purchase.GetDocumentDefinitionAllowedActions(new DocumentDefinition(server, 1)));
	}

	@Test
	public void onlyKnownStatesCanBeSet()
	{
		ProcessDefinition archive = server.GetProcessDefinitionById((short) 2);
		archive.Enable();
		assertEquals("enabled", archive.getState());
		archive.Disable();
		assertEquals("disabled", archive.getState());
		archive.ChangeState("enabled");
		assertEquals("enabled", server.GetProcessDefinitionById((short) 2).getState());
		// An unknown state fails with INVALID_VALUE and the stored state stays enabled.
		archive.ChangeState("retired");
		assertEquals(Error.INVALID_VALUE, code(archive));
		assertEquals("enabled", archive.getState());
	}

	@Test
	public void activitiesAndEventsOfADefinitionAreFoundByIdAndName()
	{
		ProcessDefinition purchase = server.GetProcessDefinitionById((short) 1);
		assertEquals("Approve", purchase.GetActivityById((short) 3).getName());
		assertEquals(4, purchase.GetActivityByName("Order").getId());
		assertEquals("TI", purchase.GetBusinessEventById((short) 6).getTrigger());
		assertEquals(7, purchase.GetBusinessEventByName("Cancel").getId());
		assertNull(purchase.GetActivityById((short) 9));
		assertEquals(Error.NOT_FOUND, code(purchase));
		assertNull(purchase.GetActivityByName("Store"));
		assertEquals(Error.NOT_FOUND, code(purchase));
		assertNull(purchase.GetBusinessEventById((short) 9));
		assertEquals(Error.NOT_FOUND, code(purchase));
	}

	@Test
	public void activitiesAreListedWithTheFilter()
	{
		Filter filter = new Filter();
		assertEquals("Start Request Approve Order End Start Store End", names(server.ListActivities(filter)));
		assertEquals("Approve End End Order Request Start Start Store", names(server.ListActivitiesOrderBy(filter, (short) 1)));
		filter.setProcessDefinition(server.GetProcessDefinitionById((short) 2));
		assertEquals("Start Store End", names(server.ListActivities(filter)));
		filter.Clear();
		filter.setName("Start");
		// join prints a definition id and an activity id for each match. 1 1 2 1 means Start is
		// activity 1 in both definitions.
		assertEquals("1 1 2 1", join(server.ListActivities(filter)));
		filter.Clear();
		// The role filter keeps only activities that the role performs: Clerk performs Request and
		// Order.
		filter.setRole(server.GetOrganizationalModel().GetRoleByName("Clerk"));
		assertEquals("Request Order", names(server.ListActivities(filter)));
	}

	@Test
	public void activitiesAreFoundAndLoaded()
	{
		Activity request = server.GetActivityById((short) 1, (short) 2);
		assertEquals("Request", request.getName());
		assertEquals(2, request.getCls());
		assertFalse(request.getisInitial());
		assertFalse(request.getisFinal());
		assertTrue(request.getCanCollaborate());
		assertTrue(request.getCanDelegate());
		assertTrue(request.getCanWorkWithDocuments());
		assertFalse(request.getIsAdhoc());
		assertTrue(request.getIsSelectableForAdhoc());
		assertEquals("wrequest", request.getApplication());
		assertEquals("wrequestview", request.getPreviewApplication());
		assertEquals("wrequestquery", request.getQueryApplication());
		assertTrue(server.GetActivityById((short) 1, (short) 1).getisInitial());
		assertTrue(server.GetActivityById((short) 1, (short) 4).getIsAdhoc());

		// A name lookup without a definition finds Store as activity 2 of definition 2, because no
		// other definition has an activity with that name.
		assertEquals("2 2", join(List.of(server.GetActivityByName("Store"))));
		assertNull(server.GetActivityByName("Sleep"));
		assertEquals(Error.NOT_FOUND, code(server));
		// One Activity is reused, so getRoles must follow the latest load: Manager for Approve,
		// then Clerk for Order.
		Activity activity = new Activity();
		activity.Load((short) 1, (short) 3);
		assertEquals("Approve", activity.getName());
		assertEquals("Manager", names(activity.getRoles()));
		activity.LoadByName("Order");
		assertEquals("1 4", join(List.of(activity)));
		assertEquals("Order", activity.getName());
		assertEquals("Clerk", names(activity.getRoles()));
		activity.LoadByName("Sleep");
		assertEquals(Error.NOT_FOUND, code(activity));
	}

	@Test
	public void anActivityListsItsRolesSuccessorsAttributesDocumentsAndEvents()
	{
		Activity approve = server.GetActivityById((short) 1, (short) 3);
		assertEquals("Manager", names(approve.getRoles()));
		assertEquals("Order", names(approve.getSuccesiveActivities()));
		assertEquals("Request", names(approve.getSuccesiveOptionalActivities()));
		assertEquals("1000", ((Attribute) approve.getExtendedAttributes().get(0)).getValue());
		assertEquals("1", ids(approve.getDocumentDefinitions()));
		assertEquals("ApprovalTimeout", names(approve.getAttachedBusinessEvents()));
		// Attached timers are a subset of the attached business events: Approve has
		// ApprovalTimeout in both lists, and Request has no timers.
		assertEquals("ApprovalTimeout", names(approve.getAttachedTimers()));
		assertEquals("", names(server.GetActivityById((short) 1, (short) 2).getAttachedTimers()));

		DocumentDefinition quote = new DocumentDefinition(server, 1);
		// For document definition 1 the required actions (1) are a subset of the allowed actions
		// (1, 3).
		assertEquals(List.of((short) 1, (short) 3), approve.GetDocumentDefinitionAllowedActions(quote));
		assertEquals(List.of((short) 1), approve.GetDocumentDefinitionRequiredActions(quote));
		assertEquals("1000", approve.GetPropertyValue("Limit"));
		assertNull(approve.GetPropertyValue("Color"));
		assertEquals(Error.NOT_FOUND, code(approve));
	}

	@Test
	public void rolesAreAssignedAndUnassignedOnce()
	{
		Activity approve = server.GetActivityById((short) 1, (short) 3);
		Role auditor = server.GetOrganizationalModel().GetRoleByName("Auditor");
		assertEquals("Manager", names(approve.getRoles()));
		// A new role is added after the existing ones. Assigning it a second time fails with
		// ALREADY_EXISTS, and unassigning it a second time fails with NOT_FOUND.
		approve.AssignRole(auditor);
		assertEquals(0, code(approve));
		assertEquals("Manager Auditor", names(approve.getRoles()));
		approve.AssignRole(auditor);
		assertEquals(Error.ALREADY_EXISTS, code(approve));
		approve.UnassignRole(auditor);
		assertEquals(0, code(approve));
		assertEquals("Manager", names(approve.getRoles()));
		approve.UnassignRole(auditor);
		assertEquals(Error.NOT_FOUND, code(approve));
	}

	@Test
	public void businessEventsAreListedAndLoaded()
	{
		Filter filter = new Filter();
		assertEquals("ApprovalTimeout Cancel", names(server.ListBusinessEvents(filter)));
		// subList(1, 2) keeps only the second event, so just Cancel's position in order 1 is
		// checked.
		assertEquals("Cancel", names(server.ListBusinessEventsOrderBy(filter, (short) 1).subList(1, 2)));
		filter.setName("Cancel");
		assertEquals("7", ids(server.ListBusinessEvents(filter)));
		// All criteria must match together. Cancel belongs to definition 1, so adding definition 2
		// leaves no result.
		filter.setProcessDefinition(server.GetProcessDefinitionById((short) 2));
		assertEquals("", ids(server.ListBusinessEvents(filter)));

		BusinessEvent timeout = server.GetBusinessEventById((short) 1, (short) 6);
		assertEquals("intermediate", timeout.getType());
		assertEquals("TI", timeout.getTrigger());
		assertEquals("Approve", timeout.getTarget().getName());
		assertTrue(timeout.getAttached());
		assertTrue(timeout.getInterruptsActivity());
		assertEquals("duration", timeout.getTimerType());
		BusinessEvent cancel = server.GetBusinessEventByName("Cancel");
		assertEquals("SI", cancel.getTrigger());
		assertFalse(cancel.getAttached());
		assertFalse(cancel.getInterruptsActivity());
		assertNull(server.GetBusinessEventByName("Timeout"));
		assertEquals(Error.NOT_FOUND, code(server));
	}

	/**
	 * The process definition id and the id of each activity.
	 */
	private static String join(List<?> activities)
	{
		StringBuilder keys = new StringBuilder();
		// The space goes only between pairs, so an empty list gives an empty string.
		for (Object activity : activities)
			keys.append(keys.length() == 0 ? "" : " ").append(((Activity) activity).getProcessDefinitionId()).append(' ').append(((Activity) activity).getId());
		return keys.toString();
	}
}
