package Siteview.DbLiaison;

import Siteview.Database.IDatabaseConnectionManager;

/**
 * Rows of the counters table.
 */
public class CounterServiceDbLiaison
{
    private IDatabaseConnectionManager m_dbConnMgr;

    public CounterServiceDbLiaison(IDatabaseConnectionManager dbConnMgr, Object context, boolean bUseAdminConnection)
    {
        this.m_dbConnMgr = dbConnMgr;
    }

    public void SetCounter(String strName, String strId, String strResetFrequency, String strArgument, int nStartValue)
    {
    }

    public void DeleteCounter(String strName, String strId)
    {
    }
}
