/*
 * Checks the organizational model: listing, adding, finding and removing users, roles, unit
 * definitions, units and restrictions, and linking process instances to units and restrictions. A
 * duplicate add fails with ALREADY_EXISTS, and removing something already gone fails with
 * NOT_FOUND. The model is fetched again before each test.
 */
package com.tortelor.api;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class OrganizationTest extends WorkflowTest
{
	private OrganizationalModel model;
	/**
	 * JUnit 4 creates a new test object for each test method, so every test starts with an empty
	 * filter.
	 */
	private Filter filter = new Filter();

	@Before
	public void open()
	{
		model = server.GetOrganizationalModel();
	}

	@Test
	public void usersAndRolesAreListedWithTheFilter()
	{
		// With no criteria, users come back by id. Order 1 puts carol before bob, which matches
		// ordering by name, since bob's name is Robert.
		assertEquals("admin alice bob carol", ids(model.ListUsers(filter)));
		assertEquals("admin alice carol bob", ids(model.ListUsersOrderBy(filter, (short) 1)));
		filter.setStart(1);
		filter.setLimit(2);
		assertEquals("alice bob", ids(model.ListUsers(filter)));
		filter.Clear();
		filter.setRole(model.GetRoleByName("Clerk"));
		// Criteria combine: among the Clerk users, only bob is in the North unit.
		assertEquals("bob carol", ids(model.ListUsers(filter)));
		filter.setOrganizationalUnit(model.GetOrganizationalUnitByName("North"));
		assertEquals("bob", ids(model.ListUsers(filter)));
		filter.Clear();
		filter.setName("Carol");
		assertEquals("carol", ids(model.ListUsers(filter)));

		filter.Clear();
		assertEquals("Auditor Clerk Manager", names(model.ListRolesOrderBy(filter, (short) 1)));
		// Application roles leave out Auditor. For carol, who holds Clerk and Auditor, only Clerk
		// counts as an application role.
		assertEquals("Manager Clerk", names(model.ListApplicationRoles(filter)));
		filter.setUser(model.GetUserById("carol"));
		assertEquals("Clerk Auditor", names(model.ListRoles(filter)));
		assertEquals("Clerk", names(model.ListApplicationRolesOrderBy(filter, (short) 1)));
	}

	@Test
	public void usersAreAddedFoundAndRemoved()
	{
		// The new user can connect with the password given here. A second AddUser with the same id
		// returns null and leaves ALREADY_EXISTS on the model.
		User dave = model.AddUser("dave", "Dave", "dave@localhost", "secret");
		assertEquals("dave", dave.getId());
		assertNull(model.AddUser("dave", "David", "", ""));
		assertEquals(Error.ALREADY_EXISTS, code(model));
		Server session = new Server();
		session.Connect("dave", "secret");
		assertEquals(0, code(session));
		assertEquals("bob", model.GetUserByName("Robert").getId());
		assertNull(model.GetUserById("eve"));
		assertEquals(Error.NOT_FOUND, code(model));

		Role clerk = model.GetRoleByName("Clerk");
		// Removing bob also takes him out of the Clerk role and out of every unit, as the empty
		// unit list for him shows.
		model.RemoveUser(model.GetUserById("bob"));
		assertEquals(0, code(model));
		assertEquals("carol", ids(clerk.getUsers()));
		filter.setUser(new User(server, "bob"));
		assertEquals("", ids(model.ListOrganizationalUnits(filter)));
		model.RemoveUser(new User(server, "bob"));
		assertEquals(Error.NOT_FOUND, code(model));
	}

	@Test
	public void rolesAreAddedLoadedAndRemoved()
	{
		// The new role takes the next id, 4, after the three roles in the fixture.
		Role buyer = model.AddRole("Buyer");
		assertEquals(4, buyer.getId());
		assertEquals("Buyer", model.GetRoleById((short) 4).getName());
		model.AddRole("Buyer");
		assertEquals(Error.ALREADY_EXISTS, code(model));
		Role role = new Role();
		role.Load((short) 3);
		assertEquals("Auditor", role.getName());
		role.LoadByName("Clerk");
		assertEquals(2, role.getId());
		assertEquals("Clerk", role.getName());
		role.LoadByName("Buyers");
		assertEquals(Error.NOT_FOUND, code(role));
		role.Load((short) 1);
		assertEquals("Manager", role.getName());

		// Removing Manager also detaches its child Clerk and takes the role off Approve. A Role
		// built from id 1 alone then fails with NOT_FOUND.
		model.RemoveRole(model.GetRoleByName("Manager"));
		assertEquals(0, code(model));
		assertNull(model.GetRoleByName("Manager"));
		assertFalse(model.GetRoleByName("Clerk").gethasParent());
		assertEquals("", names(server.GetActivityById((short) 1, (short) 3).getRoles()));
		model.RemoveRole(new Role(server, (short) 1));
		assertEquals(Error.NOT_FOUND, code(model));
	}

	@Test
	public void rolesHaveChildrenAndMembers()
	{
		Role manager = model.GetRoleById((short) 1), clerk = model.GetRoleById((short) 2), auditor = model.GetRoleById((short) 3);
		assertTrue(clerk.gethasParent());
		assertEquals("Manager", clerk.getParent().getName());
		// Manager starts with Clerk as its child, and Auditor is added after it. Removing Clerk a
		// second time fails with NOT_FOUND.
		manager.AddChild(auditor);
		assertEquals(0, code(manager));
		assertTrue(manager.gethasChildren());
		assertEquals("Clerk Auditor", names(manager.getChildren()));
		manager.RemoveChild(clerk);
		assertFalse(clerk.gethasParent());
		manager.RemoveChild(clerk);
		assertEquals(Error.NOT_FOUND, code(manager));
		assertFalse(clerk.gethasChildren());

		// Members are listed by id, so bob comes before carol.
		auditor.AddUser(new User(server, "bob"));
		assertEquals("bob carol", ids(auditor.getUsers()));
		auditor.AddUser(new User(server, "bob"));
		assertEquals(Error.ALREADY_EXISTS, code(auditor));
		auditor.RemoveUser(new User(server, "carol"));
		assertEquals("bob", ids(auditor.getUsers()));
		auditor.RemoveUser(new User(server, "carol"));
		assertEquals(Error.NOT_FOUND, code(auditor));
	}

	@Test
	public void unitDefinitionsAndRestrictionDefinitionsAreKept()
	{
		// Unit definitions and restriction definitions share one set. Cost, added as a restriction
		// definition, is listed among the unit definitions, and Region, added as a unit
		// definition, is found as a restriction definition.
		assertEquals("Region", model.AddOrganizationalUnitDefinition("Region", "Sales region", true).getName());
		model.AddOrganizationalUnitDefinition("Region", "", false);
		assertEquals(Error.ALREADY_EXISTS, code(model));
		assertEquals("Cost", model.AddRestrictionDefinition("Cost", "Cost center", (byte) 2).getName());
		assertEquals("Branch Cost Region", names(model.ListOrganizationalUnitDefinitions(filter)));
		filter.setName("Cost");
		assertEquals("Cost", names(model.ListRestrictionDefinitionsOrderBy(filter, (short) 1)));
		assertEquals("Region", model.GetRestrictionDefinitionByName("Region").getName());
		assertNull(model.GetOrganizationalUnitDefinitionByName("Team"));
		assertEquals(Error.NOT_FOUND, code(model));

		// Removing Branch also removes its units North and South, so no units are left, and Branch
		// is gone from the restriction definitions too.
		model.RemoveOrganizationalUnitDefinition(model.GetOrganizationalUnitDefinitionByName("Branch"));
		assertEquals(0, code(model));
		assertEquals("Cost Region", names(model.ListRestrictionDefinitions(new Filter())));
		assertEquals("", names(model.ListOrganizationalUnits(new Filter())));
		model.RemoveOrganizationalUnitDefinition(new OrganizationalUnitDefinition(server, "Branch"));
		assertEquals(Error.NOT_FOUND, code(model));
	}

	@Test
	public void unitsAreAddedListedAndHaveMembers()
	{
		OrganizationalUnit east = model.AddOrganizationalUnit("Branch", "East", "East office");
		assertEquals(0, code(model));
		// A duplicate name within Branch fails with ALREADY_EXISTS, and an unknown definition such
		// as Team fails with NOT_FOUND.
		model.AddOrganizationalUnit("Branch", "East", "");
		assertEquals(Error.ALREADY_EXISTS, code(model));
		model.AddOrganizationalUnit("Team", "East", "");
		assertEquals(Error.NOT_FOUND, code(model));
		model.AddOrganizationalUnitDefinition("Region", "", false);
		model.AddOrganizationalUnit("Region", "Center", "");
		assertEquals("East North South Center", names(model.ListOrganizationalUnits(filter)));
		assertEquals("Center East North South", names(model.ListOrganizationalUnitsOrderBy(filter, (short) 1)));
		filter.setUser(new User(server, "carol"));
		// carol belongs to South, so her only restriction has the value South.
		assertEquals("South", join(model.ListRestrictions(filter), "getValue"));

		OrganizationalUnit unit = new OrganizationalUnit();
		unit.Load("Branch", "East");
		assertEquals("East office", unit.getDescription());
		assertEquals("Branch", unit.getOrganizationalUnitDefinition().getName());
		unit.Load("Region", "Center");
		assertEquals("Region", unit.getOrganizationalUnitDefinition().getName());
		// The setter writes at once, so a fresh lookup by name sees the new description.
		east.setDescription("Eastern office");
		assertEquals("Eastern office", model.GetOrganizationalUnitByName("East").getDescription());
		east.AddUser(new User(server, "carol"));
		assertEquals("carol", ids(east.getUsers()));
		east.AddUser(new User(server, "carol"));
		assertEquals(Error.ALREADY_EXISTS, code(east));
		east.RemoveUser(new User(server, "carol"));
		assertEquals("", ids(east.getUsers()));
		east.RemoveUser(new User(server, "carol"));
		assertEquals(Error.NOT_FOUND, code(east));
		model.RemoveOrganizationalUnit(east);
		assertNull(model.GetOrganizationalUnitByName("East"));
	}

	@Test
	public void instancesAreLinkedToUnitsAndRestrictions()
	{
		ProcessDefinition purchase = server.GetProcessDefinitionById((short) 1);
		ProcessInstance first = purchase.CreateInstance(), second = purchase.CreateInstance();
		OrganizationalUnit north = model.GetOrganizationalUnitByName("North");
		first.AssignOrganizationalUnit(north);
		assertEquals(0, code(first));
		first.AssignOrganizationalUnit(north);
		assertEquals(Error.ALREADY_EXISTS, code(first));
		// Index 1 of the full restriction list is South. Adding it to the second instance makes
		// South appear both as that instance's unit and as its restriction.
		Restriction south = (Restriction) model.ListRestrictions(new Filter()).get(1);
		second.AddRestriction(south);
		assertEquals("South", names(server.GetProcessInstanceById(second.getId()).getOrganizationalUnits()));
		assertEquals("South", join(server.GetProcessInstanceById(second.getId()).getRestrictions(), "getValue"));

		// Instance 1 has North and instance 2 has the South restriction, so each filter selects
		// one of them. After RemoveRestriction, the South filter finds nothing.
		filter.setOrganizationalUnit(north);
		assertEquals("1", ids(server.ListProcessInstances(filter)));
		filter.Clear();
		filter.setRestriction(south);
		assertEquals("2", ids(server.ListProcessInstances(filter)));
		second.RemoveRestriction(south);
		assertEquals("", ids(server.ListProcessInstances(filter)));
		first.UnassignOrganizationalUnit(north);
		first.UnassignOrganizationalUnit(north);
		assertEquals(Error.NOT_FOUND, code(first));
	}
}
