/*
 * Runs SimpleCommitController against a database started by TestDatabase. Each case builds a
 * DefinitionSet, adds, edits or deletes definitions in it, and commits. It then reads
 * information_schema, the pg_ catalogues and the mdr_definitions and counters tables through the
 * admin connection to see what the commit did. A new DefinitionSet is made after every commit, so
 * the next round of edits starts from what was just committed. Cases that create a second database
 * or a publication drop it again in a finally block, so it does not outlive the case.
 */
package Siteview.DefinitionTransformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.CounterDef;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.ReplicationDef;
import Siteview.BusinessLogic.SystemDefinitionManager;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.Database.DatabaseConnection;
import Siteview.ErrorInfo;
import Siteview.ExternalDbConnectionDef;
import Siteview.MessageInfoList;
import Siteview.Server.DbOrchestrator;
import Siteview.SiteviewException;
import Siteview.TestDatabase;
import Siteview.ValidationLevel;
import Siteview.Xml.XmlScope;

import system.Collections.IEnumerator;
import system.NotSupportedException;

public class SimpleCommitControllerTest
{
    /**
     * JDBC address of the second database, definitions_ext, used by the external-connection cases:
     * AddToConnectionPools registers it, and the linking case opens it directly to seed data.
     */
    private static final String EXT_URL = "jdbc:postgresql://localhost:5432/definitions_ext?user=definitions&password=definitions";

    /**
     * Builds a new controller on every call from the orchestrator's connection manager, settings
     * service and business-logic orchestrator. It adds a ChangeMonitor over the orchestrator's
     * metadata repository and a new SystemDefinitionManager.
     */
    private static SimpleCommitController Controller(DbOrchestrator orch)
    {
        return new SimpleCommitController(orch.get_DatabaseConnectionManager(), new ChangeMonitor(orch.get_MetaDataRepository()), orch.get_SettingsService(), orch.get_BllOrchestrator(), new SystemDefinitionManager());
    }

    /**
     * Gets a new BusinessObjectDef from the set, names it and adds one Text field per given name;
     * every caller here then passes the result to UpdateDefinition.
     */
    private static BusinessObjectDef NewBusinessObject(DefinitionSet set, String strName, String... fields)
    {
        BusinessObjectDef def = (BusinessObjectDef) set.GetNewDefinitionForEditing("BusinessObjectDef", "", "(Base)");
        def.set_Name(strName);
        for (String strField : fields)
        {
            AddField(def, strField, "Text");
        }
        return def;
    }

    /**
     * The type strings used here become SQL column types on commit, as the assertions below show:
     * Text gives character varying, Number gives numeric and Date gives timestamp without time
     * zone.
     */
    private static void AddField(BusinessObjectDef def, String strName, String strType)
    {
        Field field = new Field();
        field.set_Name(strName);
        field.set_FieldType(strType);
        def.AddField(field);
    }

    /**
     * The cast assumes the name resolves to a business object; the third argument is always
     * "(Base)", as for new definitions.
     */
    private static BusinessObjectDef Edit(DefinitionSet set, String strName)
    {
        return (BusinessObjectDef) set.GetDefinitionForEditing("BusinessObjectDef", strName, "(Base)");
    }

    private static long Count(DbOrchestrator orch, String strSql, Object... args)
    {
        // Wraps any query as a subquery and counts its rows, so callers pass plain SELECT 1
        // statements; for example, a counters table holding one TicketNo row gives 1. The first
        // column of the first row is cast to Long, the type count(*) comes back as here.
        return (Long) ((Object[]) orch.get_DatabaseConnectionManager().GetAdminConnection().Query("SELECT count(*) FROM (" + strSql + ") q", args).get_Item(0))[0];
    }

    /**
     * "name type" of each column of a table, in order.
     */
    private static String Columns(DbOrchestrator orch, String strTable)
    {
        // Each column adds "name type, ", so a table with RecId and Title gives "RecId character
        // varying, Title character varying, ", and a table that does not exist gives "". The later
        // cases use that empty result to check that a table was dropped or renamed.
        String strColumns = "";
        // Limiting to the public schema and ordering by ordinal_position makes the text follow
        // column order, so the expected strings also check where new columns were appended.
        IEnumerator it = orch.get_DatabaseConnectionManager().GetAdminConnection().Query("SELECT column_name, data_type FROM information_schema.columns WHERE table_schema = 'public' AND table_name = ? ORDER BY ordinal_position", strTable).GetEnumerator();
        while (it.MoveNext())
        {
            Object[] row = (Object[]) it.get_Current();
            strColumns += row[0] + " " + row[1] + ", ";
        }
        return strColumns;
    }

    @Test
    public void CommitCreatesTableAndStoresDefinition()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        set.UpdateDefinition(NewBusinessObject(set, "Ticket", "Title"));
        // One commit both creates the table, with RecId ahead of the declared field, and writes
        // the definition row; the repository then returns the definition with no explicit Reload
        // in between.
        Controller(orch).Commit(set);

        assertEquals("RecId character varying, Title character varying, ", Columns(orch, "Ticket"));
        assertEquals(1, Count(orch, "SELECT 1 FROM mdr_definitions WHERE type = 'BusinessObjectDef' AND name = 'Ticket'"));
        assertNotNull(orch.get_MetaDataRepository().GetDefinitionObject("BusinessObjectDef", "Ticket"));
    }

    @Test
    public void AddToConnectionPoolsRegistersNamedConnection()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        ExternalDbConnectionDef conn = (ExternalDbConnectionDef) set.GetNewDefinitionForEditing("ExternalDbConnectionDef", "", "(Base)");
        conn.set_Name("Ext");
        conn.set_ConnectionString(EXT_URL);
        set.UpdateDefinition(conn);
        // The second argument is "EXT", yet the assertion looks the connection up as "Ext", the
        // definition's own name.
        Controller(orch).AddToConnectionPools(set, "EXT");

        assertNotNull(orch.get_DatabaseConnectionManager().GetAdminConnection("Ext"));
    }

    @Test
    public void TableFollowsGroupThroughChangesUntilBaseIsDeleted()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        set.UpdateDefinition(NewBusinessObject(set, "Ticket", "Title", "Amount"));
        // Ticket.Task belongs to Ticket's group; its Note field is stored in the Ticket table
        // after the base's fields, as the next assertion shows.
        set.UpdateDefinition(NewBusinessObject(set, "Ticket.Task", "Note"));
        Controller(orch).Commit(set);
        assertEquals("RecId character varying, Title character varying, Amount character varying, Note character varying, ", Columns(orch, "Ticket"));

        set = new DefinitionSet(orch);
        BusinessObjectDef def = Edit(set, "Ticket");
        // Renaming the storage, retyping Amount, adding Due and deleting the Task member all go
        // into one commit. Afterwards Ticket is gone, and Tickets holds the base's columns with
        // the new types and no Note column.
        def.set_StorageName("Tickets");
        ((Field) def.GetFieldOrSubfield("amount")).set_FieldType("Number");
        AddField(def, "Due", "Date");
        set.UpdateDefinition(def);
        set.DeleteDefinition(Edit(set, "Ticket.Task"));
        Controller(orch).Commit(set);
        assertEquals("", Columns(orch, "Ticket"));
        assertEquals("RecId character varying, Title character varying, Amount numeric, Due timestamp without time zone, ", Columns(orch, "Tickets"));

        set = new DefinitionSet(orch);
        // Deleting the base drops its table and leaves mdr_definitions empty, so the earlier
        // deletion of Ticket.Task removed that row as well.
        set.DeleteDefinition(Edit(set, "Ticket"));
        Controller(orch).Commit(set);
        assertEquals("", Columns(orch, "Tickets"));
        assertEquals(0, Count(orch, "SELECT 1 FROM mdr_definitions"));
    }

    @Test
    public void ValidationWarnsOfMissingTableAndColumn()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        set.UpdateDefinition(NewBusinessObject(set, "Ticket", "Title"));
        // Before the first commit no table exists, so the set yields only the create-table
        // warning; Warnings joins messages with no separator, so any second message would break
        // the match.
        assertEquals("Table \"Ticket\" does not exist yet; the commit will create it.", Warnings(set.Validate(ValidationLevel.All)));
        Controller(orch).Commit(set);

        set = new DefinitionSet(orch);
        BusinessObjectDef def = Edit(set, "Ticket");
        AddField(def, "Due", "Date");
        set.UpdateDefinition(def);
        // After the commit, only the new Due field is reported; Title already has its column.
        assertEquals("Table \"Ticket\" has no column \"Due\" yet; the commit will add it.", Warnings(set.Validate(ValidationLevel.All)));
    }

    private static String Warnings(MessageInfoList list)
    {
        // Fails the case as soon as a message is not a warning; returns the texts joined with no
        // separator, and "" for an empty list.
        String strWarnings = "";
        IEnumerator it = list.GetEnumerator();
        while (it.MoveNext())
        {
            ErrorInfo info = (ErrorInfo) it.get_Current();
            assertTrue(info.get_IsWarning());
            strWarnings += info.get_Message();
        }
        return strWarnings;
    }

    @Test
    public void CounterRowFollowsCounterDef()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        // Counters use the scoped overload with XmlScope.Global and "GLOBAL"; StartResetsFrom ends
        // up as the counters row's start_value.
        CounterDef def = (CounterDef) set.GetNewDefinitionForEditing(XmlScope.Global, "GLOBAL", "CounterDef", "", "(Base)");
        def.set_Name("TicketNo");
        def.set_StartResetsFrom(100);
        set.UpdateDefinition(def);
        Controller(orch).Commit(set);
        assertEquals(1, Count(orch, "SELECT 1 FROM counters WHERE name = 'TicketNo' AND start_value = 100"));

        set = new DefinitionSet(orch);
        // Deleting the definition removes its counters row, leaving the table empty.
        set.DeleteDefinition(set.GetDefinitionForEditing(XmlScope.Global, "GLOBAL", "", "CounterDef", "TicketNo", "(Base)"));
        Controller(orch).Commit(set);
        assertEquals(0, Count(orch, "SELECT 1 FROM counters"));
    }

    @Test
    public void ExternalConnectionLinksTableOfOtherDatabase()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DatabaseConnection admin = orch.get_DatabaseConnectionManager().GetAdminConnection();
        // FORCE lets the drop succeed even while connections to a database left behind from an
        // earlier run are still open.
        admin.Execute("DROP DATABASE IF EXISTS definitions_ext WITH (FORCE)");
        admin.Execute("CREATE DATABASE definitions_ext");
        try
        {
            // A direct connection, separate from the controller, seeds the remote table with two
            // rows for the linked table to read.
            DatabaseConnection ext = new DatabaseConnection(EXT_URL, null, null, "");
            ext.Execute("CREATE TABLE \"Items\" (\"RecId\" varchar(64), \"Title\" varchar(50))");
            ext.Execute("INSERT INTO \"Items\" VALUES ('1', 'first'), ('2', 'second')");

            DefinitionSet set = new DefinitionSet(orch);
            ExternalDbConnectionDef conn = (ExternalDbConnectionDef) set.GetNewDefinitionForEditing("ExternalDbConnectionDef", "", "(Base)");
            conn.set_Name("Ext");
            // This address has no port, yet the foreign server records port=5432, so the commit
            // supplies PostgreSQL's default port; the server takes the definition's name.
            conn.set_ConnectionString("jdbc:postgresql://localhost/definitions_ext?user=definitions&password=definitions");
            set.UpdateDefinition(conn);
            Controller(orch).Commit(set);
            assertEquals(1, Count(orch, "SELECT 1 FROM pg_foreign_server WHERE srvname = 'Ext' AND srvoptions @> '{host=localhost,port=5432,dbname=definitions_ext}'"));

            set = new DefinitionSet(orch);
            BusinessObjectDef def = NewBusinessObject(set, "Items", "Title");
            // ExternalTable storage with IsLinkedTable set makes Items readable locally, so the
            // count sees both seeded rows through the link.
            def.set_StorageSource("ExternalTable");
            def.set_IsLinkedTable(true);
            def.set_ExternalSourceName("Ext");
            set.UpdateDefinition(def);
            Controller(orch).Commit(set);
            assertEquals(2, Count(orch, "SELECT * FROM \"Items\" WHERE \"Title\" IN ('first', 'second')"));

            set = new DefinitionSet(orch);
            conn = (ExternalDbConnectionDef) set.GetDefinitionForEditing("ExternalDbConnectionDef", "Ext", "(Base)");
            // Only the host changes; the server options are updated, and the linked table still
            // returns both rows afterwards.
            conn.set_ConnectionString(EXT_URL.replace("localhost", "127.0.0.1"));
            set.UpdateDefinition(conn);
            Controller(orch).Commit(set);
            assertEquals(1, Count(orch, "SELECT 1 FROM pg_foreign_server WHERE srvoptions @> '{host=127.0.0.1}'"));
            assertEquals(2, Count(orch, "SELECT * FROM \"Items\""));

            set = new DefinitionSet(orch);
            // Deleting the connection removes the server along with every foreign table that used
            // it.
            set.DeleteDefinition(set.GetDefinitionForEditing("ExternalDbConnectionDef", "Ext", "(Base)"));
            Controller(orch).Commit(set);
            assertEquals(0, Count(orch, "SELECT 1 FROM information_schema.foreign_tables"));
            assertEquals(0, Count(orch, "SELECT 1 FROM pg_foreign_server"));
        }
        finally
        {
            admin.Execute("DROP DATABASE definitions_ext WITH (FORCE)");
        }
    }

    @Test
    public void ReplicationDefTurnsPublicationOnAndOff()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DatabaseConnection admin = orch.get_DatabaseConnectionManager().GetAdminConnection();
        // Drops any publication with this name first, so the first count only sees the one the
        // commit creates.
        admin.Execute("DROP PUBLICATION IF EXISTS \"Replication\"");
        try
        {
            DefinitionSet set = new DefinitionSet(orch);
            ReplicationDef def = (ReplicationDef) set.GetNewDefinitionForEditing("ReplicationDef", "", "(Base)");
            def.set_Name("Replication");
            def.set_EnableReplication(true);
            set.UpdateDefinition(def);
            Controller(orch).Commit(set);
            // puballtables confirms the publication covers every table rather than a chosen list.
            assertEquals(1, Count(orch, "SELECT 1 FROM pg_publication WHERE pubname = 'Replication' AND puballtables"));

            set = new DefinitionSet(orch);
            def = (ReplicationDef) set.GetDefinitionForEditing("ReplicationDef", "Replication", "(Base)");
            // Turning replication off removes the publication entirely rather than leaving it in
            // place.
            def.set_EnableReplication(false);
            set.UpdateDefinition(def);
            Controller(orch).Commit(set);
            assertEquals(0, Count(orch, "SELECT 1 FROM pg_publication WHERE pubname = 'Replication'"));
        }
        finally
        {
            admin.Execute("DROP PUBLICATION IF EXISTS \"Replication\"");
        }
    }

    @Test
    public void CommitFailsForUnknownConnectionOrStorage()
    {
        DbOrchestrator orch = TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef def = NewBusinessObject(set, "Ghost");
        def.set_StorageSource("ExternalTable");
        def.set_IsLinkedTable(true);
        def.set_ExternalSourceName("Nowhere");
        set.UpdateDefinition(def);
        // The outer message is the generic "Commit.CommitFailed" text that ResTest checks; the
        // specific reason travels in the cause.
        SiteviewException e = assertThrows(SiteviewException.class, () -> Controller(orch).Commit(set));
        assertEquals("The definitions could not be committed.", e.getMessage());
        assertEquals("No external connection named \"Nowhere\" is registered.", e.getCause().getMessage());

        // A separate set2 is needed because the lambda below can only capture an effectively final
        // local, and set is still in use.
        DefinitionSet set2 = new DefinitionSet(orch);
        def = NewBusinessObject(set2, "Odd");
        // View storage makes the commit fail with a NotSupportedException as the cause.
        def.set_StorageSource("View");
        set2.UpdateDefinition(def);
        e = assertThrows(SiteviewException.class, () -> Controller(orch).Commit(set2));
        assertInstanceOf(NotSupportedException.class, e.getCause());
    }
}
