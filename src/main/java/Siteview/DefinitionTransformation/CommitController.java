/*
 * Base for committing a definition set: the constructor keeps the connection manager and settings
 * service, and Commit records the set with its metadata and application repositories so subclasses
 * can reach them through the protected getters. Commit then validates the set at every level and
 * throws a validation exception carrying the message list when it finds errors, or warnings if
 * asked to.
 */
package Siteview.DefinitionTransformation;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.Database.IDatabaseConnectionManager;
import Siteview.ISettings;
import Siteview.MessageInfoList;
import Siteview.SiteviewValidationException;
import Siteview.ValidationLevel;

public abstract class CommitController
{
    // Fields
    private ApplicationDefinitionRepository m_adr;
    private IDatabaseConnectionManager m_dbConnMgr;
    private DefinitionSet m_defSet;
    private MetaDataRepository m_mdr;
    private ISettings m_settingsService;

    // Methods
    public CommitController(IDatabaseConnectionManager dbConnMgr, ISettings settingsSrv)
    {
        // The set and repository fields stay null until Commit runs, so their getters return null
        // before the first commit.
        this.m_dbConnMgr = dbConnMgr;
        this.m_settingsService = settingsSrv;
    }

    public void AddToConnectionPools(DefinitionSet defSet, String sName)
    {
    }

    public void Commit(DefinitionSet defSet)
    {
        // Defaults to running validation and failing only on errors, not on warnings.
        this.Commit(defSet, false, false);
    }

    public void Commit(DefinitionSet defSet, Boolean bAbortOnWarning, Boolean bDoNotRunValidation)
    {
        // The set and both repositories are stored before validation, so they refer to this set
        // even when validation throws.
        this.m_defSet = defSet;
        this.m_mdr = defSet.get_MetaDataRepository();
        this.m_adr = defSet.get_ApplicationDefinitionRepository();
        if (!bDoNotRunValidation)
        {
            MessageInfoList list = defSet.Validate(ValidationLevel.All);
            // Warnings abort only when bAbortOnWarning is true; the Boolean arguments are unboxed,
            // so null ones raise NullPointerException.
            if (list.get_HasErrors() || (bAbortOnWarning && list.get_HasWarnings()))
            {
                // The exception carries the whole message list, so callers get every error and
                // warning, not just the localized failure text.
                SiteviewValidationException exception = new SiteviewValidationException(Res.get_Default().GetString("Commit.CommitFailed"), "CommitController.Commit", null);
                exception.set_MessageInfoList(list);
                throw exception;
            }
        }
    }

    protected void ValidateDefinitionSet()
    {
    }

    // Properties
    protected ApplicationDefinitionRepository get_Adr()
    {
        return this.m_adr;
    }

    protected IDatabaseConnectionManager get_DatabaseConnectionManager()
    {
        return this.m_dbConnMgr;
    }

    protected DefinitionSet get_DefSet()
    {
        return this.m_defSet;
    }

    protected MetaDataRepository get_Mdr()
    {
        return this.m_mdr;
    }

    protected ISettings get_SettingsService()
    {
        return this.m_settingsService;
    }
}
