/*
 * A BaseCollection of document instances, each holding one id and version pair of WF_DOCUMENT.
 */
package com.tortelor.api;

public class DocumentInstanceCollection extends BaseCollection
{
}
