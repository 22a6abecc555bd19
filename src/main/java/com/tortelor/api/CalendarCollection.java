/*
 * A BaseCollection of calendars that GXInterop lists from WF_CALENDAR, by id or by name.
 */
package com.tortelor.api;

public class CalendarCollection extends BaseCollection
{
}
