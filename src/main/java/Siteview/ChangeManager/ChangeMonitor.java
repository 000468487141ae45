package Siteview.ChangeManager;

import Siteview.BusinessLogic.MetaDataRepository;

/**
 * Told what changed in the database, it brings the live copies up to date.
 */
public class ChangeMonitor
{
    private MetaDataRepository m_mdr;

    public ChangeMonitor(MetaDataRepository mdr)
    {
        this.m_mdr = mdr;
    }

    public void SetUpdate(String strWhat)
    {
        if (strWhat.equals("MetaDataRepository"))
        {
            this.m_mdr.Reload();
        }
    }
}
