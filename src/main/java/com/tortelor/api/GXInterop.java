/*
 * Carries out the API's calls as SQL on one lazily opened JDBC connection per interop, turning
 * rows into API objects parented to the owner and outcomes into Error codes. The public methods
 * are grouped by API object and rest on the helpers at the end: query and first read rows into
 * arrays, update writes, load hands one row to a builder, fill adds built objects to a collection,
 * and list assembles filtered, ordered and paged list queries. Process instance state moves go
 * through change, which compares dotted state names with under. SQL and I/O failures surface as
 * unchecked exceptions rather than as error codes.
 */
package com.tortelor.api;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The library's link to the workflow server: each call is carried out on the server's database
 * through JDBC, and returns the error code where its caller keeps one. The database is the system
 * property workflow.url; one connection is opened on the first call that needs it, and the tables of
 * workflow.sql that are missing are created then. Objects that a call builds take the owner of this
 * interop as parent. An SQL failure is a fault of the installation and is thrown, unchecked.
 */
class GXInterop
{
	/**
	 * Used when the workflow.url property is unset. DB_CLOSE_DELAY=-1 keeps the H2 in-memory
	 * database alive after its last connection closes.
	 */
	private static final String DEFAULT_URL = "jdbc:h2:mem:workflow;DB_CLOSE_DELAY=-1";
	/**
	 * Selects the three columns that activity() reads; callers append a condition directly after
	 * the WHERE. HAS_ROLE depends on the alias A given here.
	 */
	private static final String ACTIVITY = "SELECT PROCESS_ID, ID, EVENT_TYPE FROM WF_ACTIVITY A WHERE ";
	/**
	 * Correlated on alias A, so it can only be appended to a query that names WF_ACTIVITY as A.
	 * Its single mark takes a role id.
	 */
	private static final String HAS_ROLE = "EXISTS (SELECT 1 FROM WF_ACTIVITY_ROLE R WHERE R.PROCESS_ID = A.PROCESS_ID AND R.ACTIVITY_ID = A.ID AND R.ROLE_ID = ?)";
	/**
	 * Has two marks; list binds them from the definition/name key pair of an OrganizationalUnit or
	 * the name/value pair of a Restriction.
	 */
	private static final String IN_UNIT = "ID IN (SELECT INSTANCE_ID FROM WF_INSTANCE_UNIT WHERE DEFINITION = ? AND UNIT = ?)";
	/**
	 * Callers append their own AND conditions and ORDER BY to this.
	 */
	private static final String WORKITEMS = "SELECT ID FROM WF_WORKITEM WHERE INSTANCE_ID = ?";
	/**
	 * Reads one element of a named application data value; index 0 holds a single value.
	 */
	private static final String DATA = "SELECT \"VALUE\" FROM WF_DATA WHERE INSTANCE_ID = ? AND NAME = ? AND IDX = ?";
	/**
	 * Reaches the data definitions through the instance's process. The columns come back as name,
	 * type, length and dimension, which is the order applicationData reads them in.
	 */
	private static final String DATA_DEFINITIONS = "SELECT D.NAME, D.TYPE, D.LENGTH, D.DIMENSION FROM WF_DATA_DEFINITION D JOIN WF_INSTANCE I ON I.PROCESS_ID = D.PROCESS_ID WHERE I.ID = ?";
	/**
	 * States are dotted paths, and under() treats a prefix that ends at a dot as a parent. So
	 * open.running and open.notRunning.suspended both count as under "open".
	 */
	private static final String NOT_STARTED = "open.notRunning.notStarted";
	private static final String RUNNING = "open.running";
	private static final String SUSPENDED = "open.notRunning.suspended";
	/**
	 * Maps the property names that ProcessInstanceSetProperty accepts to WF_INSTANCE columns. Only
	 * a column taken from this map is concatenated into the UPDATE text; any other name yields
	 * INVALID_VALUE.
	 */
	private static final Map<String, String> PROPERTIES = Map.of("Subject", "SUBJECT", "WarningTime", "WARNING_TIME",
		"DeadlineTime", "DEADLINE_TIME", "Comments", "COMMENTS", "Owner", "OWNER", "Calendar", "CALENDAR_ID", "Priority", "PRIORITY");

	/**
	 * Parent for every object built from rows here, so those objects share this interop's context,
	 * handle and connection through GXBase's parent constructor.
	 */
	private final GXBase _owner;
	/**
	 * Null until connection() opens it on first use.
	 */
	private Connection _connection;

	GXInterop(GXBase owner)
	{
		_owner = owner;
	}

	/**
	 * In list, order 0 selects the byId ordering and order 1 selects byName.
	 */
	short getOrderNone()
	{
		return 0;
	}

	// Server

	short ServerConnect(String userId, String password, String[] session)
	{
		// Compares the stored password column by plain equality; no matching row means the id and
		// password don't pair.
		if (first("SELECT ID FROM WF_USER WHERE ID = ? AND PASSWORD = ?", userId, password) == null)
			return Error.WRONG_USER_OR_PASSWORD;
		// A random UUID becomes the session handle and is returned through the one-element array.
		session[0] = UUID.randomUUID().toString();
		// Each successful connect adds a new row, so one user may hold several session handles at
		// once.
		update("INSERT INTO WF_SESSION (HANDLE, USER_ID) VALUES (?, ?)", session[0], userId);
		return Error.NONE;
	}

	short ServerCheckSessionHandle(String sessionHandle, String[] user)
	{
		// The user is written out only when the handle exists; otherwise user[0] is left
		// untouched.
		Object[] row = first("SELECT USER_ID FROM WF_SESSION WHERE HANDLE = ?", sessionHandle);
		if (row == null)
			return Error.NOT_CONNECTED;
		user[0] = (String) row[0];
		return Error.NONE;
	}

	short ServerValidateSession(String session)
	{
		// Passes a throwaway array, so the caller gets only the code.
		return ServerCheckSessionHandle(session, new String[1]);
	}

	void ServerSetAutoCommit(String session, boolean value)
	{
		try {
			// Applies to the whole connection, so every later call on this interop runs in this
			// mode, whatever the session.
			connection().setAutoCommit(value);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	short ServerDisconnect(String session)
	{
		// If no row was deleted the handle was unknown, and that is reported as NOT_CONNECTED
		// instead of NOT_FOUND.
		return update("DELETE FROM WF_SESSION WHERE HANDLE = ?", session) == 0 ? Error.NOT_CONNECTED : Error.NONE;
	}

	short ServerSetAutoRebuildWorklists(String session, boolean value)
	{
		// Zero updated rows means the handle is unknown, reported as NOT_CONNECTED.
		return update("UPDATE WF_SESSION SET AUTO_REBUILD = ? WHERE HANDLE = ?", value, session) == 0 ? Error.NOT_CONNECTED : Error.NONE;
	}

	short ServerListProcessDefinitions(String session, Filter filter, short order, ProcessDefinitionCollection processDefinitions)
	{
		// Filters by name and by state. inState binds the filter's state to both of its marks, so
		// the state "open" matches the rows "open" and "open.running".
		fill(processDefinitions, row -> new ProcessDefinition(_owner, toShort(row[0])), list("SELECT ID FROM WF_PROCESS", filter, order, "ID", "NAME",
			"NAME = ?", filter.getName(), inState("STATE"), filter.getState()));
		return Error.NONE;
	}

	short ServerListActivities(String session, Filter filter, short order, ActivityCollection activities)
	{
		// Plain activities are the rows with an empty EVENT_TYPE; business events are the rows
		// with any other value.
		return listActivities("EVENT_TYPE = ''", filter, order, activities);
	}

	short ServerListBusinessEvents(String session, Filter filter, short order, BusinessEventCollection events)
	{
		return listActivities("EVENT_TYPE <> ''", filter, order, events);
	}

	private short listActivities(String kind, Filter filter, short order, BaseCollection activities)
	{
		// The process filter binds PROCESS_ID and the role filter binds HAS_ROLE. Sorting by name
		// falls back to the key columns, so equal names still come out in a fixed order.
		fill(activities, this::activity, list(ACTIVITY + kind, filter, order, "PROCESS_ID, ID", "NAME, PROCESS_ID, ID",
			"PROCESS_ID = ?", keys(filter.getProcessDefinition()), "NAME = ?", filter.getName(), HAS_ROLE, keys(filter.getRole())));
		return Error.NONE;
	}

	short ServerListProcessInstances(String session, Filter filter, short order, ProcessInstanceCollection processInstances)
	{
		// The WithWarning condition has no marks: a true flag adds it with nothing bound. The
		// application data condition is added as soon as the name is set, because isSet looks only
		// at the first array element; its value is then bound as it is. The unit and restriction
		// filters both bind IN_UNIT.
		fill(processInstances, this::instance, list("SELECT ID FROM WF_INSTANCE", filter, order, "ID", "SUBJECT, ID",
			"ID = ?", keys(filter.getProcessInstance()), "PROCESS_ID = ?", keys(filter.getProcessDefinition()),
			inState("STATE"), filter.getState(), "SUBJECT = ?", filter.getSubject(), "PRIORITY = ?", filter.getPriority(),
			"CREATED >= ?", filter.getCreatedFrom(), "CREATED <= ?", filter.getCreatedTo(),
			"ENDED >= ?", filter.getEndedFrom(), "ENDED <= ?", filter.getEndedTo(), "OWNER = ?", keys(filter.getUser()),
			"STATE LIKE 'open%' AND WARNING_TIME <= LOCALTIMESTAMP", filter.getWithWarning(),
			"ID IN (SELECT INSTANCE_ID FROM WF_DATA WHERE NAME = ? AND \"VALUE\" = ?)", new Object[] {filter.getApplicationDataName(), filter.getApplicationDataValue()},
			IN_UNIT, keys(filter.getOrganizationalUnit()), IN_UNIT, keys(filter.getRestriction())));
		return Error.NONE;
	}

	short ServerListWorkitems(String session, Filter filter, short order, WorkitemCollection workitems)
	{
		// The joins bring in the instance and the activity, so the process and role filters can
		// apply; the join names the activity A, which HAS_ROLE needs. The activity filter binds
		// its process id and activity id to the two marks.
		fill(workitems, this::workitem, list("SELECT W.ID FROM WF_WORKITEM W JOIN WF_INSTANCE I ON I.ID = W.INSTANCE_ID"
			+ " JOIN WF_ACTIVITY A ON A.PROCESS_ID = I.PROCESS_ID AND A.ID = W.ACTIVITY_ID", filter, order, "W.ID", "A.NAME, W.ID",
			"W.INSTANCE_ID = ?", keys(filter.getProcessInstance()), "I.PROCESS_ID = ?", keys(filter.getProcessDefinition()),
			"A.PROCESS_ID = ? AND A.ID = ?", keys(filter.getActivity()), "W.USER_ID = ?", keys(filter.getUser()),
			HAS_ROLE, keys(filter.getRole()), inState("W.STATE"), filter.getState(),
			"W.CREATED >= ?", filter.getFrom(), "W.CREATED <= ?", filter.getTo()));
		return Error.NONE;
	}

	short ServerListBusinessEventInstances(String session, Filter filter, short order, BusinessEventInstanceCollection events)
	{
		// Event instance rows carry no process column, so the process and activity filters reach
		// the process through the joined instance.
		fill(events, row -> new BusinessEventInstance(_owner, toLong(row[0])), list("SELECT E.ID FROM WF_EVENT_INSTANCE E"
			+ " JOIN WF_INSTANCE I ON I.ID = E.INSTANCE_ID", filter, order, "E.ID", "E.ID",
			"E.INSTANCE_ID = ?", keys(filter.getProcessInstance()), "I.PROCESS_ID = ?", keys(filter.getProcessDefinition()),
			"I.PROCESS_ID = ? AND E.ACTIVITY_ID = ?", keys(filter.getActivity()),
			"E.CREATED >= ?", filter.getFrom(), "E.CREATED <= ?", filter.getTo()));
		return Error.NONE;
	}

	short ServerListCalendars(String session, Filter filter, short order, CalendarCollection calendars)
	{
		// Sorts by NAME for order 1 and by ID otherwise; only the name filter applies.
		fill(calendars, row -> new Calendar(_owner, toShort(row[0])), list("SELECT ID FROM WF_CALENDAR", filter, order, "ID", "NAME",
			"NAME = ?", filter.getName()));
		return Error.NONE;
	}

	short ServerListConnectedUsers(String session, Filter filter, short order, UserCollection users)
	{
		// A user with several sessions is listed once, because membership is tested with IN rather
		// than a join.
		return listUsers("SELECT ID FROM WF_USER WHERE ID IN (SELECT USER_ID FROM WF_SESSION)", filter, order, users);
	}

	short ServerGetProcessDefinitionByName(String session, String name, ProcessDefinition[] processDefinition)
	{
		// ORDER BY ID makes the lowest id win when several definitions share a name; no row gives
		// NOT_FOUND.
		return load(row -> processDefinition[0] = new ProcessDefinition(_owner, toShort(row[0])), "SELECT ID FROM WF_PROCESS WHERE NAME = ? ORDER BY ID", name);
	}

	short ServerGetActivityByName(String session, String name, Activity[] activity)
	{
		// Searches every process and applies no event type condition, so the result may be a
		// BusinessEvent. On duplicate names the lowest process id, then the lowest activity id,
		// wins.
		return load(row -> activity[0] = activity(row), ACTIVITY + "NAME = ? ORDER BY PROCESS_ID, ID", name);
	}

	short ServerGetProcessInstanceBySubject(String session, String subject, ProcessInstance[] processInstance)
	{
		return load(row -> processInstance[0] = instance(row), "SELECT ID FROM WF_INSTANCE WHERE SUBJECT = ? ORDER BY ID", subject);
	}

	short ServerGetCalendarByName(String session, String name, Calendar[] calendar)
	{
		return load(row -> calendar[0] = new Calendar(_owner, toShort(row[0])), "SELECT ID FROM WF_CALENDAR WHERE NAME = ? ORDER BY ID", name);
	}

	short ServerGetSettings(String session, SettingCollection settings)
	{
		// Each Setting is given the session handle along with its id and value.
		fill(settings, row -> setting(session, row), query("SELECT ID, \"VALUE\" FROM WF_SETTING ORDER BY ID"));
		return Error.NONE;
	}

	short ServerGetSettingById(String session, short id, Setting[] setting)
	{
		return load(row -> setting[0] = setting(session, row), "SELECT ID, \"VALUE\" FROM WF_SETTING WHERE ID = ?", id);
	}

	short SettingSetValue(String session, short id, String value)
	{
		// An unknown session handle yields NOT_CONNECTED before any write. An unknown setting id
		// then yields NOT_FOUND through changed.
		if (ServerValidateSession(session) != Error.NONE)
			return Error.NOT_CONNECTED;
		return changed(update("UPDATE WF_SETTING SET \"VALUE\" = ? WHERE ID = ?", value, id));
	}

	// Filter

	String FilterSave(Filter filter)
	{
		// Alternates element names and field values. keys() turns each value into one or more Key
		// children.
		Object[] fields = {"User", filter.getUser(), "Role", filter.getRole(), "OrganizationalUnit", filter.getOrganizationalUnit(),
			"OrganizationalUnitDefinition", filter.getOrganizationalUnitDefinition(), "Restriction", filter.getRestriction(),
			"ApplicationDataName", filter.getApplicationDataName(), "ApplicationDataValue", filter.getApplicationDataValue(),
			"State", filter.getState(), "ProcessDefinition", filter.getProcessDefinition(), "ProcessInstance", filter.getProcessInstance(),
			"Subject", filter.getSubject(), "Activity", filter.getActivity(), "From", filter.getFrom(), "To", filter.getTo(),
			"CreatedFrom", filter.getCreatedFrom(), "CreatedTo", filter.getCreatedTo(), "EndedFrom", filter.getEndedFrom(),
			"EndedTo", filter.getEndedTo(), "Priority", filter.getPriority(), "Name", filter.getName(), "EventType", filter.getEventType(),
			"ObjectType", filter.getObjectType(), "DocumentDefinition", filter.getDocumentDefinition(),
			"WithWarning", filter.getWithWarning(), "Start", filter.getStart(), "Limit", filter.getLimit()};
		StringBuilder xml = new StringBuilder("<Filter>");
		for (int i = 0; i < fields.length; i += 2) {
			xml.append('<').append(fields[i]).append('>');
			// A null field becomes an empty element. Zero and false are not skipped here and are
			// written as keys, unlike in list.
			for (Object key : fields[i + 1] == null ? new Object[0] : keys(fields[i + 1]))
				xml.append("<Key>").append(key.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</Key>");
			xml.append("</").append(fields[i]).append('>');
		}
		return xml.append("</Filter>").toString();
	}

	void FilterLoad(Filter filter, String xml)
	{
		NodeList fields;
		try {
			// A string that doesn't parse is rethrown as IllegalArgumentException, and the filter
			// is left untouched.
			fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		// Runs only after parsing succeeds, and before any field is set from the XML.
		filter.Clear();
		for (int i = 0; i < fields.getLength(); i++) {
			// Skips the whitespace text nodes between field elements.
			if (fields.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element field = (Element) fields.item(i);
			NodeList keys = field.getElementsByTagName("Key");
			String[] k = new String[keys.getLength()];
			for (int j = 0; j < k.length; j++)
				k[j] = keys.item(j).getTextContent();
			// An element without keys, as FilterSave writes for a null field, sets nothing.
			if (k.length == 0)
				continue;
			// Keys are read in the order keys() wrote them. A unit is definition then name, an
			// activity is process id then activity id, and dates are milliseconds. An unknown tag
			// throws IllegalArgumentException, and a bad number throws NumberFormatException.
			switch (field.getTagName()) {
			case "User": filter.setUser(new User(_owner, k[0])); break;
			case "Role": filter.setRole(new Role(_owner, Short.parseShort(k[0]))); break;
			case "OrganizationalUnit": filter.setOrganizationalUnit(new OrganizationalUnit(_owner, k[0], k[1])); break;
			case "OrganizationalUnitDefinition": filter.setOrganizationalUnitDefinition(new OrganizationalUnitDefinition(_owner, k[0])); break;
			case "Restriction": filter.setRestriction(new Restriction(_owner, k[0], k[1])); break;
			case "ApplicationDataName": filter.setApplicationDataName(k[0]); break;
			case "ApplicationDataValue": filter.setApplicationDataValue(k[0]); break;
			case "State": filter.setState(k[0]); break;
			case "ProcessDefinition": filter.setProcessDefinition(new ProcessDefinition(_owner, Short.parseShort(k[0]))); break;
			case "ProcessInstance": filter.setProcessInstance(new ProcessInstance(_owner, Long.parseLong(k[0]))); break;
			case "Subject": filter.setSubject(k[0]); break;
			case "Activity": filter.setActivity(new Activity(_owner, Short.parseShort(k[0]), Short.parseShort(k[1]))); break;
			case "From": filter.setFrom(new Date(Long.parseLong(k[0]))); break;
			case "To": filter.setTo(new Date(Long.parseLong(k[0]))); break;
			case "CreatedFrom": filter.setCreatedFrom(new Date(Long.parseLong(k[0]))); break;
			case "CreatedTo": filter.setCreatedTo(new Date(Long.parseLong(k[0]))); break;
			case "EndedFrom": filter.setEndedFrom(new Date(Long.parseLong(k[0]))); break;
			case "EndedTo": filter.setEndedTo(new Date(Long.parseLong(k[0]))); break;
			case "Priority": filter.setPriority(Byte.parseByte(k[0])); break;
			case "Name": filter.setName(k[0]); break;
			case "EventType": filter.setEventType(Byte.parseByte(k[0])); break;
			case "ObjectType": filter.setObjectType(Byte.parseByte(k[0])); break;
			case "DocumentDefinition": filter.setDocumentDefinition(new DocumentDefinition(_owner, Long.parseLong(k[0]))); break;
			case "WithWarning": filter.setWithWarning(Boolean.parseBoolean(k[0])); break;
			case "Start": filter.setStart(Long.parseLong(k[0])); break;
			case "Limit": filter.setLimit(Long.parseLong(k[0])); break;
			default: throw new IllegalArgumentException(field.getTagName());
			}
		}
	}

	// Process definitions

	short ProcessDefinitionLoad(ProcessDefinition processDefinition)
	{
		short id = processDefinition.getId();
		// Columns map by position onto Load's arguments. A NULL number becomes 0 and a NULL flag
		// becomes false.
		return load(row -> processDefinition.Load(id, (String) row[0], (String) row[1], toShort(row[2]), (String) row[3], toDate(row[4]), toDate(row[5]), toBoolean(row[6]), toShort(row[7])),
			"SELECT NAME, DESCRIPTION, VERSION, STATE, CREATED, UPDATED, IS_MAIN, CALENDAR_ID FROM WF_PROCESS WHERE ID = ?", id);
	}

	ActivityCollection ProcessDefinitionGetActivities(ProcessDefinition processDefinition)
	{
		// Returns only plain activities, in id order; business events are excluded by the empty
		// EVENT_TYPE test.
		return fill(new ActivityCollection(), this::activity, query(ACTIVITY + "PROCESS_ID = ? AND EVENT_TYPE = '' ORDER BY ID", processDefinition.getId()));
	}

	BusinessEventCollection ProcessDefinitionGetBusinessEvents(ProcessDefinition processDefinition)
	{
		return fill(new BusinessEventCollection(), this::activity, query(ACTIVITY + "PROCESS_ID = ? AND EVENT_TYPE <> '' ORDER BY ID", processDefinition.getId()));
	}

	AttributeCollection ProcessDefinitionGetExtendedAttributes(ProcessDefinition processDefinition)
	{
		// Attribute rows with ACTIVITY_ID 0 are read as the definition's own attributes.
		return attributes(processDefinition.getId(), (short) 0);
	}

	DocumentDefinitionCollection ProcessDefinitionGetDocumentDefinitions(ProcessDefinition processDefinition)
	{
		// DISTINCT is there because one document definition can appear in several action rows.
		return fill(new DocumentDefinitionCollection(), this::documentDefinition,
			query("SELECT DISTINCT DOCUMENT_DEFINITION_ID FROM WF_DOCUMENT_ACTION WHERE PROCESS_ID = ? ORDER BY 1", processDefinition.getId()));
	}

	short ProcessDefinitionCreateInstance(ProcessDefinition processDefinition, ProcessInstance[] processInstance)
	{
		Object[] row = first("SELECT STATE FROM WF_PROCESS WHERE ID = ?", processDefinition.getId());
		if (row == null)
			return Error.NOT_FOUND;
		// Requires exactly "enabled"; any other state, including a sub-state of it, gives
		// INVALID_STATE.
		if (!"enabled".equals(row[0]))
			return Error.INVALID_STATE;
		// The new id is one more than the table's highest id.
		long id = nextId("WF_INSTANCE");
		// The instance is recorded as not started, with its creation time. It runs only once one
		// of the start calls moves it through change.
		update("INSERT INTO WF_INSTANCE (ID, PROCESS_ID, STATE, CREATED) VALUES (?, ?, ?, ?)", id, processDefinition.getId(), NOT_STARTED, new Date());
		processInstance[0] = new ProcessInstance(_owner, id);
		return Error.NONE;
	}

	short ProcessDefinitionGetActivityById(ProcessDefinition processDefinition, short id, Activity[] activity)
	{
		// Business event rows are not excluded, so this may return a BusinessEvent.
		return load(row -> activity[0] = activity(row), ACTIVITY + "PROCESS_ID = ? AND ID = ?", processDefinition.getId(), id);
	}

	short ProcessDefinitionGetActivityByName(ProcessDefinition processDefinition, String name, Activity[] activity)
	{
		// On duplicate names within the process, the lowest id wins.
		return load(row -> activity[0] = activity(row), ACTIVITY + "PROCESS_ID = ? AND NAME = ? ORDER BY ID", processDefinition.getId(), name);
	}

	short ProcessDefinitionChangeState(ProcessDefinition processDefinition, String state)
	{
		// The target must be one of the definition's getStates() values. Enable and Disable use
		// this same check, so they get INVALID_VALUE if that list lacks their state.
		if (!processDefinition.getStates().contains(state))
			return Error.INVALID_VALUE;
		return changed(update("UPDATE WF_PROCESS SET STATE = ? WHERE ID = ?", state, processDefinition.getId()));
	}

	short ProcessDefinitionEnable(ProcessDefinition processDefinition)
	{
		return ProcessDefinitionChangeState(processDefinition, "enabled");
	}

	short ProcessDefinitionDisable(ProcessDefinition processDefinition)
	{
		return ProcessDefinitionChangeState(processDefinition, "disabled");
	}

	short ProcessGetDocumentDefinitionAllowedActions(ProcessDefinition processDefinition, DocumentDefinition document, boolean required, NumericCollection actions)
	{
		// Activity id 0 selects the actions stored for the process itself.
		return documentActions(processDefinition.getId(), (short) 0, document, required, actions);
	}

	// Activities and business events

	short ActivityLoad(Activity activity)
	{
		short processId = activity.getProcessDefinitionId(), id = activity.getId();
		// Maps the 13 selected columns by position onto Load; CLS is read as a byte.
		return load(row -> activity.Load(processId, id, (String) row[0], toByte(row[1]), toBoolean(row[2]), toBoolean(row[3]), toShort(row[4]),
			(String) row[5], (String) row[6], (String) row[7], toBoolean(row[8]), toBoolean(row[9]), toBoolean(row[10]), toBoolean(row[11]), toBoolean(row[12])),
			"SELECT NAME, CLS, IS_INITIAL, IS_FINAL, SUBPROCESS_ID, APPLICATION, PREVIEW_APPLICATION, QUERY_APPLICATION, CAN_COLLABORATE,"
			+ " CAN_DELEGATE, WORK_WITH_DOCUMENTS, ADHOC, SELECTABLE_FOR_ADHOC FROM WF_ACTIVITY WHERE PROCESS_ID = ? AND ID = ?", processId, id);
	}

	short BusinessEventLoad(BusinessEvent event)
	{
		short processId = event.getProcessDefinitionId(), id = event.getId();
		// Reads the same 13 activity columns as ActivityLoad, then five event columns from index
		// 13 onward.
		return load(row -> event.Load(processId, id, (String) row[0], toByte(row[1]), toBoolean(row[2]), toBoolean(row[3]), toShort(row[4]),
			(String) row[5], (String) row[6], (String) row[7], toBoolean(row[8]), toBoolean(row[9]), toBoolean(row[10]), toBoolean(row[11]), toBoolean(row[12]),
			(String) row[13], (String) row[14], toShort(row[15]), toByte(row[16]), (String) row[17]),
			"SELECT NAME, CLS, IS_INITIAL, IS_FINAL, SUBPROCESS_ID, APPLICATION, PREVIEW_APPLICATION, QUERY_APPLICATION, CAN_COLLABORATE, CAN_DELEGATE,"
			+ " WORK_WITH_DOCUMENTS, ADHOC, SELECTABLE_FOR_ADHOC, EVENT_TYPE, EVENT_TRIGGER, EVENT_TARGET, INTERRUPTS, TIMER_TYPE"
			+ " FROM WF_ACTIVITY WHERE PROCESS_ID = ? AND ID = ?", processId, id);
	}

	RoleCollection ActivityGetRoles(Activity activity)
	{
		// Selects ID then NAME, the column order that role() reads.
		return fill(new RoleCollection(), this::role, query("SELECT ID, NAME FROM WF_ROLE WHERE ID IN (SELECT ROLE_ID FROM WF_ACTIVITY_ROLE"
			+ " WHERE PROCESS_ID = ? AND ACTIVITY_ID = ?) ORDER BY ID", activity.getProcessDefinitionId(), activity.getId()));
	}

	ActivityCollection ActivityGetSuccesiveActivities(Activity activity, String kind)
	{
		// Parameters follow the marks: activity id, transition kind, then process id. There is no
		// event type condition, so successors may include business events.
		return fill(new ActivityCollection(), this::activity, query(ACTIVITY + "ID IN (SELECT TO_ID FROM WF_TRANSITION T WHERE T.PROCESS_ID = A.PROCESS_ID"
			+ " AND T.FROM_ID = ? AND T.KIND = ?) AND PROCESS_ID = ? ORDER BY ID", activity.getId(), kind, activity.getProcessDefinitionId()));
	}

	AttributeCollection ActivityGetExtendedAttributes(Activity activity)
	{
		return attributes(activity.getProcessDefinitionId(), activity.getId());
	}

	DocumentDefinitionCollection ActivityGetDocumentDefinitions(Activity activity)
	{
		return fill(new DocumentDefinitionCollection(), this::documentDefinition, query("SELECT DISTINCT DOCUMENT_DEFINITION_ID FROM WF_DOCUMENT_ACTION"
			+ " WHERE PROCESS_ID = ? AND ACTIVITY_ID = ? ORDER BY 1", activity.getProcessDefinitionId(), activity.getId()));
	}

	BusinessEventCollection ActivityGetAttachedBusinessEvents(Activity activity)
	{
		// Returns the business events whose EVENT_TARGET is this activity within the same process.
		return fill(new BusinessEventCollection(), this::activity, query(ACTIVITY + "PROCESS_ID = ? AND EVENT_TYPE <> '' AND EVENT_TARGET = ? ORDER BY ID",
			activity.getProcessDefinitionId(), activity.getId()));
	}

	short ActivityGetDocumentDefinitionAllowedActions(Activity activity, DocumentDefinition document, boolean required, NumericCollection actions)
	{
		return documentActions(activity.getProcessDefinitionId(), activity.getId(), document, required, actions);
	}

	short ActivityGetPropertyValue(Activity activity, String name, String[] value)
	{
		// A missing attribute gives NOT_FOUND and leaves value[0] untouched.
		return load(row -> value[0] = (String) row[0], "SELECT \"VALUE\" FROM WF_ATTRIBUTE WHERE PROCESS_ID = ? AND ACTIVITY_ID = ? AND NAME = ?",
			activity.getProcessDefinitionId(), activity.getId(), name);
	}

	short ActivityAddRole(Activity activity, Role role)
	{
		// All three columns form the key, so adding the same link again gives ALREADY_EXISTS.
		return insert("WF_ACTIVITY_ROLE", "PROCESS_ID, ACTIVITY_ID, ROLE_ID", 3, activity.getProcessDefinitionId(), activity.getId(), role.getId());
	}

	short ActivityRemoveRole(Activity activity, Role role)
	{
		// Gives NOT_FOUND when the link isn't there.
		return delete("WF_ACTIVITY_ROLE", "PROCESS_ID, ACTIVITY_ID, ROLE_ID", activity.getProcessDefinitionId(), activity.getId(), role.getId());
	}

	// Process instances

	short ProcessInstanceLoad(ProcessInstance processInstance)
	{
		long id = processInstance.getId();
		// PARENT_ID is read twice: as a has-parent flag, true when it is above zero, and as the
		// parent id itself.
		return load(row -> processInstance.Load(id, (String) row[0], toDate(row[1]), toDate(row[2]), toDate(row[3]), toDate(row[4]), toByte(row[5]),
			(String) row[6], toShort(row[7]), toShort(row[8]), toLong(row[9]) > 0, toLong(row[9]), toLong(row[10]), (String) row[11]),
			"SELECT SUBJECT, CREATED, ENDED, WARNING_TIME, DEADLINE_TIME, PRIORITY, STATE, PROCESS_ID, CALENDAR_ID, PARENT_ID,"
			+ " PARENT_WORKITEM_ID, OWNER FROM WF_INSTANCE WHERE ID = ?", id);
	}

	short ProcessInstanceSetProperty(ProcessInstance processInstance, String name, Object value)
	{
		// Property names are case-sensitive keys of PROPERTIES, such as "Subject" or "Priority".
		String column = PROPERTIES.get(name);
		if (column == null)
			return Error.INVALID_VALUE;
		// The value is bound as given, and prepare converts a Date to a Timestamp. An unknown
		// instance updates nothing and gives NOT_FOUND.
		return changed(update("UPDATE WF_INSTANCE SET " + column + " = ? WHERE ID = ?", value, processInstance.getId()));
	}

	short ProcessInstanceSetPriority(ProcessInstance processInstance, byte value)
	{
		// The byte is boxed, so the driver receives a Byte for PRIORITY.
		return ProcessInstanceSetProperty(processInstance, "Priority", value);
	}

	String ProcessInstanceGetComments(ProcessInstance processInstance)
	{
		Object[] row = first("SELECT COMMENTS FROM WF_INSTANCE WHERE ID = ?", processInstance.getId());
		// An unknown instance gives an empty string, while a NULL COMMENTS column comes back as
		// null.
		return row == null ? "" : (String) row[0];
	}

	ProcessInstanceCollection ProcessInstanceGetChildren(ProcessInstance processInstance)
	{
		// Returns only direct children, in id order.
		return fill(new ProcessInstanceCollection(), this::instance, query("SELECT ID FROM WF_INSTANCE WHERE PARENT_ID = ? ORDER BY ID", processInstance.getId()));
	}

	ProcessInstanceCollection ProcessInstanceGetRecursiveChildren(ProcessInstance processInstance)
	{
		// family puts the instance itself first, so dropping index 0 leaves its descendants in
		// breadth-first order.
		List<Object[]> family = family(processInstance);
		return fill(new ProcessInstanceCollection(), this::instance, family.subList(1, family.size()));
	}

	WorkitemCollection ProcessInstanceGetWorkitems(ProcessInstance processInstance)
	{
		return fill(new WorkitemCollection(), this::workitem, query(WORKITEMS + " ORDER BY ID", processInstance.getId()));
	}

	WorkitemCollection ProcessInstanceGetActiveWorkitems(ProcessInstance processInstance)
	{
		// Active means any state under "open", matched by the LIKE prefix.
		return fill(new WorkitemCollection(), this::workitem, query(WORKITEMS + " AND STATE LIKE 'open%' ORDER BY ID", processInstance.getId()));
	}

	WorkitemCollection ProcessInstanceGetRecursiveWorkitems(ProcessInstance processInstance)
	{
		WorkitemCollection workitems = new WorkitemCollection();
		// Runs one query per family member, starting with the instance itself. fill appends, so
		// workitems are grouped per instance in breadth-first order and sorted by id within each
		// group.
		for (Object[] instance : family(processInstance))
			fill(workitems, this::workitem, query(WORKITEMS + " ORDER BY ID", instance[0]));
		return workitems;
	}

	BusinessEventInstanceCollection ProcessInstanceGetBusinessEventInstances(ProcessInstance processInstance)
	{
		return fill(new BusinessEventInstanceCollection(), row -> new BusinessEventInstance(_owner, toLong(row[0])),
			query("SELECT ID FROM WF_EVENT_INSTANCE WHERE INSTANCE_ID = ? ORDER BY ID", processInstance.getId()));
	}

	UserCollection ProcessInstanceGetParticipants(ProcessInstance processInstance)
	{
		// Unassigned workitems store '' as their user (see change), so they are excluded, and
		// DISTINCT lists each user once.
		return fill(new UserCollection(), this::user, query("SELECT DISTINCT USER_ID FROM WF_WORKITEM WHERE INSTANCE_ID = ? AND USER_ID <> '' ORDER BY 1",
			processInstance.getId()));
	}

	OrganizationalUnitCollection ProcessInstanceGetOrganizationalUnits(ProcessInstance processInstance)
	{
		return fill(new OrganizationalUnitCollection(), this::unit, query("SELECT DEFINITION, UNIT FROM WF_INSTANCE_UNIT WHERE INSTANCE_ID = ?"
			+ " ORDER BY DEFINITION, UNIT", processInstance.getId()));
	}

	ApplicationDataCollection ProcessInstanceGetApplicationData(ProcessInstance processInstance)
	{
		long id = processInstance.getId();
		// Builds one object per data definition of the instance's process, whether or not any
		// value is stored for it.
		return fill(new ApplicationDataCollection(), row -> applicationData(id, row), query(DATA_DEFINITIONS + " ORDER BY D.NAME", id));
	}

	short ProcessInstanceGetApplicationDataByName(ProcessInstance processInstance, String name, ApplicationData[] applicationData)
	{
		long id = processInstance.getId();
		// Gives NOT_FOUND when the instance's process defines no data of that name.
		return load(row -> applicationData[0] = applicationData(id, row), DATA_DEFINITIONS + " AND D.NAME = ?", id, name);
	}

	DocumentInstanceCollection ProcessInstanceGetDocumentInstances(ProcessInstance processInstance)
	{
		// Keeps only the newest version of each shared document through the correlated MAX
		// subquery. For example, if document 1 has versions 1, 2 and 3, only (1, 3) is returned.
		return fill(new DocumentInstanceCollection(), this::document, query("SELECT ID, VERSION FROM WF_DOCUMENT D WHERE ID IN (SELECT DOCUMENT_ID"
			+ " FROM WF_INSTANCE_DOCUMENT WHERE INSTANCE_ID = ?) AND VERSION = (SELECT MAX(VERSION) FROM WF_DOCUMENT WHERE ID = D.ID) ORDER BY ID",
			processInstance.getId()));
	}

	short ProcessInstanceStart(ProcessInstance processInstance)
	{
		// Picks the lowest-id initial activity of the instance's process. If there is none, the
		// instance still moves to running but gets no workitem.
		Object[] initial = first("SELECT A.PROCESS_ID, A.ID, A.EVENT_TYPE FROM WF_ACTIVITY A JOIN WF_INSTANCE I ON I.PROCESS_ID = A.PROCESS_ID"
			+ " WHERE I.ID = ? AND A.IS_INITIAL ORDER BY A.ID", processInstance.getId());
		// Allowed only from the not-started state or a state under it.
		return change(processInstance, NOT_STARTED, RUNNING, initial == null ? null : activity(initial), null);
	}

	short ProcessInstanceStartFrom(ProcessInstance processInstance, Activity activity)
	{
		// change gives NOT_FOUND when the activity belongs to another process or doesn't exist.
		return change(processInstance, NOT_STARTED, RUNNING, activity, null);
	}

	short ProcessInstanceSuspend(ProcessInstance processInstance)
	{
		// Allowed only from running or a state under it.
		return change(processInstance, RUNNING, SUSPENDED, null, null);
	}

	short ProcessInstanceResume(ProcessInstance processInstance)
	{
		return change(processInstance, SUSPENDED, RUNNING, null, null);
	}

	short ProcessInstanceAbort(ProcessInstance processInstance)
	{
		// Allowed from any open state; because the target is under "closed", change also closes
		// the instance's open workitems.
		return change(processInstance, "open", "closed.aborted", null, null);
	}

	short ProcessInstanceChangeState(ProcessInstance processInstance, String state)
	{
		// The target must be one of the instance's getStates() values. The move is then allowed
		// from any open state, and a closed target also closes the open workitems.
		if (!processInstance.getStates().contains(state))
			return Error.INVALID_VALUE;
		return change(processInstance, "open", state, null, null);
	}

	short ProcessInstanceReactivate(ProcessInstance processInstance, Activity activity)
	{
		// Allowed from any closed state. Running isn't under "closed", so change clears ENDED.
		return change(processInstance, "closed", RUNNING, activity, null);
	}

	short ProcessInstanceCreateWorkitem(ProcessInstance processInstance, Activity activity, Workitem[] workitem)
	{
		// A null target leaves the state unchanged; the instance only has to be open.
		return change(processInstance, "open", null, activity, workitem);
	}

	short ProcessInstancePreassignWorkitem(ProcessInstance processInstance, Activity activity, User user)
	{
		// MERGE keyed on instance and activity, so a later preassignment replaces the earlier
		// user. It affects only workitems that change creates afterwards.
		update("MERGE INTO WF_PREASSIGNMENT (INSTANCE_ID, ACTIVITY_ID, USER_ID) KEY (INSTANCE_ID, ACTIVITY_ID) VALUES (?, ?, ?)",
			processInstance.getId(), activity.getId(), user.getId());
		return Error.NONE;
	}

	short ProcessInstanceGetWorkitemByActivity(ProcessInstance processInstance, Activity activity, Workitem[] workitem)
	{
		// Sorting by descending id returns the newest workitem of that activity.
		return load(row -> workitem[0] = workitem(row), WORKITEMS + " AND ACTIVITY_ID = ? ORDER BY ID DESC", processInstance.getId(), activity.getId());
	}

	short ProcessInstanceThrowSignal(ProcessInstance processInstance, String name)
	{
		// Looks for a business event with that name in the instance's process; a plain activity of
		// that name isn't found.
		Object[] row = first("SELECT A.ID, I.STATE FROM WF_INSTANCE I JOIN WF_ACTIVITY A ON A.PROCESS_ID = I.PROCESS_ID"
			+ " WHERE I.ID = ? AND A.NAME = ? AND A.EVENT_TYPE <> ''", processInstance.getId(), name);
		if (row == null)
			return Error.NOT_FOUND;
		// The instance must be in an open state to record the signal.
		if (!under((String) row[1], "open"))
			return Error.INVALID_STATE;
		update("INSERT INTO WF_EVENT_INSTANCE (ID, INSTANCE_ID, ACTIVITY_ID, CREATED) VALUES (?, ?, ?, ?)",
			nextId("WF_EVENT_INSTANCE"), processInstance.getId(), row[0], new Date());
		return Error.NONE;
	}

	short ProcessInstanceAddOrganizationalUnit(ProcessInstance processInstance, OrganizationalUnit unit)
	{
		// All three columns form the key, so adding the same unit again gives ALREADY_EXISTS.
		return insert("WF_INSTANCE_UNIT", "INSTANCE_ID, DEFINITION, UNIT", 3, processInstance.getId(), unit.getOrganizationalUnitDefinitionName(), unit.getName());
	}

	short ProcessInstanceRemoveOrganizationalUnit(ProcessInstance processInstance, OrganizationalUnit unit)
	{
		return delete("WF_INSTANCE_UNIT", "INSTANCE_ID, DEFINITION, UNIT", processInstance.getId(), unit.getOrganizationalUnitDefinitionName(), unit.getName());
	}

	/**
	 * Moves the instance from a state under "from" to "to" (null leaves the state as it is), then
	 * creates a workitem at the activity when one is given. A closed state ends the instance and
	 * closes its open workitems; an open one clears the end.
	 */
	private short change(ProcessInstance processInstance, String from, String to, Activity activity, Workitem[] workitem)
	{
		long id = processInstance.getId();
		Object[] row = first("SELECT STATE, PROCESS_ID FROM WF_INSTANCE WHERE ID = ?", id);
		if (row == null)
			return Error.NOT_FOUND;
		// The from state is matched as a parent, so "open" accepts any open sub-state.
		if (!under((String) row[0], from))
			return Error.INVALID_STATE;
		// The activity must belong to this instance's process and exist there; otherwise the call
		// gives NOT_FOUND and changes nothing.
		if (activity != null && (activity.getProcessDefinitionId() != toShort(row[1])
			|| first(ACTIVITY + "PROCESS_ID = ? AND ID = ?", row[1], activity.getId()) == null))
			return Error.NOT_FOUND;
		if (to != null) {
			boolean closed = under(to, "closed");
			// ENDED is set to now for a closed target and to NULL otherwise, so reactivating
			// clears the end time.
			update("UPDATE WF_INSTANCE SET STATE = ?, ENDED = ? WHERE ID = ?", to, closed ? new Date() : null, id);
			if (closed)
				update("UPDATE WF_WORKITEM SET STATE = ? WHERE INSTANCE_ID = ? AND STATE LIKE 'open%'", to, id);
		}
		if (activity != null) {
			long workitemId = nextId("WF_WORKITEM");
			// New workitems start as open.notRunning. The user comes from a preassignment for this
			// instance and activity, or is '' when there is none. The parameters follow the marks:
			// id, instance, activity, then instance and activity for the subquery, then the
			// creation time.
			update("INSERT INTO WF_WORKITEM (ID, INSTANCE_ID, ACTIVITY_ID, STATE, USER_ID, CREATED) VALUES (?, ?, ?, 'open.notRunning',"
				+ " COALESCE((SELECT USER_ID FROM WF_PREASSIGNMENT WHERE INSTANCE_ID = ? AND ACTIVITY_ID = ?), ''), ?)",
				workitemId, id, activity.getId(), id, activity.getId(), new Date());
			// The workitem is written out only when the caller passed an array to receive it.
			if (workitem != null)
				workitem[0] = new Workitem(_owner, workitemId);
		}
		return Error.NONE;
	}

	/**
	 * The instance's row key followed by those of all its descendants.
	 */
	private List<Object[]> family(ProcessInstance processInstance)
	{
		List<Object[]> family = new ArrayList<>();
		family.add(new Object[] {processInstance.getId()});
		// The bound is re-read on each pass while children are appended, so each child's own
		// children are queried in turn. For example, instance 10 with children 11 and 12, where 11
		// has child 13, gives [10, 11, 12, 13].
		for (int i = 0; i < family.size(); i++)
			family.addAll(query("SELECT ID FROM WF_INSTANCE WHERE PARENT_ID = ? ORDER BY ID", family.get(i)[0]));
		return family;
	}

	// Application data: one WF_DATA row an element, as text; a single value is element 0

	void ApplicationDataGetValue(long processInstanceId, String name, short index, String[] value)
	{
		Object[] row = first(DATA, processInstanceId, name, index);
		// A missing element leaves value[0] as the caller seeded it.
		if (row != null)
			value[0] = (String) row[0];
	}

	void ApplicationDataSetValue(long processInstanceId, String name, short index, String value)
	{
		// MERGE keyed on instance, name and index, so writing an existing element overwrites it.
		update("MERGE INTO WF_DATA (INSTANCE_ID, NAME, IDX, \"VALUE\") KEY (INSTANCE_ID, NAME, IDX) VALUES (?, ?, ?, ?)", processInstanceId, name, index, value);
	}

	void ApplicationDataGetCharacterValue(long processInstanceId, String name, String[] value)
	{
		ApplicationDataGetValue(processInstanceId, name, (short) 0, value);
	}

	void ApplicationDataSetCharacterValue(long processInstanceId, String name, String value)
	{
		ApplicationDataSetValue(processInstanceId, name, (short) 0, value);
	}

	void ApplicationDataGetNumericValue(long processInstanceId, String name, BigDecimal[] value)
	{
		// stored returns null for a missing or empty value, in which case value[0] is left
		// untouched.
		String text = stored(processInstanceId, name);
		if (text != null)
			value[0] = new BigDecimal(text);
	}

	void ApplicationDataSetNumericValue(long processInstanceId, String name, BigDecimal value)
	{
		// toPlainString avoids exponent notation; for example, 1E+3 is stored as "1000".
		ApplicationDataSetCharacterValue(processInstanceId, name, value.toPlainString());
	}

	void ApplicationDataGetDateValue(long processInstanceId, String name, Date[] value)
	{
		String text = stored(processInstanceId, name);
		// The text is in yyyy-mm-dd form, and valueOf gives local midnight of that day.
		if (text != null)
			value[0] = new Date(java.sql.Date.valueOf(text).getTime());
	}

	void ApplicationDataSetDateValue(long processInstanceId, String name, Date value)
	{
		// java.sql.Date's toString writes only yyyy-mm-dd in the local zone, so the time of day is
		// dropped.
		ApplicationDataSetCharacterValue(processInstanceId, name, new java.sql.Date(value.getTime()).toString());
	}

	void ApplicationDataGetDateTimeValue(long processInstanceId, String name, Date[] value)
	{
		String text = stored(processInstanceId, name);
		// Parses the yyyy-mm-dd hh:mm:ss.fffffffff form that the setter writes.
		if (text != null)
			value[0] = new Date(Timestamp.valueOf(text).getTime());
	}

	void ApplicationDataSetDateTimeValue(long processInstanceId, String name, Date value)
	{
		ApplicationDataSetCharacterValue(processInstanceId, name, new Timestamp(value.getTime()).toString());
	}

	void ApplicationDataGetCount(long processInstanceId, String name, short[] count)
	{
		// COUNT(*) returns a row even when there are no elements, so index 0 is read directly.
		count[0] = toShort(first("SELECT COUNT(*) FROM WF_DATA WHERE INSTANCE_ID = ? AND NAME = ?", processInstanceId, name)[0]);
	}

	void ApplicationDataAddValue(long processInstanceId, String name, String value)
	{
		// Appends at index count, which relies on indexes running 0 to count-1 without gaps, as
		// Remove keeps them. For example, elements 0, 1 and 2 give count 3, and the new value
		// lands at 3.
		short[] count = new short[1];
		ApplicationDataGetCount(processInstanceId, name, count);
		ApplicationDataSetValue(processInstanceId, name, count[0], value);
	}

	void ApplicationDataRemove(long processInstanceId, String name, short index)
	{
		// Later elements shift down one index only if the delete matched. For example, removing 1
		// from 0, 1 and 2 leaves 0 and 1.
		if (delete("WF_DATA", "INSTANCE_ID, NAME, IDX", processInstanceId, name, index) == Error.NONE)
			update("UPDATE WF_DATA SET IDX = IDX - 1 WHERE INSTANCE_ID = ? AND NAME = ? AND IDX > ?", processInstanceId, name, index);
	}

	void ApplicationDataClear(long processInstanceId, String name)
	{
		// Deletes every element stored under the name.
		delete("WF_DATA", "INSTANCE_ID, NAME", processInstanceId, name);
	}

	private String stored(long processInstanceId, String name)
	{
		// Seeded with "" so that a missing element and an empty value both come out as null.
		String[] value = {""};
		ApplicationDataGetCharacterValue(processInstanceId, name, value);
		return value[0].isEmpty() ? null : value[0];
	}

	// Document instances

	short DocumentInstanceLoad(DocumentInstance document)
	{
		long id = document.getId();
		int version = document.getVersion();
		// Loads the exact id and version pair held by the object.
		return load(row -> document.Load(id, version, (String) row[0], (String) row[1], (String) row[2], toDate(row[3]), toDate(row[4]), toLong(row[5]),
			(String) row[6], toDate(row[7]), (String) row[8], (String) row[9]), "SELECT NAME, STATE, AUTHOR, CREATED, UPDATED, DOCUMENT_DEFINITION_ID,"
			+ " CHECKED_OUT_BY, CHECKED_OUT_AT, COMMENTS, SIGNATURE FROM WF_DOCUMENT WHERE ID = ? AND VERSION = ?", id, version);
	}

	DocumentInstanceCollection DocumentInstanceGetVersions(DocumentInstance document)
	{
		// Returns every version of the document, oldest first.
		return fill(new DocumentInstanceCollection(), this::document, query("SELECT ID, VERSION FROM WF_DOCUMENT WHERE ID = ? ORDER BY VERSION", document.getId()));
	}

	short DocumentInstanceRename(DocumentInstance document, String name)
	{
		// Renames every version of the id, since only ID is matched.
		return changed(update("UPDATE WF_DOCUMENT SET NAME = ? WHERE ID = ?", name, document.getId()));
	}

	short DocumentInstanceRead(DocumentInstance document, User user, Workitem workitem, String directory, String[] file)
	{
		// Reads the object's own version rather than the latest one.
		Object[] row = first("SELECT NAME, CONTENT FROM WF_DOCUMENT WHERE ID = ? AND VERSION = ?", document.getId(), document.getVersion());
		if (row == null)
			return Error.NOT_FOUND;
		// The file is named after the stored document name inside the given directory.
		Path path = Path.of(directory, (String) row[0]);
		try {
			// Files.write creates the file or truncates an existing one; a NULL content gives an
			// empty file.
			Files.write(path, row[1] == null ? new byte[0] : (byte[]) row[1]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		file[0] = path.toString();
		return Error.NONE;
	}

	short DocumentInstanceCheckOut(DocumentInstance document, User user, Workitem workitem, String directory, String[] file)
	{
		// Allowed when the document is free or already held by this user.
		short error = checkout(document, user, false);
		if (error != Error.NONE)
			return error;
		// Marks every version of the id as checked out by the user, which is what checkout later
		// reads.
		update("UPDATE WF_DOCUMENT SET CHECKED_OUT_BY = ?, CHECKED_OUT_AT = ? WHERE ID = ?", user.getId(), new Date(), document.getId());
		return DocumentInstanceRead(document, user, workitem, directory, file);
	}

	short DocumentInstanceCheckIn(DocumentInstance document, User user, Workitem workitem, String file)
	{
		// The user must currently hold the checkout.
		short error = checkout(document, user, true);
		if (error != Error.NONE)
			return error;
		byte[] content;
		try {
			content = Files.readAllBytes(Path.of(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Copies the newest version's metadata into version MAX+1, with this user as author, now
		// as UPDATED and the file's bytes as content. For example, when the newest version is 3
		// this inserts version 4.
		update("INSERT INTO WF_DOCUMENT (ID, VERSION, NAME, STATE, AUTHOR, CREATED, UPDATED, DOCUMENT_DEFINITION_ID, COMMENTS, SIGNATURE, CONTENT)"
			+ " SELECT ID, VERSION + 1, NAME, STATE, ?, CREATED, ?, DOCUMENT_DEFINITION_ID, COMMENTS, SIGNATURE, ? FROM WF_DOCUMENT D"
			+ " WHERE ID = ? AND VERSION = (SELECT MAX(VERSION) FROM WF_DOCUMENT WHERE ID = D.ID)", user.getId(), new Date(), content, document.getId());
		// Runs after the insert, so clearing the checkout by ID also covers the new version.
		return DocumentInstanceUndoCheckOut(document, user);
	}

	short DocumentInstanceUndoCheckOut(DocumentInstance document, User user)
	{
		short error = checkout(document, user, true);
		if (error == Error.NONE)
			update("UPDATE WF_DOCUMENT SET CHECKED_OUT_BY = '', CHECKED_OUT_AT = NULL WHERE ID = ?", document.getId());
		return error;
	}

	short DocumentInstanceRemove(DocumentInstance document, User user)
	{
		// The document must be free or held by this user. The instance links are deleted before
		// every version of the id.
		short error = checkout(document, user, false);
		if (error == Error.NONE) {
			delete("WF_INSTANCE_DOCUMENT", "DOCUMENT_ID", document.getId());
			delete("WF_DOCUMENT", "ID", document.getId());
		}
		return error;
	}

	short DocumentInstanceShare(DocumentInstance document, ProcessInstance processInstance)
	{
		// Both columns form the key, so sharing twice gives ALREADY_EXISTS.
		return insert("WF_INSTANCE_DOCUMENT", "INSTANCE_ID, DOCUMENT_ID", 2, processInstance.getId(), document.getId());
	}

	/**
	 * NOT_FOUND for an unknown document; INVALID_STATE when another user holds it checked out, or,
	 * when the user must hold it, when the user doesn't.
	 */
	private short checkout(DocumentInstance document, User user, boolean held)
	{
		// Any version will do here, since the checkout updates apply to every version of the id.
		Object[] row = first("SELECT CHECKED_OUT_BY FROM WF_DOCUMENT WHERE ID = ?", document.getId());
		if (row == null)
			return Error.NOT_FOUND;
		// && binds tighter than ||, so this reads: held by this user, or not required to be held
		// and free. A free document passes with held false but gives INVALID_STATE with held true.
		return row[0].equals(user.getId()) || !held && "".equals(row[0]) ? Error.NONE : Error.INVALID_STATE;
	}

	// Organizational model

	short OMListUsers(String session, Filter filter, short order, UserCollection users)
	{
		return listUsers("SELECT ID FROM WF_USER", filter, order, users);
	}

	private short listUsers(String sql, Filter filter, short order, UserCollection users)
	{
		// Filters by id, name, role membership and unit membership; a unit's definition and name
		// bind the two marks of its condition.
		fill(users, this::user, list(sql, filter, order, "ID", "NAME, ID", "ID = ?", keys(filter.getUser()), "NAME = ?", filter.getName(),
			"ID IN (SELECT USER_ID FROM WF_USER_ROLE WHERE ROLE_ID = ?)", keys(filter.getRole()),
			"ID IN (SELECT USER_ID FROM WF_USER_UNIT WHERE DEFINITION = ? AND UNIT = ?)", keys(filter.getOrganizationalUnit())));
		return Error.NONE;
	}

	short OMListRoles(String session, Filter filter, short order, RoleCollection roles)
	{
		return listRoles("SELECT ID, NAME FROM WF_ROLE", filter, order, roles);
	}

	short OMListApplicationRoles(String session, Filter filter, short order, RoleCollection roles)
	{
		// Application roles are the roles linked to at least one activity.
		return listRoles("SELECT ID, NAME FROM WF_ROLE WHERE ID IN (SELECT ROLE_ID FROM WF_ACTIVITY_ROLE)", filter, order, roles);
	}

	private short listRoles(String sql, Filter filter, short order, RoleCollection roles)
	{
		// Filters by name and by the filter user's role memberships.
		fill(roles, this::role, list(sql, filter, order, "ID", "NAME, ID", "NAME = ?", filter.getName(),
			"ID IN (SELECT ROLE_ID FROM WF_USER_ROLE WHERE USER_ID = ?)", keys(filter.getUser())));
		return Error.NONE;
	}

	short OMListOrganizationalUnitDefinitions(String session, Filter filter, short order, OrganizationalUnitDefinitionCollection definitions)
	{
		// Both the name filter and the definition filter compare NAME, so when both are set both
		// must match.
		fill(definitions, row -> new OrganizationalUnitDefinition(_owner, (String) row[0]), list("SELECT NAME FROM WF_UNIT_DEFINITION", filter, order,
			"NAME", "NAME", "NAME = ?", filter.getName(), "NAME = ?", keys(filter.getOrganizationalUnitDefinition())));
		return Error.NONE;
	}

	short OMListOrganizationalUnits(String session, Filter filter, short order, OrganizationalUnitCollection units)
	{
		// A Restriction's name and value bind DEFINITION and NAME, the same as a unit filter. The
		// user filter keeps units the user belongs to.
		fill(units, this::unit, list("SELECT DEFINITION, NAME FROM WF_UNIT U", filter, order, "DEFINITION, NAME", "NAME, DEFINITION",
			"DEFINITION = ?", keys(filter.getOrganizationalUnitDefinition()), "NAME = ?", filter.getName(),
			"DEFINITION = ? AND NAME = ?", keys(filter.getOrganizationalUnit()), "DEFINITION = ? AND NAME = ?", keys(filter.getRestriction()),
			"EXISTS (SELECT 1 FROM WF_USER_UNIT M WHERE M.DEFINITION = U.DEFINITION AND M.UNIT = U.NAME AND M.USER_ID = ?)", keys(filter.getUser())));
		return Error.NONE;
	}

	short OMAddUser(String session, String id, String name, String email, String password, User[] user)
	{
		// keyCount 1 makes the id the key, so a duplicate id gives ALREADY_EXISTS and user[0] is
		// left unset.
		short error = insert("WF_USER", "ID, NAME, EMAIL, PASSWORD", 1, id, name, email, password);
		if (error == Error.NONE)
			user[0] = new User(_owner, id);
		return error;
	}

	short OMRemoveUser(String session, String id)
	{
		// Memberships are deleted first. The returned code reflects only the user row, so an
		// unknown id gives NOT_FOUND even if memberships were removed.
		delete("WF_USER_ROLE", "USER_ID", id);
		delete("WF_USER_UNIT", "USER_ID", id);
		return delete("WF_USER", "ID", id);
	}

	short OMAddRole(String session, String name, Role[] role)
	{
		// The next id is the highest role id plus one, narrowed to short.
		short id = (short) nextId("WF_ROLE");
		// NAME is listed first with keyCount 1, so duplicate checking is on the name: a second
		// role with the same name gives ALREADY_EXISTS.
		short error = insert("WF_ROLE", "NAME, ID", 1, name, id);
		if (error == Error.NONE)
			role[0] = role(new Object[] {id, name});
		return error;
	}

	short OMRemoveRole(String session, short id)
	{
		delete("WF_USER_ROLE", "ROLE_ID", id);
		delete("WF_ACTIVITY_ROLE", "ROLE_ID", id);
		// Children of the removed role get parent 0, which RoleHasParent reads as no parent.
		update("UPDATE WF_ROLE SET PARENT_ID = 0 WHERE PARENT_ID = ?", id);
		return delete("WF_ROLE", "ID", id);
	}

	short OMAddOrganizationalUnitDefinition(String session, String name, String description, byte type, OrganizationalUnitDefinition[] definition)
	{
		short error = insert("WF_UNIT_DEFINITION", "NAME, DESCRIPTION, TYPE", 1, name, description, type);
		if (error == Error.NONE)
			definition[0] = new OrganizationalUnitDefinition(_owner, name);
		return error;
	}

	short OMRemoveOrganizationalUnitDefinition(String session, String name)
	{
		// Memberships and instance links go first, then the units, then the definition. The code
		// reflects only the definition row.
		delete("WF_USER_UNIT", "DEFINITION", name);
		delete("WF_INSTANCE_UNIT", "DEFINITION", name);
		delete("WF_UNIT", "DEFINITION", name);
		return delete("WF_UNIT_DEFINITION", "NAME", name);
	}

	short OMAddOrganizationalUnit(String session, String definition, String name, String description, OrganizationalUnit[] unit)
	{
		// An unknown definition gives NOT_FOUND before the insert.
		if (first("SELECT NAME FROM WF_UNIT_DEFINITION WHERE NAME = ?", definition) == null)
			return Error.NOT_FOUND;
		// The definition and name together form the key.
		short error = insert("WF_UNIT", "DEFINITION, NAME, DESCRIPTION", 2, definition, name, description);
		if (error == Error.NONE)
			unit[0] = new OrganizationalUnit(_owner, definition, name);
		return error;
	}

	short OMRemoveOrganizationalUnit(String session, String definition, String name)
	{
		// Links to the unit are removed before the unit row itself; the code reflects only the
		// unit row.
		delete("WF_USER_UNIT", "DEFINITION, UNIT", definition, name);
		delete("WF_INSTANCE_UNIT", "DEFINITION, UNIT", definition, name);
		return delete("WF_UNIT", "DEFINITION, NAME", definition, name);
	}

	short OMGetUserById(String session, String id, User[] user)
	{
		return load(row -> user[0] = user(row), "SELECT ID FROM WF_USER WHERE ID = ?", id);
	}

	short OMGetUserByName(String session, String name, User[] user)
	{
		// On duplicate names the lowest id wins.
		return load(row -> user[0] = user(row), "SELECT ID FROM WF_USER WHERE NAME = ? ORDER BY ID", name);
	}

	short OMGetRoleById(String session, short id, Role[] role)
	{
		return load(row -> role[0] = role(row), "SELECT ID, NAME FROM WF_ROLE WHERE ID = ?", id);
	}

	short OMGetRoleByName(String session, String name, Role[] role)
	{
		// On duplicate names the lowest id wins.
		return load(row -> role[0] = role(row), "SELECT ID, NAME FROM WF_ROLE WHERE NAME = ? ORDER BY ID", name);
	}

	short OMGetOrganizationalUnitDefinitionByName(String session, String name, OrganizationalUnitDefinition[] definition)
	{
		return load(row -> definition[0] = new OrganizationalUnitDefinition(_owner, (String) row[0]), "SELECT NAME FROM WF_UNIT_DEFINITION WHERE NAME = ?", name);
	}

	/**
	 * An empty definition finds the unit under any definition.
	 */
	short OMGetOrganizationalUnitByName(String session, String definition, String name, OrganizationalUnit[] unit)
	{
		// The condition is true when the argument is empty or equals the row's definition. ORDER
		// BY DEFINITION picks the alphabetically first definition among the matches.
		return load(row -> unit[0] = unit(row), "SELECT DEFINITION, NAME FROM WF_UNIT WHERE NAME = ? AND ? IN ('', DEFINITION) ORDER BY DEFINITION", name, definition);
	}

	short OrganizationalUnitLoad(OrganizationalUnit unit)
	{
		String definition = unit.getOrganizationalUnitDefinitionName(), name = unit.getName();
		// Gives NOT_FOUND when the unit doesn't exist under that definition.
		return load(row -> unit.Load(definition, name, (String) row[0]), "SELECT DESCRIPTION FROM WF_UNIT WHERE DEFINITION = ? AND NAME = ?", definition, name);
	}

	short OrganizationalUnitSetDescription(OrganizationalUnit unit, String description)
	{
		return changed(update("UPDATE WF_UNIT SET DESCRIPTION = ? WHERE DEFINITION = ? AND NAME = ?", description, unit.getOrganizationalUnitDefinitionName(), unit.getName()));
	}

	UserCollection OrganizationalUnitGetUsers(OrganizationalUnit unit)
	{
		return fill(new UserCollection(), this::user, query("SELECT USER_ID FROM WF_USER_UNIT WHERE DEFINITION = ? AND UNIT = ? ORDER BY 1",
			unit.getOrganizationalUnitDefinitionName(), unit.getName()));
	}

	/**
	 * The third argument is passed as null by every caller and is not used.
	 */
	short UserAddOrganizationalUnit(User user, OrganizationalUnit unit, Object unused)
	{
		// All three columns form the key, so a repeated membership gives ALREADY_EXISTS.
		return insert("WF_USER_UNIT", "USER_ID, DEFINITION, UNIT", 3, user.getId(), unit.getOrganizationalUnitDefinitionName(), unit.getName());
	}

	short UserRemoveOrganizationalUnit(User user, OrganizationalUnit unit, Object unused)
	{
		return delete("WF_USER_UNIT", "USER_ID, DEFINITION, UNIT", user.getId(), unit.getOrganizationalUnitDefinitionName(), unit.getName());
	}

	// Roles

	String RoleGetName(Role role)
	{
		Object[] row = first("SELECT NAME FROM WF_ROLE WHERE ID = ?", role.getId());
		// An unknown role gives an empty name.
		return row == null ? "" : (String) row[0];
	}

	short RoleGetParent(Role role)
	{
		Object[] row = first("SELECT PARENT_ID FROM WF_ROLE WHERE ID = ?", role.getId());
		// An unknown role or a NULL parent gives 0, the value used to mean no parent.
		return row == null ? 0 : toShort(row[0]);
	}

	boolean RoleHasParent(Role role)
	{
		return RoleGetParent(role) > 0;
	}

	boolean RoleHasChildren(Role role)
	{
		// Runs the full children query and tests only whether it is empty.
		return !RoleGetChildren(role).isEmpty();
	}

	RoleCollection RoleGetChildren(Role role)
	{
		return fill(new RoleCollection(), this::role, query("SELECT ID, NAME FROM WF_ROLE WHERE PARENT_ID = ? ORDER BY ID", role.getId()));
	}

	UserCollection RoleGetUsers(Role role)
	{
		return fill(new UserCollection(), this::user, query("SELECT USER_ID FROM WF_USER_ROLE WHERE ROLE_ID = ? ORDER BY 1", role.getId()));
	}

	short RoleAddChild(Role role, Role child)
	{
		// Sets the child's parent to this role, replacing any earlier parent; an unknown child
		// gives NOT_FOUND.
		return changed(update("UPDATE WF_ROLE SET PARENT_ID = ? WHERE ID = ?", role.getId(), child.getId()));
	}

	short RoleRemoveChild(Role role, Role child)
	{
		// Matches only when the child's parent is this role; otherwise the call gives NOT_FOUND
		// and changes nothing.
		return changed(update("UPDATE WF_ROLE SET PARENT_ID = 0 WHERE ID = ? AND PARENT_ID = ?", child.getId(), role.getId()));
	}

	short RoleAddUser(Role role, User user)
	{
		// Both columns form the key, so a repeated membership gives ALREADY_EXISTS.
		return insert("WF_USER_ROLE", "USER_ID, ROLE_ID", 2, user.getId(), role.getId());
	}

	short RoleRemoveUser(Role role, User user)
	{
		return delete("WF_USER_ROLE", "USER_ID, ROLE_ID", user.getId(), role.getId());
	}

	// Execution context

	short ContextCheckRights(Workitem workitem)
	{
		Object[] row = first("SELECT STATE FROM WF_WORKITEM WHERE ID = ?", workitem.getId());
		if (row == null)
			return Error.NOT_FOUND;
		// Rights hold only while the workitem is in an open state.
		return under((String) row[0], "open") ? Error.NONE : Error.INVALID_STATE;
	}

	// Objects built from row keys

	private Activity activity(Object[] row)
	{
		// Expects rows shaped like ACTIVITY: process id, id, event type. An empty event type
		// builds an Activity; any other value, NULL included, builds a BusinessEvent.
		return "".equals(row[2]) ? new Activity(_owner, toShort(row[0]), toShort(row[1])) : new BusinessEvent(_owner, toShort(row[0]), toShort(row[1]));
	}

	private ProcessInstance instance(Object[] row)
	{
		return new ProcessInstance(_owner, toLong(row[0]));
	}

	private Workitem workitem(Object[] row)
	{
		return new Workitem(_owner, toLong(row[0]));
	}

	private User user(Object[] row)
	{
		return new User(_owner, (String) row[0]);
	}

	private Role role(Object[] row)
	{
		Role role = new Role(_owner);
		// Expects rows in ID, NAME order, as every role query here selects them.
		role.Load(toShort(row[0]), (String) row[1]);
		return role;
	}

	private OrganizationalUnit unit(Object[] row)
	{
		// Expects rows in definition, name order.
		return new OrganizationalUnit(_owner, (String) row[0], (String) row[1]);
	}

	private Setting setting(String session, Object[] row)
	{
		return new Setting(_owner, session, toShort(row[0]), (String) row[1]);
	}

	private DocumentDefinition documentDefinition(Object[] row)
	{
		return new DocumentDefinition(_owner, toLong(row[0]));
	}

	private DocumentInstance document(Object[] row)
	{
		// The version is read as a number and narrowed to int.
		return new DocumentInstance(_owner, toLong(row[0]), (int) toLong(row[1]));
	}

	private ApplicationData applicationData(long processInstanceId, Object[] row)
	{
		ApplicationData data = new ApplicationData(_owner, processInstanceId, (String) row[0]);
		// Reads the DATA_DEFINITIONS columns by position: name, type, length, dimension.
		data.Load(processInstanceId, (String) row[0], (String) row[1], toShort(row[2]), toShort(row[3]));
		return data;
	}

	private AttributeCollection attributes(short processId, short activityId)
	{
		return fill(new AttributeCollection(), row -> new Attribute(_owner, (String) row[0], (String) row[1]),
			query("SELECT NAME, \"VALUE\" FROM WF_ATTRIBUTE WHERE PROCESS_ID = ? AND ACTIVITY_ID = ? ORDER BY NAME", processId, activityId));
	}

	private short documentActions(short processId, short activityId, DocumentDefinition document, boolean required, NumericCollection actions)
	{
		// "(REQUIRED OR NOT ?)" with required bound: true keeps only the required actions, and
		// false keeps all of them.
		fill(actions, row -> toShort(row[0]), query("SELECT ACTION FROM WF_DOCUMENT_ACTION WHERE PROCESS_ID = ? AND ACTIVITY_ID = ?"
			+ " AND DOCUMENT_DEFINITION_ID = ? AND (REQUIRED OR NOT ?) ORDER BY ACTION", processId, activityId, document.getId(), required));
		return Error.NONE;
	}

	/**
	 * The values that identify a filter's field: an object's keys, a date's milliseconds, or the
	 * value itself; null for null.
	 */
	private static Object[] keys(Object value)
	{
		// FilterSave writes null fields as empty elements, and list skips them through isSet.
		if (value == null)
			return null;
		if (value instanceof User user)
			return new Object[] {user.getId()};
		if (value instanceof Role role)
			return new Object[] {role.getId()};
		if (value instanceof OrganizationalUnit unit)
			return new Object[] {unit.getOrganizationalUnitDefinitionName(), unit.getName()};
		if (value instanceof OrganizationalUnitDefinition definition)
			return new Object[] {definition.getName()};
		if (value instanceof Restriction restriction)
			return new Object[] {restriction.getName(), restriction.getValue()};
		if (value instanceof ProcessDefinition processDefinition)
			return new Object[] {processDefinition.getId()};
		if (value instanceof ProcessInstance processInstance)
			return new Object[] {processInstance.getId()};
		// A BusinessEvent is built as an Activity by activity(), so it also takes this branch,
		// giving process id and activity id.
		if (value instanceof Activity activity)
			return new Object[] {activity.getProcessDefinitionId(), activity.getId()};
		if (value instanceof DocumentDefinition documentDefinition)
			return new Object[] {documentDefinition.getId()};
		// Only FilterSave passes dates through here; list binds filter dates directly, and prepare
		// converts them to Timestamp.
		if (value instanceof Date date)
			return new Object[] {date.getTime()};
		return new Object[] {value};
	}

	private static boolean isSet(Object value)
	{
		// An array is judged by its first element alone, so {name, value} counts as set whenever
		// the name is.
		if (value instanceof Object[] values)
			return isSet(values[0]);
		// Null, "", false and numeric zero count as unset; for example, a priority or id of 0
		// can't be filtered on.
		return value != null && !"".equals(value) && !Boolean.FALSE.equals(value) && !(value instanceof Number number && number.longValue() == 0);
	}

	private static String inState(String column)
	{
		// Both marks are bound to the same value; "open" becomes STATE = 'open' OR STATE LIKE
		// 'open.%'.
		return "(" + column + " = ? OR " + column + " LIKE CONCAT(?, '.%'))";
	}

	/**
	 * Whether the state is the given one or one under it ("open.running" is under "open").
	 */
	private static boolean under(String state, String parent)
	{
		// Requires the dot, so "opened" is not under "open", but "open.running" is.
		return state.equals(parent) || state.startsWith(parent + ".");
	}

	private static short toShort(Object value)
	{
		// NULL becomes 0; wider values are narrowed by Number.shortValue.
		return value == null ? 0 : ((Number) value).shortValue();
	}

	private static long toLong(Object value)
	{
		return value == null ? 0 : ((Number) value).longValue();
	}

	private static byte toByte(Object value)
	{
		return value == null ? 0 : ((Number) value).byteValue();
	}

	private static boolean toBoolean(Object value)
	{
		// Only Boolean.TRUE gives true; NULL and anything else give false.
		return Boolean.TRUE.equals(value);
	}

	private static Date toDate(Object value)
	{
		// Rebuilds a plain java.util.Date from the JDBC Timestamp or java.sql.Date subclass.
		return value == null ? null : new Date(((Date) value).getTime());
	}

	// Database

	private Connection connection()
	{
		if (_connection == null) {
			try {
				// The property is read once, on first use, so changing it later doesn't affect
				// this interop.
				_connection = DriverManager.getConnection(System.getProperty("workflow.url", DEFAULT_URL));
				// workflow.sql is read from the classpath root as UTF-8.
				String script = new String(GXInterop.class.getResourceAsStream("/workflow.sql").readAllBytes(), StandardCharsets.UTF_8);
				try (Statement statement = _connection.createStatement()) {
					// Statements are split on every semicolon; blank pieces, such as the one after
					// the final semicolon, are skipped.
					for (String sql : script.split(";"))
						if (!sql.isBlank())
							statement.execute(sql);
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return _connection;
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException
	{
		// The caller owns the statement and closes it in its try-with-resources.
		PreparedStatement statement = connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			statement.setObject(i + 1, params[i] instanceof Date date ? new Timestamp(date.getTime()) : params[i]);
		return statement;
	}

	private List<Object[]> query(String sql, Object... params)
	{
		try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
			List<Object[]> rows = new ArrayList<>();
			// Rows are copied into arrays so the result set can close before the caller reads
			// them.
			int columns = result.getMetaData().getColumnCount();
			while (result.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++)
					row[i] = result.getObject(i + 1);
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private Object[] first(String sql, Object... params)
	{
		// Reads the whole result and returns its first row, or null when there are no rows.
		List<Object[]> rows = query(sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private int update(String sql, Object... params)
	{
		try (PreparedStatement statement = prepare(sql, params)) {
			// Returns the affected row count, which changed and the callers turn into codes.
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hands the first row to the consumer; NOT_FOUND when there is none.
	 */
	private short load(Consumer<Object[]> consumer, String sql, Object... params)
	{
		// The consumer isn't called when there is no row, so callers' out arrays stay untouched.
		Object[] row = first(sql, params);
		if (row == null)
			return Error.NOT_FOUND;
		consumer.accept(row);
		return Error.NONE;
	}

	private static <T extends BaseCollection> T fill(T collection, Function<Object[], Object> make, List<Object[]> rows)
	{
		// Appends without clearing, which ProcessInstanceGetRecursiveWorkitems relies on to gather
		// several queries into one collection.
		for (Object[] row : rows)
			collection.add(make.apply(row));
		return collection;
	}

	/**
	 * Runs a list query. Each condition whose value is set (not null, "", 0 or false) is added,
	 * with the value bound to each of its marks, or an array's elements bound in turn; then the
	 * order (1: by name) and the filter's start and limit (0: all) apply.
	 */
	private List<Object[]> list(String sql, Filter filter, short order, String byId, String byName, Object... conditions)
	{
		// Adds WHERE TRUE when the base has no " WHERE ", so each condition can be appended with "
		// AND ".
		StringBuilder text = new StringBuilder(sql).append(sql.contains(" WHERE ") ? "" : " WHERE TRUE");
		List<Object> params = new ArrayList<>();
		for (int i = 0; i < conditions.length; i += 2) {
			String condition = (String) conditions[i];
			Object value = conditions[i + 1];
			if (!isSet(value))
				continue;
			text.append(" AND ").append(condition);
			// The number of marks is the length lost when every ? is removed. IN_UNIT has two
			// marks and binds values[0] and values[1]; inState has two marks and a scalar, so it
			// binds the same value twice.
			for (int mark = 0; mark < condition.length() - condition.replace("?", "").length(); mark++)
				params.add(value instanceof Object[] values ? values[mark] : value);
		}
		// Order 1 uses byName, and any other value uses byId.
		List<Object[]> rows = query(text.append(" ORDER BY ").append(order == 1 ? byName : byId).toString(), params.toArray());
		// Paging happens in memory after all rows are fetched, and start is clamped to the row
		// count.
		int start = (int) Math.min(filter.getStart(), rows.size());
		// A limit of 0 means no limit. For example, with 10 rows, start 8 and limit 5, end is
		// min(10, 13) = 10, so two rows come back.
		int end = filter.getLimit() == 0 ? rows.size() : (int) Math.min(rows.size(), start + filter.getLimit());
		return rows.subList(start, end);
	}

	private long nextId(String table)
	{
		// COALESCE makes an empty table start at 1; otherwise the id is the highest existing one
		// plus one.
		return toLong(first("SELECT COALESCE(MAX(ID), 0) + 1 FROM " + table)[0]);
	}

	/**
	 * Inserts a row, unless one with the same values in the first keyCount columns is there.
	 */
	private short insert(String table, String columns, int keyCount, Object... values)
	{
		// Splits on ", ", so the column list must use exactly that separator.
		String[] names = columns.split(", ");
		// Checks only the first keyCount columns and values. For example, "NAME, ID" with keyCount
		// 1 checks SELECT 1 FROM WF_ROLE WHERE NAME = ?.
		if (first("SELECT 1 FROM " + table + " WHERE " + where(String.join(", ", Arrays.copyOf(names, keyCount))), Arrays.copyOf(values, keyCount)) != null)
			return Error.ALREADY_EXISTS;
		// Writes one mark per column; three columns give "?, ?, ?".
		update("INSERT INTO " + table + " (" + columns + ") VALUES (" + "?, ".repeat(names.length - 1) + "?)", values);
		return Error.NONE;
	}

	private short delete(String table, String columns, Object... values)
	{
		// Gives NOT_FOUND when no row matched.
		return changed(update("DELETE FROM " + table + " WHERE " + where(columns), values));
	}

	private static String where(String columns)
	{
		// Turns "A, B" into "A = ? AND B = ?", and a single column A into "A = ?".
		return columns.replace(", ", " = ? AND ") + " = ?";
	}

	private static short changed(int count)
	{
		// Zero affected rows means nothing matched, reported as NOT_FOUND.
		return count == 0 ? Error.NOT_FOUND : Error.NONE;
	}
}
