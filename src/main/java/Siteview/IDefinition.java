/*
 * Gives read access to a definition's identity, scope, perspective and descriptive text, and a few
 * operations on it: assigning an id when needed, cloning for edit, setting the perspective and
 * writing XML. The id itself comes from SerializableDef.
 */
package Siteview;

/**
 * One definition of either repository.
 */
public interface IDefinition extends SerializableDef
{
    void AssignIdIfRequired();

    IDefinition CloneForEdit();

    String get_Alias();

    String get_AssociatedImage();

    String get_DefinitionType();

    String get_Description();

    String get_Flags();

    String get_Folder();

    String get_InstanceClassName();

    String get_LinkedTo();

    String get_Name();

    int get_OriginalScope();

    String get_OriginalScopeOwner();

    String get_Perspective();

    void set_Perspective(String value);

    Integer get_Scope();

    String get_ScopeOwner();

    Integer get_Version();

    String ToXml();
}
