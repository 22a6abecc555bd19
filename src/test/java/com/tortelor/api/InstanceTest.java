/*
 * Checks the process instance lifecycle on the server: creating an instance from an enabled
 * definition, setters that write at once, starting and state changes, workitems, parent and child
 * links, filtered lists of instances and workitems, signals, and the Context object. Invalid
 * transitions fail with INVALID_STATE and leave the state as it was. An unknown state name fails
 * with INVALID_VALUE. Workitem ids count across all instances, so a workitem created for a second
 * instance has id 2.
 */
package com.tortelor.api;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class InstanceTest extends WorkflowTest
{
	private ProcessInstance create()
	{
		return server.GetProcessDefinitionById((short) 1).CreateInstance();
	}

	private Activity activity(int processDefinitionId, int id)
	{
		return server.GetActivityById((short) processDefinitionId, (short) id);
	}

	@Test
	public void onlyAnEnabledDefinitionCreatesInstances()
	{
		long before = System.currentTimeMillis();
		ProcessInstance instance = create();
		assertEquals("open.notRunning.notStarted", instance.getState());
		// Allows up to one second between the clock reading and the stored creation time.
		assertTrue(instance.getCreated().getTime() >= before - 1000);
		assertEquals(1, instance.getProcessDefinitionId());
		assertNull(instance.getEnded());
		ProcessDefinition archive = server.GetProcessDefinitionById((short) 2);
		// Archive is disabled in the fixture, so CreateInstance returns null and leaves
		// INVALID_STATE on the definition.
		assertNull(archive.CreateInstance());
		assertEquals(Error.INVALID_STATE, code(archive));
	}

	@Test
	public void settersWriteTheRowAndAFreshInstanceReadsThem()
	{
		ProcessInstance instance = create();
		Date warning = new Date(1800000000000L), deadline = new Date(1900000000000L);
		// No save step follows: each setter writes at once, which the lookup by subject below
		// proves by seeing every value.
		instance.setSubject("Chairs");
		instance.setWarningTime(warning);
		instance.setDeadlineTime(deadline);
		instance.setPriority((byte) 3);
		instance.setComments("Urgent");
		instance.setOwner(server.getConnectedUser());
		instance.setCalendar(server.GetCalendarById((short) 2));

		ProcessInstance fresh = server.GetProcessInstanceBySubject("Chairs");
		assertEquals(instance.getId(), fresh.getId());
		assertEquals(warning, fresh.getWarningTime());
		assertEquals(deadline, fresh.getDeadlineTime());
		assertEquals(3, fresh.getPriority());
		assertEquals("Urgent", fresh.getComments());
		assertEquals("alice", fresh.getOwner().getId());
		assertEquals(2, fresh.getCalendar().getId());
		ProcessInstance loaded = new ProcessInstance();
		loaded.Load(instance.getId());
		assertEquals("Chairs", loaded.getSubject());
		assertNull(server.GetProcessInstanceBySubject("Tables"));
		assertEquals(Error.NOT_FOUND, code(server));
	}

	@Test
	public void startCreatesTheFirstWorkitemOnce()
	{
		ProcessInstance instance = create();
		instance.Start();
		assertEquals("open.running", instance.getState());
		assertEquals("1", ids(instance.getActiveWorkitems()));
		assertEquals(1, instance.GetWorkitemByActivity(activity(1, 1)).getId());
		instance.Start();
		assertEquals(Error.INVALID_STATE, code(instance));

		ProcessInstance other = create();
		// Activity 2 of definition 2 is not part of this instance's definition, so StartFrom fails
		// with NOT_FOUND and the instance stays not started.
		other.StartFrom(activity(2, 2));
		assertEquals(Error.NOT_FOUND, code(other));
		assertEquals("open.notRunning.notStarted", other.getState());
		other.StartFrom(activity(1, 3));
		assertEquals(0, code(other));
		assertEquals(2, other.GetWorkitemByActivity(activity(1, 3)).getId());
		assertNull(other.GetWorkitemByActivity(activity(1, 1)));
		assertEquals(Error.NOT_FOUND, code(other));
	}

	@Test
	public void stateChangesFollowTheRules()
	{
		// Trace: Suspend before Start fails. Start, Suspend and Resume move between running and
		// suspended, and a second Resume fails. Abort closes the instance, sets an end time and
		// clears the active workitems. A second Abort, and ChangeState to open.running, then fail
		// with INVALID_STATE.
		ProcessInstance instance = create();
		instance.Suspend();
		assertEquals(Error.INVALID_STATE, code(instance));
		instance.Start();
		instance.Suspend();
		assertEquals("open.notRunning.suspended", instance.getState());
		instance.Resume();
		assertEquals("open.running", instance.getState());
		instance.Resume();
		assertEquals(Error.INVALID_STATE, code(instance));
		instance.Abort();
		assertEquals("closed.aborted", instance.getState());
		assertNotNull(instance.getEnded());
		assertEquals("", ids(instance.getActiveWorkitems()));
		instance.Abort();
		assertEquals(Error.INVALID_STATE, code(instance));
		instance.ChangeState("open.running");
		assertEquals(Error.INVALID_STATE, code(instance));

		// Reactivate reopens a closed instance at the given activity, clears its end time and
		// creates workitem 2 there. Reactivating a running instance fails.
		instance.Reactivate(activity(1, 3));
		assertEquals("open.running", instance.getState());
		assertNull(instance.getEnded());
		assertEquals("2", ids(instance.getActiveWorkitems()));
		instance.Reactivate(activity(1, 3));
		assertEquals(Error.INVALID_STATE, code(instance));
		// An unknown state name fails with INVALID_VALUE, while a known but disallowed move fails
		// with INVALID_STATE. Moving to closed.completed sets the end time and clears active
		// workitems, as Abort does.
		instance.ChangeState("finished");
		assertEquals(Error.INVALID_VALUE, code(instance));
		instance.ChangeState("closed.completed");
		assertEquals("closed.completed", instance.getState());
		assertNotNull(instance.getEnded());
		assertEquals("", ids(instance.getActiveWorkitems()));
	}

	@Test
	public void workitemsAreCreatedForThePreassignedUser() throws Exception
	{
		ProcessInstance instance = create();
		instance.Start();
		// The workitem created later for activity 4 goes to the user preassigned here. The sql
		// query reads the WF_WORKITEM row directly to confirm the stored user.
		instance.PreassignWorkitem(activity(1, 4), new User(server, "bob"));
		assertEquals(0, code(instance));
		Workitem order = instance.CreateWorkitem(activity(1, 4));
		assertEquals(2, order.getId());
		assertEquals("bob", sql("SELECT USER_ID FROM WF_WORKITEM WHERE ID = 2"));
		assertEquals("bob", ids(instance.getParticipants()));
		// A workitem for an activity of another definition fails with NOT_FOUND. After Abort,
		// creation fails with INVALID_STATE.
		assertNull(instance.CreateWorkitem(activity(2, 2)));
		assertEquals(Error.NOT_FOUND, code(instance));
		instance.Abort();
		assertNull(instance.CreateWorkitem(activity(1, 4)));
		assertEquals(Error.INVALID_STATE, code(instance));
	}

	@Test
	public void instancesKnowTheirFamily() throws Exception
	{
		ProcessInstance parent = create(), child = create(), grandchild = create();
		// The links are written straight into WF_INSTANCE with sql: instance 2 becomes the child
		// of instance 1 through workitem 1, and instance 3 becomes the child of instance 2. Both
		// links are set before Start, so parent gets workitem 1 and grandchild gets workitem 2.
		sql("UPDATE WF_INSTANCE SET PARENT_ID = ?, PARENT_WORKITEM_ID = 1 WHERE ID = ?", parent.getId(), child.getId());
		sql("UPDATE WF_INSTANCE SET PARENT_ID = ? WHERE ID = ?", child.getId(), grandchild.getId());
		parent.Start();
		grandchild.Start();
		assertTrue(parent.gethasChildren());
		assertEquals("2", ids(parent.getChildren()));
		assertEquals("2 3", ids(parent.getRecursiveChildren()));
		// Recursive workitems include the grandchild's workitem 2, while getWorkitems returns only
		// the parent's own workitem 1.
		assertEquals("1 2", ids(parent.getRecursiveWorkitems()));
		assertEquals("1", ids(parent.getWorkitems()));
		ProcessInstance fresh = server.GetProcessInstanceById(child.getId());
		assertTrue(fresh.gethasParent());
		assertEquals(parent.getId(), fresh.getParent().getId());
		assertEquals(1, fresh.getParentWorkitem().getId());
		fresh.Load(grandchild.getId());
		assertEquals(child.getId(), fresh.getParent().getId());
		assertFalse(grandchild.gethasChildren());
	}

	@Test
	public void listsApplyTheFilter()
	{
		// Setup: instance 1 (Desks) and instance 2 (Chairs, priority 2, owner bob) are started and
		// get workitems 1 and 2. Instance 2 also gets workitem 3 at activity 3. Instance 3 gets a
		// warning time one minute in the past and is aborted.
		ProcessInstance first = create(), second = create(), third = create();
		first.setSubject("Desks");
		second.setSubject("Chairs");
		second.setPriority((byte) 2);
		second.setOwner(new User(server, "bob"));
		first.Start();
		second.Start();
		second.CreateWorkitem(activity(1, 3));
		third.setWarningTime(new Date(System.currentTimeMillis() - 60000));
		third.Abort();

		Filter filter = new Filter();
		assertEquals("1 2 3", ids(server.ListProcessInstances(filter)));
		assertEquals("3 2 1", ids(server.ListProcessInstancesOrderBy(filter, (short) 1)));
		// The value open matches instances whose state is open.running, so the aborted instance 3
		// is left out.
		filter.setState("open");
		assertEquals("1 2", ids(server.ListProcessInstances(filter)));
		filter.setStart(1);
		assertEquals("2", ids(server.ListProcessInstances(filter)));
		filter.Clear();
		filter.setEndedFrom(new Date(System.currentTimeMillis() - 60000));
		assertEquals("3", ids(server.ListProcessInstances(filter)));
		filter.Clear();
		// All criteria must match at once, and only instance 2 meets every one of them.
		filter.setPriority((byte) 2);
		filter.setUser(new User(server, "bob"));
		filter.setSubject("Chairs");
		filter.setCreatedTo(new Date(System.currentTimeMillis() + 60000));
		filter.setProcessDefinition(server.GetProcessDefinitionById((short) 1));
		assertEquals("2", ids(server.ListProcessInstances(filter)));
		// Reactivating instance 3 opens it again and creates workitem 4. With its warning time
		// past, instance 3 is the only one selected by WithWarning, because the others have no
		// warning time set.
		third.Reactivate(activity(1, 2));
		filter.Clear();
		filter.setWithWarning(true);
		assertEquals("3", ids(server.ListProcessInstances(filter)));

		filter.Clear();
		assertEquals("1 2 3 4", ids(server.ListWorkitems(filter)));
		assertEquals("3 4 1 2", ids(server.ListWorkitemsOrderBy(filter, (short) 1)));
		filter.setProcessInstance(second);
		assertEquals("2 3", ids(server.ListWorkitems(filter)));
		filter.setActivity(activity(1, 3));
		assertEquals("3", ids(server.ListWorkitems(filter)));
		filter.Clear();
		// Workitem 4 is at Request, an activity of the Clerk role. Adding state closed then leaves
		// nothing, because the criteria combine.
		filter.setRole(server.GetOrganizationalModel().GetRoleByName("Clerk"));
		assertEquals("4", ids(server.ListWorkitems(filter)));
		filter.setState("closed");
		assertEquals("", ids(server.ListWorkitems(filter)));
		filter.Clear();
		filter.setFrom(new Date(System.currentTimeMillis() + 60000));
		assertEquals("", ids(server.ListWorkitems(filter)));
		assertEquals(4, server.GetWorkitemById(4).getId());
	}

	@Test
	public void signalsAreThrownToOpenInstancesOnly()
	{
		ProcessInstance instance = create();
		instance.Start();
		// Cancel names a signal event of the definition. Approve is an activity, so throwing it
		// fails with NOT_FOUND and only one event instance is recorded.
		instance.ThrowSignal("Cancel");
		assertEquals(0, code(instance));
		instance.ThrowSignal("Approve");
		assertEquals(Error.NOT_FOUND, code(instance));
		assertEquals("1", ids(instance.getBusinessEventInstances()));
		Filter filter = new Filter();
		filter.setProcessInstance(instance);
		// setActivity accepts the business event with id 7, Cancel. A To bound one minute in the
		// past excludes the event thrown just now.
		filter.setActivity(server.GetBusinessEventById((short) 1, (short) 7));
		assertEquals("1", ids(server.ListBusinessEventInstances(filter)));
		filter.setTo(new Date(System.currentTimeMillis() - 60000));
		assertEquals("", ids(server.ListBusinessEventInstancesOrderBy(filter, (short) 1)));
		assertEquals(1, server.GetBusinessEventInstanceById(1).getId());
		instance.Abort();
		instance.ThrowSignal("Cancel");
		assertEquals(Error.INVALID_STATE, code(instance));
	}

	@Test
	public void theContextKeepsItsObjectsInTheSessionAndChecksRights()
	{
		ProcessInstance instance = create();
		instance.Start();
		com.genexus.ModelContext modelContext = new com.genexus.ModelContext();
		Context context = new Context(modelContext, 0);
		context.Load((short) 1, instance.getId(), 1);
		assertEquals(0, context.CheckRights().getCode());
		// The getters still return the loaded objects after the three ModelContext properties are
		// set to null. CheckRights reflects the current state: it gives INVALID_STATE after Abort,
		// and NOT_FOUND after Reset clears the instance to id 0.
		modelContext.setContextProperty("WorkflowProcessDefinition", null);
		modelContext.setContextProperty("WorkflowProcessInstance", null);
		modelContext.setContextProperty("WorkflowWorkitem", null);
		assertEquals("Purchase", context.getProcessDefinition().getName());
		assertEquals("open.running", context.getProcessInstance().getState());
		assertEquals(1, context.getWorkitem().getId());
		instance.Abort();
		assertEquals(Error.INVALID_STATE, context.CheckRights().getCode());
		context.Reset();
		assertEquals(0, context.getProcessInstance().getId());
		assertEquals(Error.NOT_FOUND, context.CheckRights().getCode());
	}
}
