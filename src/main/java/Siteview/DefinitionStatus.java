/*
 * Pairs a definition with its DefStatus and the status of its parent, starting at NotFound with no
 * definition or parent.
 */
package Siteview;

public class DefinitionStatus
{
    private DefStatus m_status = DefStatus.NotFound;
    private IDefinition m_def;
    private DefinitionStatus m_parentStatus;

    /**
     * Shallow copy: the definition and parent status are shared with the original, and only the
     * holder is new.
     */
    public DefinitionStatus Clone()
    {
        DefinitionStatus status = new DefinitionStatus();
        status.m_status = this.m_status;
        status.m_def = this.m_def;
        status.m_parentStatus = this.m_parentStatus;
        return status;
    }

    public DefStatus get_Status()
    {
        return this.m_status;
    }

    public void set_Status(DefStatus value)
    {
        this.m_status = value;
    }

    public IDefinition get_Definition()
    {
        return this.m_def;
    }

    public void set_Definition(IDefinition value)
    {
        this.m_def = value;
    }

    public DefinitionStatus get_ParentStatus()
    {
        return this.m_parentStatus;
    }

    public void set_ParentStatus(DefinitionStatus value)
    {
        this.m_parentStatus = value;
    }
}
