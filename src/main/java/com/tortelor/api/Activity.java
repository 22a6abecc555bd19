package com.tortelor.api;

import com.genexus.ModelContext;

import java.util.ArrayList;

/**
 * Activity contains information regarding <i>activity</i> objects
 * defined in the process' current process definition.
 * 
 */
public class Activity extends LazyLoading {
    /**
	 * Creates a new <i>activity</i> object that is not initially associated with
	 * any information from the server. Any information loaded afterwards must
	 * contain both the parent process definition identifier and the <i>activity</i> identifier.
	 */
	public Activity(){
	}
	
	public Activity(ModelContext context, int remoteHandle){
		super(context, remoteHandle);
	}
	
	Activity(GXBase gxbase){
		super(gxbase);
	}

	/**
	 * Creates a new <i>activity</i> object and loads  information into it from the server using
	 * the specified parent process definition identifier and the <i>activity</i> identifier.
	 * @param processDefinitionId        the parent process definition identifier
	 * @param id                         the <i>activity</i> identifier
	 */
	Activity(GXBase gxbase, short processDefinitionId, short id){
		super(gxbase);
		this._processDefinitionId= processDefinitionId;
		this._id= id;
	}

	/**
	 * Returns the <i>activity</i> identifier
	 */
	public short getId(){
		return this._id;
	}

	/**
	 * Returns the <i>activity</i> name
	 */
	public String getName(){
		LoadIfNeeded();
		return this._name;
	}

	/**
	 * Returns the parent process definition identifier
	 */
	public short getProcessDefinitionId(){
		return this._processDefinitionId;
	}

	private short _processDefinitionId;
	private ProcessDefinition _processDefinition;
	private short _id;
	private String _name;
	private byte _class;
	private boolean _initial;
	private boolean _final;
	private boolean _canDelegate;
	private boolean _canCollaborate;
	private boolean _workWithDocuments;
	private boolean _adhoc;
	private boolean _selectableForAdhoc;
	private short _subprocessId;
	private ProcessDefinition _subprocess;
	private String _application;
	private String _previewApplication;
	private String _queryApplication;
	private RoleCollection _roles;
	private ActivityCollection _successiveActivities;
	private ActivityCollection _successiveOptionalActivities;
	private AttributeCollection _extendedAttributes;
	private DocumentDefinitionCollection _documentDefinitions;
	private BusinessEventCollection _events;
	private BusinessEventCollection _timers;

	/**
	 * Returns the process definition that defines this <i>activity</i>
	 */
	public ProcessDefinition getProcessDefinition(){
		// Built from the identifier alone, with no server load, and cached until the next Load or
		// Invalidate.
		if (_processDefinition == null) { this._processDefinition = new ProcessDefinition(this, this._processDefinitionId); }
		return this._processDefinition;
	}

	/**
	 * Returns the <i>activity</i>'s class
	 */
	public byte getCls(){
		LoadIfNeeded();
		return this._class;
	}

	/**
	 * Returns whether this is an initial <i>activity</i>
	 */
	public boolean getisInitial(){
		LoadIfNeeded();
		return this._initial;
	}

	/**
	 * Returns whether this is a final <i>activity</i>
	 */
	public boolean getisFinal(){
		LoadIfNeeded();
		return this._final;
	}

	/**
	 * Returns whether this <i>activity</i> is an ad-hoc activity
	 */
	public boolean getIsAdhoc(){
		LoadIfNeeded();
		return this._adhoc;
	}

	/**
	 * Returns whether this <i>activity</i> can be selected for ad-hoc execution
	 */
	public boolean getIsSelectableForAdhoc(){
		LoadIfNeeded();
		return this._selectableForAdhoc;
	}

	/**
	 * Returns whether the <i>activity</i> can be delegated or not
	 */
	public boolean getCanDelegate(){
		LoadIfNeeded();
		return this._canDelegate;
	}

	/**
	 * Returns whether the <i>activity</i> can be collaborated or not
	 */
	public boolean getCanCollaborate(){
		LoadIfNeeded();
		return this._canCollaborate;
	}

	/**
	 * Returns whether the <i>activity</i> can work with documents or not
	 */
	public boolean getCanWorkWithDocuments(){
		LoadIfNeeded();
		return this._workWithDocuments;
	}

	/**
	* Returns the sub-process associated to this <i>activity</i>, if any.
	*/
	public ProcessDefinition getSubprocess(){
		LoadIfNeeded();
		// LoadIfNeeded must run first so that _subprocessId holds the loaded value. This never
		// returns null: when there is no sub-process, an object is still built around whatever
		// identifier was loaded.
		if (_subprocess == null) { this._subprocess = new ProcessDefinition(this, this._subprocessId); }
		return this._subprocess;
	}

	/**
	 * Returns the application associated to this <i>activity</i>, if any
	 */
	public String getApplication(){
		LoadIfNeeded();
		return this._application;
	}

	/**
	 * Returns the preview application associated to this <i>activity</i>, if any
	 */
	public String getPreviewApplication(){
		LoadIfNeeded();
		return this._previewApplication;
	}

	/**
	 * Returns the query application associated to this <i>activity</i>, if any
	 */
	public String getQueryApplication(){
		LoadIfNeeded();
		return this._queryApplication;
	}

	/**
	 * Returns the collection of roles that can perform this <i>activity</i>, if any
	 */
	public ArrayList getRoles(){
		LoadIfNeeded();
		// Fetched once and cached until Invalidate, so a reload or a role change fetches it again.
		if (_roles == null) { this._roles = gxinterop.ActivityGetRoles(this); }
		return this._roles.toList();
	}	

	/**
	 * Returns the collection of activities that can succed this <i>activity</i>, if any
	 */
	public ArrayList getSuccesiveActivities(){
		// Only the identifiers are needed, so LoadIfNeeded is not called. The empty filter asks
		// for the regular successors; the optional list below passes "O" and is cached separately.
		if (_successiveActivities == null) { this._successiveActivities = gxinterop.ActivityGetSuccesiveActivities(this, ""); }
		return this._successiveActivities.toList();
	}

	/**
	 * Returns the collection of activities that can be optionally succed this <i>activity</i>, if any
	 */
	public ArrayList getSuccesiveOptionalActivities(){
		if (_successiveOptionalActivities == null) { this._successiveOptionalActivities = gxinterop.ActivityGetSuccesiveActivities(this, "O"); }
		return this._successiveOptionalActivities.toList();
	}

	/**
	 * Returns the collection of extended attributes for this <i>activity</i>, if any
	 */
	public ArrayList getExtendedAttributes(){
		if (_extendedAttributes == null) { this._extendedAttributes = gxinterop.ActivityGetExtendedAttributes(this); }
		return this._extendedAttributes.toList();
	}	

	/**
	 * Returns the collection of document definitions associated with this <i>activity</i>,
	 *  if any
	 */
	public ArrayList getDocumentDefinitions(){
		if (_documentDefinitions == null) { this._documentDefinitions = gxinterop.ActivityGetDocumentDefinitions(this); }
		return this._documentDefinitions.toList();
	}	

	/**
	 * Returns the collection of events attached to this <i>activity</i>, if any
	 */
	public ArrayList getAttachedBusinessEvents(){
		if (_events == null) { this._events = gxinterop.ActivityGetAttachedBusinessEvents(this); }
		return this._events.toList();
	}	

	/**
	 * Returns the collection of timers attached to this <i>activity</i>, if any
	 */
	public ArrayList getAttachedTimers(){
		// Timers are not fetched from the server. They are the attached events whose trigger is
		// "TI", picked once and cached until Invalidate. Each element is cast to BusinessEvent, so
		// getAttachedBusinessEvents must hold only that type, and getTrigger may load each event.
		if (_timers == null) {
			_timers= new BusinessEventCollection();
			for (short i = 0; i < this.getAttachedBusinessEvents().size(); i++) {
				BusinessEvent b = (BusinessEvent) this.getAttachedBusinessEvents().get(i);
				if (b.getTrigger().equals("TI")) {
					_timers.add(b);
				}
			}
		}
		return this._timers.toList();
	}

	/**
	 * Loads <i>activity</i> information from the server, using parent process definition identifier and activity identifier
	 * @param processDefinitionId			  the parent process definition identifier
	 * @param id                              the <i>activity</i> identifier
	 */
	public void Load(short processDefinitionId, short id){
		// Only swaps the keys and invalidates. The server fetch waits until the next getter that
		// calls LoadIfNeeded.
		this._processDefinitionId= processDefinitionId;
		this._id= id;
		Invalidate();
	}


	public void LoadByName(String name){
		// The one-element array is the out parameter the interop fills. Only the keys are copied
		// from the returned activity; everything else reloads lazily after Invalidate.
		// An unknown name leaves this activity as it was, with the lookup's error.
		Activity[] activity = new Activity[1];
		short error = gxinterop.ServerGetActivityByName("", name, activity);
		this._error = new Error(this, error);
		if (error != Error.NONE) return;
		this._processDefinitionId= activity[0].getProcessDefinitionId();
		this._id= activity[0].getId();
		Invalidate();
	}

	/**
	 * Fills every field from server data in one pass. name, application, previewApp and queryApp
	 * are trimmed, so none may be null. super.Load runs last, after all fields are set.
	 */
	void Load(short processDefinitionId, short id, String name, byte cls, boolean initial, boolean bfinal, short subprocessId, String application, String previewApp, String queryApp, boolean canCollaborate, boolean canDelegate, boolean workWithDocuments, boolean adhoc, boolean selectableForAdhoc){
		this._processDefinitionId= processDefinitionId;
		this._id= id;
		this._name= name.trim();
		this._class= cls;
		this._initial= initial;
		this._final= bfinal;
		this._application= application.trim();
		this._previewApplication= previewApp.trim();
		this._queryApplication= queryApp.trim();
		this._subprocessId= subprocessId;
		this._canCollaborate= canCollaborate;
		this._canDelegate= canDelegate;
		this._workWithDocuments= workWithDocuments;
		this._adhoc = adhoc;
		this._selectableForAdhoc = selectableForAdhoc;
		super.Load();
	}

	/**
	 * The cached objects and collections belong to the keys and roles they were fetched with, so
	 * they are dropped with the loaded fields.
	 */
	void Invalidate(){
		this._processDefinition= null;
		this._subprocess= null;
		this._roles= null;
		this._successiveActivities= null;
		this._successiveOptionalActivities= null;
		this._extendedAttributes= null;
		this._documentDefinitions= null;
		this._events= null;
		this._timers= null;
		super.Invalidate();
	}

	boolean Load(){
		// The interop fills this object, and then the base Load result is returned.
		gxinterop.ActivityLoad(this);
		return super.Load();
	}

	public ArrayList GetDocumentDefinitionAllowedActions(DocumentDefinition document){
		NumericCollection numCol = new NumericCollection();
		// Allowed and required actions share one interop call: false asks for allowed actions and
		// true for required ones. The error code replaces any earlier one on this object.
		short error = gxinterop.ActivityGetDocumentDefinitionAllowedActions(this, document, false, numCol);
		this._error = new Error(this, error);
		return numCol.toList();
	}

	public ArrayList GetDocumentDefinitionRequiredActions(DocumentDefinition document){
		NumericCollection numCol = new NumericCollection();
		short error = gxinterop.ActivityGetDocumentDefinitionAllowedActions(this, document, true, numCol);
		this._error = new Error(this, error);
		return numCol.toList();
	}

	public String GetPropertyValue(String propertyName){
		String[] value = new String[1];
		short error = gxinterop.ActivityGetPropertyValue(this, propertyName, value);
		this._error = new Error(this, error);
		return value[0];
	}

	public void AssignRole(Role role){
		short error = gxinterop.ActivityAddRole(this, role);
		// Invalidate runs even when the interop reports an error, so the next getter reloads from
		// the server. The error is recorded afterwards for the caller to inspect.
		this.Invalidate();
		this._error = new Error(this, error);
	}

	public void UnassignRole(Role role){
		short error = gxinterop.ActivityRemoveRole(this, role);
		this.Invalidate();
		this._error = new Error(this, error);
	}

}
