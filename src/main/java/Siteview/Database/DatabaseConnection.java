package Siteview.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import Siteview.SiteviewException;

import system.Collections.ArrayList;

/**
 * One PostgreSQL database, reached by JDBC; user and password may also be part of the URL. Every
 * call opens its own connection and statements commit as they run.
 */
public class DatabaseConnection
{
    private String m_strUrl;
    private Properties m_props = new Properties();
    private String m_strReplicationDefName;

    public DatabaseConnection(String strUrl, String strUser, String strPassword, String strReplicationDefName)
    {
        this.m_strUrl = strUrl;
        if (strUser != null)
        {
            this.m_props.setProperty("user", strUser);
            this.m_props.setProperty("password", strPassword);
        }
        this.m_strReplicationDefName = strReplicationDefName;
    }

    public Connection Open() throws SQLException
    {
        return DriverManager.getConnection(this.m_strUrl, this.m_props);
    }

    /**
     * Runs one statement with its values bound as parameters.
     */
    public void Execute(String strSql, Object... args)
    {
        try (Connection conn = this.Open(); PreparedStatement stmt = Prepare(conn, strSql, args))
        {
            stmt.execute();
        }
        catch (SQLException e)
        {
            throw new SiteviewException(e.getMessage(), "DatabaseConnection.Execute", e);
        }
    }

    /**
     * The rows of a query, each an Object[] of its columns.
     */
    public ArrayList Query(String strSql, Object... args)
    {
        ArrayList rows = new ArrayList();
        try (Connection conn = this.Open(); PreparedStatement stmt = Prepare(conn, strSql, args); ResultSet rs = stmt.executeQuery())
        {
            int nColumns = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                Object[] row = new Object[nColumns];
                for (int i = 0; i < nColumns; i++)
                {
                    row[i] = rs.getObject(i + 1);
                }
                rows.Add(row);
            }
        }
        catch (SQLException e)
        {
            throw new SiteviewException(e.getMessage(), "DatabaseConnection.Query", e);
        }
        return rows;
    }

    /**
     * For statements that cannot bind (names in DDL, option literals): the server's format()
     * builds the text from bound arguments (%I for names, %L for literals), which then runs.
     */
    public void ExecuteFormat(String strFormat, Object... args)
    {
        String strSql = "SELECT format(?" + ", ?".repeat(args.length) + ")";
        Object[] formatArgs = new Object[args.length + 1];
        formatArgs[0] = strFormat;
        for (int i = 0; i < args.length; i++)
        {
            formatArgs[i + 1] = String.valueOf(args[i]);
        }
        this.Execute((String) ((Object[]) this.Query(strSql, formatArgs).get_Item(0))[0]);
    }

    private static PreparedStatement Prepare(Connection conn, String strSql, Object[] args) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(strSql);
        for (int i = 0; i < args.length; i++)
        {
            stmt.setObject(i + 1, args[i]);
        }
        return stmt;
    }

    public DatabaseSpecifics get_DatabaseSpecifics()
    {
        return new DatabaseSpecifics(this);
    }

    /**
     * PostgreSQL replicates through publications.
     */
    public boolean get_ReplicationSupported()
    {
        return true;
    }

    public String get_ReplicationDefName()
    {
        return this.m_strReplicationDefName;
    }
}
