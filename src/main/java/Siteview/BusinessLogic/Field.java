package Siteview.BusinessLogic;

import Siteview.DefinitionObject;

import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * One field of a business object: its type (Text, Number, Date or Logical) and, for text, its
 * size (0 takes the default size).
 */
public class Field extends DefinitionObject
{
    private String m_strFieldType = "Text";
    private int m_nSize;

    public Field()
    {
        super("Field");
    }

    /**
     * "BusOb.Field" (the part before any ':') splits at its last dot; with no dot the whole
     * part is the field.
     */
    public static void SplitBusObField(String strBusObField, String[] strBusOb, String[] strField)
    {
        strBusObField = strBusObField.split(":", 2)[0];
        int nDot = strBusObField.lastIndexOf('.');
        strBusOb[0] = (nDot < 0) ? "" : strBusObField.substring(0, nDot);
        strField[0] = strBusObField.substring(nDot + 1);
    }

    /**
     * "BusOb.Field:Relationship:LinkBusOb.LinkField": the first part as above, then the
     * relationship and the link field's whole path ("" when absent).
     */
    public static void SplitBusObField(String strBusObField, String[] strBusOb, String[] strField, String[] strRelationship, String[] strLinkField)
    {
        String[] parts = strBusObField.split(":", 3);
        SplitBusObField(parts[0], strBusOb, strField);
        strRelationship[0] = (parts.length > 1) ? parts[1] : "";
        strLinkField[0] = (parts.length > 2) ? parts[2] : "";
    }

    protected void WriteContent(XmlWriter writer)
    {
        writer.WriteAttributeString("FieldType", this.m_strFieldType);
        writer.WriteAttributeString("Size", String.valueOf(this.m_nSize));
    }

    protected void ReadContent(XmlElement element)
    {
        this.m_strFieldType = element.GetAttribute("FieldType");
        this.m_nSize = Integer.parseInt(element.GetAttribute("Size"));
    }

    public String get_FieldType()
    {
        return this.m_strFieldType;
    }

    public void set_FieldType(String value)
    {
        this.m_strFieldType = value;
    }

    public int get_Size()
    {
        return this.m_nSize;
    }

    public void set_Size(int value)
    {
        this.m_nSize = value;
    }
}
