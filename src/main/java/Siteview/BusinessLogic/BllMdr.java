/*
 * Serves definitions to business logic from a DefinitionLibrary, always in the "(Base)"
 * perspective, so callers pass only type and name.
 */
package Siteview.BusinessLogic;

import Siteview.IDefinition;

import system.Collections.ICollection;

/**
 * Business logic's view of the MDR: base-perspective definitions through a definition library.
 */
public class BllMdr
{
    /**
     * Every call is forwarded to this library; which repositories answer depends on the library
     * given.
     */
    private DefinitionLibrary m_library;

    public BllMdr(DefinitionLibrary library)
    {
        this.m_library = library;
    }

    public IDefinition GetDefinitionObject(String strType, String strName)
    {
        return this.m_library.GetDefinitionObject(strType, strName, "(Base)");
    }

    public ICollection GetDerivedDefsFromStore(String strType, String strName, boolean bRetrieveBaseDef)
    {
        return this.m_library.GetDerivedDefsFromStore(strType, strName, bRetrieveBaseDef, "(Base)");
    }
}
