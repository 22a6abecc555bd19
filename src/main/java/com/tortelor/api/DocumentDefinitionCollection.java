/*
 * A BaseCollection of distinct document definitions referenced by a process's or activity's
 * document actions.
 */
package com.tortelor.api;

public class DocumentDefinitionCollection extends BaseCollection
{
}
