/*
 * Stores, for each definition key "type.id", whether this perspective shows the base version or
 * its own override, and writes that map as one View element per entry. A key with no entry counts
 * as Base, so a perspective overrides only what it names. GetViewInfoForDefinitionById turns the
 * behaviour into the perspective name under which the repository keeps the version to read.
 */
package Siteview.BusinessLogic;

import Siteview.DefinitionObject;
import Siteview.ViewOverrideInfo;
import Siteview.Xml.ViewBehavior;

import system.Collections.Hashtable;
import system.Collections.IEnumerator;
import system.Xml.XmlElement;
import system.Xml.XmlWriter;

/**
 * A perspective: for each definition (type and id) it either shows the base definition or
 * overrides it with its own version, kept under the perspective's name.
 */
public class PerspectiveDef extends DefinitionObject implements IPerspectiveDef
{
    /**
     * Keys are type, a dot and id; setting the same key again replaces its behaviour.
     */
    private Hashtable m_htViews = new Hashtable();

    public PerspectiveDef()
    {
        super(get_ClassName());
    }

    public static String get_ClassName()
    {
        return "PerspectiveDef";
    }

    protected void WriteContent(XmlWriter writer)
    {
        IEnumerator it = this.m_htViews.get_Keys().GetEnumerator();
        while (it.MoveNext())
        {
            String strKey = (String) it.get_Current();
            writer.WriteStartElement("View");
            writer.WriteAttributeString("Key", strKey);
            // Written with toString and read back with ViewBehavior.valueOf, so those two must
            // give the same text.
            writer.WriteAttributeString("Behavior", this.m_htViews.get_Item(strKey).toString());
            writer.WriteEndElement();
        }
    }

    protected void ReadContent(XmlElement element)
    {
        IEnumerator it = element.get_ChildNodes().GetEnumerator();
        while (it.MoveNext())
        {
            XmlElement view = (XmlElement) it.get_Current();
            // Reading adds to the map without clearing it; when two View elements share a key, the
            // later one wins.
            this.m_htViews.set_Item(view.GetAttribute("Key"), ViewBehavior.valueOf(view.GetAttribute("Behavior")));
        }
    }

    public void SetViewForDefinitionById(String strType, String strId, ViewBehavior behavior)
    {
        this.m_htViews.set_Item(strType + "." + strId, behavior);
    }

    public ViewOverrideInfo GetViewForDefinitionById(String strType, String strId)
    {
        ViewBehavior behavior = (ViewBehavior) this.m_htViews.get_Item(strType + "." + strId);
        return new ViewOverrideInfo((behavior == null) ? ViewBehavior.Base : behavior);
    }

    /**
     * The id stays; the perspective becomes "(Base)" for a base view or this perspective's name
     * for an override.
     */
    public void GetViewInfoForDefinitionById(String strType, String[] strId, String[] strPerspective, ViewBehavior[] behavior)
    {
        behavior[0] = this.GetViewForDefinitionById(strType, strId[0]).get_ViewBehavior();
        // Example: perspective "Sales" with "BusinessObjectDef.42" set to Override gives "Sales";
        // any other behaviour gives "(Base)". strId[0] is read but left as it was.
        strPerspective[0] = (behavior[0] == ViewBehavior.Override) ? this.get_Name() : "(Base)";
    }
}
