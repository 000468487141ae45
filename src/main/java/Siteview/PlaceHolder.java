/*
 * Captures a definition's scope, scope owner, link, id, name, class name and perspective once, at
 * construction, and exposes them through getters only. The kept values are ints and strings, so
 * later changes to the definition do not show through a placeholder already built.
 */
package Siteview;

/**
 * A light reference to one definition: what lists hand out instead of the definition itself.
 */
public class PlaceHolder
{
    private int m_nScope;
    private String m_strScopeOwner;
    private String m_strLinkedTo;
    private String m_strId;
    private String m_strName;
    private String m_strDefClassName;
    private String m_strPerspective;

    public PlaceHolder(int nScope, String strScopeOwner, String strLinkedTo, String strId, String strName, String strDefClassName, String strCategory, String strAlias, String strDesc, String strFolder, String strPerspective, String strFlags, String strAssociatedImage)
    {
        this.m_nScope = nScope;
        this.m_strScopeOwner = strScopeOwner;
        this.m_strLinkedTo = strLinkedTo;
        this.m_strId = strId;
        this.m_strName = strName;
        this.m_strDefClassName = strDefClassName;
        this.m_strPerspective = strPerspective;
    }

    /**
     * The definition type becomes the def class name. get_Scope returns an Integer that is unboxed
     * to int here, so a definition whose scope is null throws NullPointerException.
     */
    public PlaceHolder(IDefinition def)
    {
        this(def.get_Scope(), def.get_ScopeOwner(), def.get_LinkedTo(), def.get_Id(), def.get_Name(), def.get_DefinitionType(), def.get_InstanceClassName(), def.get_Alias(), def.get_Description(), def.get_Folder(), def.get_Perspective(), def.get_Flags(), def.get_AssociatedImage());
    }

    public int get_Scope()
    {
        return this.m_nScope;
    }

    public String get_ScopeOwner()
    {
        return this.m_strScopeOwner;
    }

    public String get_LinkedTo()
    {
        return this.m_strLinkedTo;
    }

    public String get_Id()
    {
        return this.m_strId;
    }

    public String get_Name()
    {
        return this.m_strName;
    }

    public String get_DefClassName()
    {
        return this.m_strDefClassName;
    }

    public String get_Perspective()
    {
        return this.m_strPerspective;
    }
}
