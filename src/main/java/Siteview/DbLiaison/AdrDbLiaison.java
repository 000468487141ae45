/*
 * Writes and deletes rows of adr_definitions through the admin connection of the manager it is
 * given. Each method that takes a definition unpacks its properties into the column-level
 * overload, which runs a single statement. A row is identified by scope, scope owner, id and
 * perspective; the remaining columns are data.
 */
package Siteview.DbLiaison;

import Siteview.Database.IDatabaseConnectionManager;
import Siteview.IDefinition;

/**
 * Rows of the ADR table, each known by scope, scope owner, id and perspective. An update writes
 * the row whether or not it was there.
 */
public class AdrDbLiaison
{
    private IDatabaseConnectionManager m_dbConnMgr;

    /**
     * The flag is not stored; every statement goes through GetAdminConnection().
     */
    public AdrDbLiaison(IDatabaseConnectionManager dbConnMgr, boolean bUseAdminConnection)
    {
        this.m_dbConnMgr = dbConnMgr;
    }

    public void UpdateDefinition(IDefinition def, String strCulture)
    {
        // The instance class name fills the category column and the XML the xml column; this path
        // always writes internal as false, and culture comes from the caller.
        this.UpdateDefinition(def.get_DefinitionType(), def.get_Name(), def.get_Id(), def.get_Scope(), def.get_ScopeOwner(), def.get_Perspective(), def.get_LinkedTo(), def.get_InstanceClassName(), def.get_Alias(), def.get_Description(), def.get_Folder(), strCulture, def.get_Flags(), def.get_AssociatedImage(), def.ToXml(), false);
    }

    public void UpdateDefinition(String strType, String strName, String strId, int scopeType, String strScopeOwner, String strPerspective, String strLinkedTo, String strCategory, String strAlias, String strDescription, String strFolder, String strCulture, String strFlags, String strAssociatedImage, String strXml, boolean bInternal)
    {
        // Upsert: when a row with the same scope, owner, id and perspective exists, ON CONFLICT
        // overwrites every other column with the new values. PostgreSQL needs a unique constraint
        // on exactly those four columns for this to run. The values bind as parameters in column
        // order.
        this.m_dbConnMgr.GetAdminConnection().Execute("INSERT INTO adr_definitions (scope, scope_owner, id, perspective, type, name, linked_to, category, alias, description, folder, culture, flags, image, xml, internal) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
            + "ON CONFLICT (scope, scope_owner, id, perspective) DO UPDATE SET type = EXCLUDED.type, name = EXCLUDED.name, linked_to = EXCLUDED.linked_to, category = EXCLUDED.category, alias = EXCLUDED.alias, description = EXCLUDED.description, folder = EXCLUDED.folder, culture = EXCLUDED.culture, flags = EXCLUDED.flags, image = EXCLUDED.image, xml = EXCLUDED.xml, internal = EXCLUDED.internal",
            scopeType, strScopeOwner, strId, strPerspective, strType, strName, strLinkedTo, strCategory, strAlias, strDescription, strFolder, strCulture, strFlags, strAssociatedImage, strXml, bInternal);
    }

    public void DeleteDefinition(IDefinition def)
    {
        this.DeleteDefinition(def.get_DefinitionType(), def.get_Name(), def.get_Id(), def.get_Scope(), def.get_ScopeOwner(), def.get_Perspective(), def.get_LinkedTo());
    }

    public void DeleteDefinition(String strType, String strName, String strId, int scopeType, String strScopeOwner, String strPerspective, String strLinkedTo)
    {
        // Only the four key columns pick the row; type, name and linked-to are accepted but not
        // used. A missing row simply deletes nothing.
        this.m_dbConnMgr.GetAdminConnection().Execute("DELETE FROM adr_definitions WHERE scope = ? AND scope_owner = ? AND id = ? AND perspective = ?", scopeType, strScopeOwner, strId, strPerspective);
    }
}
