/*
 * Represents one organizational unit, identified by its definition name and its unit name, with
 * its description loaded lazily through LazyLoading. The identity comes from a constructor or from
 * one of the Load overloads. The public Load trims the identity and fetches the unit through
 * gxinterop, while the package-private overloads either take values directly or let gxinterop fill
 * this object. The user list is fetched again on every request. Adding or removing a user and
 * setting the description go straight to gxinterop, and each of these operations records an Error
 * in _error.
 */
package com.tortelor.api;

import com.genexus.ModelContext;

import java.util.ArrayList;

public class OrganizationalUnit extends LazyLoading {

	public OrganizationalUnit() {
		super();
	}

	public OrganizationalUnit(ModelContext context, int remoteHandle) {
		super(context, remoteHandle);
	}

	/**
	 * Package-private constructors let other classes in the package create a unit tied to a
	 * parent, with or without its identity already set.
	 */
	OrganizationalUnit(GXBase parent) {
		super(parent);
	}

	OrganizationalUnit(GXBase parent, String organizationalUnitDefinition, String name) {
		super(parent);
		_definitionName = organizationalUnitDefinition;
		_name = name;
	}

	public OrganizationalUnitDefinition getOrganizationalUnitDefinition() {
		// The definition object is created from _definitionName on first request and kept until the
		// public Load changes _definitionName.
		if (_definition == null)
			_definition = new OrganizationalUnitDefinition(this, _definitionName);
		return _definition;
	}

	public String getOrganizationalUnitDefinitionName() {
		return _definitionName;
	}

	public String getName() {
		return _name;
	}

	private String _definitionName;

	private String _name;

	private String _description;

	public String getDescription() {
		LoadIfNeeded();
		return _description;
	}

	/**
	 * The local field is updated before gxinterop is called, and _error is always set to
	 * Error.NONE because no code is read back from the call.
	 */
	public void setDescription(String value) {
		_description = value;
		gxinterop.OrganizationalUnitSetDescription(this, value);
		_error = new Error(this, Error.NONE);
	}

	private OrganizationalUnitDefinition _definition;

	private UserCollection _users;

	/**
	 * No caching happens here: each call asks gxinterop again and overwrites _users with the new
	 * collection.
	 */
	public ArrayList getUsers() {
		_users = gxinterop.OrganizationalUnitGetUsers(this);
		return _users.toList();
	}

	/**
	 * gxinterop fills this object's fields from its current identity, then the base Load supplies
	 * the return value.
	 */
	boolean Load() {
		gxinterop.OrganizationalUnitLoad(this);
		return super.Load();
	}

	/**
	 * Fills identity and description straight from the given values without a gxinterop call.
	 * Unlike the public overload, it neither trims nor clears _definition.
	 */
	void Load(String organizationalUnitDefinition, String name, String description) {
		_definitionName = organizationalUnitDefinition;
		_name = name;
		_description = description;
		super.Load();
	}

	/**
	 * Both arguments are trimmed, so a null argument throws before anything changes. Clearing
	 * _definition makes the next getOrganizationalUnitDefinition build a definition for the new
	 * name. super.Load() runs even when gxinterop reports an error, and that error stays in
	 * _error.
	 */
	public void Load(String organizationalUnitDefinition, String name) {
		_definitionName = organizationalUnitDefinition.trim();
		_name = name.trim();
		_definition = null;
		short error = gxinterop.OrganizationalUnitLoad(this);
		_error = new Error(this, error);
		super.Load();
	}

	public void AddUser(User user) {
		// The third argument is passed as null; the call is the same one used from the user side
		// to add a unit, with this unit given as the target.
		short error = gxinterop.UserAddOrganizationalUnit(user, this, null);
		_error = new Error(this, error);
	}

	public void RemoveUser(User user) {
		short error = gxinterop.UserRemoveOrganizationalUnit(user, this, null);
		_error = new Error(this, error);
	}

}
