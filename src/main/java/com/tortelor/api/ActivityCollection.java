/*
 * A BaseCollection that GXInterop fills with activities built from rows.
 */
package com.tortelor.api;

public class ActivityCollection extends BaseCollection
{
}
