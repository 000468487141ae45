package Siteview.DbLiaison;

import Siteview.Database.IDatabaseConnectionManager;
import Siteview.IDefinition;

/**
 * Rows of the ADR table.
 */
public class AdrDbLiaison
{
    private IDatabaseConnectionManager m_dbConnMgr;

    public AdrDbLiaison(IDatabaseConnectionManager dbConnMgr, boolean bUseAdminConnection)
    {
        this.m_dbConnMgr = dbConnMgr;
    }

    public void UpdateDefinition(IDefinition def, String strCulture)
    {
    }

    public void UpdateDefinition(String strType, String strName, String strId, int scopeType, String strScopeOwner, String strPerspective, String strLinkedTo, String strCategory, String strAlias, String strDescription, String strFolder, String strCulture, String strFlags, String strAssociatedImage, String strXml, boolean bInternal)
    {
    }

    public void DeleteDefinition(IDefinition def)
    {
    }

    public void DeleteDefinition(String strType, String strName, String strId, int scopeType, String strScopeOwner, String strPerspective, String strLinkedTo)
    {
    }
}
