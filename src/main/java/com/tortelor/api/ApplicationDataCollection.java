/*
 * A BaseCollection of ApplicationData that GXInterop builds for one process instance.
 */
package com.tortelor.api;

public class ApplicationDataCollection extends BaseCollection
{
}
