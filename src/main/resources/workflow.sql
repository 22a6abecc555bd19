-- The workflow server's tables. Text columns are never null, dates may be.
create table if not exists WF_SETTING (ID smallint primary key, "VALUE" varchar not null default '');
create table if not exists WF_CALENDAR (ID smallint primary key, NAME varchar not null default '');
create table if not exists WF_USER (ID varchar primary key, NAME varchar not null default '', EMAIL varchar not null default '',
	PASSWORD varchar not null default '');
create table if not exists WF_SESSION (HANDLE varchar primary key, USER_ID varchar not null default '',
	AUTO_REBUILD boolean default false);
create table if not exists WF_ROLE (ID smallint primary key, NAME varchar not null default '', PARENT_ID smallint default 0);
create table if not exists WF_USER_ROLE (USER_ID varchar not null default '', ROLE_ID smallint);
create table if not exists WF_UNIT_DEFINITION (NAME varchar primary key, DESCRIPTION varchar not null default '',
	TYPE tinyint default 0);
create table if not exists WF_UNIT (DEFINITION varchar not null default '', NAME varchar not null default '',
	DESCRIPTION varchar not null default '');
create table if not exists WF_USER_UNIT (USER_ID varchar not null default '', DEFINITION varchar not null default '',
	UNIT varchar not null default '');
create table if not exists WF_PROCESS (ID smallint primary key, NAME varchar not null default '',
	DESCRIPTION varchar not null default '', VERSION smallint default 1, STATE varchar not null default '',
	CREATED timestamp, UPDATED timestamp, IS_MAIN boolean default false, CALENDAR_ID smallint default 0);
create table if not exists WF_ACTIVITY (PROCESS_ID smallint, ID smallint, NAME varchar not null default '',
	CLS tinyint default 0, IS_INITIAL boolean default false, IS_FINAL boolean default false, SUBPROCESS_ID smallint default 0,
	APPLICATION varchar not null default '', PREVIEW_APPLICATION varchar not null default '',
	QUERY_APPLICATION varchar not null default '', CAN_COLLABORATE boolean default false,
	CAN_DELEGATE boolean default false, WORK_WITH_DOCUMENTS boolean default false, ADHOC boolean default false,
	SELECTABLE_FOR_ADHOC boolean default false, EVENT_TYPE varchar not null default '',
	EVENT_TRIGGER varchar not null default '', EVENT_TARGET smallint default 0, INTERRUPTS tinyint default 0,
	TIMER_TYPE varchar not null default '');
create table if not exists WF_TRANSITION (PROCESS_ID smallint, FROM_ID smallint, TO_ID smallint,
	KIND varchar not null default '');
create table if not exists WF_ACTIVITY_ROLE (PROCESS_ID smallint, ACTIVITY_ID smallint, ROLE_ID smallint);
create table if not exists WF_ATTRIBUTE (PROCESS_ID smallint, ACTIVITY_ID smallint, NAME varchar not null default '',
	"VALUE" varchar not null default '');
create table if not exists WF_DOCUMENT_DEFINITION (ID bigint primary key, NAME varchar not null default '');
create table if not exists WF_DOCUMENT_ACTION (PROCESS_ID smallint, ACTIVITY_ID smallint, DOCUMENT_DEFINITION_ID bigint,
	ACTION smallint, REQUIRED boolean default false);
create table if not exists WF_DATA_DEFINITION (PROCESS_ID smallint, NAME varchar not null default '',
	TYPE varchar not null default '', LENGTH smallint default 0, DIMENSION smallint default 0);
create table if not exists WF_INSTANCE (ID bigint primary key, PROCESS_ID smallint, SUBJECT varchar not null default '',
	CREATED timestamp, ENDED timestamp, WARNING_TIME timestamp, DEADLINE_TIME timestamp, PRIORITY tinyint default 0,
	STATE varchar not null default '', CALENDAR_ID smallint default 0, PARENT_ID bigint default 0,
	PARENT_WORKITEM_ID bigint default 0, OWNER varchar not null default '', COMMENTS varchar not null default '');
create table if not exists WF_DATA (INSTANCE_ID bigint, NAME varchar not null default '', IDX smallint,
	"VALUE" varchar not null default '');
create table if not exists WF_WORKITEM (ID bigint primary key, INSTANCE_ID bigint, ACTIVITY_ID smallint,
	STATE varchar not null default '', USER_ID varchar not null default '', CREATED timestamp);
create table if not exists WF_PREASSIGNMENT (INSTANCE_ID bigint, ACTIVITY_ID smallint, USER_ID varchar not null default '');
create table if not exists WF_INSTANCE_UNIT (INSTANCE_ID bigint, DEFINITION varchar not null default '',
	UNIT varchar not null default '');
create table if not exists WF_EVENT_INSTANCE (ID bigint primary key, INSTANCE_ID bigint, ACTIVITY_ID smallint,
	CREATED timestamp);
create table if not exists WF_DOCUMENT (ID bigint, VERSION int, NAME varchar not null default '',
	STATE varchar not null default '', AUTHOR varchar not null default '', CREATED timestamp, UPDATED timestamp,
	DOCUMENT_DEFINITION_ID bigint default 0, CHECKED_OUT_BY varchar not null default '', CHECKED_OUT_AT timestamp,
	COMMENTS varchar not null default '', SIGNATURE varchar not null default '', CONTENT varbinary,
	primary key (ID, VERSION));
create table if not exists WF_INSTANCE_DOCUMENT (INSTANCE_ID bigint, DOCUMENT_ID bigint);
