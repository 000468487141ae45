/*
 * Writes definitions to mdr_definitions as their XML, one row per id and perspective, through the
 * admin connection. Add, update and delete all locate rows by that pair. The version column is
 * raised on every store, while the object's own version is left as it was.
 */
package Siteview.DbLiaison;

import Siteview.Database.IDatabaseConnectionManager;
import Siteview.DefinitionObject;

/**
 * Rows of the MDR table. Each store counts one more version: 2 on the first.
 */
public class DefinitionDbLiaison
{
    private IDatabaseConnectionManager m_dbConnMgr;

    public DefinitionDbLiaison(IDatabaseConnectionManager dbConnMgr)
    {
        this.m_dbConnMgr = dbConnMgr;
    }

    public void AddDefinition(DefinitionObject def, String strCulture)
    {
        this.m_dbConnMgr.GetAdminConnection().Execute("INSERT INTO mdr_definitions (id, perspective, type, name, culture, version, xml) VALUES (?, ?, ?, ?, ?, ?, ?)", def.get_Id(), def.get_Perspective(), def.get_DefinitionType(), def.get_Name(), strCulture, def.get_Version() + 1, def.ToXml());
    }

    public void UpdateDefinition(DefinitionObject defOld, DefinitionObject defNew, String strCulture)
    {
        // The row is found by the old id and perspective, and the version is raised from the
        // stored value, so defNew's id, perspective and version are never written.
        this.m_dbConnMgr.GetAdminConnection().Execute("UPDATE mdr_definitions SET type = ?, name = ?, culture = ?, version = version + 1, xml = ? WHERE id = ? AND perspective = ?", defNew.get_DefinitionType(), defNew.get_Name(), strCulture, defNew.ToXml(), defOld.get_Id(), defOld.get_Perspective());
    }

    public void DeleteDefinition(DefinitionObject def)
    {
        this.m_dbConnMgr.GetAdminConnection().Execute("DELETE FROM mdr_definitions WHERE id = ? AND perspective = ?", def.get_Id(), def.get_Perspective());
    }
}
