-- What a workflow server holds after deployment: the tables, then the deployed data.
runscript from 'classpath:workflow.sql';

insert into WF_SETTING (ID, "VALUE") values (1, 'en'), (2, 'dd/MM/yyyy'), (3, 'smtp.localhost');
insert into WF_CALENDAR (ID, NAME) values (1, 'Standard'), (2, 'Extended');

insert into WF_USER (ID, NAME, EMAIL, PASSWORD) values ('admin', 'Administrator', 'admin@localhost', 'admin'),
	('alice', 'Alice', 'alice@localhost', 'alice'), ('bob', 'Robert', 'bob@localhost', 'bob'),
	('carol', 'Carol', 'carol@localhost', 'carol');
insert into WF_ROLE (ID, NAME, PARENT_ID) values (1, 'Manager', 0), (2, 'Clerk', 1), (3, 'Auditor', 0);
insert into WF_USER_ROLE (USER_ID, ROLE_ID) values ('alice', 1), ('bob', 2), ('carol', 2), ('carol', 3);
insert into WF_UNIT_DEFINITION (NAME, DESCRIPTION, TYPE) values ('Branch', 'Branch office', 1);
insert into WF_UNIT (DEFINITION, NAME, DESCRIPTION) values ('Branch', 'North', 'North office'),
	('Branch', 'South', 'South office');
insert into WF_USER_UNIT (USER_ID, DEFINITION, UNIT) values ('alice', 'Branch', 'North'), ('bob', 'Branch', 'North'),
	('carol', 'Branch', 'South');

insert into WF_PROCESS (ID, NAME, DESCRIPTION, VERSION, STATE, CREATED, UPDATED, IS_MAIN, CALENDAR_ID) values
	(1, 'Purchase', 'Purchase request', 2, 'enabled', timestamp '2026-01-05 09:00:00', timestamp '2026-02-01 10:30:00', true, 1),
	(2, 'Archive', 'Archive of records', 1, 'disabled', timestamp '2026-01-10 09:00:00', timestamp '2026-01-10 09:00:00', false, 0);
insert into WF_ACTIVITY (PROCESS_ID, ID, NAME, CLS, IS_INITIAL, IS_FINAL, APPLICATION, PREVIEW_APPLICATION,
	QUERY_APPLICATION, CAN_COLLABORATE, CAN_DELEGATE, WORK_WITH_DOCUMENTS, ADHOC, SELECTABLE_FOR_ADHOC) values
	(1, 1, 'Start', 1, true, false, '', '', '', false, false, false, false, false),
	(1, 2, 'Request', 2, false, false, 'wrequest', 'wrequestview', 'wrequestquery', true, true, true, false, true),
	(1, 3, 'Approve', 2, false, false, 'wapprove', '', '', false, true, true, false, false),
	(1, 4, 'Order', 2, false, false, 'worder', '', '', false, false, false, true, false),
	(1, 5, 'End', 3, false, true, '', '', '', false, false, false, false, false),
	(2, 1, 'Start', 1, true, false, '', '', '', false, false, false, false, false),
	(2, 2, 'Store', 2, false, false, 'wstore', '', '', false, false, false, false, false),
	(2, 3, 'End', 3, false, true, '', '', '', false, false, false, false, false);
insert into WF_ACTIVITY (PROCESS_ID, ID, NAME, CLS, EVENT_TYPE, EVENT_TRIGGER, EVENT_TARGET, INTERRUPTS, TIMER_TYPE) values
	(1, 6, 'ApprovalTimeout', 4, 'intermediate', 'TI', 3, 1, 'duration'),
	(1, 7, 'Cancel', 4, 'intermediate', 'SI', 0, 0, '');
insert into WF_TRANSITION (PROCESS_ID, FROM_ID, TO_ID, KIND) values (1, 1, 2, ''), (1, 2, 3, ''), (1, 3, 4, ''),
	(1, 4, 5, ''), (1, 3, 2, 'O'), (1, 6, 5, ''), (2, 1, 2, ''), (2, 2, 3, '');
insert into WF_ACTIVITY_ROLE (PROCESS_ID, ACTIVITY_ID, ROLE_ID) values (1, 2, 2), (1, 3, 1), (1, 4, 2);
insert into WF_ATTRIBUTE (PROCESS_ID, ACTIVITY_ID, NAME, "VALUE") values (1, 0, 'Department', 'Purchasing'),
	(1, 0, 'Priority', 'normal'), (1, 3, 'Limit', '1000');
insert into WF_DOCUMENT_DEFINITION (ID, NAME) values (1, 'Quote'), (2, 'Invoice');
insert into WF_DOCUMENT_ACTION (PROCESS_ID, ACTIVITY_ID, DOCUMENT_DEFINITION_ID, ACTION, REQUIRED) values
	(1, 0, 1, 1, false), (1, 0, 1, 2, false), (1, 2, 1, 2, true), (1, 3, 1, 1, true), (1, 3, 1, 3, false),
	(1, 4, 2, 2, true);
insert into WF_DATA_DEFINITION (PROCESS_ID, NAME, TYPE, LENGTH, DIMENSION) values (1, 'Amount', 'N', 10, 0),
	(1, 'Requester', 'C', 40, 0), (1, 'Approved', 'B', 1, 0), (1, 'DueDate', 'D', 8, 0), (1, 'ReceivedAt', 'T', 16, 0),
	(1, 'Items', 'C', 20, 10);

insert into WF_DOCUMENT (ID, VERSION, NAME, STATE, AUTHOR, CREATED, UPDATED, DOCUMENT_DEFINITION_ID, COMMENTS, CONTENT)
	values (1, 1, 'quote.txt', 'draft', 'bob', timestamp '2026-03-02 11:00:00', timestamp '2026-03-02 11:00:00', 1,
	'First quote', stringtoutf8('Quote: 12 chairs, 1200 EUR'));
