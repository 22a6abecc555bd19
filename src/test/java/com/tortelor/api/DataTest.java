/*
 * Checks that typed values and array elements in application data survive a round trip to the
 * server, and that instances can be selected by a data value. It also checks that document
 * instances are shared once, can be read, and can be checked in, undone or removed only by the
 * user holding the checkout. Reads go through data() and quote(), which build new objects on every
 * call, so each assertion sees stored state. code() is 0 after a call that succeeded and an Error
 * constant after one that failed.
 */
package com.tortelor.api;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest extends WorkflowTest
{
	/**
	 * JUnit creates this directory before each test and deletes it afterwards, so files written by
	 * Read and CheckOut do not carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ProcessInstance create()
	{
		return server.GetProcessDefinitionById((short) 1).CreateInstance();
	}

	/**
	 * The instance is reloaded by id on every call, so a value set through one ApplicationData
	 * object is read back through another one; a match therefore shows the value reached the
	 * server.
	 */
	private ApplicationData data(ProcessInstance instance, String name)
	{
		return server.GetProcessInstanceById(instance.getId()).GetApplicationDataByName(name);
	}

	/**
	 * Every call returns a new DocumentInstance loaded with Load(1, 1), so after a change made on
	 * another object it shows the stored state.
	 */
	private DocumentInstance quote()
	{
		DocumentInstance document = new DocumentInstance();
		document.Load(1, 1);
		return document;
	}

	@Test
	public void anInstanceHasTheDataOfItsDefinition()
	{
		ProcessInstance instance = create();
		assertEquals("Amount Approved DueDate Items ReceivedAt Requester", names(instance.getApplicationData()));
		ApplicationData items = instance.GetApplicationDataByName("Items");
		assertEquals("C", items.getType());
		assertEquals(20, items.getLength());
		assertEquals(10, items.getDimension());
		// An unknown name gives null rather than an exception, and the error is left on the
		// instance for code() to read.
		assertNull(instance.GetApplicationDataByName("Color"));
		assertEquals(Error.NOT_FOUND, code(instance));
	}

	@Test
	public void eachValueReadsBackAsItWasSet()
	{
		ProcessInstance instance = create();
		// Unset values differ by type: character data reads as an empty string, numeric and date
		// data read as null, and boolean data reads as false.
		assertEquals("", data(instance, "Requester").getCharacterValue());
		assertNull(data(instance, "Amount").getNumericValue());
		assertNull(data(instance, "DueDate").getDateValue());
		assertFalse(data(instance, "Approved").getBooleanValue());

		// day is a java.sql.Date with no time part, while moment carries milliseconds; Date.equals
		// compares getTime, so the checks below show that date-time values keep every millisecond.
		Date day = java.sql.Date.valueOf("2026-12-24"), moment = new Date(1800000000123L);
		data(instance, "Requester").setCharacterValue("Alice");
		// BigDecimal.equals also compares scale, so the value must come back as 1200.50 with two
		// decimals and not as 1200.5.
		data(instance, "Amount").setNumericValue(new BigDecimal("1200.50"));
		data(instance, "Approved").setBooleanValue(true);
		data(instance, "DueDate").setDateValue(day);
		data(instance, "ReceivedAt").setDateTimeValue(moment);
		assertEquals("Alice", data(instance, "Requester").getValue());
		assertEquals(new BigDecimal("1200.50"), data(instance, "Amount").getNumericValue());
		assertTrue(data(instance, "Approved").getBooleanValue());
		assertEquals(day, data(instance, "DueDate").getDateValue());
		assertEquals(moment, data(instance, "ReceivedAt").getDateTimeValue());
		data(instance, "Approved").setBooleanValue(false);
		assertFalse(data(instance, "Approved").getBooleanValue());
	}

	@Test
	public void arraysAddSetRemoveAndClearElements()
	{
		ProcessInstance instance = create();
		ApplicationData items = data(instance, "Items");
		// Trace: three Add calls give chair, desk, lamp; SetValue at index 1 gives chair, table,
		// lamp; Remove at index 0 leaves table, lamp. Indexes are zero-based, and later elements
		// shift down by one.
		items.Add("chair");
		items.Add("desk");
		items.Add("lamp");
		items.SetValue((short) 1, "table");
		assertEquals(3, data(instance, "Items").getCount());
		assertEquals("table", data(instance, "Items").GetValue((short) 1));
		items.Remove((short) 0);
		assertEquals(2, items.getCount());
		assertEquals("table", items.GetValue((short) 0));
		assertEquals("lamp", items.GetValue((short) 1));
		items.Clear();
		assertEquals(0, items.getCount());
	}

	@Test
	public void instancesAreListedByTheirData()
	{
		ProcessInstance first = create(), second = create();
		data(first, "Requester").setValue("Alice");
		data(second, "Requester").setValue("Robert");
		Filter filter = new Filter();
		filter.setApplicationDataName("Requester");
		filter.setApplicationDataValue("Robert");
		assertEquals(String.valueOf(second.getId()), ids(server.ListProcessInstances(filter)));
	}

	@Test
	public void documentsAreSharedOnceAndRead() throws Exception
	{
		ProcessInstance instance = create();
		assertEquals("", ids(instance.getDocumentInstances()));
		quote().Share(instance);
		DocumentInstance document = quote();
		// Sharing the same document again fails with ALREADY_EXISTS and adds no second entry, as
		// the list with one id shows.
		document.Share(instance);
		assertEquals(Error.ALREADY_EXISTS, code(document));
		assertEquals("1", ids(instance.getDocumentInstances()));

		assertEquals("quote.txt", document.getName());
		assertEquals("draft", document.getState());
		assertEquals("bob", document.getAuthor().getId());
		assertEquals("First quote", document.getComments());
		assertEquals(1, document.getDocumentDefinition().getId());
		assertEquals("", document.getCheckedOutBy().getId());
		// Compared through getTime because Timestamp.equals accepts only another Timestamp, so
		// comparing the objects themselves could fail even when the instants match.
		assertEquals(java.sql.Timestamp.valueOf("2026-03-02 11:00:00").getTime(), document.getCreated().getTime());
		String file = document.Read(server.getConnectedUser(), null, folder.getRoot().getPath());
		assertEquals("Quote: 12 chairs, 1200 EUR", Files.readString(Path.of(file)));
		document.setName("offer.txt");
		assertEquals("offer.txt", document.getName());
		assertEquals("offer.txt", quote().getName());

		DocumentInstance unknown = new DocumentInstance();
		unknown.Load(9, 1);
		assertNull(unknown.Read(server.getConnectedUser(), null, folder.getRoot().getPath()));
		assertEquals(Error.NOT_FOUND, code(unknown));
	}

	@Test
	public void onlyTheHolderOfACheckoutChecksInUndoesOrRemoves() throws Exception
	{
		User alice = server.getConnectedUser(), bob = new User(server, "bob");
		DocumentInstance document = quote();
		document.UndoCheckOut(alice);
		assertEquals(Error.INVALID_STATE, code(document));
		// Trace: alice holds the checkout, so bob's checkout, removal and check-in each fail with
		// INVALID_STATE and leave only version 1. alice's check-in then succeeds and adds version
		// 2.
		String file = document.CheckOut(alice, null, folder.getRoot().getPath());
		assertEquals(0, code(document));
		assertEquals("alice", document.getCheckedOutBy().getId());
		assertNotNull(document.getCheckedOutAt());
		document.CheckOut(bob, null, folder.getRoot().getPath());
		assertEquals(Error.INVALID_STATE, code(document));
		document.Remove(bob);
		assertEquals(Error.INVALID_STATE, code(document));
		Files.writeString(Path.of(file), "Quote: 12 chairs, 1100 EUR");
		document.CheckIn(bob, null, file);
		assertEquals(Error.INVALID_STATE, code(document));
		assertEquals("1", join(document.getVersions(), "getVersion"));
		document.CheckIn(alice, null, file);
		assertEquals(0, code(document));

		assertEquals("1 2", join(document.getVersions(), "getVersion"));
		DocumentInstance latest = (DocumentInstance) quote().getVersions().get(1);
		assertEquals(2, latest.getVersion());
		assertEquals("alice", latest.getAuthor().getId());
		assertEquals("", latest.getCheckedOutBy().getId());
		String read = latest.Read(bob, null, folder.newFolder().getPath());
		assertEquals("Quote: 12 chairs, 1100 EUR", Files.readString(Path.of(read)));

		// After alice has checked in, bob may check out and undo. Removal by bob then succeeds
		// because nobody holds the checkout, and a fresh quote() finds no versions left.
		document.CheckOut(bob, null, folder.newFolder().getPath());
		document.UndoCheckOut(bob);
		assertEquals(0, code(document));
		assertEquals("", quote().getCheckedOutBy().getId());
		document.Remove(bob);
		assertEquals(0, code(document));
		assertEquals("", join(quote().getVersions(), "getVersion"));
	}
}
