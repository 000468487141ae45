/*
 * Builds every service in the constructor, in an order where each step needs the previous one.
 * First comes the connection manager from the settings, then the schema script run over its admin
 * connection, then the metadata repository. Next come the application repository, the data store
 * and the business-logic orchestrator. The getters only hand back what the constructor made, so
 * all repositories of one orchestrator share one connection manager. An IOException while reading
 * the script surfaces as a SiteviewException with source "DbOrchestrator".
 */
package Siteview.Server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.BusinessLogic.BllMdr;
import Siteview.BusinessLogic.BllOrchestrator;
import Siteview.BusinessLogic.InteractionHandler;
import Siteview.BusinessLogic.LiveDefinitionLibrary;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.Database.DatabaseConnectionManager;
import Siteview.Database.IDatabaseConnectionManager;
import Siteview.ExternalDbConnectionDef;
import Siteview.ISettings;
import Siteview.SiteviewException;
import Siteview.Services.DataStoreService;
import Siteview.Services.EncryptionService;
import Siteview.Services.IOrchestrator;

import system.Collections.IEnumerator;

/**
 * Starts the library over the database the settings name: applies the repository schema, loads
 * the MDR and registers the connection type of each external connection it holds.
 */
public class DbOrchestrator implements IOrchestrator
{
    private ISettings m_settings;
    private DatabaseConnectionManager m_dbConnMgr;
    private MetaDataRepository m_mdr;
    private ApplicationDefinitionRepository m_adr;
    private DataStoreService m_dataStore;
    /**
     * Created at declaration, before the constructor body runs, and handed unchanged to the
     * business-logic orchestrator.
     */
    private EncryptionService m_encryption = new EncryptionService();
    private BllOrchestrator m_busOrch;

    public DbOrchestrator(ISettings settings)
    {
        this.m_settings = settings;
        this.m_dbConnMgr = new DatabaseConnectionManager(settings);
        // The schema runs before the metadata repository is created, so its tables exist when that
        // repository is built and queried just below.
        try (InputStream stream = DbOrchestrator.class.getResourceAsStream("/schema.sql"))
        {
            // The whole resource is decoded as UTF-8 and executed in one call on the admin
            // connection.
            this.m_dbConnMgr.GetAdminConnection().Execute(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new SiteviewException(e.getMessage(), "DbOrchestrator", e);
        }
        this.m_mdr = new MetaDataRepository(this.m_dbConnMgr, settings);
        // Only external connection definitions of the (Base) perspective are registered with the
        // connection manager, each under its own id and name.
        IEnumerator it = this.m_mdr.GetAllDefObjects(ExternalDbConnectionDef.get_ClassName(), "(Base)").GetEnumerator();
        while (it.MoveNext())
        {
            ExternalDbConnectionDef def = (ExternalDbConnectionDef) it.get_Current();
            this.m_dbConnMgr.RegisterConnectionType(def.get_Id(), def.get_Name(), def.GetConnectionString(0), "", def.get_DbEngine(), def.get_Provider(), def.get_OwnerName(), def.get_UseSiteviewPooling(), def.get_MinConnections(), def.get_MaxConnections(), def.get_HoldConnections(), def.get_FadeTimeout(), def.get_ConnectionTimeout(), def.get_AdditionalDbSettings());
        }
        this.m_adr = new ApplicationDefinitionRepository(this.m_dbConnMgr);
        this.m_dataStore = new DataStoreService(this.m_dbConnMgr);
        this.m_busOrch = new BllOrchestrator(new InteractionHandler(), this.m_dataStore, this.m_encryption);
        // The orchestrator has to exist first because the live definition library takes it. Its
        // metadata repository is then attached through the setter, which closes the loop between
        // the two.
        this.m_busOrch.set_MetaDataRepository(new BllMdr(new LiveDefinitionLibrary(this.m_mdr, this.m_adr, this.m_busOrch)));
    }

    public IDatabaseConnectionManager get_DatabaseConnectionManager()
    {
        return this.m_dbConnMgr;
    }

    public ApplicationDefinitionRepository get_ApplicationDefinitionRepository()
    {
        return this.m_adr;
    }

    public BllMdr get_BllMdr()
    {
        // Kept in no field of this class; it is read back from the business-logic orchestrator, so
        // it returns whatever repository was last set there.
        return this.m_busOrch.get_MetaDataRepository();
    }

    public BllOrchestrator get_BllOrchestrator()
    {
        return this.m_busOrch;
    }

    public DataStoreService get_DataStoreService()
    {
        return this.m_dataStore;
    }

    public EncryptionService get_EncryptionService()
    {
        return this.m_encryption;
    }

    public MetaDataRepository get_MetaDataRepository()
    {
        return this.m_mdr;
    }

    public ISettings get_SettingsService()
    {
        return this.m_settings;
    }
}
