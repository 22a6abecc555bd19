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

	OrganizationalUnit(GXBase parent) {
		super(parent);
	}

	/**
	 * _name holds the definition name and _value the unit name, which is why getName returns
	 * _value.
	 */
	OrganizationalUnit(GXBase parent, String organizationalUnitDefinition, String value) {
		super(parent);
		_name = organizationalUnitDefinition;
		_value = value;
	}

	public OrganizationalUnitDefinition getOrganizationalUnitDefinition() {
		// The definition object is created from _name on first request and kept until the public
		// Load changes _name.
		if (_definition == null)
			_definition = new OrganizationalUnitDefinition(this, _name);
		return _definition;
	}

	public String getOrganizationalUnitDefinitionName() {
		return _name;
	}

	public String getName() {
		return _value;
	}

	private String _name;

	private String _value;

	private String _dsc;

	public String getDescription() {
		LoadIfNeeded();
		return _dsc;
	}

	public void setDescription(String value) {
		// The local value is set before the call, and _error is always set to 0 without looking at
		// any result.
		_dsc = value;
		gxinterop.OrganizationalUnitSetDescription(this, value);
		_error = new Error(this, Error.NONE);
	}

	private OrganizationalUnitDefinition _definition;

	private UserCollection _users;

	public ArrayList getUsers() {
		// Fetched again on every call; the field is overwritten, not reused as a cache.
		_users = gxinterop.OrganizationalUnitGetUsers(this);
		return _users.toList();
	}

	boolean Load() {
		gxinterop.OrganizationalUnitLoad(this);
		return super.Load();
	}

	void Load(String organizationalUnitDefinition, String name, String description) {
		_name = organizationalUnitDefinition;
		_value = name;
		_dsc = description;
		super.Load();
	}

	public void Load(String organizationalUnitDefinition, String name) {
		// The public Load trims both keys, while the package-private overload stores them
		// untrimmed.
		_name = organizationalUnitDefinition.trim();
		_value = name.trim();
		_definition = null;
		short error = gxinterop.OrganizationalUnitLoad(this);
		_error = new Error(this, error);
		super.Load();
	}

	public void AddUser(User user) {
		short error = gxinterop.UserAddOrganizationalUnit(user, this, null);
		_error = new Error(this, error);
	}

	public void RemoveUser(User user) {
		short error = gxinterop.UserRemoveOrganizationalUnit(user, this, null);
		_error = new Error(this, error);
	}

}
