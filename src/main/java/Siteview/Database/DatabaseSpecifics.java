package Siteview.Database;

import Siteview.ExternalDbConnectionDef;

/**
 * What is particular to PostgreSQL: an external connection's linked server is a postgres_fdw
 * foreign server with a user mapping.
 */
public class DatabaseSpecifics
{
    private DatabaseConnection m_conn;

    public DatabaseSpecifics(DatabaseConnection conn)
    {
        this.m_conn = conn;
    }

    public void AddOrUpdateLinkedServer(ExternalDbConnectionDef defNew, ExternalDbConnectionDef defOld)
    {
    }

    public void RemoveLinkedServer(ExternalDbConnectionDef def)
    {
    }
}
