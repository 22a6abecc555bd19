/*
 * Represents a process definition, identified by a short id, whose details are fetched lazily
 * through LazyLoading and filled by gxinterop.ProcessDefinitionLoad or by the package-private Load
 * that takes all values. Operations that change the definition on the server (CreateInstance,
 * ChangeState, Enable, Disable) call Invalidate afterwards, so cached details and collections are
 * rebuilt on later access. Load(short) and LoadByName switch this object to another definition by
 * replacing the id and invalidating. Each gxinterop call stores its short code as an Error in
 * _error.
 */
package com.tortelor.api;

import com.genexus.ModelContext;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every getter except getId calls LoadIfNeeded first. The activity, event, attribute and document
 * collections are fetched once on first access and kept in fields until the next Load or
 * Invalidate.
 */
public class ProcessDefinition extends LazyLoading {

	public ProcessDefinition() {
		super();
	}

	public ProcessDefinition(ModelContext context, int remoteHandle) {
		super(context, remoteHandle);
	}

	ProcessDefinition(GXBase parent) {
		super(parent);
	}

	/**
	 * Only the id is set here; every other field stays unset until a load fills it.
	 */
	ProcessDefinition(GXBase parent, short id) {
		super(parent);
		_id = id;
	}

	/**
	 * _id is the key that gxinterop uses for loading and for every operation, which is why getId
	 * never triggers a load.
	 */
	private short _id;

	public short getId() {
		return _id;
	}
	
	private String _name;

	public String getName() {
		LoadIfNeeded();
		return _name;
	}

	private String _description;

	public String getDescription() {
		LoadIfNeeded();
		return _description;
	}
	
	private short _version;
	
	public short getVersion() {
		LoadIfNeeded();
		return _version;
	}
	
	private String _state;

	public String getState() {
		LoadIfNeeded();
		return _state;
	}
	
	private Date _created;

	public Date getCreated() {
		LoadIfNeeded();
		return _created;
	}
	
	private Date _updated;

	public Date getUpdated() {
		LoadIfNeeded();
		return _updated;
	}

	private boolean _isMain;

	public boolean getisMain() {
		LoadIfNeeded();
		return _isMain;
	}

	/**
	 * _calendarId is set only by a load; getCalendar turns it into a Calendar object on demand.
	 */
	private short _calendarId;
	private Calendar _calendar;

	public Calendar getCalendar() {
		LoadIfNeeded();
		// LoadIfNeeded runs first so the calendar is built from the loaded _calendarId. It is
		// cached until the definition is reloaded.
		if (_calendar == null)
			_calendar = new Calendar(this, _calendarId);
		return _calendar;
	}
	
	private ActivityCollection _activities;

	public ArrayList getActivities() {
		if (_activities == null)
			_activities = gxinterop.ProcessDefinitionGetActivities(this);
		return _activities.toList();
	}
	
	private BusinessEventCollection _events;

	public ArrayList getBusinessEvents() {
		if (_events == null)
			_events = gxinterop.ProcessDefinitionGetBusinessEvents(this);
		return _events.toList();
	}	

	private AttributeCollection _extendedAttributes;
	public ArrayList getExtendedAttributes() {
		if (_extendedAttributes == null) 
			_extendedAttributes = gxinterop.ProcessDefinitionGetExtendedAttributes(this);
		return _extendedAttributes.toList();		
	}
	
	private DocumentDefinitionCollection _documentDefinitions;
	public ArrayList getDocumentDefinitions() {
		if (_documentDefinitions == null) 
			_documentDefinitions = gxinterop.ProcessDefinitionGetDocumentDefinitions(this);
		return _documentDefinitions.toList();		
	}
	
	/**
	 * The two states are built fresh on each call from fixed strings, not read from the server or
	 * from _state.
	 */
	public ArrayList getStates() {
		StringCollection strCol = new StringCollection();
		strCol.add("enabled");
		strCol.add("disabled");
		return strCol.toList();
	}	
	
	/**
	 * The cached calendar and collections belong to the definition they were fetched for, so they
	 * are dropped with the loaded fields.
	 */
	void Invalidate() {
		_calendar = null;
		_activities = null;
		_events = null;
		_extendedAttributes = null;
		_documentDefinitions = null;
		super.Invalidate();
	}

	/**
	 * gxinterop fills the fields using the current _id, and the base Load supplies the return
	 * value.
	 */
	boolean Load() {
		gxinterop.ProcessDefinitionLoad(this);
		return super.Load();
	}

	/**
	 * Sets every field directly and marks the object loaded without calling super.Load(). name and
	 * description are trimmed, so null for either throws. Cached collections are left as they are.
	 */
	void Load(short id, String name, String description, short version, String state, Date created, Date updated, boolean isMain, short calendarId) {
		_id = id;
		_name = name.trim();
		_description = description.trim();
		_version = version;
		_state = state;
		_created = created;
		_updated = updated;
		_isMain = isMain;
		_calendarId = calendarId;
		_loaded = true;
	}
	
	/**
	 * Invalidate runs before the fetch, so collections cached for the previous id cannot outlive
	 * the switch. super.Load() runs even when gxinterop returns an error, which stays in _error.
	 */
	public void Load(short id) {
		_id = id;
		Invalidate();
		short error = gxinterop.ProcessDefinitionLoad(this);
		_error = new Error(this, error);
		super.Load();
	}
	
	public void LoadByName(String name) {
		ProcessDefinition[] process = new ProcessDefinition[1];
		// The lookup uses an empty first argument and only the name; the found id replaces this
		// object's id before the cached state is invalidated. An unknown name leaves this
		// definition as it was, with the lookup's error.
		short error = gxinterop.ServerGetProcessDefinitionByName("", name, process);
		_error = new Error(this, error);
		if (error != Error.NONE) return;
		_id = process[0].getId();
		// Unlike Load(short), no fetch happens here; only the id changes and the cached state is
		// dropped.
		Invalidate();
	}
	
	public ProcessInstance CreateInstance() {
		ProcessInstance[] processInstance = new ProcessInstance[1];
		short error = gxinterop.ProcessDefinitionCreateInstance(this, processInstance);
		_error = new Error(this, error);
		// Invalidate runs whether or not creation failed. processInstance[0] stays null unless
		// gxinterop fills it.
		Invalidate();
		return processInstance[0];
	}
	
	public Activity GetActivityById(short id) {
		Activity[] activity = new Activity[1];
		short error = gxinterop.ProcessDefinitionGetActivityById(this, id, activity);
		_error = new Error(this, error);
		return activity[0];
	}	

	public Activity GetActivityByName(String name) {
		Activity[] activity = new Activity[1];
		short error = gxinterop.ProcessDefinitionGetActivityByName(this, name, activity);
		_error = new Error(this, error);
		return activity[0];
	}	
	
	/**
	 * Business events are looked up through the activity lookup with the same id. A found activity
	 * is wrapped in a BusinessEvent, and a null result is returned as null.
	 */
	public BusinessEvent GetBusinessEventById(short id) {		
		Activity[] activity = new Activity[1];
		short error = gxinterop.ProcessDefinitionGetActivityById(this, id, activity);
		_error = new Error(this, error);
		return activity[0] == null ? null : new BusinessEvent(activity[0]);
	}	

	public BusinessEvent GetBusinessEventByName(String name) {
		Activity[] activity = new Activity[1];
		short error = gxinterop.ProcessDefinitionGetActivityByName(this, name, activity);
		_error = new Error(this, error);
		return activity[0] == null ? null : new BusinessEvent(activity[0]);
	}	

	/**
	 * The state string goes to gxinterop unchecked against getStates(), and the cache is
	 * invalidated even when the call returns an error.
	 */
	public void ChangeState(String state) {
		short error = gxinterop.ProcessDefinitionChangeState(this, state);
		_error = new Error(this, error);
		Invalidate();		
	}	

	public void Enable() {
		short error = gxinterop.ProcessDefinitionEnable(this);
		_error = new Error(this, error);
		Invalidate();
	}

	public void Disable() {
		short error = gxinterop.ProcessDefinitionDisable(this);
		_error = new Error(this, error);
		Invalidate();
	}

	/**
	 * gxinterop fills a NumericCollection with action codes for the given document definition; the
	 * boolean argument is fixed at false.
	 */
	public ArrayList GetDocumentDefinitionAllowedActions(DocumentDefinition document) {
		NumericCollection numCol = new NumericCollection();
		short error = gxinterop.ProcessGetDocumentDefinitionAllowedActions(this, document, false, numCol);
		_error = new Error(this, error);		
		return numCol.toList();	
	}

}
