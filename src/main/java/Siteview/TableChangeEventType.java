/*
 * Names three kinds of table change an event can carry.
 */
package Siteview;

public enum TableChangeEventType
{
    TableCreate,
    TableModifyStructure,
    TableRemove
}
