/*
 * Holds a server session and acts as the entry point to the rest of the API. Connect or
 * Load(sessionHandle) sets the session string in the inherited _session together with the
 * connected user, and the other calls pass that session to gxinterop, so one of the two must
 * succeed first. List methods fill a new collection and return it as a list. Name lookups return
 * the object through a one-element array, while id lookups build a wrapper locally. Operations
 * store their outcome in _error for the caller to check.
 */
package com.tortelor.api;

public class Server extends Session
{
	
	public Server()
	{
		super();
	}

	public Server(com.genexus.ModelContext modelcontext, int remoteHandle)
	{
		super(modelcontext, remoteHandle);
	}

	/**
	 * Holds the handle set by the last successful Connect or Load.
	 */
	public String getSession()
	{
		return _session;
	}
	
	public void setAutoCommit(boolean value)
	{
		// Applied to the session on the server. No result is inspected, so _error is reset to
		// NONE.
		gxinterop.ServerSetAutoCommit(this._session, value);
		_error = new Error(this, Error.NONE);
	}
	
	public void setAutoRebuildWorklists(boolean value)
	{
		gxinterop.ServerSetAutoRebuildWorklists(this._session, value);
		_error = new Error(this, Error.NONE);		
	}
	
	public User getConnectedUser()
	{
		return _user;
	}

	public void Load(String sessionHandle)
	{
		// The one-element array receives the user id tied to the handle. On failure the previous
		// session and user stay as they were, and only _error changes.
		String[] user = {""};
		short error = gxinterop.ServerCheckSessionHandle(sessionHandle, user);
		if (error == Error.NONE)
		{
			this._userId = user[0];
			this._session = sessionHandle;
			this._user = new User(this, _session, _userId);
		}
		_error = new Error(this, error);
	}

	public void Connect(String userId, String password)
	{			
		String[] session = {""};
		// On success the server returns a new session handle, which together with userId builds
		// the connected User. On failure nothing but _error changes.
		short error = gxinterop.ServerConnect(userId, password, session);
		if (error == Error.NONE)
		{
			this._userId = userId;
			this._session = session[0];
			this._user = new User(this, _session, userId);
		}		
		_error = new Error(this, error);
	}

	public void Disconnect()
	{
		// Ends the session on the server, then invalidates locally and drops the user.
		short error = gxinterop.ServerDisconnect(this._session);
		// _user is cleared after the local invalidation, so getConnectedUser returns null from now
		// on.
		Invalidate();
		_user = null;
		_error = new Error(this, error);
	}
	

	public java.util.ArrayList ListProcessDefinitionsOrderBy(Filter filter, short order)
	{
		ProcessDefinitionCollection processDefinitions = new ProcessDefinitionCollection();
		// The collection is created here and filled by the call. It is returned as a list whatever
		// the code, so callers check _error; the other OrderBy list methods work the same way.
		short error = gxinterop.ServerListProcessDefinitions(this._session, filter, order, processDefinitions);
		_error = new Error(this, error);
		return processDefinitions.toList();
	}

	public java.util.ArrayList ListProcessDefinitions(Filter filter)
	{
		// Same query without ordering, passing the interop's no-order constant; each unordered
		// List method delegates to its OrderBy form in this way.
		return ListProcessDefinitionsOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListActivitiesOrderBy(Filter filter, short order)
	{
		ActivityCollection activities = new ActivityCollection();
		short error = gxinterop.ServerListActivities(this._session, filter, order, activities);
		_error = new Error(this, error);
		return activities.toList();
	}

	public java.util.ArrayList ListActivities(Filter filter)
	{
		return ListActivitiesOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListBusinessEventsOrderBy(Filter filter, short order)
	{
		BusinessEventCollection events = new BusinessEventCollection();
		short error = gxinterop.ServerListBusinessEvents(this._session, filter, order, events);
		_error = new Error(this, error);
		return events.toList();
	}

	public java.util.ArrayList ListBusinessEvents(Filter filter)
	{
		return ListBusinessEventsOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListProcessInstancesOrderBy(Filter filter, short order)
	{
		ProcessInstanceCollection processInstances = new ProcessInstanceCollection();
		short error = gxinterop.ServerListProcessInstances(this._session, filter, order, processInstances);
		_error = new Error(this, error);
		return processInstances.toList();
	}

	public java.util.ArrayList ListProcessInstances(Filter filter)
	{
		return ListProcessInstancesOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListWorkitemsOrderBy(Filter filter, short order)
	{
		WorkitemCollection workitems = new WorkitemCollection();
		short error = gxinterop.ServerListWorkitems(this._session, filter, order, workitems);
		_error = new Error(this, error);
		return workitems.toList();
	}

	public java.util.ArrayList ListWorkitems(Filter filter)
	{
		return ListWorkitemsOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListBusinessEventInstancesOrderBy(Filter filter, short order)
	{
		BusinessEventInstanceCollection events = new BusinessEventInstanceCollection();
		short error = gxinterop.ServerListBusinessEventInstances(this._session, filter, order, events);
		_error = new Error(this, error);
		return events.toList();
	}

	public java.util.ArrayList ListBusinessEventInstances(Filter filter)
	{
		return ListBusinessEventInstancesOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListCalendarsOrderBy(Filter filter, short order)
	{
		CalendarCollection calendars = new CalendarCollection();
		short error = gxinterop.ServerListCalendars(this._session, filter, order, calendars);
		_error = new Error(this, error);
		return calendars.toList();
	}

	public java.util.ArrayList ListCalendars(Filter filter)
	{
		return ListCalendarsOrderBy(filter, gxinterop.getOrderNone());		
	}

	public java.util.ArrayList ListConnectedUsersOrderBy(Filter filter, short order)
	{
		UserCollection users = new UserCollection();
		short error = gxinterop.ServerListConnectedUsers(this._session, filter, order, users);
		_error = new Error(this, error);
		return users.toList();
	}
	
	public java.util.ArrayList ListConnectedUsers(Filter filter)
	{
		return ListConnectedUsersOrderBy(filter, gxinterop.getOrderNone());		
	}

	public OrganizationalModel GetOrganizationalModel()
	{
		// The session is validated, but the model is built and returned whatever the result, and
		// _error tells the caller whether it is usable. The event and document repositories follow
		// the same pattern.
		short error = gxinterop.ServerValidateSession(this._session);
		OrganizationalModel organizationalModel = new OrganizationalModel(this, _session);
		_error = new Error(this, error);
		return organizationalModel;
	}

	public EventRepository GetEventRepository()
	{
		short error = gxinterop.ServerValidateSession(this._session);
		EventRepository eventRepository = new EventRepository(this, _session);
		_error = new Error(this, error);
		return eventRepository;
	}

	public DocumentRepository GetDocumentRepository()
	{
		short error = gxinterop.ServerValidateSession(this._session);
		DocumentRepository documentRepository = new DocumentRepository(this, _session);
		_error = new Error(this, error);
		return documentRepository;
	}

	public ProcessDefinition GetProcessDefinitionById(short id)
	{
		// No server call is made: the wrapper is built from the id alone and _error is set to
		// NONE, so an unknown id is not detected here. The other id lookups behave the same way.
		ProcessDefinition processDefinition = new ProcessDefinition(this, id);
		_error = new Error(this, Error.NONE);
		return processDefinition;
	}

	public Activity GetActivityById(short processDefinitionId, short activityId)
	{
		Activity activity = new Activity(this, processDefinitionId, activityId);
		_error = new Error(this, Error.NONE);
		return activity;	
	}

	public BusinessEvent GetBusinessEventById(short processDefinitionId, short activityId)
	{
		BusinessEvent ev = new BusinessEvent(this, processDefinitionId, activityId);
		_error = new Error(this, Error.NONE);
		return ev;	
	}

	public ProcessInstance GetProcessInstanceById(long processInstanceId)
	{
		ProcessInstance processInstance = new ProcessInstance(this, processInstanceId);
		_error = new Error(this, Error.NONE);
		return processInstance;
	}

	public Workitem GetWorkitemById(long workitemId)
	{
		Workitem workitem = new Workitem(this, workitemId);
		_error = new Error(this, Error.NONE);
		return workitem;
	}

	public BusinessEventInstance GetBusinessEventInstanceById(long businessEventInstanceId)
	{
		BusinessEventInstance ev = new BusinessEventInstance(this, businessEventInstanceId);
		_error = new Error(this, Error.NONE);
		return ev;
	}

	public ProcessDefinition GetProcessDefinitionByName(String name)
	{
		ProcessDefinition[] processDefinition = new ProcessDefinition[1];
		// The server places the match in the array. The result is null when nothing matches, with
		// the code in _error; the other name lookups work alike.
		short error = gxinterop.ServerGetProcessDefinitionByName(this._session, name, processDefinition);
		_error = new Error(this, error);
		return processDefinition[0];
	}

	public Activity GetActivityByName(String name)
	{
		Activity[] activity = new Activity[1];
		short error = gxinterop.ServerGetActivityByName(this._session, name, activity);
		_error = new Error(this, error);
		return activity[0];
	}

	public BusinessEvent GetBusinessEventByName(String name)
	{
		Activity[] activity = new Activity[1];
		short error = gxinterop.ServerGetActivityByName(this._session, name, activity);
		_error = new Error(this, error);
		// Business events are found through the activity lookup and then wrapped. If nothing
		// matches, null is returned.
		return activity[0] == null ? null : new BusinessEvent(activity[0]);
	}

	public ProcessInstance GetProcessInstanceBySubject(String subject)
	{
		ProcessInstance[] processInstance = new ProcessInstance[1];
		// The matching instance is returned through the array, or null when no instance has that
		// subject.
		short error = gxinterop.ServerGetProcessInstanceBySubject(this._session, subject, processInstance);
		_error = new Error(this, error);
		return processInstance[0];
	}

	public Calendar GetCalendarById(short id)
	{
		Calendar calendar = new Calendar(this, id);
		_error = new Error(this, Error.NONE);
		return calendar;
	}

	public Calendar GetCalendarByName(String name)
	{
		Calendar[] calendar = new Calendar[1];
		short error = gxinterop.ServerGetCalendarByName(this._session, name, calendar);
		_error = new Error(this, error);
		return calendar[0];
	}

	public java.util.ArrayList getSettings()
	{
		SettingCollection settings = new SettingCollection();
		// All settings of the session are filled into a fresh collection; on error the returned
		// list may not hold them.
		short error = gxinterop.ServerGetSettings(this._session, settings);
		_error = new Error(this, error);
		return settings.toList();
	}

	public Setting GetSettingById(short id)
	{
		Setting[] setting = new Setting[1];
		// The setting comes back through the one-element array, or null when the id is not found.
		short error = gxinterop.ServerGetSettingById(this._session, id, setting);
		_error = new Error(this, error);
		return setting[0];		
	}

	/**
	 * Set together with _userId on a successful Connect or Load and set to null by Disconnect.
	 */
	private User _user;
	private String _userId;
}
