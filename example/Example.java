/*
 * Demonstrates the API end to end. It deploys an SQL script through plain JDBC, then connects as a
 * user, prints settings, calendars, connected users, definitions and activities, starts an
 * instance, sets application data, shares a document and lists users and roles before
 * disconnecting. The URL comes from workflow.url and falls back to the same in-memory H2 URL that
 * GXInterop uses, so both read the same deployed rows.
 */
import java.sql.Connection;
import java.sql.DriverManager;

import com.tortelor.api.*;

/**
 * Uses the library as an application would: deploys example/deploy.sql into the workflow database,
 * connects, reads the server's settings and definitions, runs an instance and reads the
 * organizational model.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		String url = System.getProperty("workflow.url", "jdbc:h2:mem:workflow;DB_CLOSE_DELAY=-1");
		// The connection closes right after the script runs. DB_CLOSE_DELAY=-1 keeps an H2
		// in-memory database alive after its last connection closes, so the deployed rows are
		// still there for the library's own connection.
		try (Connection connection = DriverManager.getConnection(url)) {
			connection.createStatement().execute("RUNSCRIPT FROM 'example/deploy.sql'");
		}

		Server server = new Server();
		server.Connect("alice", "alice");
		System.out.println("Connected as " + server.getConnectedUser().getId() + ", error " + server.getError().getCode());
		for (Object setting : server.getSettings())
			System.out.println("Setting " + ((Setting) setting).getId() + " = " + ((Setting) setting).getValue());
		for (Object calendar : server.ListCalendars(new Filter()))
			System.out.println("Calendar " + ((Calendar) calendar).getId());
		for (Object user : server.ListConnectedUsers(new Filter()))
			System.out.println("Connected user " + ((User) user).getId());
		java.util.ArrayList definitions = server.ListProcessDefinitions(new Filter());
		for (Object definition : definitions)
			System.out.println("Process definition " + ((ProcessDefinition) definition).getId() + " " + ((ProcessDefinition) definition).getName()
				+ " (" + ((ProcessDefinition) definition).getState() + ")");
		// Assumes at least one definition was deployed; get(0) throws IndexOutOfBoundsException on
		// an empty list.
		ProcessDefinition purchase = (ProcessDefinition) definitions.get(0);
		for (Object activity : purchase.getActivities())
			System.out.println("Activity " + ((Activity) activity).getId() + " " + ((Activity) activity).getName());

		// GXInterop creates instances only when the definition's state is exactly "enabled", and
		// the new instance starts in open.notRunning.notStarted.
		ProcessInstance instance = purchase.CreateInstance();
		instance.setSubject("12 chairs");
		// In GXInterop, starting moves the instance to open.running and creates a workitem at its
		// lowest-id initial activity.
		instance.Start();
		System.out.println("Instance " + instance.getId() + " '" + instance.getSubject() + "' is " + instance.getState());
		for (Object workitem : instance.getWorkitems())
			System.out.println("Workitem " + ((Workitem) workitem).getId());
		ApplicationData amount = instance.GetApplicationDataByName("Amount");
		// GXInterop stores numbers as plain text, so this is kept as "1200.50".
		amount.setNumericValue(new java.math.BigDecimal("1200.50"));
		System.out.println("Application data " + amount.getName() + " = " + amount.getNumericValue());
		DocumentInstance quote = new DocumentInstance();
		quote.Load(1, 1);
		// In GXInterop, sharing the same document with the same instance a second time yields
		// ALREADY_EXISTS.
		quote.Share(instance);
		for (Object document : instance.getDocumentInstances())
			System.out.println("Document " + ((DocumentInstance) document).getName() + " version " + ((DocumentInstance) document).getVersion());

		OrganizationalModel model = server.GetOrganizationalModel();
		for (Object user : model.ListUsers(new Filter()))
			System.out.println("User " + ((User) user).getId());
		for (Object role : model.ListRoles(new Filter()))
			System.out.println("Role " + ((Role) role).getId() + " " + ((Role) role).getName()
				+ (((Role) role).gethasParent() ? " under " + ((Role) role).getParent().getName() : ""));

		server.Disconnect();
		System.out.println("Disconnected, error " + server.getError().getCode());
	}
}
