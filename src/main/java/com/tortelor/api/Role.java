/*
 * Wraps a role in the organizational model, keyed by a short id. Only the name is kept locally;
 * parent, children, users and the has-parent and has-children flags are asked of the server on
 * every call. Add and remove operations record their result in _error and refresh nothing locally.
 */
package com.tortelor.api;

public class Role extends LazyLoading
{
	public Role()
	{
		super();
	}

	public Role(com.genexus.ModelContext modelcontext, int remoteHandle)
	{
		super(modelcontext, remoteHandle);
	}	

	Role(GXBase parent)
	{
		super(parent);
	}

	Role(GXBase parent, short id)
	{
		super(parent);
		this._id = id;
	}

	public short getId()
	{
		return _id;
	}

	public String getName()
	{
		// The name is fetched only while it still holds the empty value set at creation or by
		// Load(short); the two-argument Load supplies it directly.
		if (_name=="") _name = gxinterop.RoleGetName(this);
		return _name;
	}

	public boolean gethasParent()
	{
		return gxinterop.RoleHasParent(this);
	}

	public boolean gethasChildren()
	{
		return gxinterop.RoleHasChildren(this);
	}

	public Role getParent()
	{
		_parentId = gxinterop.RoleGetParent(this);
		// A new parent wrapper is built on each call from the id the server returns.
		_parent = new Role(this, _parentId);	
		return _parent;
	}

	public java.util.ArrayList getUsers()
	{
		_users = gxinterop.RoleGetUsers(this);
		return _users.toList();
	}

	public java.util.ArrayList getChildren()
	{
		_children = gxinterop.RoleGetChildren(this);
		return _children.toList();
	}

	
	boolean Load()
	{
		// Always returns false and fetches nothing; data arrives through the getters or the
		// two-argument Load.
		return false;
	}

	void Load(short id, String name)
	{
		_id = id;
		_name = name.trim();
		super.Load();
	}	

	public void Load(short id)
	{
		_id = id;
		// The name is cleared, so getName() fetches the name of the role now loaded.
		_name = "";
		Invalidate();
	}
	
	public void LoadByName(String name)
	{
		Role[] role = new Role[1];
		short error = gxinterop.OMGetRoleByName("", name, role);
		_error = new Error(this, error);
		// The role found by name is loaded by its id; an unknown name leaves this role as it was.
		if (error == Error.NONE) Load(role[0].getId());
	}	

	public void AddChild(Role role)
	{
		short error = gxinterop.RoleAddChild(this, role);
		_error = new Error(this, error);
	}
	public void RemoveChild(Role role)
	{
		short error = gxinterop.RoleRemoveChild(this, role);
		_error = new Error(this, error);
	}

	public void AddUser(User user)
	{
		short error = gxinterop.RoleAddUser(this, user);
		_error = new Error(this, error);
	}
	public void RemoveUser(User user)
	{
		short error = gxinterop.RoleRemoveUser(this, user);
		_error = new Error(this, error);
	}

	private short _id;
	private String _name = "";
	private short _parentId;
	private Role _parent;
	private UserCollection _users;
	private RoleCollection _children;
}
