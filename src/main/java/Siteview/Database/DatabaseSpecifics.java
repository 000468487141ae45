package Siteview.Database;

import java.net.URI;

import Siteview.ExternalDbConnectionDef;

import clr.System.StringStaticWrapper;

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

    /**
     * The server and its user mapping come from the connection string, a JDBC URL such as
     * jdbc:postgresql://host:5432/db?user=u&password=p. An existing server of the new name is
     * changed in place, so the foreign tables on it stay.
     */
    public void AddOrUpdateLinkedServer(ExternalDbConnectionDef defNew, ExternalDbConnectionDef defOld)
    {
        this.m_conn.Execute("CREATE EXTENSION IF NOT EXISTS postgres_fdw");
        if ((defOld != null) && (StringStaticWrapper.Compare(defOld.get_Name(), defNew.get_Name()) != 0))
        {
            this.RemoveLinkedServer(defOld);
        }
        URI uri = URI.create(defNew.GetConnectionString(0).substring("jdbc:".length()));
        String strPort = String.valueOf((uri.getPort() < 0) ? 5432 : uri.getPort());
        String strDatabase = uri.getPath().substring(1);
        String strUser = "";
        String strPassword = "";
        for (String strParam : uri.getQuery().split("&"))
        {
            String[] parts = strParam.split("=", 2);
            if (parts[0].equals("user"))
            {
                strUser = parts[1];
            }
            else if (parts[0].equals("password"))
            {
                strPassword = parts[1];
            }
        }
        if (this.m_conn.Query("SELECT 1 FROM pg_foreign_server WHERE srvname = ?", defNew.get_Name()).get_Count() == 0)
        {
            this.m_conn.ExecuteFormat("CREATE SERVER %I FOREIGN DATA WRAPPER postgres_fdw OPTIONS (host %L, port %L, dbname %L)", defNew.get_Name(), uri.getHost(), strPort, strDatabase);
            this.m_conn.ExecuteFormat("CREATE USER MAPPING FOR CURRENT_USER SERVER %I OPTIONS (user %L, password %L)", defNew.get_Name(), strUser, strPassword);
        }
        else
        {
            this.m_conn.ExecuteFormat("ALTER SERVER %I OPTIONS (SET host %L, SET port %L, SET dbname %L)", defNew.get_Name(), uri.getHost(), strPort, strDatabase);
            this.m_conn.ExecuteFormat("ALTER USER MAPPING FOR CURRENT_USER SERVER %I OPTIONS (SET user %L, SET password %L)", defNew.get_Name(), strUser, strPassword);
        }
    }

    /**
     * Foreign tables on the server go with it.
     */
    public void RemoveLinkedServer(ExternalDbConnectionDef def)
    {
        this.m_conn.ExecuteFormat("DROP SERVER IF EXISTS %I CASCADE", def.get_Name());
    }
}
