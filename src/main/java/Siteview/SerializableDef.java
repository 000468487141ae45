package Siteview;

/**
 * Anything that is written as a definition and known by its id.
 */
public interface SerializableDef
{
    String get_Id();
}
