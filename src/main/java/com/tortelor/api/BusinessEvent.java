package com.tortelor.api;

import com.genexus.ModelContext;

/**
 * BusinessEvent contains information regarding <i>businessEvent</i> objects
 * defined in the process' current process definition.
 * 
 */
public class BusinessEvent extends Activity {
    /**
	 * Creates a new <i>businessEvent</i> object that is not initially associated with
	 * any information from the server. Any information loaded afterwards must
	 * contain both the parent process definition identifier and the <i>businessEvent</i> identifier.
	 */
	public BusinessEvent(){
	}
	
	public BusinessEvent(ModelContext context, int remoteHandle){
		super(context, remoteHandle);
	}
	
	BusinessEvent(GXBase gxbase){
		super(gxbase);
	}

	/**
	 * Creates a new <i>businessEvent</i> object and loads  information into it from the server using
	 * the specified parent process definition identifier and the <i>businessEvent</i> identifier.
	 * @param processDefinitionId        the parent process definition identifier
	 * @param id                         the <i>businessEvent</i> identifier
	 */
	BusinessEvent(GXBase gxbase, short processDefinitionId, short id){
		super(gxbase, processDefinitionId, id);
	}

	BusinessEvent(Activity activity) {
		// Copies only the keys from the activity, which also serves as the GXBase. Event fields
		// load lazily.
		super(activity, activity.getProcessDefinitionId(), activity.getId());
	}

	private String _type;
	private String _trigger;
	private short _targetId;
	private Activity _target;
	private boolean _attached;
	private byte _interrupts;
	private String _timerType;

	/**
	 * Returns the type of this <i>businessEvent</i> class
	 */
	public String getType(){
		LoadIfNeeded();
		return this._type;
	}

	/**
	 * Returns the trigger for this <i>businessEvent</i> class
	 */
	public String getTrigger(){
		LoadIfNeeded();
		return this._trigger;
	}

	/**
	 * Returns the target [activity/sub-process] for this <i>businessEvent</i> class
	 */
	public Activity getTarget(){
		LoadIfNeeded();
		// The target is looked up in this event's own process definition and cached after the
		// first call.
		if (_target == null) { this._target = new Activity(this, this.getProcessDefinitionId(), this._targetId); }
		return _target;
	}

	/**
	 * Indicates whether the event is attached to the activity or not
	 */
	public boolean getAttached(){
		LoadIfNeeded();
		// Attached means a positive target identifier. Zero or a negative value reads as not
		// attached.
		if (this._targetId > 0) return true;
		else return false;
	}

	/**
	 * Returns whether the event can interrupt the target activity or not
	 */
	public boolean getInterruptsActivity(){
		LoadIfNeeded();
		// Any positive value counts as interrupting; zero or a negative value does not.
		if (this._interrupts > 0) return true;
		else return false;
	}

	/**
	 * Returns the timer type of this <i>businessEvent</i> class
	 */
	public String getTimerType(){
		LoadIfNeeded();
		return this._timerType;
	}

	void Load(short processDefinitionId, short id, String name, byte cls, boolean initial, boolean bfinal, short subprocessId, String application, String previewApp, String queryApp, boolean canCollaborate, boolean canDelegate, boolean workWithDocuments, boolean adhoc, boolean selectableForAdhoc, String eventType, String eventTrigger, short eventTarget, byte interrupts, String timerType){
		// Event fields are set first, and then the activity fields via super.Load, which finishes
		// the base load. Trigger and timer type are trimmed, so they must not be null; the type is
		// stored as given.
		this._type= eventType;
		this._trigger= eventTrigger.trim();
		this._targetId= eventTarget;
		this._interrupts= interrupts;
		this._timerType= timerType.trim();
		super.Load(processDefinitionId, id, name, cls, initial, bfinal, subprocessId, application, previewApp, queryApp, canCollaborate, canDelegate, workWithDocuments, adhoc, selectableForAdhoc);
	}

	boolean Load(){
		// Two server calls are made: the event load, then Activity.Load, which runs ActivityLoad
		// before the base load completes.
		gxinterop.BusinessEventLoad(this);
		return super.Load();
	}

}
