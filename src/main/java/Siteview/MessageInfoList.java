/*
 * Collects ErrorInfo entries in the order they are added, and answers questions about them by
 * scanning the whole list each time. An entry counts as a warning or an error by its own IsWarning
 * flag alone, so the same list can hold both. Add(MessageInfoList) appends the other list's
 * entries in that list's order.
 */
package Siteview;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;

/**
 * Errors and warnings, in the order they were reported.
 */
public class MessageInfoList implements ICollection
{
    /**
     * Every entry is an ErrorInfo; HasAny and GetErrorsAsString cast on that assumption.
     */
    private ArrayList m_alMessages = new ArrayList();

    public void Add(ErrorInfo info)
    {
        this.m_alMessages.Add(info);
    }

    public void Add(MessageInfoList list)
    {
        IEnumerator it = list.GetEnumerator();
        while (it.MoveNext())
        {
            this.m_alMessages.Add(it.get_Current());
        }
    }

    public void AddError(String strMessage, String strSource, ErrorSeverity severity)
    {
        ErrorInfo info = new ErrorInfo();
        info.set_Message(strMessage);
        info.set_Source(strSource);
        info.set_Severity(severity);
        this.m_alMessages.Add(info);
    }

    public void Clear()
    {
        this.m_alMessages.Clear();
    }

    /**
     * Errors are the entries whose IsWarning is false, so this is HasAny(false).
     */
    public boolean get_HasErrors()
    {
        return this.HasAny(false);
    }

    public boolean get_HasWarnings()
    {
        return this.HasAny(true);
    }

    /**
     * Returns at the first entry whose flag matches, so an empty list gives false for both errors
     * and warnings.
     */
    private boolean HasAny(boolean bWarning)
    {
        IEnumerator it = this.m_alMessages.GetEnumerator();
        while (it.MoveNext())
        {
            if (((ErrorInfo) it.get_Current()).get_IsWarning() == bWarning)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The messages of the errors, one a line; warnings are left out.
     */
    public String GetErrorsAsString()
    {
        StringBuilder builder = new StringBuilder();
        IEnumerator it = this.m_alMessages.GetEnumerator();
        while (it.MoveNext())
        {
            ErrorInfo info = (ErrorInfo) it.get_Current();
            if (!info.get_IsWarning())
            {
                builder.append(info.get_Message()).append(System.lineSeparator());
            }
        }
        // The trim drops the separator after the last message, so a list with no errors yields "".
        return builder.toString().trim();
    }

    public int get_Count()
    {
        return this.m_alMessages.get_Count();
    }

    public IEnumerator GetEnumerator()
    {
        return this.m_alMessages.GetEnumerator();
    }
}
