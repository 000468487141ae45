/*
 * Holds the common properties of a definition and converts them to and from one XML element.
 * CreateDefinition picks the class for a type name, and CreateFromElement fills the shared
 * attributes and then calls ReadContent. ToXml writes the same attributes before calling
 * WriteContent, so a subclass overrides both hooks as a pair to round-trip its own data.
 * CloneForEdit chains ToXml and CreateFromXml into a copy. Validate and the conflict checks share
 * one message list, each call clearing it first.
 */
package Siteview;

import java.util.UUID;

import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.CounterDef;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.IValidateDefinition;
import Siteview.BusinessLogic.IValidationSources;
import Siteview.BusinessLogic.PerspectiveDef;
import Siteview.BusinessLogic.ReplicationDef;
import Siteview.Xml.XmlScope;

import clr.System.StringStaticWrapper;

import system.IO.StringWriter;
import system.Xml.XmlDocument;
import system.Xml.XmlElement;
import system.Xml.XmlTextWriter;
import system.Xml.XmlWriter;

/**
 * A definition of either repository. Its XML is one element named after the definition type, the
 * common properties as attributes and the subclass's own content inside. A type with no class of
 * its own is a plain DefinitionObject carrying that type name. The version is not part of the XML:
 * it is the repository's count of how often the definition was stored, 1 before the first time.
 */
public class DefinitionObject implements IDefinition, IValidateDefinition
{
    /**
     * Used as the element name in ToXml and as the type key when reading back; ReportDuplicateName
     * also compares it.
     */
    private String m_strType = "";
    private String m_strCategory = "";
    private String m_strId = "";
    private String m_strName = "";
    /**
     * Kept when the XML has no Perspective attribute or an empty one.
     */
    private String m_strPerspective = "(Base)";
    private int m_nScope = XmlScope.Global;
    private String m_strScopeOwner = "GLOBAL";
    /**
     * ResetOriginalScope copies the current scope and owner into this pair.
     */
    private int m_nOriginalScope = XmlScope.Global;
    private String m_strOriginalScopeOwner = "GLOBAL";
    private String m_strLinkedTo = "";
    private String m_strFlags = "";
    private String m_strAlias = "";
    private String m_strFolder = "";
    private String m_strAssociatedImage = "";
    private String m_strDescription = "";
    /**
     * Not read from XML, so a definition built by CreateFromElement keeps 1 until set_Version is
     * called.
     */
    private int m_nVersion = 1;
    private boolean m_bEditMode;
    /**
     * Validate and ReportDuplicateName both clear it first, so only the last call's messages
     * remain.
     */
    private MessageInfoList m_msgList = new MessageInfoList();

    public DefinitionObject()
    {
    }

    public DefinitionObject(String strType)
    {
        this.m_strType = strType;
    }

    /**
     * A new, empty definition of the class that serves strType.
     */
    public static DefinitionObject CreateDefinition(String strType)
    {
        // A null strType throws NullPointerException from the string switch; an unknown name is
        // kept, so ToXml writes it back as the element name.
        switch (strType)
        {
            case "BusinessObjectDef":
                return new BusinessObjectDef();
            case "PerspectiveDef":
                return new PerspectiveDef();
            case "ReplicationDef":
                return new ReplicationDef();
            case "ExternalDbConnectionDef":
                return new ExternalDbConnectionDef();
            case "CounterDef":
                return new CounterDef();
            case "Field":
                return new Field();
            default:
                return new DefinitionObject(strType);
        }
    }

    /**
     * Builds the definition that ToXml wrote; null for empty text.
     */
    public static DefinitionObject CreateFromXml(String strType, String strXml)
    {
        if (StringUtils.IsEmpty(strXml))
        {
            return null;
        }
        XmlDocument doc = new XmlDocument();
        doc.LoadXml(strXml);
        return CreateFromElement(strType, doc.get_DocumentElement());
    }

    public static DefinitionObject CreateFromElement(String strType, XmlElement element)
    {
        // Base attributes are set directly on the new object, and ReadContent runs last so a
        // subclass can rely on them.
        DefinitionObject def = CreateDefinition(strType);
        def.m_strId = element.GetAttribute("ID");
        def.m_strName = element.GetAttribute("Name");
        def.m_strCategory = element.GetAttribute("Category");
        // Perspective, scope and the two owners fall back to defaults when absent or empty; the
        // other attributes take GetAttribute's result as it is.
        def.m_strPerspective = ReadAttribute(element, "Perspective", def.m_strPerspective);
        // Example: with no Scope attribute, "Global" is converted to the numeric scope.
        def.m_nScope = XmlScope.XmlCategoryToCategory(ReadAttribute(element, "Scope", "Global"));
        def.m_strScopeOwner = ReadAttribute(element, "ScopeOwner", def.m_strScopeOwner);
        def.m_nOriginalScope = XmlScope.XmlCategoryToCategory(ReadAttribute(element, "OriginalScope", "Global"));
        def.m_strOriginalScopeOwner = ReadAttribute(element, "OriginalScopeOwner", def.m_strOriginalScopeOwner);
        def.m_strLinkedTo = element.GetAttribute("LinkedTo");
        def.m_strFlags = element.GetAttribute("Flags");
        def.m_strAlias = element.GetAttribute("Alias");
        def.m_strFolder = element.GetAttribute("Folder");
        def.m_strAssociatedImage = element.GetAttribute("AssociatedImage");
        def.m_strDescription = element.GetAttribute("Description");
        def.ReadContent(element);
        return def;
    }

    /**
     * An empty value counts as missing, so a definition written with an empty perspective reads
     * back as "(Base)".
     */
    private static String ReadAttribute(XmlElement element, String strName, String strDefault)
    {
        String str = element.GetAttribute(strName);
        return str.isEmpty() ? strDefault : str;
    }

    /**
     * Every base property is written even when empty, so the attribute set is fixed; WriteContent
     * runs after them and before the end tag.
     */
    public String ToXml()
    {
        StringWriter w = new StringWriter();
        XmlTextWriter writer = new XmlTextWriter(w);
        writer.WriteStartElement(this.m_strType);
        writer.WriteAttributeString("ID", this.m_strId);
        writer.WriteAttributeString("Name", this.m_strName);
        writer.WriteAttributeString("Category", this.m_strCategory);
        writer.WriteAttributeString("Perspective", this.m_strPerspective);
        writer.WriteAttributeString("Scope", XmlScope.CategoryToXmlCategory(this.m_nScope));
        writer.WriteAttributeString("ScopeOwner", this.m_strScopeOwner);
        writer.WriteAttributeString("OriginalScope", XmlScope.CategoryToXmlCategory(this.m_nOriginalScope));
        writer.WriteAttributeString("OriginalScopeOwner", this.m_strOriginalScopeOwner);
        writer.WriteAttributeString("LinkedTo", this.m_strLinkedTo);
        writer.WriteAttributeString("Flags", this.m_strFlags);
        writer.WriteAttributeString("Alias", this.m_strAlias);
        writer.WriteAttributeString("Folder", this.m_strFolder);
        writer.WriteAttributeString("AssociatedImage", this.m_strAssociatedImage);
        writer.WriteAttributeString("Description", this.m_strDescription);
        this.WriteContent(writer);
        writer.WriteEndElement();
        // Flushing pushes the writer's output into the StringWriter, so the returned text holds
        // the whole element.
        writer.Flush();
        return w.toString();
    }

    /**
     * Subclasses add their own attributes first, then child elements.
     */
    protected void WriteContent(XmlWriter writer)
    {
    }

    /**
     * Called by CreateFromElement after the base attributes are set; the base class reads nothing
     * more.
     */
    protected void ReadContent(XmlElement element)
    {
    }

    /**
     * A deep copy through XML, in edit mode.
     */
    public IDefinition CloneForEdit()
    {
        // The copy is built by type, so it has the same subclass; the version, edit flag and
        // messages are not in the XML and start fresh, and edit mode is then set.
        DefinitionObject def = CreateFromXml(this.m_strType, this.ToXml());
        def.m_bEditMode = true;
        return def;
    }

    public void AssignIdIfRequired()
    {
        if (StringUtils.IsEmpty(this.m_strId))
        {
            // An existing id is never replaced; a new one is a random UUID with its hyphens
            // removed, 32 hex characters.
            this.m_strId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * The current scope and owner become the ones the definition is stored under.
     */
    public void ResetOriginalScope()
    {
        this.m_nOriginalScope = this.m_nScope;
        this.m_strOriginalScopeOwner = this.m_strScopeOwner;
    }

    // Validation: only the rules every definition shares.
    public boolean Validate(Object context, IValidationSources sources)
    {
        // The object is registered with sources before any check, even if it fails; the result is
        // true unless an error was added.
        this.m_msgList.Clear();
        sources.AddValidateObject(this);
        if (StringUtils.IsEmpty(this.m_strName))
        {
            this.m_msgList.AddError(StringUtils.SetToken(Res.get_Default().GetString("DefinitionObject.EmptyName"), "CLASSNAME", this.m_strType), "DefinitionObject.Validate", ErrorSeverity.Critical);
        }
        return !this.m_msgList.get_HasErrors();
    }

    /**
     * A placeholder is judged by the same rule as a full definition, using its class name, id and
     * name.
     */
    public boolean ReportConflicts(PlaceHolder holder)
    {
        return this.ReportDuplicateName(holder.get_DefClassName(), holder.get_Id(), holder.get_Name());
    }

    public boolean ReportConflicts(IDefinition def, IValidationSources sources)
    {
        return this.ReportDuplicateName(def.get_DefinitionType(), def.get_Id(), def.get_Name());
    }

    /**
     * Another definition of the same type, with another id, under the same name (case ignored).
     */
    private boolean ReportDuplicateName(String strType, String strId, String strName)
    {
        this.m_msgList.Clear();
        // Example: this is a BusinessObjectDef with id A1 named Incident; another
        // BusinessObjectDef with id B2 named incident conflicts, while one with id a1 is the same
        // definition and does not.
        if ((StringStaticWrapper.Compare(this.m_strType, strType) == 0) && (StringStaticWrapper.Compare(this.m_strId, strId, true) != 0) && (StringStaticWrapper.Compare(this.m_strName, strName, true) == 0))
        {
            String strMessage = StringUtils.SetToken(StringUtils.SetToken(Res.get_Default().GetString("DefinitionObject.DuplicateName"), "CLASSNAME", strType), "NAME", strName);
            this.m_msgList.AddError(strMessage, "DefinitionObject.ReportConflicts", ErrorSeverity.Critical);
            return true;
        }
        return false;
    }

    public MessageInfoList get_MessageList()
    {
        return this.m_msgList;
    }

    // Properties
    public String get_DefinitionType()
    {
        return this.m_strType;
    }

    /**
     * The category given at creation, else the definition type.
     */
    public String get_InstanceClassName()
    {
        return StringUtils.IsEmpty(this.m_strCategory) ? this.m_strType : this.m_strCategory;
    }

    public void set_Category(String value)
    {
        this.m_strCategory = value;
    }

    public String get_Id()
    {
        return this.m_strId;
    }

    public String get_Name()
    {
        return this.m_strName;
    }

    public void set_Name(String value)
    {
        this.m_strName = value;
    }

    public String get_Perspective()
    {
        return this.m_strPerspective;
    }

    public void set_Perspective(String value)
    {
        this.m_strPerspective = value;
    }

    public Integer get_Scope()
    {
        return this.m_nScope;
    }

    public void set_Scope(int value)
    {
        this.m_nScope = value;
    }

    public String get_ScopeOwner()
    {
        return this.m_strScopeOwner;
    }

    public void set_ScopeOwner(String value)
    {
        this.m_strScopeOwner = value;
    }

    public int get_OriginalScope()
    {
        return this.m_nOriginalScope;
    }

    public String get_OriginalScopeOwner()
    {
        return this.m_strOriginalScopeOwner;
    }

    public String get_LinkedTo()
    {
        return this.m_strLinkedTo;
    }

    public String get_Flags()
    {
        return this.m_strFlags;
    }

    public String get_Alias()
    {
        return this.m_strAlias;
    }

    public String get_Folder()
    {
        return this.m_strFolder;
    }

    public String get_AssociatedImage()
    {
        return this.m_strAssociatedImage;
    }

    public String get_Description()
    {
        return this.m_strDescription;
    }

    public Integer get_Version()
    {
        return this.m_nVersion;
    }

    public void set_Version(int value)
    {
        this.m_nVersion = value;
    }

    public void set_EditMode(boolean value)
    {
        this.m_bEditMode = value;
    }
}
