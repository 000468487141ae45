/*
 * Supplies the repository's own admin connection and named connections for external databases,
 * which are registered and removed by name.
 */
package Siteview.Database;

/**
 * The repository's own database connection and the named connection types of external databases.
 */
public interface IDatabaseConnectionManager
{
    DatabaseConnection GetAdminConnection();

    /**
     * Same name as the no-argument method, but it looks up a connection registered under the given
     * name.
     */
    DatabaseConnection GetAdminConnection(String strConnectionName);

    void RegisterConnectionType(String strId, String strName, String strConnectionString, String strDescription, String strDbEngine, String strProvider, String strOwnerName, boolean bUseSiteviewPooling, int nMinConnections, int nMaxConnections, boolean bHoldConnections, int nFadeTimeout, int nConnectionTimeout, String strAdditionalDbSettings);

    void UnregisterConnectionType(String strConnectionName);

    void set_UseAdminConnection(boolean value);
}
