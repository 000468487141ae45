/*
 * Holds a counter definition's reset frequency and starting value, and writes them to and reads
 * them from XML attributes.
 */
package Siteview.BusinessLogic;

import Siteview.DefinitionObject;

import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * A counter of the application definitions: how often it resets and the value it starts from.
 */
public class CounterDef extends DefinitionObject
{
    /**
     * These defaults stand until ReadContent or a setter replaces them.
     */
    private String m_strResetFrequency = "Never";
    private int m_nStartResetsFrom = 1;

    public CounterDef()
    {
        super("CounterDef");
    }

    protected void WriteContent(XmlWriter writer)
    {
        writer.WriteAttributeString("ResetFrequency", this.m_strResetFrequency);
        writer.WriteAttributeString("StartResetsFrom", String.valueOf(this.m_nStartResetsFrom));
    }

    /**
     * Reads back the two attributes that WriteContent writes.
     */
    protected void ReadContent(XmlElement element)
    {
        this.m_strResetFrequency = element.GetAttribute("ResetFrequency");
        // parseInt throws NumberFormatException when the attribute text is not an integer,
        // including when it is empty.
        this.m_nStartResetsFrom = Integer.parseInt(element.GetAttribute("StartResetsFrom"));
    }

    public String get_ResetFrequency()
    {
        return this.m_strResetFrequency;
    }

    public void set_ResetFrequency(String value)
    {
        this.m_strResetFrequency = value;
    }

    public int get_StartResetsFrom()
    {
        return this.m_nStartResetsFrom;
    }

    public void set_StartResetsFrom(int value)
    {
        this.m_nStartResetsFrom = value;
    }
}
