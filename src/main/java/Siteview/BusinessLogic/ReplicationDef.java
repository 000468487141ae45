/*
 * Holds one flag, whether replication is enabled, written and read as the EnableReplication
 * attribute. The setter records a dirty mark only when the value really changes.
 */
package Siteview.BusinessLogic;

import Siteview.DefinitionObject;

import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * Whether the database is replicated. A change to the setting marks the definition dirty until it
 * is read again.
 */
public class ReplicationDef extends DefinitionObject
{
    private boolean m_bEnableReplication;
    private boolean m_bDefDirty;

    public ReplicationDef()
    {
        super(get_ClassName());
    }

    public static String get_ClassName()
    {
        return "ReplicationDef";
    }

    protected void WriteContent(XmlWriter writer)
    {
        writer.WriteAttributeString("EnableReplication", String.valueOf(this.m_bEnableReplication));
    }

    protected void ReadContent(XmlElement element)
    {
        // parseBoolean yields true only for the text "true" (case ignored) and false for anything
        // else.
        this.m_bEnableReplication = Boolean.parseBoolean(element.GetAttribute("EnableReplication"));
    }

    public boolean get_EnableReplication()
    {
        return this.m_bEnableReplication;
    }

    public void set_EnableReplication(boolean value)
    {
        // Or-assign: true to false sets the mark, and setting false again leaves it set; this
        // class has no step that clears it.
        this.m_bDefDirty |= (value != this.m_bEnableReplication);
        this.m_bEnableReplication = value;
    }

    public boolean get_IsDefDirty()
    {
        return this.m_bDefDirty;
    }
}
