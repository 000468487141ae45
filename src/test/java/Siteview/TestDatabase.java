package Siteview;

import Siteview.Database.DatabaseConnectionManager;
import Siteview.Server.DbOrchestrator;

/**
 * Tests start from an empty repository database: the public schema is dropped with everything in
 * it (tables, foreign tables, the postgres_fdw extension and its servers), then the library starts.
 */
public class TestDatabase
{
    public static DbOrchestrator Start()
    {
        ISettings settings = new FileSettings();
        new DatabaseConnectionManager(settings).GetAdminConnection().Execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        return new DbOrchestrator(settings);
    }
}
