/*
 * Two view behaviors; a perspective's View element names one, as in Behavior='Override'.
 */
package Siteview.Xml;

public enum ViewBehavior
{
    Base,
    Override
}
