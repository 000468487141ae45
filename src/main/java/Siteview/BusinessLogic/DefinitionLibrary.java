/*
 * Routes each definition request to the MDR or the ADR. The MDR-only and ADR-only entry points
 * forward to protected hooks. The mixed entry points choose a repository by asking IsMdrType about
 * the definition's type. Look-ups read the live repositories from get_Mdr and get_Adr, while the
 * editing hooks return null or do nothing until a subclass replaces them. The special type
 * GroupBusinessObjectDef is answered by merging a whole group through BllMdrFactory instead of by
 * a single repository read.
 */
package Siteview.BusinessLogic;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.IDefinition;
import Siteview.PlaceHolder;
import Siteview.ResourceInfo;
import Siteview.StringUtils;
import Siteview.Xml.XmlScope;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.ICollection;
import system.Collections.IEnumerator;

/**
 * Definitions of both repositories behind one public API. The protected methods do the work; here
 * they read the live repositories, and a change set overrides them to lay its pending changes
 * over those. Editing needs a change set, so outside one the editing methods find and store
 * nothing.
 */
public abstract class DefinitionLibrary
{
    /**
     * Supplied by the subclass; every MDR call goes through it, so a null here makes those calls
     * throw.
     */
    protected abstract MetaDataRepository get_Mdr();

    protected abstract ApplicationDefinitionRepository get_Adr();

    // Public API: MDR
    public boolean IsMdrType(String strType)
    {
        // Every mixed entry point below uses this answer to choose a repository.
        return this.get_Mdr().IsMdrType(strType);
    }

    public IDefinition GetDefinitionObject(String strType, String strName, String strPerspective)
    {
        // Goes through GetMdrDefinitionObject, so GroupBusinessObjectDef gets its special handling
        // here but not in GetDefinitionObjectById.
        return this.GetMdrDefinitionObject(strType, strName, strPerspective);
    }

    public IDefinition GetDefinitionObjectById(String strType, String strId, String strPerspective)
    {
        return this.GetMdrDefinitionObjectById(strType, strId, strPerspective);
    }

    public ICollection GetPlaceHolderList(String strType, String strPerspective)
    {
        return this.GetMdrPlaceHolderList(strType, strPerspective);
    }

    public ICollection GetAllDefObjects(String strType, String strPerspective)
    {
        return this.GetAllMdrDefObjects(strType, strPerspective);
    }

    public IDefinition GetDefinitionForEditing(String strType, String strName, String strPerspective)
    {
        // Returns null in this class unless GetMdrDefForEditingByName is overridden.
        return this.GetMdrDefForEditingByName(strType, strName, strPerspective);
    }

    public IDefinition GetDefinitionForEditingById(String strType, String strId, String strPerspective)
    {
        return this.GetMdrDefForEditingById(strType, strId, strPerspective);
    }

    public IDefinition GetNewDefinitionForEditing(String strType, String strCategory, String strPerspective)
    {
        return this.GetNewMdrDefForEditing(strType, strCategory, strPerspective);
    }

    public void RevertDefinition(String strType, String strId, String strPerspective)
    {
        this.RevertMdrObject(strType, strId, strPerspective);
    }

    public void UndeleteDefinitionById(String strType, String strId, String strPerspective)
    {
        this.UndeleteDefinition(strType, strId, strPerspective);
    }

    // Public API: ADR
    public IDefinition GetDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strName, String strPerspective, Boolean bStepUpChain)
    {
        // Looks up by name only; the repository is given an empty id, so an empty strName makes it
        // search for an empty id.
        return this.GetAdrDefinition(scopeType, strScopeOwner, strLinkedTo, strType, strName, strPerspective, bStepUpChain);
    }

    public IDefinition GetDefinitionById(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strId, String strPerspective, Boolean bStepUpChain)
    {
        return this.GetAdrDefinitionById(scopeType, strScopeOwner, strLinkedTo, strType, strId, strPerspective, bStepUpChain);
    }

    public ICollection GetPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strPerspective)
    {
        // Scope, owner and linked-to are passed on unchanged; "(Alllinked)" keeps every linked-to
        // value.
        return this.GetAdrDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strType, strPerspective);
    }

    public IDefinition GetDefinitionForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strName, String strPerspective)
    {
        return this.GetAdrDefForEditing(scopeType, strScopeOwner, strLinkedTo, strType, strName, strPerspective);
    }

    public IDefinition GetDefinitionForEditingById(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strId, String strPerspective)
    {
        return this.GetAdrDefForEditingById(scopeType, strScopeOwner, strLinkedTo, strType, strId, strPerspective);
    }

    public IDefinition GetNewDefinitionForEditing(int scopeType, String strScopeOwner, String strType, String strCategory, String strPerspective)
    {
        return this.GetNewAdrDefForEditing(scopeType, strScopeOwner, strType, strCategory, strPerspective);
    }

    /**
     * Stores an ADR edit; a changed scope or owner moves the definition unless
     * bCreateNewOnScopeChange asks for a copy.
     */
    public void UpdateDefinition(IDefinition def, Boolean bCreateNewOnScopeChange)
    {
        this.UpdateAdrDefinition(def, bCreateNewOnScopeChange);
    }

    public void RevertDefinition(int scopeType, String strScopeOwner, String strType, String strId, String strPerspective)
    {
        this.RevertAdrObject(scopeType, strScopeOwner, strType, strId, strPerspective);
    }

    public Boolean IsDuplicateName(String strType, String strId, int scopeType, String strScopeOwner, String strName)
    {
        // True when a placeholder at this scope and owner in "(Base)" has the same name ignoring
        // case and a different id; an empty strId counts any name match.
        return this.IsAdrDuplicateName(strType, strId, scopeType, strScopeOwner, strName);
    }

    public IDefinition GetInternalDefinition(String strType, ResourceInfo ri)
    {
        return this.GetAdrInternalDefinition(strType, ri);
    }

    // Public API: either repository, by the definition's type
    public IDefinition GetDefinition(PlaceHolder holder)
    {
        // The type comes from the placeholder's class name; MDR types are read by id, other types
        // by scope, owner and id with no step up to Global.
        return this.IsMdrType(holder.get_DefClassName()) ? this.GetMdrDefinitionObjectById(holder.get_DefClassName(), holder.get_Id(), holder.get_Perspective()) : this.GetAdrDefinition(holder);
    }

    public IDefinition GetDefinitionForEditing(PlaceHolder holder)
    {
        return this.IsMdrType(holder.get_DefClassName()) ? this.GetMdrDefForEditing(holder) : this.GetAdrDefForEditing(holder);
    }

    public void UpdateDefinition(IDefinition def)
    {
        // The repository is chosen by the type def reports for itself.
        if (this.IsMdrType(def.get_DefinitionType()))
        {
            this.UpdateMdrDefinition(def);
        }
        else
        {
            // false: from this entry point a scope or owner change moves the definition rather
            // than copying it.
            this.UpdateAdrDefinition(def, false);
        }
    }

    public void DeleteDefinition(IDefinition def)
    {
        // Only marks the definition; in this class both marking hooks do nothing.
        if (this.IsMdrType(def.get_DefinitionType()))
        {
            this.MarkMdrObjectForDeletion(def);
        }
        else
        {
            this.MarkAdrObjectForDeletion(def);
        }
    }

    public void RevertDefinition(IDefinition def)
    {
        if (this.IsMdrType(def.get_DefinitionType()))
        {
            this.RevertMdrObject(def);
        }
        else
        {
            this.RevertAdrObject(def);
        }
    }

    public ICollection GetAllPlaceHolders()
    {
        // Only the MDR is asked, with the perspective "(All)"; ADR placeholders are not included.
        return this.get_Mdr().GetAllPlaceHolders("(All)");
    }

    /**
     * MDR types in the perspective; ADR types at Global scope.
     */
    public ICollection GetAllPlaceHolders(String strType, String strPerspective)
    {
        if (this.IsMdrType(strType))
        {
            return this.get_Mdr().GetPlaceHolderList(strType, strPerspective);
        }
        // Global scope, owner "GLOBAL" and "(Alllinked)", so every linked-to value at Global is
        // returned.
        return this.get_Adr().GetDefinitionPlaceHolderList(XmlScope.Global, "GLOBAL", "(Alllinked)", strType, strPerspective);
    }

    /**
     * The members of group strName: "name." followed by anything, and the base itself when asked.
     */
    public ICollection GetDerivedDefsFromStore(String strType, String strName, Boolean bRetrieveBaseDef, String strPerspective)
    {
        ArrayList list = new ArrayList();
        // The perspective is first passed through ResolvePerspective for this type.
        IEnumerator it = this.get_Mdr().GetAllDefObjects(strType, this.GetMdrPerspectiveIfNeeded(strType, strPerspective)).GetEnumerator();
        while (it.MoveNext())
        {
            IDefinition def = (IDefinition) it.get_Current();
            // The base matches ignoring case, but members are found with startsWith, which is
            // case-sensitive. Example: with strName "Incident", "Incident.Task" matches,
            // "incident.Task" does not, and "IncidentX" does not because the dot is required.
            if ((bRetrieveBaseDef && (StringStaticWrapper.Compare(def.get_Name(), strName, true) == 0)) || def.get_Name().startsWith(strName + "."))
            {
                list.Add(def);
            }
        }
        return list;
    }

    // Live look-ups
    protected IDefinition GetMdrDefinitionObject(String strType, String strName, String strPerspective)
    {
        // A one-element array serves as an out parameter that SpecialDefinitionHandling fills.
        IDefinition[] defReturn = new IDefinition[1];
        // When the hook claims the type, its answer is returned even when it is null, and the MDR
        // is not asked.
        if (this.SpecialDefinitionHandling(strType, strName, strPerspective, defReturn))
        {
            return defReturn[0];
        }
        return this.get_Mdr().GetDefinitionObject(strType, strName, strPerspective);
    }

    protected IDefinition GetMdrDefinitionObjectById(String strType, String strId, String strPerspective)
    {
        return this.get_Mdr().GetDefinitionObjectById(strType, strId, strPerspective);
    }

    protected String GetMdrPerspectiveIfNeeded(String strType, String strPerspective)
    {
        // The MDR decides which perspective this type is actually read from.
        return this.get_Mdr().ResolvePerspective(strType, strPerspective);
    }

    protected ICollection GetMdrPlaceHolderList(String strType, String strPerspective)
    {
        return this.get_Mdr().GetPlaceHolderList(strType, strPerspective);
    }

    protected ICollection GetAllMdrDefObjects(String strType, String strPerspective)
    {
        return this.get_Mdr().GetAllDefObjects(strType, strPerspective);
    }

    /**
     * "GroupBusinessObjectDef" is a whole group combined into one business object.
     */
    protected Boolean SpecialDefinitionHandling(String strType, String strName, String strPerspective, IDefinition[] defReturn)
    {
        if (StringStaticWrapper.Compare("GroupBusinessObjectDef", strType, true) != 0)
        {
            // For any other type defReturn is left untouched.
            return false;
        }
        // Gathers the base and every member of group strName in this perspective and merges them
        // into one business object named strName; with no members the result is null.
        defReturn[0] = BllMdrFactory.CombineBusinessObjectDefs(strName, this.GetDerivedDefsFromStore("BusinessObjectDef", strName, true, strPerspective));
        return true;
    }

    protected IDefinition GetAdrDefinition(PlaceHolder holder)
    {
        // Linked-to is empty and there is no step up, so only the placeholder's own scope and
        // owner are searched.
        return this.GetAdrDefinitionById(holder.get_Scope(), holder.get_ScopeOwner(), "", holder.get_DefClassName(), holder.get_Id(), holder.get_Perspective(), false);
    }

    protected IDefinition GetAdrDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, String strPerspective, Boolean bStepUpChain)
    {
        // The id is passed as empty, so this path always finds by name.
        return this.get_Adr().GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, "", strPerspective, bStepUpChain);
    }

    protected IDefinition GetAdrDefinitionById(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strId, String strPerspective, Boolean bStepUpChain)
    {
        return this.get_Adr().GetDefinitionById(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strId, strPerspective, bStepUpChain);
    }

    protected ICollection GetAdrDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strPerspective)
    {
        return this.get_Adr().GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strPerspective);
    }

    protected IDefinition GetAdrInternalDefinition(String strDefClassName, ResourceInfo ri)
    {
        return this.get_Adr().GetInternalDefinition(strDefClassName, ri);
    }

    protected Boolean IsAdrDuplicateName(String strDefClassName, String strId, int scopeType, String strScopeOwner, String strNameToCheck)
    {
        // Always checks "(Base)" with an empty linked-to, whatever perspective the caller works
        // in; against the live ADR only rows whose linked-to equals the empty string are compared.
        IEnumerator it = this.GetAdrDefinitionPlaceHolderList(scopeType, strScopeOwner, "", strDefClassName, "(Base)").GetEnumerator();
        while (it.MoveNext())
        {
            PlaceHolder holder = (PlaceHolder) it.get_Current();
            // Example: checking "Queue" with id "7" against a holder named "queue" with id "7" is
            // not a duplicate, since it is the same definition; with id "9" it is.
            if ((StringStaticWrapper.Compare(strNameToCheck, holder.get_Name(), true) == 0) && (StringUtils.IsEmpty(strId) || (StringStaticWrapper.Compare(strId, holder.get_Id(), true) != 0)))
            {
                return true;
            }
        }
        return false;
    }

    // Editing: only a change set holds edits.
    protected IDefinition GetMdrDefForEditing(PlaceHolder holder)
    {
        // Each hook from here down returns null or does nothing, so the public editing calls give
        // null and discard updates until a subclass overrides them.
        return null;
    }

    protected IDefinition GetMdrDefForEditingById(String strType, String strId, String strPerspective)
    {
        return null;
    }

    protected IDefinition GetMdrDefForEditingByName(String strType, String strName, String strPerspective)
    {
        return null;
    }

    protected IDefinition GetNewMdrDefForEditing(String strType, String strCategory, String strPerspective)
    {
        return null;
    }

    protected IDefinition GetAdrDefForEditing(PlaceHolder holder)
    {
        return null;
    }

    protected IDefinition GetAdrDefForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String sName, String strPerspective)
    {
        return null;
    }

    protected IDefinition GetAdrDefForEditingById(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strId, String strPerspective)
    {
        return null;
    }

    protected IDefinition GetNewAdrDefForEditing(int scopeType, String strScopeOwner, String strType, String strCategory, String strPerspective)
    {
        return null;
    }

    /**
     * Returns without storing anything, and callers get no error.
     */
    protected void UpdateMdrDefinition(IDefinition def)
    {
    }

    protected void UpdateAdrDefinition(IDefinition def, Boolean bCreateNewOnScopeChange)
    {
    }

    protected void MarkMdrObjectForDeletion(IDefinition def)
    {
    }

    protected void MarkAdrObjectForDeletion(IDefinition def)
    {
    }

    protected void RevertMdrObject(IDefinition def)
    {
    }

    protected void RevertMdrObject(String strType, String strId, String strPerspective)
    {
    }

    protected void RevertAdrObject(IDefinition def)
    {
    }

    protected void RevertAdrObject(int scopeType, String strScopeOwner, String strType, String strId, String strPerspective)
    {
    }

    /**
     * Does nothing here, so UndeleteDefinitionById has an effect only through an override.
     */
    protected void UndeleteDefinition(String strType, String strId, String strPerspective)
    {
    }
}
