/*
 * Provides user, role and organizational-unit administration as a Session subclass, sending every
 * request to gxinterop with this session's id. Each call follows one pattern: create an empty
 * result holder (a collection or a one-element array), pass it to gxinterop, wrap the returned
 * short code in a new Error stored in _error, then return what the holder contains. The unordered
 * list methods delegate to their OrderBy twins with gxinterop.getOrderNone(). Restriction
 * definitions and restrictions are not fetched separately; they are wrapped from organizational
 * unit definitions and units. Every call replaces _error, so it must be read right after the call
 * it belongs to.
 */
package com.tortelor.api;

import com.genexus.ModelContext;

import java.util.ArrayList;

public class OrganizationalModel extends Session {

	public OrganizationalModel() {
		super();
	}

	public OrganizationalModel(ModelContext context, int remoteHandle) {
		super(context, remoteHandle);
	}

	/**
	 * This package-private constructor binds the model to an existing session id and parent
	 * instead of a context and handle.
	 */
	OrganizationalModel(GXBase parent, String sessionId) {
		super(parent, sessionId);
	}

	public ArrayList ListUsers(Filter filter) {
		return ListUsersOrderBy(filter, gxinterop.getOrderNone());
	}

	/**
	 * gxinterop fills the UserCollection passed to it. _error is replaced on success too, and the
	 * list is returned whatever the code was, so callers must check the error to tell an empty
	 * result from a failed one.
	 */
	public ArrayList ListUsersOrderBy(Filter filter, short order) {
		UserCollection users = new UserCollection();
		short error = gxinterop.OMListUsers(this.getSessionId(), filter, order, users);
		_error = new Error(this, error);
		return users.toList();
	}

	public ArrayList ListRoles(Filter filter) {
		return ListRolesOrderBy(filter, gxinterop.getOrderNone());
	}

	public ArrayList ListRolesOrderBy(Filter filter, short order) {
		RoleCollection roles = new RoleCollection();
		short error = gxinterop.OMListRoles(this.getSessionId(), filter, order, roles);
		_error = new Error(this, error);
		return roles.toList();
	}

	public ArrayList ListApplicationRoles(Filter filter) {
		return ListApplicationRolesOrderBy(filter, gxinterop.getOrderNone());
	}

	public ArrayList ListApplicationRolesOrderBy(Filter filter, short order) {
		RoleCollection roles = new RoleCollection();
		short error = gxinterop.OMListApplicationRoles(this.getSessionId(), filter, order, roles);
		_error = new Error(this, error);
		return roles.toList();
	}

	public ArrayList ListOrganizationalUnitDefinitions(Filter filter) {
		return ListOrganizationalUnitDefinitionsOrderBy(filter, gxinterop.getOrderNone());
	}

	public ArrayList ListOrganizationalUnitDefinitionsOrderBy(Filter filter, short order) {
		OrganizationalUnitDefinitionCollection organizationalUnitDefinitions = new OrganizationalUnitDefinitionCollection();
		short error = gxinterop.OMListOrganizationalUnitDefinitions(this.getSessionId(), filter, order, organizationalUnitDefinitions);
		_error = new Error(this, error);
		return organizationalUnitDefinitions.toList();
	}

	public ArrayList ListOrganizationalUnits(Filter filter) {
		return ListOrganizationalUnitsOrderBy(filter, gxinterop.getOrderNone());
	}

	public ArrayList ListOrganizationalUnitsOrderBy(Filter filter, short order) {
		OrganizationalUnitCollection organizationalUnits = new OrganizationalUnitCollection();
		short error = gxinterop.OMListOrganizationalUnits(this.getSessionId(), filter, order, organizationalUnits);
		_error = new Error(this, error);
		return organizationalUnits.toList();
	}

	public ArrayList ListRestrictionDefinitions(Filter filter) {
		return ListRestrictionDefinitionsOrderBy(filter, gxinterop.getOrderNone());
	}

	/**
	 * The filter and order go to the organizational unit definition lookup, which sets _error. Its
	 * result list is then converted into restriction definitions, so this method makes no separate
	 * gxinterop call.
	 */
	public ArrayList ListRestrictionDefinitionsOrderBy(Filter filter, short order) {
		ArrayList organizationalUnitDefinitions = ListOrganizationalUnitDefinitionsOrderBy(filter, order);
		RestrictionDefinitionCollection restrictionDefinitions = new RestrictionDefinitionCollection(organizationalUnitDefinitions);
		return restrictionDefinitions.toList();
	}

	public ArrayList ListRestrictions(Filter filter) {
		return ListRestrictionsOrderBy(filter, gxinterop.getOrderNone());
	}

	/**
	 * Restrictions are built by RestrictionCollection.Load from the organizational units returned
	 * for the same filter and order. _error therefore reflects the unit lookup.
	 */
	public ArrayList ListRestrictionsOrderBy(Filter filter, short order) {
		ArrayList organizationalUnits = ListOrganizationalUnitsOrderBy(filter, order);
		RestrictionCollection restrictions = new RestrictionCollection();
		restrictions.Load(organizationalUnits);
		return restrictions.toList();
	}

	/**
	 * The one-element array is an out parameter for gxinterop. user[0] starts as null and is
	 * returned unchanged unless gxinterop stores a user in it.
	 */
	public User AddUser(String id, String name, String email, String password) {
		User[] user = new User[1];
		short error = gxinterop.OMAddUser(this.getSessionId(), id, name, email, password, user);
		_error = new Error(this, error);
		return user[0];
	}

	/**
	 * The user is identified only by user.getId(), so a null user throws before any gxinterop call
	 * and _error keeps its previous value.
	 */
	public void RemoveUser(User user) {
		short error = gxinterop.OMRemoveUser(this.getSessionId(), user.getId());
		_error = new Error(this, error);
	}

	public void RemoveRole(Role role) {
		short error = gxinterop.OMRemoveRole(this.getSessionId(), role.getId());
		_error = new Error(this, error);
	}

	public Role AddRole(String name) {
		Role[] role = new Role[1];
		short error = gxinterop.OMAddRole(this.getSessionId(), name, role);
		_error = new Error(this, error);
		return role[0];
	}

	public OrganizationalUnitDefinition AddOrganizationalUnitDefinition(String name, String description, boolean propagable) {
		OrganizationalUnitDefinition[] organizationalUnitDefinition = new OrganizationalUnitDefinition[1];
		// The boolean is sent as a byte code: true becomes 1 and false becomes 0.
		byte type = propagable ? (byte)1 : 0;
		short error = gxinterop.OMAddOrganizationalUnitDefinition(this.getSessionId(), name, description, type, organizationalUnitDefinition);
		_error = new Error(this, error);
		return organizationalUnitDefinition[0];
	}

	/**
	 * Definitions are removed by name, not by id.
	 */
	public void RemoveOrganizationalUnitDefinition(OrganizationalUnitDefinition organizationalUnitDefinition) {
		short error = gxinterop.OMRemoveOrganizationalUnitDefinition(this.getSessionId(), organizationalUnitDefinition.getName());
		_error = new Error(this, error);
	}

	/**
	 * Only a type of exactly 1 counts as propagable. For example, type 2 gives type == 1 false, so
	 * AddOrganizationalUnitDefinition sends byte 0. The error comes from that inner call, and the
	 * new definition is wrapped in a RestrictionDefinition.
	 */
	public RestrictionDefinition AddRestrictionDefinition(String name, String description, byte type) {
		OrganizationalUnitDefinition organizationalUnitDefinition = AddOrganizationalUnitDefinition(name, description, type == 1);
		return new RestrictionDefinition(organizationalUnitDefinition);
	}

	public OrganizationalUnit AddOrganizationalUnit(String definition, String name, String description) {
		OrganizationalUnit[] organizationalUnit = new OrganizationalUnit[1];
		short error = gxinterop.OMAddOrganizationalUnit(this.getSessionId(), definition, name, description, organizationalUnit);
		_error = new Error(this, error);
		return organizationalUnit[0];
	}

	/**
	 * A unit is identified by its definition name together with its own name; both are sent to
	 * gxinterop.
	 */
	public void RemoveOrganizationalUnit(OrganizationalUnit organizationalUnit) {
		short error = gxinterop.OMRemoveOrganizationalUnit(this.getSessionId(), organizationalUnit.getOrganizationalUnitDefinitionName(), organizationalUnit.getName());
		_error = new Error(this, error);
	}

	public User GetUserById(String id) {
		User[] user = new User[1];
		short error = gxinterop.OMGetUserById(this.getSessionId(), id, user);
		_error = new Error(this, error);
		return user[0];
	}

	public User GetUserByName(String name) {
		User[] user = new User[1];
		short error = gxinterop.OMGetUserByName(this.getSessionId(), name, user);
		_error = new Error(this, error);
		return user[0];
	}

	/**
	 * Roles are looked up by a short id, unlike users, whose id is a String.
	 */
	public Role GetRoleById(short id) {
		Role[] role = new Role[1];
		short error = gxinterop.OMGetRoleById(this.getSessionId(), id, role);
		_error = new Error(this, error);
		return role[0];
	}

	public Role GetRoleByName(String name) {
		Role[] role = new Role[1];
		short error = gxinterop.OMGetRoleByName(this.getSessionId(), name, role);
		_error = new Error(this, error);
		return role[0];
	}

	/**
	 * Delegates to GetOrganizationalUnitDefinitionByName, which sets _error, and then wraps
	 * whatever that lookup returns.
	 */
	public RestrictionDefinition GetRestrictionDefinitionByName(String name) {
		OrganizationalUnitDefinition organizationalUnitDefinition = GetOrganizationalUnitDefinitionByName(name);
		return new RestrictionDefinition(organizationalUnitDefinition);
	}

	public OrganizationalUnitDefinition GetOrganizationalUnitDefinitionByName(String name) {
		OrganizationalUnitDefinition[] organizationalUnitDefinition = new OrganizationalUnitDefinition[1];
		short error = gxinterop.OMGetOrganizationalUnitDefinitionByName(this.getSessionId(), name, organizationalUnitDefinition);
		_error = new Error(this, error);
		return organizationalUnitDefinition[0];
	}

	public OrganizationalUnit GetOrganizationalUnitByName(String name) {
		OrganizationalUnit[] organizationalUnit = new OrganizationalUnit[1];
		// The definition argument is passed as an empty string, so only the caller's name selects
		// the unit.
		short error = gxinterop.OMGetOrganizationalUnitByName(this.getSessionId(), "", name, organizationalUnit);
		_error = new Error(this, error);
		return organizationalUnit[0];
	}

}
