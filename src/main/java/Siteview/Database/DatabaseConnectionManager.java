package Siteview.Database;

import Siteview.ISettings;

import system.Collections.Hashtable;

/**
 * The repository database named by the settings, and the external connections registered by name
 * (case ignored).
 */
public class DatabaseConnectionManager implements IDatabaseConnectionManager
{
    private DatabaseConnection m_adminConn;
    private Hashtable m_htConnections = new Hashtable();
    private String m_strReplicationDefName;

    public DatabaseConnectionManager(ISettings settings)
    {
        this.m_strReplicationDefName = settings.GetSetting("ReplicationDefName", "Replication");
        this.m_adminConn = new DatabaseConnection(settings.GetSetting("Database.Url", ""), settings.GetSetting("Database.User", ""), settings.GetSetting("Database.Password", ""), this.m_strReplicationDefName);
    }

    public DatabaseConnection GetAdminConnection()
    {
        return this.m_adminConn;
    }

    /**
     * Null when no connection type of that name is registered.
     */
    public DatabaseConnection GetAdminConnection(String strConnectionName)
    {
        return (DatabaseConnection) this.m_htConnections.get_Item(strConnectionName.toUpperCase());
    }

    /**
     * JDBC opens a connection per use, so of the pool values only the connection string is kept.
     */
    public void RegisterConnectionType(String strId, String strName, String strConnectionString, String strDescription, String strDbEngine, String strProvider, String strOwnerName, boolean bUseSiteviewPooling, int nMinConnections, int nMaxConnections, boolean bHoldConnections, int nFadeTimeout, int nConnectionTimeout, String strAdditionalDbSettings)
    {
        this.m_htConnections.set_Item(strName.toUpperCase(), new DatabaseConnection(strConnectionString, null, null, this.m_strReplicationDefName));
    }

    public void UnregisterConnectionType(String strConnectionName)
    {
        this.m_htConnections.Remove(strConnectionName.toUpperCase());
    }

    /**
     * Every connection this manager opens is already the admin one.
     */
    public void set_UseAdminConnection(boolean value)
    {
    }
}
