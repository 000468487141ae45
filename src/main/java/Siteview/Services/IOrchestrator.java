package Siteview.Services;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.BusinessLogic.BllMdr;
import Siteview.BusinessLogic.BllOrchestrator;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.ISettings;

/**
 * Everything a definition set works over: both repositories and the services around them.
 */
public interface IOrchestrator
{
    ApplicationDefinitionRepository get_ApplicationDefinitionRepository();

    BllMdr get_BllMdr();

    BllOrchestrator get_BllOrchestrator();

    DataStoreService get_DataStoreService();

    EncryptionService get_EncryptionService();

    MetaDataRepository get_MetaDataRepository();

    ISettings get_SettingsService();
}
