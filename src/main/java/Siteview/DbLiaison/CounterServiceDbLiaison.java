/*
 * Stores and deletes counter definitions as rows of the counters table, each statement going
 * through the admin connection of the given manager. SetCounter inserts a row or, when the id
 * already exists, overwrites every other column of it, so calling it twice with one id still
 * leaves a single row.
 */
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
        // Values are bound in column order, so strId goes first even though strName leads the
        // parameter list.
        this.m_dbConnMgr.GetAdminConnection().Execute("INSERT INTO counters (id, name, reset_frequency, argument, start_value) VALUES (?, ?, ?, ?, ?) ON CONFLICT (id) DO UPDATE SET name = EXCLUDED.name, reset_frequency = EXCLUDED.reset_frequency, argument = EXCLUDED.argument, start_value = EXCLUDED.start_value", strId, strName, strResetFrequency, strArgument, nStartValue);
    }

    public void DeleteCounter(String strName, String strId)
    {
        this.m_dbConnMgr.GetAdminConnection().Execute("DELETE FROM counters WHERE id = ?", strId);
    }
}
