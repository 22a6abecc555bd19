/*
 * A BaseCollection of name/value attributes, which GXInterop fills in name order.
 */
package com.tortelor.api;

public class AttributeCollection extends BaseCollection
{
}
