/*
 * Holds the search criteria that OrganizationalModel's list calls pass to gxinterop, and can write
 * them to or read them from XML through gxinterop. Each criterion is a plain field with its own
 * getter and setter and no validation. Defaults are null for entity references and dates, "" for
 * strings, 0 for the numeric fields and false for _withWarning. Clear puts every field back to
 * these defaults, so one instance can be reused across searches.
 */
package com.tortelor.api;

import com.genexus.ModelContext;

public class Filter extends GXBase {

	/**
	 * The no-argument constructor and the context/handle constructor both only pass their
	 * arguments to GXBase; no criterion is set by either.
	 */
	public Filter() {
		super();
	}

	public Filter(ModelContext context, int remoteHandle) {
		super(context, remoteHandle);
	}

	private User _user;

	public User getUser() {
		return _user;
	}

	public void setUser(User value) {
		_user = value;
	}

	private Role _role;

	public Role getRole() {
		return _role;
	}

	public void setRole(Role value) {
		_role = value;
	}

	private OrganizationalUnit _organizationalUnit;

	public OrganizationalUnit getOrganizationalUnit() {
		return _organizationalUnit;
	}

	public void setOrganizationalUnit(OrganizationalUnit value) {
		_organizationalUnit = value;
	}

	private OrganizationalUnitDefinition _organizationalUnitDefinition;

	public OrganizationalUnitDefinition getOrganizationalUnitDefinition() {
		return _organizationalUnitDefinition;
	}

	public void setOrganizationalUnitDefinition(OrganizationalUnitDefinition value) {
		_organizationalUnitDefinition = value;
	}

	private Restriction _restriction;

	public Restriction getRestriction() {
		return _restriction;
	}

	public void setRestriction(Restriction value) {
		_restriction = value;
	}

	/**
	 * The string criteria start as "" rather than null, and Clear restores "", so they are null
	 * only if a caller sets null.
	 */
	private String _applicationDataName = "";

	public String getApplicationDataName() {
		return _applicationDataName;
	}

	public void setApplicationDataName(String value) {
		_applicationDataName = value;
	}

	private String _applicationDataValue = "";

	public String getApplicationDataValue() {
		return _applicationDataValue;
	}

	public void setApplicationDataValue(String value) {
		_applicationDataValue = value;
	}

	private String _state = "";

	public String getState() {
		return _state;
	}

	public void setState(String value) {
		_state = value;
	}

	private ProcessDefinition _processDefinition;

	public ProcessDefinition getProcessDefinition() {
		return _processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition value) {
		_processDefinition = value;
	}

	private ProcessInstance _processInstance;

	public ProcessInstance getProcessInstance() {
		return _processInstance;
	}

	public void setProcessInstance(ProcessInstance value) {
		_processInstance = value;
	}

	private String _subject = "";

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String value) {
		_subject = value;
	}

	private Activity _activity;

	public Activity getActivity() {
		return _activity;
	}

	public void setActivity(Activity value) {
		_activity = value;
	}

	/**
	 * The six date fields form three from/to pairs (plain, created, ended). Each bound starts null
	 * and is set independently, so a filter can carry one bound without the other.
	 */
	private java.util.Date _from = null;

	public java.util.Date getFrom() {
		return _from;
	}

	public void setFrom(java.util.Date value) {
		_from = value;
	}

	private java.util.Date _to = null;

	public java.util.Date getTo() {
		return _to;
	}

	public void setTo(java.util.Date value) {
		_to = value;
	}

	private java.util.Date _createdFrom = null;

	public java.util.Date getCreatedFrom() {
		return _createdFrom;
	}

	public void setCreatedFrom(java.util.Date value) {
		_createdFrom = value;
	}

	private java.util.Date _createdTo = null;

	public java.util.Date getCreatedTo() {
		return _createdTo;
	}

	public void setCreatedTo(java.util.Date value) {
		_createdTo = value;
	}

	private java.util.Date _endedFrom = null;

	public java.util.Date getEndedFrom() {
		return _endedFrom;
	}

	public void setEndedFrom(java.util.Date value) {
		_endedFrom = value;
	}

	private java.util.Date _endedTo = null;

	public java.util.Date getEndedTo() {
		return _endedTo;
	}

	public void setEndedTo(java.util.Date value) {
		_endedTo = value;
	}

	/**
	 * _priority, _eventType and _objectType are bytes that start at 0 and return to 0 in Clear.
	 * Their codes are interpreted by the code that reads the filter, not here.
	 */
	private byte _priority;

	public byte getPriority() {
		return _priority;
	}

	public void setPriority(byte value) {
		_priority = value;
	}

	private String _name = "";

	public String getName() {
		return _name;
	}

	public void setName(String value) {
		_name = value;
	}

	private byte _eventType;

	public byte getEventType() {
		return _eventType;
	}

	public void setEventType(byte value) {
		_eventType = value;
	}

	private byte _objectType;

	public byte getObjectType() {
		return _objectType;
	}

	public void setObjectType(byte value) {
		_objectType = value;
	}

	private DocumentDefinition _documentDefinition;

	public DocumentDefinition getDocumentDefinition() {
		return _documentDefinition;
	}

	public void setDocumentDefinition(DocumentDefinition value) {
		_documentDefinition = value;
	}

	private boolean _withWarning;

	public boolean getWithWarning() {
		return _withWarning;
	}

	public void setWithWarning(boolean value) {
		_withWarning = value;
	}

	/**
	 * _start and _limit are unchecked longs. Negative values are stored as given, and Clear sets
	 * both to 0.
	 */
	private long _start;

	public long getStart() {
		return _start;
	}

	public void setStart(long value) {
		_start = value;
	}

	private long _limit;

	public long getLimit() {
		return _limit;
	}

	public void setLimit(long value) {
		_limit = value;
	}

	/**
	 * Resets all 26 criteria, including the two application-data strings at the end, to the values
	 * a new Filter starts with. The context and handle passed to GXBase are not touched.
	 */
	public void Clear() {
		_user = null;
		_role = null;
		_organizationalUnit = null;
		_organizationalUnitDefinition = null;
		_restriction = null;
		_state = "";
		_processDefinition = null;
		_processInstance = null;
		_subject = "";
		_activity = null;
		_from = null;
		_to = null;
		_createdFrom = null;
		_createdTo = null;
		_endedFrom = null;
		_endedTo = null;
		_name = "";
		_priority = 0;
		_eventType = 0;
		_objectType = 0;
		_documentDefinition = null;
		_withWarning = false;
		_start = 0;
		_limit = 0;
		_applicationDataName = "";
		_applicationDataValue = "";
	}

	/**
	 * The XML text is produced entirely by gxinterop.FilterSave from this object; this class
	 * defines no format of its own.
	 */
	public String ToXml() {
		return gxinterop.FilterSave(this);
	}

	/**
	 * Fills this same instance from the XML through gxinterop.FilterLoad. Nothing is returned and
	 * no error code is kept here.
	 */
	public void FromXml(String xml) {
		gxinterop.FilterLoad(this, xml);
	}

}
