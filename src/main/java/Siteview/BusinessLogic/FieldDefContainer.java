/*
 * Keeps an ordered list of Field definitions and moves it to and from XML: WriteContent appends
 * each field's own XML as raw child markup, and ReadContent builds one Field per child of the
 * element it reads. AddField and ReadContent both append, so reading into a container that already
 * holds fields adds to them rather than replacing them.
 */
package Siteview.BusinessLogic;

import Siteview.DefinitionObject;
import Siteview.IDefinition;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * A definition that holds fields, written as its child elements.
 */
public class FieldDefContainer extends DefinitionObject
{
    /**
     * Fields in the order they were added or read; a name lookup returns the first match, so a
     * later field with the same name is never found by name.
     */
    private ArrayList m_alFields = new ArrayList();

    public FieldDefContainer(String strType)
    {
        super(strType);
    }

    protected void WriteContent(XmlWriter writer)
    {
        IEnumerator it = this.m_alFields.GetEnumerator();
        while (it.MoveNext())
        {
            // WriteRaw emits the text unescaped, so each field's ToXml output goes in as
            // ready-made child elements.
            writer.WriteRaw(((Field) it.get_Current()).ToXml());
        }
    }

    protected void ReadContent(XmlElement element)
    {
        IEnumerator it = element.get_ChildNodes().GetEnumerator();
        while (it.MoveNext())
        {
            // Every child node is cast to XmlElement and read as a "Field" definition, so the
            // element's children are expected to be field elements only.
            this.m_alFields.Add(DefinitionObject.CreateFromElement("Field", (XmlElement) it.get_Current()));
        }
    }

    public void AddField(Field field)
    {
        // Id assignment happens before the field joins the list.
        field.AssignIdIfRequired();
        this.m_alFields.Add(field);
    }

    public ICollection get_Fields()
    {
        // Hands out the live list, not a copy, so adding to it changes this container.
        return this.m_alFields;
    }

    /**
     * The field of that name, case ignored; null when there is none.
     */
    public IDefinition GetFieldOrSubfield(String strName)
    {
        IEnumerator it = this.m_alFields.GetEnumerator();
        while (it.MoveNext())
        {
            Field field = (Field) it.get_Current();
            if (StringStaticWrapper.Compare(field.get_Name(), strName, true) == 0)
            {
                return field;
            }
        }
        return null;
    }
}
