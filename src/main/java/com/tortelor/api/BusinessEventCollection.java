/*
 * A BaseCollection of activity rows whose event type is non-empty, built by GXInterop.
 */
package com.tortelor.api;

public class BusinessEventCollection extends BaseCollection
{
}
