/*
 * Marker type with no members; the repository's perspective lookup returns it.
 */
package Siteview.BusinessLogic;

public interface IPerspectiveDef
{
}
