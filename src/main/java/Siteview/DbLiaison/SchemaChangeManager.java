package Siteview.DbLiaison;

import Siteview.BusinessLogic.BllMdr;
import Siteview.BusinessLogic.BllOrchestrator;
import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.FieldDefContainer;
import Siteview.BusinessLogic.InteractionHandler;
import Siteview.BusinessLogic.ReplicationDef;
import Siteview.BusinessLogic.SystemDefinitionManager;
import Siteview.Database.DatabaseConnection;
import Siteview.FieldCreationDefaults;
import Siteview.ISettings;
import Siteview.MessageInfoList;
import Siteview.Services.DataStoreService;
import Siteview.Services.EncryptionService;

import system.Collections.ArrayList;

/**
 * Changes the database to match business object definitions.
 */
public class SchemaChangeManager
{
    private DatabaseConnection m_conn;

    public SchemaChangeManager(DatabaseConnection conn, ISettings settings, DataStoreService dataStore, EncryptionService encryption, InteractionHandler handler)
    {
        this.m_conn = conn;
    }

    public DatabaseConnection get_DatabaseConnection()
    {
        return this.m_conn;
    }

    public boolean CreateTable(BusinessObjectDef def, FieldCreationDefaults defaults, MessageInfoList[] msgList)
    {
        return true;
    }

    public boolean UpdateTableStructure(BusinessObjectDef defOld, BusinessObjectDef defNew, BllOrchestrator busOrch, BllMdr busMdr, FieldCreationDefaults defaults, MessageInfoList[] msgList)
    {
        return true;
    }

    public boolean TableRemove(BusinessObjectDef def, MessageInfoList[] msgList)
    {
        return true;
    }

    public void CreateLinkedView(BusinessObjectDef def, DatabaseConnection extDb, MessageInfoList[] msgList)
    {
    }

    public void LinkedViewRemove(FieldDefContainer def, MessageInfoList[] msgList)
    {
    }

    public boolean TurnOffDatabaseReplicationIfNeeded(ReplicationDef defOld, ReplicationDef defNew)
    {
        return true;
    }

    public void TurnOnDatabaseReplicationIfNeeded(ReplicationDef defOld, ReplicationDef defNew, BllMdr busMdr, SystemDefinitionManager mgrSysDefs)
    {
    }

    public void CompareTableDefToActualDatabase(BusinessObjectDef def, BllOrchestrator busOrch, BllMdr busMdr, String strTableName, FieldCreationDefaults defaults, ArrayList[] alSchemaChangeTypes, MessageInfoList[] msgList)
    {
    }
}
