/*
 * Loads every row of mdr_definitions into a hashtable keyed by id, a dot and perspective, and
 * answers all lookups from that map; Reload builds a new map and swaps it in whole. Name lookups
 * build the perspective's visible list with GetAllDefObjects and scan it, while id lookups go
 * straight to the map and fall back to the "(Base)" key. ResolvePerspective turns the caller's
 * perspective into the one a type actually uses before those lookups.
 */
package Siteview.BusinessLogic;

import Siteview.Database.IDatabaseConnectionManager;
import Siteview.DefinitionObject;
import Siteview.ExternalDbConnectionDef;
import Siteview.IDefinition;
import Siteview.ISettings;
import Siteview.PlaceHolder;
import Siteview.StringUtils;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.Hashtable;
import system.Collections.ICollection;
import system.Collections.IComparer;
import system.Collections.IEnumerator;

/**
 * The live metadata repository: every MDR definition, held in memory as loaded from the MDR table
 * and loaded again by Reload. A definition is kept per id and perspective; a perspective other
 * than "(Base)" shows its own version of a definition where it has one and the base version
 * otherwise. Lists handed out are fresh, so callers may add to them.
 */
public class MetaDataRepository
{
    /**
     * Orders place holders by type, then name.
     */
    public static class PlaceHolderComparer implements IComparer
    {
        /**
         * When true, both type and name compare with case ignored.
         */
        private boolean m_bIgnoreCase;

        public PlaceHolderComparer(boolean bIgnoreCase)
        {
            this.m_bIgnoreCase = bIgnoreCase;
        }

        public int Compare(Object x, Object y)
        {
            PlaceHolder holder = (PlaceHolder) x;
            PlaceHolder holder2 = (PlaceHolder) y;
            int nResult = StringStaticWrapper.Compare(holder.get_DefClassName(), holder2.get_DefClassName(), this.m_bIgnoreCase);
            // Type decides first and name only breaks ties, so ("BusinessObjectDef", "Zeta") sorts
            // before ("PerspectiveDef", "Alpha").
            return (nResult != 0) ? nResult : StringStaticWrapper.Compare(holder.get_Name(), holder2.get_Name(), this.m_bIgnoreCase);
        }
    }

    private IDatabaseConnectionManager m_dbConnMgr;
    private ISettings m_settings;
    private Hashtable m_htDefs;

    public MetaDataRepository(IDatabaseConnectionManager dbConnMgr, ISettings settings)
    {
        this.m_dbConnMgr = dbConnMgr;
        this.m_settings = settings;
        // Loading happens in the constructor, so a database error surfaces here as the exception
        // Query throws.
        this.Reload();
    }

    public void Reload()
    {
        Hashtable ht = new Hashtable();
        // Rows arrive ordered by type and name, but that order is not kept once they go into the
        // hashtable.
        IEnumerator it = this.m_dbConnMgr.GetAdminConnection().Query("SELECT type, xml, version FROM mdr_definitions ORDER BY type, name").GetEnumerator();
        while (it.MoveNext())
        {
            Object[] row = (Object[]) it.get_Current();
            DefinitionObject def = DefinitionObject.CreateFromXml((String) row[0], (String) row[1]);
            def.set_Version((Integer) row[2]);
            // Key example: id 42 gives "42.(Base)" for the base version and "42.Sales" for the
            // Sales perspective's own version.
            ht.Add(def.get_Id() + "." + def.get_Perspective(), def);
        }
        // The field changes only after every row has loaded, so a failure part way through leaves
        // the previous map in use.
        this.m_htDefs = ht;
    }

    public IDefinition CreateDefFromXml(String strType, String strXml)
    {
        return DefinitionObject.CreateFromXml(strType, strXml);
    }

    public IDefinition CreateNewDefinition(String strType, String strCategory, BllOrchestrator orch)
    {
        // The new definition is only created and categorised; it is not added to the map.
        DefinitionObject def = DefinitionObject.CreateDefinition(strType);
        def.set_Category(strCategory);
        return def;
    }

    /**
     * The definitions of a type as the perspective shows them; "(All)" gives every version.
     */
    public ICollection GetAllDefObjects(String strType, String strPerspective)
    {
        // A new list each call, so callers may change it without touching the map.
        ArrayList list = new ArrayList();
        IEnumerator it = this.m_htDefs.get_Values().GetEnumerator();
        while (it.MoveNext())
        {
            IDefinition def = (IDefinition) it.get_Current();
            // A null type matches every type; type names compare with case ignored.
            if (((strType == null) || (StringStaticWrapper.Compare(def.get_DefinitionType(), strType, true) == 0)) && this.IsShownIn(def, strPerspective))
            {
                list.Add(def);
            }
        }
        return list;
    }

    private boolean IsShownIn(IDefinition def, String strPerspective)
    {
        // Shown when asked for "(All)" or when the definition belongs to that perspective, case
        // ignored.
        if (strPerspective.equals("(All)") || (StringStaticWrapper.Compare(def.get_Perspective(), strPerspective, true) == 0))
        {
            return true;
        }
        // A base version is shown only when the perspective has no version of its own under the
        // same id: with keys "42.(Base)" and "42.Sales", asking for "Sales" keeps only the Sales
        // one and asking for "Other" keeps the base one.
        return def.get_Perspective().equals("(Base)") && (this.m_htDefs.get_Item(def.get_Id() + "." + strPerspective) == null);
    }

    public ICollection GetAllPlaceHolders(String strPerspective)
    {
        // The perspective is passed as given here, without ResolvePerspective.
        return MakePlaceHolders(this.GetAllDefObjects(null, strPerspective));
    }

    private static ArrayList MakePlaceHolders(ICollection defs)
    {
        ArrayList list = new ArrayList();
        IEnumerator it = defs.GetEnumerator();
        while (it.MoveNext())
        {
            list.Add(new PlaceHolder((IDefinition) it.get_Current()));
        }
        return list;
    }

    public String GetCultureName(String strPerspective)
    {
        // Taken from the "Culture" setting alone, default "en-US"; the perspective argument does
        // not change it.
        return this.m_settings.GetSetting("Culture", "en-US");
    }

    public IDefinition GetDefinitionObject(String strType, String strName)
    {
        // A name lookup without a perspective reads "(Base)".
        return this.GetDefinitionObject(strType, strName, "(Base)");
    }

    public IDefinition GetDefinitionObject(String strType, String strName, PerspectiveDef pDef)
    {
        return this.GetDefinitionObject(strType, strName, pDef.get_Name());
    }

    public IDefinition GetDefinitionObject(String strType, String strName, String strPerspective)
    {
        // The first visible definition whose name matches, case ignored, is returned; hashtable
        // order means that when two visible definitions share a name, which one comes back is not
        // fixed.
        IEnumerator it = this.GetAllDefObjects(strType, this.ResolvePerspective(strType, strPerspective)).GetEnumerator();
        while (it.MoveNext())
        {
            IDefinition def = (IDefinition) it.get_Current();
            if (StringStaticWrapper.Compare(def.get_Name(), strName, true) == 0)
            {
                return def;
            }
        }
        return null;
    }

    public IDefinition GetDefinitionObjectById(String strType, String strId, PerspectiveDef pDef)
    {
        return this.GetDefinitionObjectById(strType, strId, pDef.get_Name());
    }

    public IDefinition GetDefinitionObjectById(String strType, String strId, String strPerspective)
    {
        // Tries the resolved perspective's own version, then the base one: id "42" under "Sales"
        // with no "42.Sales" key returns "42.(Base)", and null when neither exists. The type is
        // used only to resolve the perspective, not checked against the result.
        IDefinition def = (IDefinition) this.m_htDefs.get_Item(strId + "." + this.ResolvePerspective(strType, strPerspective));
        return (def != null) ? def : (IDefinition) this.m_htDefs.get_Item(strId + ".(Base)");
    }

    public IPerspectiveDef GetPerspectiveDef(String strName)
    {
        // Perspective definitions do not use perspectives, so this reads their "(Base)" versions.
        return (IPerspectiveDef) this.GetDefinitionObject(PerspectiveDef.get_ClassName(), strName);
    }

    public String GetPerspectiveFromRole()
    {
        // What "(Role)" resolves to; the "RolePerspective" setting, default "(Base)".
        return this.m_settings.GetSetting("RolePerspective", "(Base)");
    }

    public PlaceHolder GetPlaceHolderForDefinitionById(String strType, String strId, String strPerspective)
    {
        IDefinition def = this.GetDefinitionObjectById(strType, strId, strPerspective);
        // Null when neither the perspective's version nor the base one exists.
        return (def == null) ? null : new PlaceHolder(def);
    }

    public ICollection GetPlaceHolderList(String strType)
    {
        return this.GetPlaceHolderList(strType, "(Base)");
    }

    public ICollection GetPlaceHolderList(String strType, PerspectiveDef pDef)
    {
        return this.GetPlaceHolderList(strType, pDef.get_Name());
    }

    public ICollection GetPlaceHolderList(String strType, String strPerspective)
    {
        return MakePlaceHolders(this.GetAllDefObjects(strType, this.ResolvePerspective(strType, strPerspective)));
    }

    public ICollection GetSupportedDefinitionTypes()
    {
        // A fixed list of four types, built new on each call.
        ArrayList list = new ArrayList();
        list.Add(BusinessObjectDef.get_ClassName());
        list.Add(PerspectiveDef.get_ClassName());
        list.Add(ExternalDbConnectionDef.get_ClassName());
        list.Add(ReplicationDef.get_ClassName());
        return list;
    }

    public boolean IsMdrType(String strType)
    {
        IEnumerator it = this.GetSupportedDefinitionTypes().GetEnumerator();
        while (it.MoveNext())
        {
            // Type names compare with case ignored.
            if (StringStaticWrapper.Compare((String) it.get_Current(), strType, true) == 0)
            {
                return true;
            }
        }
        return false;
    }

    public boolean IsPerspectiveUsedForDefinition(String strType)
    {
        // Only business object definitions vary by perspective; every other type lives under
        // "(Base)".
        return StringStaticWrapper.Compare(strType, BusinessObjectDef.get_ClassName(), true) == 0;
    }

    /**
     * "(Base)" for types without perspectives or an empty name, the role's perspective for
     * "(Role)", else the name given.
     */
    public String ResolvePerspective(String strType, String strPerspective)
    {
        // Examples: ("PerspectiveDef", "Sales") gives "(Base)"; ("BusinessObjectDef", "(role)")
        // gives the RolePerspective setting; ("BusinessObjectDef", "Sales") gives "Sales".
        if (!this.IsPerspectiveUsedForDefinition(strType) || StringUtils.IsEmpty(strPerspective))
        {
            return "(Base)";
        }
        return (StringStaticWrapper.Compare(strPerspective, "(Role)", true) == 0) ? this.GetPerspectiveFromRole() : strPerspective;
    }
}
