package Siteview.BusinessLogic;

import Siteview.Application.ApplicationDefinitionRepository;

/**
 * The definitions as the live repositories hold them, with no change set over them. Reading them
 * needs no business orchestrator.
 */
public class LiveDefinitionLibrary extends DefinitionLibrary
{
    private MetaDataRepository m_mdr;
    private ApplicationDefinitionRepository m_adr;

    public LiveDefinitionLibrary(MetaDataRepository mdr, ApplicationDefinitionRepository adr, BllOrchestrator busOrch)
    {
        this.m_mdr = mdr;
        this.m_adr = adr;
    }

    protected MetaDataRepository get_Mdr()
    {
        return this.m_mdr;
    }

    protected ApplicationDefinitionRepository get_Adr()
    {
        return this.m_adr;
    }
}
