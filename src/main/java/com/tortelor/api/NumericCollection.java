/*
 * Declares no members, so all its behavior comes from BaseCollection.
 */
package com.tortelor.api;

public class NumericCollection extends BaseCollection
{
}
