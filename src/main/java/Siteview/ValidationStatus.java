/*
 * Two status values, declared as Validating, then FindingConflictsWithDb.
 */
package Siteview;

public enum ValidationStatus
{
    Validating,
    FindingConflictsWithDb
}
