/*
 * Holds one view behavior, fixed by the constructor, with no setter to change it later.
 */
package Siteview;

import Siteview.Xml.ViewBehavior;

public class ViewOverrideInfo
{
    private ViewBehavior m_behavior;

    public ViewOverrideInfo(ViewBehavior behavior)
    {
        this.m_behavior = behavior;
    }

    public ViewBehavior get_ViewBehavior()
    {
        return this.m_behavior;
    }
}
