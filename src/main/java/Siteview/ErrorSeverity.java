/*
 * Message severity; schema failures are reported as Critical, missing-schema warnings as Low.
 */
package Siteview;

public enum ErrorSeverity
{
    Critical,
    Normal,
    Low
}
