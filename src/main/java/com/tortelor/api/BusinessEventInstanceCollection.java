/*
 * A BaseCollection of business event instances that GXInterop builds from event instance ids.
 */
package com.tortelor.api;

public class BusinessEventInstanceCollection extends BaseCollection
{
}
