/*
 * Extends SiteviewException with a message list. The constructor does not set it, so the list
 * stays null until set_MessageInfoList is called.
 */
package Siteview;

/**
 * Carries every message of a failed validation.
 */
public class SiteviewValidationException extends SiteviewException
{
    private MessageInfoList m_msgList;

    public SiteviewValidationException(String strMessage, String strSource, system.Exception inner)
    {
        super(strMessage, strSource, inner);
    }

    public MessageInfoList get_MessageInfoList()
    {
        return this.m_msgList;
    }

    public void set_MessageInfoList(MessageInfoList value)
    {
        this.m_msgList = value;
    }
}
