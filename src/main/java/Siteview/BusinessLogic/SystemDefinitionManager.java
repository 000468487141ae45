package Siteview.BusinessLogic;

/**
 * Handed to the commit and on to the replication step; nothing is asked of it here.
 */
public class SystemDefinitionManager
{
}
