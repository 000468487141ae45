package Siteview.BusinessLogic;

import Siteview.StringUtils;

import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * A business object: its fields and where its rows live. "Internal" storage is a table of this
 * database; "ExternalTable" storage is a linked table of the external connection named by
 * ExternalSourceName. The members of a group ("Incident", "Incident.Task") share the base's table,
 * which is named by StorageName (the base name when none is set).
 */
public class BusinessObjectDef extends FieldDefContainer
{
    private String m_strStorageSource = "Internal";
    private String m_strStorageName = "";
    private boolean m_bLinkedTable;
    private String m_strExternalSourceName = "";
    private boolean m_bMasterObject = true;

    public BusinessObjectDef()
    {
        super(get_ClassName());
    }

    public static String get_ClassName()
    {
        return "BusinessObjectDef";
    }

    /**
     * The group's base name: "Incident.Task" gives "Incident".
     */
    public static String BaseName(String strName)
    {
        int nDot = strName.indexOf('.');
        return (nDot < 0) ? strName : strName.substring(0, nDot);
    }

    protected void WriteContent(XmlWriter writer)
    {
        writer.WriteAttributeString("StorageSource", this.m_strStorageSource);
        writer.WriteAttributeString("StorageName", this.m_strStorageName);
        writer.WriteAttributeString("LinkedTable", String.valueOf(this.m_bLinkedTable));
        writer.WriteAttributeString("ExternalSourceName", this.m_strExternalSourceName);
        writer.WriteAttributeString("MasterObject", String.valueOf(this.m_bMasterObject));
        super.WriteContent(writer);
    }

    protected void ReadContent(XmlElement element)
    {
        this.m_strStorageSource = element.GetAttribute("StorageSource");
        this.m_strStorageName = element.GetAttribute("StorageName");
        this.m_bLinkedTable = Boolean.parseBoolean(element.GetAttribute("LinkedTable"));
        this.m_strExternalSourceName = element.GetAttribute("ExternalSourceName");
        this.m_bMasterObject = Boolean.parseBoolean(element.GetAttribute("MasterObject"));
        super.ReadContent(element);
    }

    public String get_StorageSource()
    {
        return this.m_strStorageSource;
    }

    public void set_StorageSource(String value)
    {
        this.m_strStorageSource = value;
    }

    public String get_StorageName()
    {
        return StringUtils.IsEmpty(this.m_strStorageName) ? BaseName(this.get_Name()) : this.m_strStorageName;
    }

    public void set_StorageName(String value)
    {
        this.m_strStorageName = value;
    }

    public boolean get_IsLinkedTable()
    {
        return this.m_bLinkedTable;
    }

    public void set_IsLinkedTable(boolean value)
    {
        this.m_bLinkedTable = value;
    }

    public String get_ExternalSourceName()
    {
        return this.m_strExternalSourceName;
    }

    public void set_ExternalSourceName(String value)
    {
        this.m_strExternalSourceName = value;
    }

    public Boolean get_MasterObject()
    {
        return this.m_bMasterObject;
    }

    public void set_MasterObject(boolean value)
    {
        this.m_bMasterObject = value;
    }
}
