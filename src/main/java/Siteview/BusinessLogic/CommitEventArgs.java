/*
 * Carries one progress report: the placeholder and status are fixed at construction, and the total
 * and current position are set later through SetCount.
 */
package Siteview.BusinessLogic;

import Siteview.PlaceHolder;
import Siteview.ValidationStatus;

import system.EventArgs;

/**
 * Progress of a validation: which definition, at which step, and how far along.
 */
public class CommitEventArgs extends EventArgs
{
    private PlaceHolder m_holder;
    private ValidationStatus m_status;
    private int m_nTotal;
    private int m_nCurrent;

    public CommitEventArgs(PlaceHolder holder, ValidationStatus status)
    {
        this.m_holder = holder;
        this.m_status = status;
    }

    /**
     * Until this is called both counts stay zero; the Integer arguments are unboxed, so passing
     * null throws NullPointerException.
     */
    public void SetCount(Integer nTotal, Integer nCurrent)
    {
        this.m_nTotal = nTotal;
        this.m_nCurrent = nCurrent;
    }

    public PlaceHolder get_PlaceHolder()
    {
        return this.m_holder;
    }

    public ValidationStatus get_Status()
    {
        return this.m_status;
    }

    public int get_Total()
    {
        return this.m_nTotal;
    }

    public int get_Current()
    {
        return this.m_nCurrent;
    }
}
