/*
 * Reads application definitions from the adr_definitions table through the admin connection and
 * builds each one from its stored type and XML. Look-ups filter by scope, scope owner and
 * perspective, then by type and name or by id alone. A miss below Global scope can fall back once
 * to the Global copy. Placeholder lists return summary rows without building definitions. Internal
 * definitions come from classpath resources instead of the table. New definitions for editing are
 * made in memory and are not written here.
 */
package Siteview.Application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import Siteview.BusinessLogic.PerspectiveDef;
import Siteview.Database.IDatabaseConnectionManager;
import Siteview.DefinitionObject;
import Siteview.IDefinition;
import Siteview.PlaceHolder;
import Siteview.ResourceInfo;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.Xml.XmlScope;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;

/**
 * The application definition repository: definitions kept per scope, scope owner, id and
 * perspective in the ADR table, read at each call so a commit shows at once. Owners, types and
 * names are compared ignoring case.
 */
public class ApplicationDefinitionRepository
{
    /**
     * Supplies the admin connection each query runs on; nothing is cached in this class.
     */
    private IDatabaseConnectionManager m_dbConnMgr;

    public ApplicationDefinitionRepository(IDatabaseConnectionManager dbConnMgr)
    {
        this.m_dbConnMgr = dbConnMgr;
    }

    public IDefinition CreateDefFromXml(String strType, String strXml)
    {
        return DefinitionObject.CreateFromXml(strType, strXml);
    }

    public IDefinition CreateDefinitionForEditing(int scopeType, String strScopeOwner, String strType, String strCategory)
    {
        // Scope and owner are set first and then recorded as the original, in the same order
        // GetDefinition uses after loading a row.
        DefinitionObject def = DefinitionObject.CreateDefinition(strType);
        def.set_Category(strCategory);
        def.set_Scope(scopeType);
        def.set_ScopeOwner(strScopeOwner);
        def.ResetOriginalScope();
        return def;
    }

    /**
     * By name when one is given, else by id (an id alone finds the definition whatever its type).
     * With bStepUpChain a miss at Team or User scope is looked up again at Global.
     */
    public IDefinition GetDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strName, String strId, String strPerspective, boolean bStepUpChain)
    {
        // The SQL ends in AND so one of the two tails below can be appended; the scope, owner and
        // perspective filters apply to both.
        String strSql = "SELECT type, xml, scope, scope_owner FROM adr_definitions WHERE scope = ? AND lower(scope_owner) = lower(?) AND lower(perspective) = lower(?) AND ";
        // An empty name selects the id query, where type is not filtered; otherwise type and name
        // are matched ignoring case. Example: name "" and id "42" run the id form, and name
        // "Incident" runs the type-and-name form with the id unused.
        ArrayList rows = StringUtils.IsEmpty(strName)
            ? this.m_dbConnMgr.GetAdminConnection().Query(strSql + "id = ?", scopeType, strScopeOwner, strPerspective, strId)
            : this.m_dbConnMgr.GetAdminConnection().Query(strSql + "lower(type) = lower(?) AND lower(name) = lower(?)", scopeType, strScopeOwner, strPerspective, strType, strName);
        // If several rows match, only the first is used.
        if (rows.get_Count() > 0)
        {
            Object[] row = (Object[]) rows.get_Item(0);
            // Columns come in SELECT order: type, xml, scope, scope_owner.
            DefinitionObject def = DefinitionObject.CreateFromXml((String) row[0], (String) row[1]);
            def.set_Scope((Integer) row[2]);
            def.set_ScopeOwner((String) row[3]);
            def.ResetOriginalScope();
            return def;
        }
        // Example: a User-scope miss with bStepUpChain true retries once as Global with owner
        // "GLOBAL" and bStepUpChain false, so the recursion stops there; a Global miss returns
        // null at once.
        if (bStepUpChain && (scopeType != XmlScope.Global))
        {
            return this.GetDefinition(XmlScope.Global, "GLOBAL", strLinkedTo, strType, strName, strId, strPerspective, false);
        }
        return null;
    }

    public IDefinition GetDefinitionById(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strId, String strPerspective, boolean bStepUpChain)
    {
        return this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strType, "", strId, strPerspective, bStepUpChain);
    }

    /**
     * The stored definition itself; the caller makes its own copy to edit.
     */
    public IDefinition GetDefinitionForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strName, String strId, PerspectiveDef pDef, boolean bStepUpChain)
    {
        // pDef must not be null; only its name is passed on, as the perspective.
        return this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strType, strName, strId, pDef.get_Name(), bStepUpChain);
    }

    public IDefinition GetDefinitionForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strName, String strId, String strPerspective, boolean bStepUpChain)
    {
        return this.GetDefinition(scopeType, strScopeOwner, strLinkedTo, strType, strName, strId, strPerspective, bStepUpChain);
    }

    public ICollection GetDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strType, PerspectiveDef pDef)
    {
        return this.GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strType, pDef.get_Name());
    }

    /**
     * "(Alllinked)" takes every linked-to value; otherwise it must match exactly.
     */
    public ICollection GetDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strPerspective)
    {
        ArrayList list = new ArrayList();
        // Rows come sorted by name; the linked-to test is done in Java after the query, not in the
        // SQL.
        IEnumerator it = this.m_dbConnMgr.GetAdminConnection().Query("SELECT scope, scope_owner, linked_to, id, name, type, category, alias, description, folder, perspective, flags, image FROM adr_definitions WHERE scope = ? AND lower(scope_owner) = lower(?) AND lower(type) = lower(?) AND lower(perspective) = lower(?) ORDER BY name", scopeType, strScopeOwner, strType, strPerspective).GetEnumerator();
        while (it.MoveNext())
        {
            Object[] row = (Object[]) it.get_Current();
            // The "(Alllinked)" test uses equals, so it matches only that exact spelling and case.
            if (strLinkedTo.equals("(Alllinked)") || (StringStaticWrapper.Compare(strLinkedTo, (String) row[2]) == 0))
            {
                // Columns map by position onto the PlaceHolder constructor in SELECT order, so
                // adding or reordering a column means changing both together.
                list.Add(new PlaceHolder((Integer) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4], (String) row[5], (String) row[6], (String) row[7], (String) row[8], (String) row[9], (String) row[10], (String) row[11], (String) row[12]));
            }
        }
        return list;
    }

    /**
     * A definition shipped with the program as a classpath resource; null when there is none.
     */
    public IDefinition GetInternalDefinition(String strType, ResourceInfo ri)
    {
        // getResourceAsStream gives null for a missing path, which leads to a null result rather
        // than an error; try-with-resources closes the stream.
        try (InputStream stream = ApplicationDefinitionRepository.class.getResourceAsStream(ri.get_Path()))
        {
            // The resource is read whole and decoded as UTF-8.
            return (stream == null) ? null : DefinitionObject.CreateFromXml(strType, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            // Read failures are rethrown as SiteviewException, with the IOException kept as the
            // cause.
            throw new SiteviewException(e.getMessage(), "ApplicationDefinitionRepository.GetInternalDefinition", e);
        }
    }
}
