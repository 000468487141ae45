/*
 * Carries one definition change as an old version and a new version, plus descriptive details such
 * as type, name, ID, scope and folder, and converts it to and from XML. Details come either from
 * live IDefinition objects through ExtractOldInfo and ExtractNewInfo, or from an element read by
 * Deserialize; the new version's details win, and the old one's fill in only when no new version
 * exists. ToXml writes DefinitionDetails, OldVersion and NewVersion, the same children Deserialize
 * looks up by name. For each version a live definition is preferred over the stored XML text, and
 * an empty string stands for "no version" throughout.
 */
package Siteview.DefinitionTransformation;

import Siteview.IDefinition;
import Siteview.PlaceHolder;
import Siteview.Xml.XmlScope;
import Siteview.XmlSafeUtils;
import Siteview.XmlUtils;

import clr.System.StringStaticWrapper;

import system.IO.StringWriter;
import system.Xml.XmlElement;
import system.Xml.XmlTextWriter;
import system.Xml.XmlWriter;

public class VersionHolder
{
    // Fields
    private Boolean m_bDelete;
    /**
     * Starts true in every constructor and changes only through set_IsNewDef; nothing else in the
     * class reads or writes it.
     */
    private Boolean m_bIsNewDef;
    /**
     * When non-null, WriteNewVersion serializes this instead of m_strNew, and get_HasNew and
     * get_HasChanged report true.
     */
    private IDefinition m_defNew;
    /**
     * WriteOldVersion serializes this only while m_strOld is empty, then keeps the result in
     * m_strOld.
     */
    private IDefinition m_defOld;
    /**
     * Scope values are the int categories that XmlScope converts to and from the XML attribute
     * text.
     */
    private int m_OriginalScope;
    private int m_Scope;
    private String m_strAlias;
    private String m_strAssociatedImage;
    private String m_strCategory;
    private String m_strDesc;
    private String m_strFlags;
    private String m_strFolder;
    private String m_strId;
    private String m_strLinkedTo;
    private String m_strName;
    /**
     * Inner XML of the NewVersion element; empty means no new version, and it stays empty for a
     * deleted definition.
     */
    private String m_strNew;
    /**
     * Inner XML of the OldVersion element, or the cached serialization of m_defOld; empty means
     * none.
     */
    private String m_strOld;
    /**
     * Set only by ExtractOldInfo and never written to or read from XML, so a holder built from XML
     * reports an empty old name.
     */
    private String m_strOldName;
    private String m_strOriginalScopeOwner;
    private String m_strPerspective;
    private String m_strScopeOwner;
    private String m_strType;

    // Methods
    public VersionHolder()
    {
        // Defaults shared by all three constructors: empty text details, global scope owned by
        // "GLOBAL", perspective "(Base)" and not deleted. The empty strings matter because the Has
        // getters and WriteOptionalTag treat "" as absent.
        this.m_bDelete = false;
        this.m_bIsNewDef = true;
        this.m_strOld = "";
        this.m_strNew = "";
        this.m_Scope = XmlScope.Global;
        this.m_strScopeOwner = "GLOBAL";
        this.m_strType = "";
        this.m_strCategory = "";
        this.m_strName = "";
        this.m_strId = "";
        this.m_strAlias = "";
        this.m_strDesc = "";
        this.m_strFolder = "";
        this.m_strPerspective = "(Base)";
        this.m_OriginalScope = XmlScope.Global;
        this.m_strOriginalScopeOwner = "GLOBAL";
        this.m_strLinkedTo = "";
        this.m_strFlags = "";
        this.m_strAssociatedImage = "";
        this.m_strOldName = "";
    }

    public VersionHolder(XmlElement element)
    {
        this.m_bDelete = false;
        this.m_bIsNewDef = true;
        this.m_strOld = "";
        this.m_strNew = "";
        this.m_Scope = XmlScope.Global;
        this.m_strScopeOwner = "GLOBAL";
        this.m_strType = "";
        this.m_strCategory = "";
        this.m_strName = "";
        this.m_strId = "";
        this.m_strAlias = "";
        this.m_strDesc = "";
        this.m_strFolder = "";
        this.m_strPerspective = "(Base)";
        this.m_OriginalScope = XmlScope.Global;
        this.m_strOriginalScopeOwner = "GLOBAL";
        this.m_strLinkedTo = "";
        this.m_strFlags = "";
        this.m_strAssociatedImage = "";
        this.m_strOldName = "";
        // Runs after the defaults, so a Scope or OriginalScope attribute that comes back empty
        // keeps the global default.
        this.Deserialize(element);
    }

    public VersionHolder(IDefinition defOld, IDefinition defNew)
    {
        this.m_bDelete = false;
        this.m_bIsNewDef = true;
        this.m_strOld = "";
        this.m_strNew = "";
        this.m_Scope = XmlScope.Global;
        this.m_strScopeOwner = "GLOBAL";
        this.m_strType = "";
        this.m_strCategory = "";
        this.m_strName = "";
        this.m_strId = "";
        this.m_strAlias = "";
        this.m_strDesc = "";
        this.m_strFolder = "";
        this.m_strPerspective = "(Base)";
        this.m_OriginalScope = XmlScope.Global;
        this.m_strOriginalScopeOwner = "GLOBAL";
        this.m_strLinkedTo = "";
        this.m_strFlags = "";
        this.m_strAssociatedImage = "";
        this.m_strOldName = "";
        this.m_defOld = defOld;
        this.m_defNew = defNew;
        // Old info is extracted before new info, so the new definition's details overwrite.
        // Because m_defNew is already assigned, get_HasNew is true whenever defNew is non-null,
        // and ExtractOldInfo then records only the old name; with defNew null the old definition
        // supplies the details and ExtractNewInfo does nothing.
        this.ExtractOldInfo();
        this.ExtractNewInfo();
    }

    protected void Deserialize(XmlElement element)
    {
        // ReadDetails fills the descriptive fields, and the two version reads fill m_strOld,
        // m_strNew and m_bDelete.
        XmlElement child = XmlUtils.GetElementAsElement(element, "DefinitionDetails");
        this.ReadDetails(child);
        child = XmlUtils.GetElementAsElement(element, "OldVersion");
        this.ReadOldVersion(child);
        child = XmlUtils.GetElementAsElement(element, "NewVersion");
        this.ReadNewVersion(child);
    }

    protected void ExtractNewInfo()
    {
        // A null new definition leaves every detail as it was, so set_New(null) keeps the previous
        // values. Otherwise all fifteen details are replaced unconditionally, including any the
        // old definition supplied; category comes from the instance class name.
        if (this.m_defNew != null)
        {
            this.m_strType = this.m_defNew.get_DefinitionType();
            this.m_strId = this.m_defNew.get_Id();
            this.m_strName = this.m_defNew.get_Name();
            this.m_strPerspective = this.m_defNew.get_Perspective();
            this.m_strLinkedTo = this.m_defNew.get_LinkedTo();
            this.m_strFlags = this.m_defNew.get_Flags();
            this.m_Scope = this.m_defNew.get_Scope();
            this.m_strScopeOwner = this.m_defNew.get_ScopeOwner();
            this.m_strAlias = this.m_defNew.get_Alias();
            this.m_strFolder = this.m_defNew.get_Folder();
            this.m_strAssociatedImage = this.m_defNew.get_AssociatedImage();
            this.m_strDesc = this.m_defNew.get_Description();
            this.m_strCategory = this.m_defNew.get_InstanceClassName();
            this.m_OriginalScope = this.m_defNew.get_OriginalScope();
            this.m_strOriginalScopeOwner = this.m_defNew.get_OriginalScopeOwner();
        }
    }

    protected void ExtractOldInfo()
    {
        if (this.m_defOld != null)
        {
            this.m_strOldName = this.m_defOld.get_Name();
            // Old details apply only when there is no new version, either live or as XML text.
            // Type, ID, name, category, linked-to and flags are filled only where still empty, so
            // values read from XML survive, while perspective, scope and scope owner are always
            // taken from the old definition. Alias, folder, description, image and original scope
            // are never taken from it.
            if (!this.get_HasNew())
            {
                if ("".equals(this.m_strType))
                {
                    this.m_strType = this.m_defOld.get_DefinitionType();
                }
                if ("".equals(this.m_strId))
                {
                    this.m_strId = this.m_defOld.get_Id();
                }
                if ("".equals(this.m_strName))
                {
                    this.m_strName = this.m_defOld.get_Name();
                }
                if ("".equals(this.m_strCategory))
                {
                    this.m_strCategory = this.m_defOld.get_InstanceClassName();
                }
                this.m_strPerspective = this.m_defOld.get_Perspective();
                if ("".equals(this.m_strLinkedTo))
                {
                    this.m_strLinkedTo = this.m_defOld.get_LinkedTo();
                }
                if ("".equals(this.m_strFlags))
                {
                    this.m_strFlags = this.m_defOld.get_Flags();
                }
                this.m_Scope = this.m_defOld.get_Scope();
                this.m_strScopeOwner = this.m_defOld.get_ScopeOwner();
            }
        }
    }

    public PlaceHolder MakePlaceHolder()
    {
        // Arguments follow the PlaceHolder constructor's order; original scope, original scope
        // owner and old name are not passed.
        return new PlaceHolder(this.get_Scope(), this.get_ScopeOwner(), this.get_LinkedTo(), this.get_Id(), this.get_Name(), this.get_DefType(), this.get_Category(), this.get_Alias(), this.get_Desc(), this.get_Folder(), this.get_Perspective(), this.get_Flags(), this.get_AssociatedImage());
    }

    protected void ReadDetails(XmlElement element)
    {
        String strScope = null;
        String[] typeOut = new String[1];
        // Each attribute is read through a one-element array that SafeGetAttribute fills as an out
        // parameter, and its content replaces the field.
        XmlSafeUtils.SafeGetAttribute(element, "Type", typeOut);
        this.m_strType = typeOut[0];
        String[] nameOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "Name", nameOut);
        this.m_strName = nameOut[0];
        String[] idOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "ID", idOut);
        this.m_strId = idOut[0];
        String[] categoryOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "Category", categoryOut);
        this.m_strCategory = categoryOut[0];
        String[] perspectiveOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "Perspective", perspectiveOut);
        this.m_strPerspective = perspectiveOut[0];
        String[] linkedToOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "LinkedTo", linkedToOut);
        this.m_strLinkedTo = linkedToOut[0];
        String[] scopeOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "Scope", scopeOut);
        strScope = scopeOut[0];
        // An empty Scope attribute keeps the current value, global by default, instead of being
        // converted; OriginalScope below follows the same rule.
        if (!"".equals(strScope))
        {
            this.m_Scope = XmlScope.XmlCategoryToCategory(strScope);
        }
        String[] scopeOwnerOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "ScopeOwner", scopeOwnerOut);
        this.m_strScopeOwner = scopeOwnerOut[0];
        String[] originalScopeOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "OriginalScope", originalScopeOut);
        strScope = originalScopeOut[0];
        if (!"".equals(strScope))
        {
            this.m_OriginalScope = XmlScope.XmlCategoryToCategory(strScope);
        }
        String[] originalScopeOwnerOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "OriginalScopeOwner", originalScopeOwnerOut);
        this.m_strOriginalScopeOwner = originalScopeOwnerOut[0];
        // These five details are child elements rather than attributes, matching what
        // WriteOptionalTag writes.
        this.m_strAlias = XmlUtils.GetElementAsString(element, "Alias");
        this.m_strDesc = XmlUtils.GetElementAsString(element, "Description");
        this.m_strFolder = XmlUtils.GetElementAsString(element, "Folder");
        this.m_strFlags = XmlUtils.GetElementAsString(element, "Flags");
        this.m_strAssociatedImage = XmlUtils.GetElementAsString(element, "AssociatedImage");
    }

    protected void ReadNewVersion(XmlElement element)
    {
        String strDeleted = null;
        String[] deletedOut = new String[1];
        XmlSafeUtils.SafeGetAttribute(element, "Deleted", deletedOut);
        strDeleted = deletedOut[0];
        // The comparison ignores case, so "true" also marks a delete. A deleted version leaves
        // m_strNew empty, so get_HasNew is false while get_HasChanged is true.
        if (StringStaticWrapper.Compare(strDeleted, "TRUE", true) == 0)
        {
            this.m_bDelete = true;
        }
        else
        {
            this.m_strNew = element.get_InnerXml();
        }
    }

    protected void ReadOldVersion(XmlElement element)
    {
        // Stores the raw inner XML only; no old definition object is rebuilt from it.
        this.m_strOld = element.get_InnerXml();
    }

    /**
     * Writes the three sibling elements in the order Deserialize reads them; Flush pushes buffered
     * output into the StringWriter before its text is taken. Through WriteOldVersion, this call
     * may also cache the old definition's XML in m_strOld.
     */
    public String ToXml()
    {
        StringWriter w = new StringWriter();
        XmlTextWriter writer = new XmlTextWriter(w);
        this.WriteDetails(writer);
        this.WriteOldVersion(writer);
        this.WriteNewVersion(writer);
        writer.Flush();
        return w.toString();
    }

    protected void WriteDetails(XmlWriter writer)
    {
        writer.WriteStartElement("DefinitionDetails");
        writer.WriteAttributeString("Type", this.m_strType);
        writer.WriteAttributeString("Name", this.m_strName);
        writer.WriteAttributeString("ID", this.m_strId);
        writer.WriteAttributeString("Category", this.m_strCategory);
        writer.WriteAttributeString("Perspective", this.m_strPerspective);
        writer.WriteAttributeString("LinkedTo", this.m_strLinkedTo);
        // Scope ints become XML text through CategoryToXmlCategory, the counterpart of the
        // XmlCategoryToCategory call in ReadDetails.
        writer.WriteAttributeString("Scope", XmlScope.CategoryToXmlCategory(this.m_Scope));
        writer.WriteAttributeString("ScopeOwner", this.m_strScopeOwner);
        writer.WriteAttributeString("OriginalScope", XmlScope.CategoryToXmlCategory(this.m_OriginalScope));
        writer.WriteAttributeString("OriginalScopeOwner", this.m_strOriginalScopeOwner);
        this.WriteOptionalTag(writer, "Alias", this.m_strAlias);
        this.WriteOptionalTag(writer, "Description", this.m_strDesc);
        this.WriteOptionalTag(writer, "Folder", this.m_strFolder);
        this.WriteOptionalTag(writer, "Flags", this.m_strFlags);
        this.WriteOptionalTag(writer, "AssociatedImage", this.m_strAssociatedImage);
        writer.WriteEndElement();
    }

    protected void WriteNewVersion(XmlWriter writer)
    {
        writer.WriteStartElement("NewVersion");
        // A delete writes only the Deleted="TRUE" attribute and no content, even when a new
        // definition is set.
        if (this.get_DeleteDef())
        {
            writer.WriteAttributeString("Deleted", "TRUE");
        }
        else
        {
            String strNew = null;
            if (this.m_defNew != null)
            {
                strNew = this.m_defNew.ToXml();
            }
            else
            {
                strNew = this.m_strNew;
            }
            // Written raw, so the version's XML nests as markup rather than escaped text; an empty
            // string yields an empty NewVersion element.
            writer.WriteRaw(strNew);
        }
        writer.WriteEndElement();
    }

    protected void WriteOldVersion(XmlWriter writer)
    {
        writer.WriteStartElement("OldVersion");
        String strOld = this.m_strOld;
        // Serializes the old definition only while no old XML is stored, then caches it, so later
        // calls reuse that first text even if the object changes; set_Old resets the cache.
        if ("".equals(strOld) && (this.m_defOld != null))
        {
            strOld = this.m_defOld.ToXml();
            this.m_strOld = strOld;
        }
        writer.WriteRaw(strOld);
        writer.WriteEndElement();
    }

    protected void WriteOptionalTag(XmlWriter writer, String strTag, String strValue)
    {
        // Empty values produce no element at all, so a field left at "" leaves no trace in the
        // XML.
        if (!"".equals(strValue))
        {
            writer.WriteStartElement(strTag);
            writer.WriteString(strValue);
            writer.WriteEndElement();
        }
    }

    // Properties
    public String get_Alias()
    {
        return this.m_strAlias;
    }

    public String get_AssociatedImage()
    {
        return this.m_strAssociatedImage;
    }

    public String get_Category()
    {
        return this.m_strCategory;
    }

    public String get_DefType()
    {
        return this.m_strType;
    }

    public void set_DefType(String value)
    {
        this.m_strType = value;
    }

    public Boolean get_DeleteDef()
    {
        return this.m_bDelete;
    }

    public void set_DeleteDef(Boolean value)
    {
        this.m_bDelete = value;
    }

    public String get_Desc()
    {
        return this.m_strDesc;
    }

    public String get_Flags()
    {
        return this.m_strFlags;
    }

    public String get_Folder()
    {
        return this.m_strFolder;
    }

    public Boolean get_HasChanged()
    {
        // Deleted holders and holders with a live new definition always count as changed;
        // otherwise a change needs non-empty new XML. Example: a holder read with Deleted="TRUE"
        // gives true here but false from get_HasNew.
        if (!this.m_bDelete && (this.m_defNew == null))
        {
            return !"".equals(this.m_strNew);
        }
        return true;
    }

    public Boolean get_HasNew()
    {
        // A live new definition counts even if its XML would be empty; without one, only non-empty
        // stored XML counts.
        if (this.m_defNew == null)
        {
            return !"".equals(this.m_strNew);
        }
        return true;
    }

    public Boolean get_HasOld()
    {
        if (this.m_defOld == null)
        {
            return !"".equals(this.m_strOld);
        }
        return true;
    }

    public String get_Id()
    {
        return this.m_strId;
    }

    public Boolean get_IsNewDef()
    {
        return this.m_bIsNewDef;
    }

    public void set_IsNewDef(Boolean value)
    {
        this.m_bIsNewDef = value;
    }

    public String get_LinkedTo()
    {
        return this.m_strLinkedTo;
    }

    public String get_Name()
    {
        return this.m_strName;
    }

    public IDefinition get_New()
    {
        return this.m_defNew;
    }

    public void set_New(IDefinition value)
    {
        this.m_defNew = value;
        // Clears the stored XML so the object is the only source of the new version;
        // ExtractNewInfo then overwrites the details, but a null value leaves them unchanged and
        // makes get_HasNew false.
        this.m_strNew = "";
        this.ExtractNewInfo();
    }

    public String get_NewXml()
    {
        return this.m_strNew;
    }

    public void set_NewXml(String value)
    {
        // Setting the text neither refreshes the details nor clears m_defNew, and WriteNewVersion
        // still prefers a non-null m_defNew.
        this.m_strNew = value;
    }

    public IDefinition get_Old()
    {
        return this.m_defOld;
    }

    public void set_Old(IDefinition value)
    {
        this.m_defOld = value;
        // Clearing m_strOld makes WriteOldVersion serialize the new object afresh; ExtractOldInfo
        // then updates the old name, and the other details only when no new version exists.
        this.m_strOld = "";
        this.ExtractOldInfo();
    }

    public String get_OldName()
    {
        return this.m_strOldName;
    }

    public String get_OldXml()
    {
        return this.m_strOld;
    }

    public void set_OldXml(String value)
    {
        // A non-empty value here stops WriteOldVersion from serializing m_defOld.
        this.m_strOld = value;
    }

    public int get_OriginalScope()
    {
        return this.m_OriginalScope;
    }

    public String get_OriginalScopeOwner()
    {
        return this.m_strOriginalScopeOwner;
    }

    public String get_Perspective()
    {
        return this.m_strPerspective;
    }

    public int get_Scope()
    {
        return this.m_Scope;
    }

    public String get_ScopeOwner()
    {
        return this.m_strScopeOwner;
    }

    // Nested Types
    private class Tags
    {
        // Fields
        public String Alias;
        public String AssociatedImage;
        public String Category;
        public String DefinitionDetails;
        public String Deleted;
        public String Description;
        public String FALSE;
        public String Flags;
        public String Folder;
        public String Id;
        public String LinkedTo;
        public String Name;
        public String NewVersion;
        public String OldVersion;
        public String OriginalScope;
        public String OriginalScopeOwner;
        public String Perspective;
        public String Scope;
        public String ScopeOwner;
        public String True;
        public String Type;

        // Methods
        public Tags()
        {
            // These values match the literal names that the read and write methods use; Id holds
            // the upper-case attribute name "ID", and True holds "TRUE", the value ReadNewVersion
            // compares without regard to case.
            this.Alias = "Alias";
            this.AssociatedImage = "AssociatedImage";
            this.Category = "Category";
            this.DefinitionDetails = "DefinitionDetails";
            this.Deleted = "Deleted";
            this.Description = "Description";
            this.FALSE = "FALSE";
            this.Flags = "Flags";
            this.Folder = "Folder";
            this.Id = "ID";
            this.LinkedTo = "LinkedTo";
            this.Name = "Name";
            this.NewVersion = "NewVersion";
            this.OldVersion = "OldVersion";
            this.OriginalScope = "OriginalScope";
            this.OriginalScopeOwner = "OriginalScopeOwner";
            this.Perspective = "Perspective";
            this.Scope = "Scope";
            this.ScopeOwner = "ScopeOwner";
            this.True = "TRUE";
            this.Type = "Type";
        }
    }
}
