/*
 * Stores the settings of a connection to an outside database as attributes of its definition
 * element. WriteContent and ReadContent handle the same eleven attributes under the same names, so
 * a definition written by ToXml reads back with equal values. The defaults name the PostgreSQL
 * JDBC driver, a pool of 1 to 10 connections, a fade timeout of 60 and a connection timeout of 30.
 */
package Siteview;

import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * A connection to an outside database: a JDBC URL that carries its user and password, and the
 * pool values its connection type is registered with.
 */
public class ExternalDbConnectionDef extends DefinitionObject
{
    private String m_strConnectionString = "";
    /**
     * The engine and provider defaults apply only to a new object; ReadContent overwrites them
     * with whatever the XML holds, empty if absent.
     */
    private String m_strDbEngine = "PostgreSQL";
    private String m_strProvider = "org.postgresql.Driver";
    private String m_strOwnerName = "";
    private boolean m_bUseSiteviewPooling = true;
    private int m_nMinConnections = 1;
    private int m_nMaxConnections = 10;
    /**
     * False unless ReadContent sets it, as no default is given.
     */
    private boolean m_bHoldConnections;
    private int m_nFadeTimeout = 60;
    private int m_nConnectionTimeout = 30;
    private String m_strAdditionalDbSettings = "";

    public ExternalDbConnectionDef()
    {
        // The type name matches its case in CreateDefinition, so XML written under this element
        // name is read back into this class.
        super(get_ClassName());
    }

    public static String get_ClassName()
    {
        return "ExternalDbConnectionDef";
    }

    protected void WriteContent(XmlWriter writer)
    {
        writer.WriteAttributeString("ConnectionString", this.m_strConnectionString);
        writer.WriteAttributeString("DbEngine", this.m_strDbEngine);
        writer.WriteAttributeString("Provider", this.m_strProvider);
        writer.WriteAttributeString("OwnerName", this.m_strOwnerName);
        // Booleans are written as "true" or "false", which parseBoolean in ReadContent reads back
        // as the same values.
        writer.WriteAttributeString("UseSiteviewPooling", String.valueOf(this.m_bUseSiteviewPooling));
        writer.WriteAttributeString("MinConnections", String.valueOf(this.m_nMinConnections));
        writer.WriteAttributeString("MaxConnections", String.valueOf(this.m_nMaxConnections));
        writer.WriteAttributeString("HoldConnections", String.valueOf(this.m_bHoldConnections));
        writer.WriteAttributeString("FadeTimeout", String.valueOf(this.m_nFadeTimeout));
        writer.WriteAttributeString("ConnectionTimeout", String.valueOf(this.m_nConnectionTimeout));
        writer.WriteAttributeString("AdditionalDbSettings", this.m_strAdditionalDbSettings);
    }

    protected void ReadContent(XmlElement element)
    {
        // Every attribute is expected: a missing number reads as empty text and Integer.parseInt
        // throws NumberFormatException, while a missing boolean reads as false, so
        // UseSiteviewPooling would lose its default of true.
        this.m_strConnectionString = element.GetAttribute("ConnectionString");
        this.m_strDbEngine = element.GetAttribute("DbEngine");
        this.m_strProvider = element.GetAttribute("Provider");
        this.m_strOwnerName = element.GetAttribute("OwnerName");
        this.m_bUseSiteviewPooling = Boolean.parseBoolean(element.GetAttribute("UseSiteviewPooling"));
        this.m_nMinConnections = Integer.parseInt(element.GetAttribute("MinConnections"));
        this.m_nMaxConnections = Integer.parseInt(element.GetAttribute("MaxConnections"));
        this.m_bHoldConnections = Boolean.parseBoolean(element.GetAttribute("HoldConnections"));
        this.m_nFadeTimeout = Integer.parseInt(element.GetAttribute("FadeTimeout"));
        this.m_nConnectionTimeout = Integer.parseInt(element.GetAttribute("ConnectionTimeout"));
        this.m_strAdditionalDbSettings = element.GetAttribute("AdditionalDbSettings");
    }

    /**
     * The JDBC URL, whatever the connection index.
     */
    public String GetConnectionString(int nIndex)
    {
        return this.m_strConnectionString;
    }

    public void set_ConnectionString(String value)
    {
        this.m_strConnectionString = value;
    }

    public String get_DbEngine()
    {
        return this.m_strDbEngine;
    }

    public String get_Provider()
    {
        return this.m_strProvider;
    }

    public String get_OwnerName()
    {
        return this.m_strOwnerName;
    }

    public boolean get_UseSiteviewPooling()
    {
        return this.m_bUseSiteviewPooling;
    }

    public int get_MinConnections()
    {
        return this.m_nMinConnections;
    }

    public int get_MaxConnections()
    {
        return this.m_nMaxConnections;
    }

    public boolean get_HoldConnections()
    {
        return this.m_bHoldConnections;
    }

    public int get_FadeTimeout()
    {
        return this.m_nFadeTimeout;
    }

    public int get_ConnectionTimeout()
    {
        return this.m_nConnectionTimeout;
    }

    public String get_AdditionalDbSettings()
    {
        return this.m_strAdditionalDbSettings;
    }
}
