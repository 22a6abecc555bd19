/*
 * Wraps one workflow process instance, identified by _id, whose fields are fetched from the server
 * through gxinterop and kept locally. Property getters call LoadIfNeeded before reading a field.
 * Related objects and collections are fetched on first use and kept until Invalidate drops them.
 * Setters change the local field and push the change to the server at once. Actions such as Start
 * or Abort call the server, store the returned code in _error and then invalidate, so the next
 * read fetches fresh data.
 */
package com.tortelor.api;

public class ProcessInstance extends LazyLoading
{
	public ProcessInstance()
	{
		super();
	}
	
	public ProcessInstance(com.genexus.ModelContext modelcontext, int remoteHandle)
	{
		super(modelcontext, remoteHandle);
	}	

	ProcessInstance(GXBase parent)
	{
		super(parent);
	}

	/**
	 * Used for references to an existing instance: only the id is set, and the other fields are
	 * filled when a getter triggers a load.
	 */
	ProcessInstance(GXBase parent, long id)
	{
		super(parent);
		this._id = id;
	}

	/**
	 * The id is never fetched, so reading it needs no load.
	 */
	public long getId()
	{
		return _id;
	}

	public String getSubject()
	{
		// Unlike the other getters, this one calls LoadIfNeeded only while _subject still holds
		// its initial empty value. A subject already given by setSubject or the bulk Load is
		// returned without a fetch.
		if (_subject=="") LoadIfNeeded();
		return _subject;
	}

	public void setSubject(String value)
	{
		_subject = value;
		// The property is sent to the server by name. No result of the call is inspected, so
		// _error is reset to NONE. The other property setters below follow the same pattern.
		gxinterop.ProcessInstanceSetProperty(this, "Subject", value);
		_error = new Error(this, Error.NONE);
	}

	public java.util.Date getCreated()
	{
		LoadIfNeeded();
		return _created;
	}

	public java.util.Date getEnded()
	{
		LoadIfNeeded();
		return _ended;
	}

	public ProcessDefinition getProcessDefinition()
	{
		LoadIfNeeded();
		// The definition wrapper is built once from the id loaded at that moment and is reused
		// until the next Load or Invalidate.
		if (_processDefinition == null) _processDefinition = new ProcessDefinition(this, _processDefinitionId);
		return _processDefinition;
	}

	public short getProcessDefinitionId()
	{
		LoadIfNeeded();
		return _processDefinitionId;
	}

	public java.util.Date getWarningTime()
	{
		LoadIfNeeded();
		return _warningTime;
	}

	public void setWarningTime(java.util.Date value)
	{
		_warningTime = value;
		gxinterop.ProcessInstanceSetProperty(this, "WarningTime", value);
		_error = new Error(this, Error.NONE);
	}

	public java.util.Date getDeadlineTime()
	{
		LoadIfNeeded();
		return _deadlineTime;
	}

	public void setDeadlineTime(java.util.Date value)
	{
		_deadlineTime = value;
		gxinterop.ProcessInstanceSetProperty(this, "DeadlineTime", value);
		_error = new Error(this, Error.NONE);
	}

	public byte getPriority()
	{
		LoadIfNeeded();
		return _priority;
	}

	public void setPriority(byte value)
	{
		_priority = value;
		// Priority goes through its own interop call rather than the generic by-name property
		// setter.
		gxinterop.ProcessInstanceSetPriority(this, value);
		_error = new Error(this, Error.NONE);
	}

	public String getComments()
	{
		// Comments are fetched on every call and are not guarded by LoadIfNeeded; _comments only
		// keeps the last value read or set.
		_comments = gxinterop.ProcessInstanceGetComments(this);
		return _comments;
	}

	public void setComments(String value)
	{
		_comments = value;
		gxinterop.ProcessInstanceSetProperty(this, "Comments", value);
		_error = new Error(this, Error.NONE);
	}

	public User getOwner()
	{
		LoadIfNeeded();
		return _owner;
	}

	public void setOwner(User value)
	{
		_owner = value;
		// Only the owner's id is sent, so value must not be null; the User object itself becomes
		// the locally held owner.
		gxinterop.ProcessInstanceSetProperty(this, "Owner", _owner.getId());
		_error = new Error(this, Error.NONE);
	}

	public String getState()
	{
		LoadIfNeeded();
		return _state;
	}

	public boolean gethasParent()
	{
		LoadIfNeeded();
		return _hasParent;
	}

	public ProcessInstance getParent()
	{
		LoadIfNeeded();
		// Check gethasParent first: the wrapper is built from _parentId as last loaded and is
		// reused until Invalidate.
		if (_parent == null) _parent = new ProcessInstance(this, _parentId);
		return _parent;
	}
	
	public Workitem getParentWorkitem()
	{
		LoadIfNeeded();
		// Built from the loaded _parentWorkitemId and reused until Invalidate, like the parent
		// instance.
		if (_parentWorkitem == null) _parentWorkitem = new Workitem(this, _parentWorkitemId);
		return _parentWorkitem;
	}

	public Calendar getCalendar()
	{
		LoadIfNeeded();
		// The wrapper comes from the loaded _calendarId; setCalendar replaces it directly without
		// a reload.
		if (_calendar == null) _calendar = new Calendar(this, _calendarId);
		return _calendar;
	}
	
	public void setCalendar(Calendar value)
	{
		_calendar = value;
		// The calendar's id is sent, so value must not be null.
		gxinterop.ProcessInstanceSetProperty(this, "Calendar", value.getId());
		_error = new Error(this, Error.NONE);
	}

	public boolean gethasChildren()
	{
		// Goes through getChildren, so the first call fetches the children collection and keeps
		// it.
		if (getChildren().size() > 0) return true;
		return false;
	}
	
	public java.util.ArrayList getChildren()
	{
		if (_children == null) _children = gxinterop.ProcessInstanceGetChildren(this);
		// Once fetched, the collection stays cached until the next Load or Invalidate(). Each call
		// returns a fresh toList() of it.
		return _children.toList();
	}

	public java.util.ArrayList getRecursiveChildren()
	{
		// Cached separately from the direct children, so each needs its own fetch and each is
		// dropped by Invalidate.
		if (_recursiveChildren == null) _recursiveChildren = gxinterop.ProcessInstanceGetRecursiveChildren(this);
		return _recursiveChildren.toList();
	}
	
	public java.util.ArrayList getWorkitems()
	{
		if (_workitems == null) _workitems = gxinterop.ProcessInstanceGetWorkitems(this);
		return _workitems.toList();
	}

	public java.util.ArrayList getBusinessEventInstances()
	{
		if (_events == null) _events = gxinterop.ProcessInstanceGetBusinessEventInstances(this);
		return _events.toList();
	}

	public java.util.ArrayList getActiveWorkitems()
	{
		// Active workitems are not cached. Each call asks the server again, so the result follows
		// state changes without an Invalidate.
		return gxinterop.ProcessInstanceGetActiveWorkitems(this).toList();		
	}

	public java.util.ArrayList getRecursiveWorkitems()
	{
		if (_recursiveWorkitems == null) _recursiveWorkitems = gxinterop.ProcessInstanceGetRecursiveWorkitems(this);
		return _recursiveWorkitems.toList();
	}

	public java.util.ArrayList getParticipants()
	{
		if (_participants == null) _participants = gxinterop.ProcessInstanceGetParticipants(this);
		return _participants.toList();
	}

	public java.util.ArrayList getOrganizationalUnits()
	{
		if (_organizationalUnits == null) _organizationalUnits = gxinterop.ProcessInstanceGetOrganizationalUnits(this);
		return _organizationalUnits.toList();
	}
	
	public java.util.ArrayList getRestrictions()
	{
		// Restrictions are derived, not stored. Each call rebuilds them from the cached
		// organizational units, so they change after an assign or unassign has invalidated that
		// cache.
		java.util.ArrayList organizationalUnits = getOrganizationalUnits();
		RestrictionCollection restrictions = new RestrictionCollection();
		restrictions.Load(organizationalUnits);
		return restrictions.toList();
	}
		
	public java.util.ArrayList getStates()
	{
		StringCollection strCol = new StringCollection();
		// A fixed list of nine dotted state names, each parent state followed by its substates. It
		// is built locally and does not depend on this instance.
		strCol.add("open");
		strCol.add("open.running");
		strCol.add("open.notRunning");
		strCol.add("open.notRunning.notStarted");
		strCol.add("open.notRunning.suspended");
		strCol.add("closed");
		strCol.add("closed.completed");
		strCol.add("closed.aborted");
		strCol.add("closed.terminated");
		return strCol.toList();
	}

	public java.util.ArrayList getApplicationData()
	{
		return gxinterop.ProcessInstanceGetApplicationData(this).toList();
	}

	public java.util.ArrayList getDocumentInstances()
	{
		return gxinterop.ProcessInstanceGetDocumentInstances(this).toList();
	}
	
	/**
	 * The cached objects and collections belong to the instance and state they were fetched for,
	 * so they are dropped with the loaded fields.
	 */
	void Invalidate()
	{
		_calendar = null;
		_processDefinition = null;
		_parent = null;
		_parentWorkitem = null;
		_children = null;
		_recursiveChildren = null;
		_workitems = null;
		_events = null;
		_recursiveWorkitems = null;
		_participants = null;
		_organizationalUnits = null;
		super.Invalidate();
	}

	boolean Load()
	{
		// Fetches this instance's fields through gxinterop, ignores the returned code and returns
		// whatever super.Load returns.
		gxinterop.ProcessInstanceLoad(this);
		return super.Load();
	}
	
	public void Load(long id)
	{
		// Repoints this object at another id. Caches are dropped first so nothing from the
		// previous instance survives. The fetch code is kept in _error, and super.Load runs even
		// when the fetch failed.
		_id = id;
		Invalidate();
		short error = gxinterop.ProcessInstanceLoad(this);
		_error = new Error(this, error);
		super.Load();
	}	
	
	void Load(long id, String subject, java.util.Date created, java.util.Date ended, java.util.Date warningTime, java.util.Date deadlineTime,
		byte priority, String state, short processDefinitionId, short calendarId, boolean hasParent, long parentId, long parentWorkitemId, String owner)
	{
		_id = id;
		// Fills every loaded field in one step. Subject and state are trimmed, so both must not be
		// null, and the owner string becomes a new User wrapper.
		_subject = subject.trim();
		_created = created;
		_ended = ended;
		_warningTime = warningTime;
		_deadlineTime = deadlineTime;
		_priority = priority;
		_state = state.trim();
		_processDefinitionId = processDefinitionId;
		_calendarId = calendarId;
		_hasParent = hasParent;
		_parentId = parentId;
		_parentWorkitemId = parentWorkitemId;
		_owner = new User(this, owner);
		super.Load();
	}

	public ApplicationData GetApplicationDataByName(String applicationDataName)
	{
		// A one-element array serves as an out parameter. If the lookup fills nothing, null is
		// returned and _error holds the code.
		ApplicationData[] appData = new ApplicationData[1];
		short error = gxinterop.ProcessInstanceGetApplicationDataByName(this, applicationDataName, appData);
		_error = new Error(this, error);
		return appData[0];
	}
	
	public void Start()
	{
		// Each lifecycle action from here on stores the server's code in _error and then
		// invalidates. State, dates and cached collections are therefore fetched again on next
		// access, even after a failed call.
		short error = gxinterop.ProcessInstanceStart(this);
		_error = new Error(this, error);
		Invalidate();
	}

	public void StartFrom(Activity fromActivity)
	{
		short error = gxinterop.ProcessInstanceStartFrom(this, fromActivity);
		_error = new Error(this, error);
		Invalidate();
	}

	public void Suspend()
	{
		short error = gxinterop.ProcessInstanceSuspend(this);
		_error = new Error(this, error);
		Invalidate();
	}

	public void Resume()
	{
		short error = gxinterop.ProcessInstanceResume(this);
		_error = new Error(this, error);
		Invalidate();
	}

	public void Abort()
	{
		short error = gxinterop.ProcessInstanceAbort(this);
		_error = new Error(this, error);
		Invalidate();
	}

	public void ChangeState(String newState)
	{
		short error = gxinterop.ProcessInstanceChangeState(this, newState);
		_error = new Error(this, error);
		Invalidate();
	}

	public void Reactivate(Activity toActivity)
	{
		short error = gxinterop.ProcessInstanceReactivate(this, toActivity);
		_error = new Error(this, error);
		Invalidate();
	}

	public Workitem CreateWorkitem(Activity activity)
	{
		// The new workitem comes back through the one-element array. The instance is invalidated
		// because its workitem collections have changed.
		Workitem[] workitem = new Workitem[1];
		short error = gxinterop.ProcessInstanceCreateWorkitem(this, activity, workitem);
		_error = new Error(this, error);
		Invalidate();
		return workitem[0];
	}

	public void PreassignWorkitem(Activity activity, User user)
	{
		// Unlike the other actions, no Invalidate follows, so the cached collections stay as they
		// were.
		short error = gxinterop.ProcessInstancePreassignWorkitem(this, activity, user);
		_error = new Error(this, error);
	}

	public void AssignOrganizationalUnit(OrganizationalUnit organizationalUnit)
	{
		// Invalidating afterwards makes getOrganizationalUnits and getRestrictions fetch the
		// changed assignment.
		short error = gxinterop.ProcessInstanceAddOrganizationalUnit(this, organizationalUnit);
		_error = new Error(this, error);
		Invalidate();
	}

	public void UnassignOrganizationalUnit(OrganizationalUnit organizationalUnit)
	{
		short error = gxinterop.ProcessInstanceRemoveOrganizationalUnit(this, organizationalUnit);
		_error = new Error(this, error);
		Invalidate();
	}
	
	public void AddRestriction(Restriction restriction)
	{
		// The restriction is turned into an organizational unit built from its name and value, so
		// it appears in getOrganizationalUnits and getRestrictions. _error comes from the assign
		// call.
		AssignOrganizationalUnit(restriction.ToOrganizationalUnit());
		Invalidate();
	}
	
	public void RemoveRestriction(Restriction restriction)
	{
		// Mirror of AddRestriction: the unit built from the restriction's name and value is
		// unassigned, and _error comes from that call.
		UnassignOrganizationalUnit(restriction.ToOrganizationalUnit());
		Invalidate();
	}
	
	public Workitem GetWorkitemByActivity(Activity activity)
	{
		Workitem[] workitem = new Workitem[1];
		// The matching workitem comes back through the array, or null when none matches.
		short error = gxinterop.ProcessInstanceGetWorkitemByActivity(this, activity, workitem);
		_error = new Error(this, error);
		return workitem[0];
	}
	
	public void ThrowSignal(String signalName)
	{
		short error = gxinterop.ProcessInstanceThrowSignal(this, signalName);
		Invalidate();
		_error = new Error(this, error);
	}
	
	/**
	 * Starts as the empty value that getSubject tests before it loads.
	 */
	private String _subject = "";
	private java.util.Date _created;
	private java.util.Date _ended;
	private java.util.Date _warningTime;
	private java.util.Date _deadlineTime;
	private byte _priority;
	private User _owner;
	private Calendar _calendar;
	private short _calendarId;
	private String _comments;
	private String _state;
	private ProcessDefinition _processDefinition;
	private short _processDefinitionId;
	private boolean _hasParent;
	private long _parentId;
	private ProcessInstance _parent;
	private long _parentWorkitemId;
	private Workitem _parentWorkitem;
	private long _id;
	private ProcessInstanceCollection _children;
	private ProcessInstanceCollection _recursiveChildren;
	private WorkitemCollection _workitems;
	private BusinessEventInstanceCollection _events;
	private WorkitemCollection _recursiveWorkitems;
	private UserCollection _participants;
	private OrganizationalUnitCollection _organizationalUnits;
}
