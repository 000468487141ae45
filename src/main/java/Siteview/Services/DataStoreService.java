package Siteview.Services;

import Siteview.Database.IDatabaseConnectionManager;

import system.Collections.Hashtable;
import system.Collections.IDictionary;
import system.Collections.IEnumerator;

/**
 * What the data store itself says about its tables.
 */
public class DataStoreService
{
    private IDatabaseConnectionManager m_dbConnMgr;

    public DataStoreService(IDatabaseConnectionManager dbConnMgr)
    {
        this.m_dbConnMgr = dbConnMgr;
    }

    /**
     * Table name to the name of its primary-key index, for the tables of this database
     * ("Internal" storage) in the current schema, read from the catalog.
     */
    public IDictionary GetAllTableKeyIndexNames(String strStorageSource)
    {
        Hashtable ht = new Hashtable();
        IEnumerator it = this.m_dbConnMgr.GetAdminConnection().Query("SELECT t.relname, i.relname FROM pg_index x JOIN pg_class t ON t.oid = x.indrelid JOIN pg_class i ON i.oid = x.indexrelid WHERE x.indisprimary AND t.relnamespace = current_schema()::regnamespace ORDER BY t.relname").GetEnumerator();
        while (it.MoveNext())
        {
            Object[] row = (Object[]) it.get_Current();
            ht.Add(row[0], row[1]);
        }
        return ht;
    }
}
