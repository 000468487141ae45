/*
 * A definition's status; DefinitionStatus holds one, starting at NotFound.
 */
package Siteview;

public enum DefStatus
{
    New,
    Modified,
    Renamed,
    Deleted,
    Existing,
    NotFound
}
