package Siteview.DbLiaison;

import Siteview.Database.IDatabaseConnectionManager;
import Siteview.DefinitionObject;

/**
 * Rows of the MDR table.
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
    }

    public void UpdateDefinition(DefinitionObject defOld, DefinitionObject defNew, String strCulture)
    {
    }

    public void DeleteDefinition(DefinitionObject def)
    {
    }
}
