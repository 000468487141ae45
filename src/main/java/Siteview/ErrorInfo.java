/*
 * One message record holding text, source and severity, plus a warning flag fixed at construction
 * because it has no setter. The defaults are an empty message and source, Normal severity, and not
 * a warning.
 */
package Siteview;

public class ErrorInfo
{
    private boolean m_bWarning;
    private String m_strMessage = "";
    private String m_strSource = "";
    private ErrorSeverity m_severity = ErrorSeverity.Normal;

    public ErrorInfo()
    {
        this(false);
    }

    /**
     * AddWarning in SchemaChangeManager passes true here.
     */
    public ErrorInfo(boolean bWarning)
    {
        this.m_bWarning = bWarning;
    }

    public boolean get_IsWarning()
    {
        return this.m_bWarning;
    }

    public String get_Message()
    {
        return this.m_strMessage;
    }

    public void set_Message(String value)
    {
        this.m_strMessage = value;
    }

    public String get_Source()
    {
        return this.m_strSource;
    }

    public void set_Source(String value)
    {
        this.m_strSource = value;
    }

    public ErrorSeverity get_Severity()
    {
        return this.m_severity;
    }

    public void set_Severity(ErrorSeverity value)
    {
        this.m_severity = value;
    }
}
