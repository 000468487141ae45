package Siteview.Database;

/**
 * Marks the span of a commit's database work; each statement here runs on its own connection, so
 * there is nothing to hold.
 */
public class DbConnectionScope
{
}
