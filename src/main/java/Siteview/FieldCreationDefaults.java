package Siteview;

/**
 * Sizes used when a field is turned into a table column.
 */
public class FieldCreationDefaults
{
    private int m_nDefaultTextSize;

    public FieldCreationDefaults(ISettings settings)
    {
        this.m_nDefaultTextSize = Integer.parseInt(settings.GetSetting("DefaultTextSize", "255"));
    }

    public int get_DefaultTextSize()
    {
        return this.m_nDefaultTextSize;
    }
}
