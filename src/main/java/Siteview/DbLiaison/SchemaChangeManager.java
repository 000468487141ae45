/*
 * Applies business object definitions to the database as statements on one connection: creating,
 * altering and dropping tables and foreign tables, managing publications, and checking a
 * definition against information_schema. CreateTable and CreateLinkedView lay out columns through
 * FormatColumns, and UpdateTableStructure compares types through the same GetColumnType, so a
 * field maps to one column type everywhere. The table methods catch failures and add a Critical
 * error to msgList[0], returning false where they return a result. The two replication methods let
 * exceptions through. Array parameters act as out values, so callers pass one-element arrays.
 */
package Siteview.DbLiaison;

import Siteview.BusinessLogic.BllMdr;
import Siteview.BusinessLogic.BllOrchestrator;
import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.FieldDefContainer;
import Siteview.BusinessLogic.InteractionHandler;
import Siteview.BusinessLogic.ReplicationDef;
import Siteview.BusinessLogic.SystemDefinitionManager;
import Siteview.Database.DatabaseConnection;
import Siteview.ErrorInfo;
import Siteview.ErrorSeverity;
import Siteview.FieldCreationDefaults;
import Siteview.ISettings;
import Siteview.MessageInfoList;
import Siteview.Res;
import Siteview.Services.DataStoreService;
import Siteview.Services.EncryptionService;
import Siteview.StringUtils;
import Siteview.TableChangeEventType;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.Hashtable;
import system.Collections.IEnumerator;

/**
 * Changes the database to match business object definitions. A business object's table is named
 * by its storage name and has the key column RecId and one column per field; names keep their
 * case.
 */
public class SchemaChangeManager
{
    /**
     * Every statement and query here runs on this connection, which callers can also reach through
     * get_DatabaseConnection.
     */
    private DatabaseConnection m_conn;
    /**
     * Built from settings at construction and used only by CreateLinkedView; the other methods
     * take their defaults from the caller.
     */
    private FieldCreationDefaults m_defaults;

    public SchemaChangeManager(DatabaseConnection conn, ISettings settings, DataStoreService dataStore, EncryptionService encryption, InteractionHandler handler)
    {
        this.m_conn = conn;
        this.m_defaults = new FieldCreationDefaults(settings);
    }

    public DatabaseConnection get_DatabaseConnection()
    {
        return this.m_conn;
    }

    public boolean CreateTable(BusinessObjectDef def, FieldCreationDefaults defaults, MessageInfoList[] msgList)
    {
        try
        {
            // Slot 0 holds the table name, slot 1 RecId and the rest one field each, matching the
            // placeholders in order; 3 fields give 5 slots.
            Object[] args = new Object[def.get_Fields().get_Count() + 2];
            args[0] = def.get_StorageName();
            this.m_conn.ExecuteFormat("CREATE TABLE %I (" + this.FormatColumns(def, " PRIMARY KEY", defaults, args) + ")", args);
        }
        catch (system.Exception e)
        {
            AddFailure(msgList, "CreateTable", def.get_StorageName(), e);
            return false;
        }
        return true;
    }

    /**
     * Fields are matched by name, case ignored; a matched column keeps its old name.
     */
    public boolean UpdateTableStructure(BusinessObjectDef defOld, BusinessObjectDef defNew, BllOrchestrator busOrch, BllMdr busMdr, FieldCreationDefaults defaults, MessageInfoList[] msgList)
    {
        String strTable = defNew.get_StorageName();
        try
        {
            // Renaming first lets every later statement address the table by the new name
            // strTable.
            if (StringStaticWrapper.Compare(defOld.get_StorageName(), strTable) != 0)
            {
                this.m_conn.ExecuteFormat("ALTER TABLE %I RENAME TO %I", defOld.get_StorageName(), strTable);
            }
            // The first pass adds columns for new fields and retypes changed ones; the second pass
            // drops columns whose fields are gone.
            IEnumerator it = defNew.get_Fields().GetEnumerator();
            while (it.MoveNext())
            {
                Field fieldNew = (Field) it.get_Current();
                Field fieldOld = (Field) defOld.GetFieldOrSubfield(fieldNew.get_Name());
                String strType = this.GetColumnType(fieldNew, defaults);
                if (fieldOld == null)
                {
                    this.m_conn.ExecuteFormat("ALTER TABLE %I ADD COLUMN %I " + strType, strTable, fieldNew.get_Name());
                }
                else if (StringStaticWrapper.Compare(this.GetColumnType(fieldOld, defaults), strType) != 0)
                {
                    // A statement runs only on a type change: a text field going from size 50 to
                    // 80 compares varchar(50) with varchar(80) and is altered, while a Number
                    // field stays numeric and is left alone. USING casts the stored values.
                    this.m_conn.ExecuteFormat("ALTER TABLE %I ALTER COLUMN %I TYPE " + strType + " USING %I::" + strType, strTable, fieldOld.get_Name(), fieldOld.get_Name());
                }
            }
            it = defOld.get_Fields().GetEnumerator();
            while (it.MoveNext())
            {
                Field fieldOld = (Field) it.get_Current();
                if (defNew.GetFieldOrSubfield(fieldOld.get_Name()) == null)
                {
                    this.m_conn.ExecuteFormat("ALTER TABLE %I DROP COLUMN %I", strTable, fieldOld.get_Name());
                }
            }
        }
        catch (system.Exception e)
        {
            // Statements run before the failing one are not undone here; the error is recorded and
            // false returned.
            AddFailure(msgList, "UpdateTableStructure", strTable, e);
            return false;
        }
        return true;
    }

    public boolean TableRemove(BusinessObjectDef def, MessageInfoList[] msgList)
    {
        try
        {
            // IF EXISTS lets a table that is already gone count as removed, so the method returns
            // true.
            this.m_conn.ExecuteFormat("DROP TABLE IF EXISTS %I", def.get_StorageName());
        }
        catch (system.Exception e)
        {
            AddFailure(msgList, "TableRemove", def.get_StorageName(), e);
            return false;
        }
        return true;
    }

    /**
     * A postgres_fdw foreign table on the linked server named by the external source name; the
     * remote table has the same name and columns.
     */
    public void CreateLinkedView(BusinessObjectDef def, DatabaseConnection extDb, MessageInfoList[] msgList)
    {
        try
        {
            // Slot 0 holds the local name, slot 1 RecId, then the fields, then the server and
            // remote names last; with 2 fields that is 6 slots, 4 being the server and 5 the
            // remote name.
            Object[] args = new Object[def.get_Fields().get_Count() + 4];
            args[0] = def.get_StorageName();
            args[args.length - 2] = def.get_ExternalSourceName();
            args[args.length - 1] = def.get_StorageName();
            // A foreign table gets no key constraint, and its column types use the defaults from
            // construction, not a caller's.
            this.m_conn.ExecuteFormat("CREATE FOREIGN TABLE %I (" + this.FormatColumns(def, "", this.m_defaults, args) + ") SERVER %I OPTIONS (table_name %L)", args);
        }
        catch (system.Exception e)
        {
            AddFailure(msgList, "CreateLinkedView", def.get_StorageName(), e);
        }
    }

    public void LinkedViewRemove(FieldDefContainer def, MessageInfoList[] msgList)
    {
        // The cast happens outside the try, so a container that is not a BusinessObjectDef throws
        // ClassCastException to the caller instead of being recorded.
        String strTable = ((BusinessObjectDef) def).get_StorageName();
        try
        {
            this.m_conn.ExecuteFormat("DROP FOREIGN TABLE IF EXISTS %I", strTable);
        }
        catch (system.Exception e)
        {
            AddFailure(msgList, "LinkedViewRemove", strTable, e);
        }
    }

    /**
     * Replication is a publication named after the ReplicationDef.
     */
    public boolean TurnOffDatabaseReplicationIfNeeded(ReplicationDef defOld, ReplicationDef defNew)
    {
        // The old publication is dropped on every call, whatever defNew holds; IF EXISTS keeps an
        // absent one from failing, and any other failure propagates.
        this.m_conn.ExecuteFormat("DROP PUBLICATION IF EXISTS %I", defOld.get_Name());
        return true;
    }

    public void TurnOnDatabaseReplicationIfNeeded(ReplicationDef defOld, ReplicationDef defNew, BllMdr busMdr, SystemDefinitionManager mgrSysDefs)
    {
        // A publication is created only when replication is enabled and none of that name exists
        // yet, so a repeated call does not fail on a duplicate.
        if (defNew.get_EnableReplication() && (this.m_conn.Query("SELECT 1 FROM pg_publication WHERE pubname = ?", defNew.get_Name()).get_Count() == 0))
        {
            this.m_conn.ExecuteFormat("CREATE PUBLICATION %I FOR ALL TABLES", defNew.get_Name());
        }
    }

    /**
     * A missing table or column is only a warning, since the commit will make it.
     */
    public void CompareTableDefToActualDatabase(BusinessObjectDef def, BllOrchestrator busOrch, BllMdr busMdr, String strTableName, FieldCreationDefaults defaults, ArrayList[] alSchemaChangeTypes, MessageInfoList[] msgList)
    {
        // Created before the try, so the caller gets a list even after a failure; it stays empty
        // when the table and all its columns exist.
        alSchemaChangeTypes[0] = new ArrayList();
        try
        {
            if (this.m_conn.Query("SELECT 1 FROM information_schema.tables WHERE table_schema = current_schema() AND table_name = ?", strTableName).get_Count() == 0)
            {
                AddWarning(msgList, StringUtils.SetToken(Res.get_Default().GetString("SchemaChangeManager.TableMissing"), "TABLE", strTableName));
                alSchemaChangeTypes[0].Add(TableChangeEventType.TableCreate);
                // With the table missing, columns are not checked and TableCreate is the only
                // change reported.
                return;
            }
            Hashtable htColumns = new Hashtable();
            IEnumerator it = this.m_conn.Query("SELECT column_name FROM information_schema.columns WHERE table_schema = current_schema() AND table_name = ?", strTableName).GetEnumerator();
            while (it.MoveNext())
            {
                // Keys are upper-cased, as is each field name below, so a column priority and a
                // field Priority both become PRIORITY and match.
                htColumns.set_Item(((String) ((Object[]) it.get_Current())[0]).toUpperCase(), true);
            }
            it = def.get_Fields().GetEnumerator();
            while (it.MoveNext())
            {
                Field field = (Field) it.get_Current();
                if (!htColumns.ContainsKey(field.get_Name().toUpperCase()))
                {
                    AddWarning(msgList, StringUtils.SetToken(StringUtils.SetToken(Res.get_Default().GetString("SchemaChangeManager.ColumnMissing"), "TABLE", strTableName), "COLUMN", field.get_Name()));
                    // TableModifyStructure is added once however many columns are missing, though
                    // each missing column gets its own warning.
                    if (!alSchemaChangeTypes[0].Contains(TableChangeEventType.TableModifyStructure))
                    {
                        alSchemaChangeTypes[0].Add(TableChangeEventType.TableModifyStructure);
                    }
                }
            }
        }
        catch (system.Exception e)
        {
            AddFailure(msgList, "CompareTableDefToActualDatabase", strTableName, e);
        }
    }

    /**
     * The key column RecId (with strKeyConstraint) and one column per field, as format() text;
     * their names go into args from index 1 on.
     */
    private String FormatColumns(BusinessObjectDef def, String strKeyConstraint, FieldCreationDefaults defaults, Object[] args)
    {
        // strKeyConstraint is " PRIMARY KEY" from CreateTable and empty from CreateLinkedView.
        String strColumns = "%I varchar(64)" + strKeyConstraint;
        args[1] = "RecId";
        // Field names start at slot 2 because slot 0 holds the caller's table name and slot 1
        // RecId; args needs at least field count + 2 slots.
        int nArg = 2;
        IEnumerator it = def.get_Fields().GetEnumerator();
        while (it.MoveNext())
        {
            Field field = (Field) it.get_Current();
            strColumns += ", %I " + this.GetColumnType(field, defaults);
            args[nArg++] = field.get_Name();
        }
        return strColumns;
    }

    private String GetColumnType(Field field, FieldCreationDefaults defaults)
    {
        // Number, Date and Logical map to their own column types; any other field type becomes
        // varchar.
        if (StringStaticWrapper.Compare(field.get_FieldType(), "Number") == 0)
        {
            return "numeric";
        }
        if (StringStaticWrapper.Compare(field.get_FieldType(), "Date") == 0)
        {
            return "timestamp";
        }
        if (StringStaticWrapper.Compare(field.get_FieldType(), "Logical") == 0)
        {
            return "boolean";
        }
        // A size of 0 takes the default text size, so Size 0 with a default of 255 gives
        // varchar(255), while Size 40 gives varchar(40).
        return "varchar(" + ((field.get_Size() == 0) ? defaults.get_DefaultTextSize() : field.get_Size()) + ")";
    }

    private static void AddFailure(MessageInfoList[] msgList, String strMethod, String strTable, system.Exception e)
    {
        // The text comes from the resource SchemaChangeManager.<method>Failed, such as
        // SchemaChangeManager.TableRemoveFailed, with TABLE and ERROR filled in; msgList[0] must
        // already hold a list.
        String strMessage = StringUtils.SetToken(StringUtils.SetToken(Res.get_Default().GetString("SchemaChangeManager." + strMethod + "Failed"), "TABLE", strTable), "ERROR", e.getMessage());
        msgList[0].AddError(strMessage, "SchemaChangeManager." + strMethod, ErrorSeverity.Critical);
    }

    private static void AddWarning(MessageInfoList[] msgList, String strMessage)
    {
        // The entry is marked as a warning with Low severity, and its source is fixed to
        // CompareTableDefToActualDatabase, its only caller.
        ErrorInfo info = new ErrorInfo(true);
        info.set_Message(strMessage);
        info.set_Source("SchemaChangeManager.CompareTableDefToActualDatabase");
        info.set_Severity(ErrorSeverity.Low);
        msgList[0].Add(info);
    }
}
