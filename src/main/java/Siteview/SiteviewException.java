/*
 * Wraps an inner cause with a message, and keeps a separate source name such as "FileSettings" or
 * "DbOrchestrator".
 */
package Siteview;

public class SiteviewException extends system.Exception
{
    private String m_strSource;

    public SiteviewException(String strMessage, String strSource, Throwable inner)
    {
        super(strMessage, inner);
        this.m_strSource = strSource;
    }

    public String get_Source()
    {
        return this.m_strSource;
    }
}
