package com.tortelor.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;

/**
 * Gives each test a database of its own with example/deploy.sql loaded, and a server connected as
 * alice.
 */
public abstract class WorkflowTest
{
	protected String url;
	protected Server server;

	@Before
	public void deploy() throws Exception
	{
		url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
		System.setProperty("workflow.url", url);
		try (Connection connection = DriverManager.getConnection(url)) {
			connection.createStatement().execute("RUNSCRIPT FROM 'example/deploy.sql'");
		}
		server = new Server();
		server.Connect("alice", "alice");
	}

	/**
	 * Runs a statement on a connection of its own: the first value a query reads, or null.
	 */
	protected Object sql(String sql, Object... params) throws Exception
	{
		try (Connection connection = DriverManager.getConnection(url); var statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				statement.setObject(i + 1, params[i]);
			if (!statement.execute())
				return null;
			var result = statement.getResultSet();
			return result.next() ? result.getObject(1) : null;
		}
	}

	protected static short code(GXBase object)
	{
		return object.getError().getCode();
	}

	protected static String ids(List<?> objects)
	{
		return join(objects, "getId");
	}

	protected static String names(List<?> objects)
	{
		return join(objects, "getName");
	}

	protected static String join(List<?> objects, String getter)
	{
		return objects.stream().map(o -> {
			try {
				return String.valueOf(o.getClass().getMethod(getter).invoke(o));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}).collect(Collectors.joining(" "));
	}
}
