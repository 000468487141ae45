/*
 * Checks VersionHolder, which pairs an old and a new version of a definition. RoundTrip writes a
 * holder with ToXml, wraps the text in one Version element and builds a new holder from that
 * element. Details joins the holder's properties with "|" so one string can be compared. The cases
 * cover both versions present, a deletion marker, and an old version alone.
 */
package Siteview.DefinitionTransformation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import Siteview.DefinitionObject;
import Siteview.IDefinition;
import system.Xml.XmlDocument;

public class VersionHolderTest
{
    private static final String OLD = "<BusinessObjectDef ID='B1' Name='Incident' Scope='Team' ScopeOwner='Ops' Alias='Old' MasterObject='true'/>";
    /**
     * NEW keeps OLD's id B1 but changes the name and scope and adds a field; its alias holds
     * escaped &, < and > to check that the text survives the trip.
     */
    private static final String NEW = "<BusinessObjectDef ID='B1' Name='Ticket' Category='Cat' Perspective='P1' Scope='User' ScopeOwner='bob' OriginalScope='Team' OriginalScopeOwner='Ops' LinkedTo='L' Flags='F' Alias='A &amp; &lt;B&gt;' Folder='Dir' AssociatedImage='img' Description='Desc' MasterObject='true'>"
        + "<Field ID='F1' Name='Summary' FieldType='Text' Size='80'/></BusinessObjectDef>";

    private static IDefinition Def(String strXml)
    {
        return DefinitionObject.CreateFromXml("BusinessObjectDef", strXml);
    }

    private static VersionHolder RoundTrip(VersionHolder holder)
    {
        XmlDocument doc = new XmlDocument();
        // The holder's XML is several sibling elements, so it is wrapped in a single root before
        // loading.
        doc.LoadXml("<Version>" + holder.ToXml() + "</Version>");
        return new VersionHolder(doc.get_DocumentElement());
    }

    private static String Details(VersionHolder holder)
    {
        return String.join("|", holder.get_DefType(), holder.get_Name(), holder.get_Id(), holder.get_Category(), holder.get_Perspective(), holder.get_LinkedTo(), "" + holder.get_Scope(), holder.get_ScopeOwner(),
            "" + holder.get_OriginalScope(), holder.get_OriginalScopeOwner(), holder.get_Alias(), holder.get_Desc(), holder.get_Folder(), holder.get_Flags(), holder.get_AssociatedImage());
    }

    @Test
    public void BothVersionsReadBackAsWritten()
    {
        IDefinition defOld = Def(OLD);
        IDefinition defNew = Def(NEW);
        VersionHolder read = RoundTrip(new VersionHolder(defOld, defNew));
        // The details come from the new version; scopes are read back as numbers, and the alias
        // returns unescaped.
        assertEquals("BusinessObjectDef|Ticket|B1|Cat|P1|L|64|bob|32|Ops|A & <B>|Desc|Dir|F|img", Details(read));
        assertEquals(defNew.ToXml(), Def(read.get_NewXml()).ToXml());
        assertEquals(defOld.ToXml(), Def(read.get_OldXml()).ToXml());
        // Writing a holder that was itself read back gives identical XML, so a second trip changes
        // nothing.
        assertEquals(read.ToXml(), RoundTrip(read).ToXml());
        assertTrue(read.get_HasChanged() && read.get_HasNew() && read.get_HasOld() && !read.get_DeleteDef());
    }

    @Test
    public void DeletedHolderWritesOnlyTheMarker()
    {
        VersionHolder holder = new VersionHolder(Def(OLD), Def(NEW));
        holder.set_DeleteDef(true);
        String strXml = holder.ToXml();
        // With DeleteDef set, the text from <NewVersion onward contains no definition XML.
        assertFalse(strXml.substring(strXml.indexOf("<NewVersion")).contains("BusinessObjectDef"));
        VersionHolder read = RoundTrip(holder);
        assertTrue(read.get_DeleteDef() && read.get_HasChanged() && read.get_HasOld());
        assertFalse(read.get_HasNew());
        XmlDocument doc = new XmlDocument();
        doc.LoadXml("<Version><DefinitionDetails Name='X'/><OldVersion/><NewVersion Deleted='true'/></Version>");
        // A NewVersion element marked Deleted='true' is enough on its own to set DeleteDef.
        assertTrue(new VersionHolder(doc.get_DocumentElement()).get_DeleteDef());
    }

    @Test
    public void OldVersionAloneIsNoChange()
    {
        VersionHolder holder = new VersionHolder(Def(OLD), null);
        assertEquals("Incident", holder.get_OldName());
        VersionHolder read = RoundTrip(holder);
        // With no new version, the details come from the old one; the expected string shows the
        // defaults used for category, perspective and original scope.
        assertEquals("BusinessObjectDef|Incident|B1|BusinessObjectDef|(Base)||32|Ops|16|GLOBAL|||||", Details(read));
        assertTrue(read.get_HasOld());
        assertFalse(read.get_HasChanged() || read.get_HasNew());
    }
}
