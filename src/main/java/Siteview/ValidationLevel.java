/*
 * Four validation levels; the constants carry nothing beyond their names.
 */
package Siteview;

public enum ValidationLevel
{
    All,
    NewAndModified,
    Modified,
    New
}
