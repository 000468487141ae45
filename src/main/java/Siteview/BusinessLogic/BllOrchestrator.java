package Siteview.BusinessLogic;

import Siteview.Services.DataStoreService;
import Siteview.Services.EncryptionService;

/**
 * The services business logic works with, and the MDR it reads definitions through.
 */
public class BllOrchestrator
{
    private InteractionHandler m_handler;
    private BllMdr m_busMdr;
    private DataStoreService m_dataStore;
    private EncryptionService m_encryption;

    public BllOrchestrator(InteractionHandler handler, DataStoreService dataStore, EncryptionService encryption)
    {
        this.m_handler = handler;
        this.m_dataStore = dataStore;
        this.m_encryption = encryption;
    }

    /**
     * A shallow copy: the same services, and an MDR that may then be replaced on the copy alone.
     */
    public BllOrchestrator Clone()
    {
        BllOrchestrator orch = new BllOrchestrator(this.m_handler, this.m_dataStore, this.m_encryption);
        orch.m_busMdr = this.m_busMdr;
        return orch;
    }

    public InteractionHandler get_InteractionHandler()
    {
        return this.m_handler;
    }

    public BllMdr get_MetaDataRepository()
    {
        return this.m_busMdr;
    }

    public void set_MetaDataRepository(BllMdr value)
    {
        this.m_busMdr = value;
    }

    public DataStoreService get_DataStoreService()
    {
        return this.m_dataStore;
    }

    public EncryptionService get_EncryptionService()
    {
        return this.m_encryption;
    }
}
