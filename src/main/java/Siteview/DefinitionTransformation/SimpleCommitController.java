/*
 * Commits a set of changed definitions to the database: it persists metadata definitions, applies
 * the schema changes they imply, stores the other definitions, and keeps connection pools and
 * linked servers in step. Commit drives a fixed sequence of steps. It first registers linked
 * servers for changed external connections, then turns replication off if needed. It then updates
 * business-object tables and metadata rows, then the other definitions, then linked views, then
 * connection pools, and finally turns replication back on. Per-commit state is shared through
 * fields. External-connection holders are collected during the definition passes and registered
 * afterwards, and a table of already-processed business-object groups keeps each group's schema
 * change to a single pass.
 */
package Siteview.DefinitionTransformation;

import Siteview.BusinessLogic.BllMdr;
import Siteview.BusinessLogic.BllMdrFactory;
import Siteview.BusinessLogic.BllOrchestrator;
import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.CounterDef;
import Siteview.BusinessLogic.FieldDefContainer;
import Siteview.BusinessLogic.LiveDefinitionLibrary;
import Siteview.BusinessLogic.ReplicationDef;
import Siteview.BusinessLogic.SystemDefinitionManager;
import Siteview.BusinessLogic.TableChangeEventArgs;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.Database.DatabaseConnection;
import Siteview.Database.DbConnectionScope;
import Siteview.Database.IDatabaseConnectionManager;
import Siteview.DbLiaison.AdrDbLiaison;
import Siteview.DbLiaison.CounterServiceDbLiaison;
import Siteview.DbLiaison.DefinitionDbLiaison;
import Siteview.DbLiaison.SchemaChangeManager;
import Siteview.DefinitionObject;
import Siteview.ErrorSeverity;
import Siteview.ExternalDbConnectionDef;
import Siteview.FieldCreationDefaults;
import Siteview.IDefinition;
import Siteview.ISettings;
import Siteview.MessageInfoList;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.TableChangeEventType;

import clr.System.StringStaticWrapper;

import system.ArgumentNullException;
import system.Collections.ArrayList;
import system.Collections.Hashtable;
import system.Collections.ICollection;
import system.Collections.IEnumerator;
import system.NotSupportedException;

public class SimpleCommitController extends CommitController
{
	/**
	 * Version holders of external connection definitions that CustomDefinitionOperations collects
	 * during the definition passes. Created on first use, so it stays null when a commit touches
	 * no external connection.
	 */
	private ArrayList m_alExternalDbConn;
	/**
	 * Business-object view of the definition set being committed. It is rebuilt in each Commit and
	 * passed to the schema and replication steps.
	 */
	private BllMdr m_busMdr;
	private BllOrchestrator m_busOrch;
	private ChangeMonitor m_chgmon;
	/**
	 * Upper-cased base names of business-object groups whose schema has already been changed.
	 * UpdateMdrDefs replaces it at the start of its pass, and UpdateDatabaseSchema reads and fills
	 * it.
	 */
	private Hashtable m_htDBSchemaUpdated;
	/**
	 * Lazily built view of the stored, pre-commit business objects. get_LiveBusMdr creates it once
	 * and keeps it for the life of this controller.
	 */
	private BllMdr m_liveBusMdr;
	private SystemDefinitionManager m_mgrSysDefs;

	/**
	 * Only stores the collaborators. The per-commit fields stay null until Commit and its helpers
	 * fill them.
	 */
	public SimpleCommitController(IDatabaseConnectionManager dbConnMgr, ChangeMonitor chgmon, 
		ISettings settingsSrv, BllOrchestrator busOrch, SystemDefinitionManager mgrSysDefs) {
		super(dbConnMgr, settingsSrv);
		m_chgmon = chgmon;
		m_busOrch = busOrch;
		m_mgrSysDefs = mgrSysDefs;
	}

	/**
	 * Runs after the definitions and linked views are committed. It replays every collected holder
	 * against the connection manager.
	 */
	private void AddConnectionPoolsForNewExternalDatabases()
	{
		if(m_alExternalDbConn != null && m_alExternalDbConn.get_Count() > 0)
		{
			ExternalDbConnectionDef oldDef = null;
			ExternalDbConnectionDef newDef = null;
			String strConnString = "";
			IEnumerator enumHolders = m_alExternalDbConn.GetEnumerator();
			while(enumHolders.MoveNext())
			{
				// The old name is unregistered before the new definition is registered. A renamed
				// connection therefore loses its old entry, and a deleted one (New null) is only
				// unregistered.
				VersionHolder holder = (VersionHolder)enumHolders.get_Current();
                oldDef = (ExternalDbConnectionDef)holder.get_Old();
                if (oldDef != null)
                    super.get_DatabaseConnectionManager().UnregisterConnectionType(oldDef.get_Name());
                newDef = (ExternalDbConnectionDef)holder.get_New();
                if (newDef != null)
                {
                    // Connection strings are always built with argument 0 here, as in
                    // AddToConnectionPools.
                    strConnString = newDef.GetConnectionString(0);
                    super.get_DatabaseConnectionManager().RegisterConnectionType(newDef.get_Id(), newDef.get_Name(), strConnString, "", newDef.get_DbEngine(), 
						newDef.get_Provider(), newDef.get_OwnerName(), newDef.get_UseSiteviewPooling(), 
						newDef.get_MinConnections(), newDef.get_MaxConnections(), newDef.get_HoldConnections(), 
						newDef.get_FadeTimeout(), newDef.get_ConnectionTimeout(), newDef.get_AdditionalDbSettings());
				}
			}
		}
	}

	/**
	 * The kind of definition is judged by the old version when there is one, and by the new
	 * version otherwise. Holders of any other type are ignored.
	 */
	private void AddExternalConnToPoolListIfNeeded(VersionHolder holder)
	{
		Boolean bIsExternalDefType = false;
		if(holder.get_Old() != null)
		{
			if(holder.get_Old() instanceof ExternalDbConnectionDef)
			{
				bIsExternalDefType = true;
			}
		}
		else if(holder.get_New() != null && holder.get_New() instanceof ExternalDbConnectionDef)
		{
			bIsExternalDefType = true;
		}
		if(bIsExternalDefType)
		{
			if(m_alExternalDbConn == null)
			{
				m_alExternalDbConn = new ArrayList();
			}
			m_alExternalDbConn.Add(holder);
		}
	}

	/**
	 * Re-registers a single named external connection from the given set without committing
	 * anything. The type match is case-sensitive while the name match ignores case.
	 */
	@Override
	public void AddToConnectionPools(DefinitionSet defSet, String strConnName)
	{
		ExternalDbConnectionDef oldDef = null;
		ExternalDbConnectionDef newDef = null;
		String strConnString = "";
		IEnumerator enumHolders = defSet.GetOrderedListOfMdrVersionHolders(true).GetEnumerator();
		while(enumHolders.MoveNext())
		{
			VersionHolder holder = (VersionHolder)enumHolders.get_Current();
			// Only the external connection with the requested name is re-registered.
			if(StringStaticWrapper.Compare(holder.get_DefType(), ExternalDbConnectionDef.get_ClassName()) == 0 && StringStaticWrapper.Compare(holder.get_Name(), strConnName, true) == 0)
			{
                oldDef = (ExternalDbConnectionDef)holder.get_Old();
                if (oldDef != null)
                    super.get_DatabaseConnectionManager().UnregisterConnectionType(oldDef.get_Name());
                newDef = (ExternalDbConnectionDef)holder.get_New();
                if (newDef != null)
                {
                    strConnString = newDef.GetConnectionString(0);
                    super.get_DatabaseConnectionManager().RegisterConnectionType(newDef.get_Id(), newDef.get_Name(), strConnString, "", newDef.get_DbEngine(), 
						newDef.get_Provider(), newDef.get_OwnerName(), newDef.get_UseSiteviewPooling(), 
						newDef.get_MinConnections(), newDef.get_MaxConnections(), newDef.get_HoldConnections(), 
						newDef.get_FadeTimeout(), newDef.get_ConnectionTimeout(), newDef.get_AdditionalDbSettings());
				}
				// Stops at the first matching holder, so later holders with the same name are
				// never applied.
				break;
			}
		}
	}

	/**
	 * Merges the stored members of a business-object group with the pending changes for that
	 * group. The result is null when nothing is left, the single member when one remains, or a
	 * combined definition otherwise.
	 */
	protected BusinessObjectDef BuildNewGroupBusinessObject(String strBaseName, ICollection collHolders, ICollection collOldDefs)
	{
		BusinessObjectDef def = null;
		// Keyed by trimmed, upper-cased name. Pending changes therefore replace stored members
		// whatever their spacing or case, and two stored defs that map to the same key make Add
		// throw.
		Hashtable ht = new Hashtable();
		if(collOldDefs != null)
		{
			IEnumerator enumOldDefs = collOldDefs.GetEnumerator();
			while(enumOldDefs.MoveNext())
			{
				BusinessObjectDef oldDef = (BusinessObjectDef)enumOldDefs.get_Current();
				ht.Add(oldDef.get_Name().trim().toUpperCase(), oldDef);
			}
		}
		IEnumerator enumHolders = collHolders.GetEnumerator();
		while(enumHolders.MoveNext())
		{
			VersionHolder holder = (VersionHolder)enumHolders.get_Current();
            // only base-perspective business objects of this group
            if (!(holder.get_DefType().equals("BusinessObjectDef")
                && StringStaticWrapper.Compare(strBaseName, BusinessObjectDef.BaseName(holder.get_Name())) == 0
                && StringStaticWrapper.Compare("(Base)", holder.get_Perspective()) == 0))
                continue;

            // A new or updated member overwrites or adds its entry. Deleting a non-base member
            // removes only that entry.
            if (!holder.get_DeleteDef())
                ht.set_Item(holder.get_Name().trim().toUpperCase(), holder.get_New());
            else
            {
                // if we removed the base, then the entire group is being removed
                if (StringStaticWrapper.Compare(strBaseName, holder.get_Name()) == 0)
                {
                    ht.Clear();
                    break;
                }
                else
                    ht.Remove(holder.get_Name().trim().toUpperCase());
            }

		}
		// Example: stored members A and B, with a pending update to B and a deletion of nothing,
		// leave two entries, and the two are combined under strBaseName.
		if(ht.get_Count() == 1)
		{
			IEnumerator enumValues = ht.get_Values().GetEnumerator();
			while(enumValues.MoveNext())
			{
				BusinessObjectDef onlyDef = (BusinessObjectDef)enumValues.get_Current();
				def = onlyDef;
				break;
			}
		}
		else if(ht.get_Count() > 1)
		{
			def = BllMdrFactory.CombineBusinessObjectDefs(strBaseName, ht.get_Values());
		}
		return def;
	}

	/**
	 * Builds the group as it is stored now, from the live definitions. The component defs are
	 * returned through the one-element array, which the caller reads as an out value.
	 */
	protected BusinessObjectDef BuildOldGroupBusinessObject(String strBaseName, ICollection[] collOldDefs)
	{
		// An empty base name yields no group, and the out slot is set to null so
		// BuildNewGroupBusinessObject starts from an empty table.
		if("".equals(strBaseName))
		{
			collOldDefs[0] = null;
			return null;
		}
		BusinessObjectDef def = null;
		collOldDefs[0] = this.get_LiveBusMdr().GetDerivedDefsFromStore("BusinessObjectDef", strBaseName, true);
		// One stored member is returned as is, and several are combined. An empty collection
		// leaves def null, which the caller treats as a table that does not exist yet.
		if(collOldDefs[0].get_Count() == 1)
		{
			IEnumerator enumDerived = collOldDefs[0].GetEnumerator();
			while(enumDerived.MoveNext())
			{
				BusinessObjectDef derivedDef = (BusinessObjectDef)enumDerived.get_Current();
				def = derivedDef;
				break;
			}
		}
		else if(collOldDefs[0].get_Count() > 1)
		{
			def = BllMdrFactory.CombineBusinessObjectDefs(strBaseName, collOldDefs[0]);
		}
		return def;
	}

	@Override
	public void Commit(DefinitionSet defSet)
	{
		Commit(defSet, false, false);
	}

	/**
	 * Any failure in the sequence is wrapped in a SiteviewException. The finally block always
	 * switches the manager off the admin connection, even when a step throws.
	 */
	@Override
	public void Commit(DefinitionSet defSet, Boolean bAbortOnWarning, Boolean bDoNotRunValidation)
	{
		try
		{
			// The base commit runs first, before any database work starts here.
			super.Commit(defSet, bAbortOnWarning, bDoNotRunValidation);
			DbConnectionScope connScope = null;
			SchemaChangeManager schmMgr = null;
			ArrayList alLinkedViewsToRemove = new ArrayList();
			ArrayList alLinkedViewsToCreate = new ArrayList();
			connScope = new DbConnectionScope();
			DatabaseConnection adminConn = super.get_DatabaseConnectionManager().GetAdminConnection();
			// From here on, connections handed out by the manager are admin connections, until the
			// finally block resets this.
			super.get_DatabaseConnectionManager().set_UseAdminConnection(true);
			ICollection verHolders = defSet.GetOrderedListOfMdrVersionHolders(true);
			// Linked-server changes are applied before the schema pass, and so before any linked
			// view is created in UpdateLinkedViews.
			this.UpdateExternalConnectionsIfAny(verHolders, adminConn);
			m_busMdr = new BllMdr(defSet);
			schmMgr = new SchemaChangeManager(adminConn, super.get_SettingsService(), m_busOrch.get_DataStoreService(), m_busOrch.get_EncryptionService(), m_busOrch.get_InteractionHandler());
			this.TurnOffDatabaseReplicationIfNeeded(verHolders, schmMgr, m_busMdr);
			// Fills the two linked-view lists. These are only acted on later, in
			// UpdateLinkedViews, after the other definitions and the change notice.
			this.UpdateMdrDefs(schmMgr, verHolders, adminConn, alLinkedViewsToRemove, alLinkedViewsToCreate);
			verHolders = defSet.GetOrderedListOfAdrVersionHolders(false);
			this.UpdateAdrDefs(verHolders, adminConn);
			m_chgmon.SetUpdate("MetaDataRepository");
			this.UpdateLinkedViews(schmMgr, alLinkedViewsToRemove, alLinkedViewsToCreate);
			// Uses the external-connection holders collected while UpdateMdrDefs and UpdateAdrDefs
			// ran.
			this.AddConnectionPoolsForNewExternalDatabases();
			this.TurnOnDatabaseReplicationIfNeeded(verHolders, schmMgr, m_busMdr, m_mgrSysDefs);
		}
		catch(system.Exception e)
		{
			throw new SiteviewException(Res.get_Default().GetString("Commit.CommitFailed"), "SimpleCommitController.Commit", e);
		}
		finally
		{
			super.get_DatabaseConnectionManager().set_UseAdminConnection(false);
		}
	}

	/**
	 * ForceAdrDefCreate runs first so that the new CounterDef is available even when the holder
	 * only carried XML. A delete falls back to the old def for the name and id.
	 */
	protected void CustomCounterOperations(VersionHolder holder)
	{
        ForceAdrDefCreate(holder);
		CounterServiceDbLiaison counterSvcDbLiaison = new CounterServiceDbLiaison(super.get_DatabaseConnectionManager(), null, true);
		CounterDef def = (CounterDef)holder.get_New();
		if(holder.get_DeleteDef())
		{
			if(def == null)
			{
				def = (CounterDef)holder.get_Old();
			}
			counterSvcDbLiaison.DeleteCounter(def.get_Name(), def.get_Id());
		}
		else if(def != null)
		{
			// Only newly created counters are initialised in the counter store. Edits to an
			// existing counter leave its stored state untouched.
			if(holder.get_IsNewDef())
			{
				counterSvcDbLiaison.SetCounter(def.get_Name(), def.get_Id(), def.get_ResetFrequency(), " ", def.get_StartResetsFrom());
			}
		}
	}

	/**
	 * Dispatches per-type side effects after a definition is stored. Only counters and external
	 * connections have any, and every other type is ignored.
	 */
	protected void CustomDefinitionOperations(VersionHolder holder)
	{
		if(StringStaticWrapper.Compare(holder.get_DefType(), "CounterDef") == 0)
		{
			this.CustomCounterOperations(holder);
		}
		else if(StringStaticWrapper.Compare(holder.get_DefType(), ExternalDbConnectionDef.get_ClassName()) == 0)
		{
			this.AddExternalConnToPoolListIfNeeded(holder);
		}
	}

	protected void ForceAdrDefCreate(VersionHolder holder)
	{
		//Creates the new definition object from its XML if the holder does not have one yet.
		if(holder.get_New() == null)
		{
			holder.set_New(super.get_Adr().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
		}
		// The new def, whether it was already present or just built, is put into edit mode.
		DefinitionObject def = (DefinitionObject)holder.get_New();
		if(def != null)
		{
			def.set_EditMode(true);
		}
	}

	private String GetBusObStorageSource(VersionHolder holder)
	{
		//Note: if the Old def is null, then we need to get the storage source off the new def.
		BusinessObjectDef def = (BusinessObjectDef)holder.get_Old();
		if(def == null)
		{
			def = (BusinessObjectDef)holder.get_New();
			if(def == null)
			{
				throw new ArgumentNullException("holder.New");
			}
		}
		// Example: a deleted business object with only an old version reports the old storage
		// source, and a brand-new one reports its new version's source.
		return def.get_StorageSource();
	}

	/**
	 * Scans all holders and ignores case in the name match but not the type. When several holders
	 * share the name, the last one wins. Null is returned when there is no match or the chosen
	 * side is empty.
	 */
	private IDefinition GetDefFromVersionHolders(ICollection colVersionHolders, String strName, Boolean bGetOldDef)
	{
		IDefinition def = null;
		IEnumerator enumHolders = colVersionHolders.GetEnumerator();
		while(enumHolders.MoveNext())
		{
			VersionHolder holder = (VersionHolder)enumHolders.get_Current();
			if(StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0)
			{
				def = (bGetOldDef) ? holder.get_Old() : holder.get_New();
			}
		}
		return def;
	}

	/**
	 * Returns false without any lookup when the connection does not support replication. Otherwise
	 * it returns what the schema manager reports.
	 */
	private Boolean TurnOffDatabaseReplicationIfNeeded(ICollection colVersionHolders, SchemaChangeManager schmMgr, BllMdr busMdr)
	{
		ReplicationDef defOld = null;
		ReplicationDef defNew = null;
		Boolean bResult = false;
		if(!schmMgr.get_DatabaseConnection().get_ReplicationSupported())
		{
			return bResult;
		}
		//Retrieve the Old and possible New version of the ReplicationDef.
		defOld = (ReplicationDef)this.GetDefFromVersionHolders(colVersionHolders, schmMgr.get_DatabaseConnection().get_ReplicationDefName(), true);
		defNew = (ReplicationDef)this.GetDefFromVersionHolders(colVersionHolders, schmMgr.get_DatabaseConnection().get_ReplicationDefName(), false);
		if(defNew == null)
		{
			//There is no New version, so this means that the ReplicationDef has not changed.
			defNew = (ReplicationDef)busMdr.GetDefinitionObject(ReplicationDef.get_ClassName(), schmMgr.get_DatabaseConnection().get_ReplicationDefName());
		}
		if(defOld == null)
		{
			//There is no Old version, so this means that we are creating a new ReplicationDef.
			defOld = defNew;
		}
		//If the definition is dirty, replication is disabled or business objects have changed, turn replication off before commiting the change.
		if(defNew != null && (defNew.get_IsDefDirty() || !defNew.get_EnableReplication() || super.get_DefSet().HasBusinessObjectChanges()))
		{
			bResult = schmMgr.TurnOffDatabaseReplicationIfNeeded(defOld, defNew);
		}
		return bResult;
	}

	/**
	 * Mirrors the turn-off lookup. The schema manager is also given the business-object view and
	 * the system definitions, and is called only when a replication definition exists.
	 */
	private void TurnOnDatabaseReplicationIfNeeded(ICollection colVersionHolders, SchemaChangeManager schmMgr, BllMdr busMdr, SystemDefinitionManager mgrSysDefs)
	{
		ReplicationDef defOld = null;
		ReplicationDef defNew = null;
		if(schmMgr.get_DatabaseConnection().get_ReplicationSupported())
		{
			//Retrieve the old and possibly new version of the ReplicationDef.
			defOld = (ReplicationDef)this.GetDefFromVersionHolders(colVersionHolders, schmMgr.get_DatabaseConnection().get_ReplicationDefName(), true);
			defNew = (ReplicationDef)this.GetDefFromVersionHolders(colVersionHolders, schmMgr.get_DatabaseConnection().get_ReplicationDefName(), false);
			if(defNew == null)
			{
				//There is no New version, so this means that the ReplicationDef has not changed.
				defNew = (ReplicationDef)busMdr.GetDefinitionObject(ReplicationDef.get_ClassName(), schmMgr.get_DatabaseConnection().get_ReplicationDefName());
			}
			if(defOld == null)
			{
				//There is no Old version, so this means that we are creating a new ReplicationDef.
				defOld = defNew;
			}
			if(defNew != null)
			{
				schmMgr.TurnOnDatabaseReplicationIfNeeded(defOld, defNew, busMdr, mgrSysDefs);
			}
		}
	}

	/**
	 * Second pass of the commit, over the definitions not handled by UpdateMdrDefs. Holders with
	 * no change are skipped entirely, including their custom operations.
	 */
	public void UpdateAdrDefs(ICollection colVersionHolders, DatabaseConnection dbConn)
	{
		AdrDbLiaison adrDbLiaison = new AdrDbLiaison(super.get_DatabaseConnectionManager(), true);
		IEnumerator enumHolders = colVersionHolders.GetEnumerator();
		while(enumHolders.MoveNext())
		{
			VersionHolder holder = (VersionHolder)enumHolders.get_Current();
			if(!holder.get_HasChanged())
			{
				continue;
			}
			if(holder.get_DeleteDef())
			{
				// Deletes by object when either version is loaded. Otherwise the row is identified
				// from the holder's own fields.
				IDefinition defDelete = holder.get_Old() != null ? holder.get_Old() : holder.get_New();
				if(defDelete != null)
				{
					adrDbLiaison.DeleteDefinition(defDelete);
				}
				else
				{
					adrDbLiaison.DeleteDefinition(holder.get_DefType(), holder.get_Name(), holder.get_Id(), holder.get_Scope(), holder.get_ScopeOwner(), holder.get_Perspective(), holder.get_LinkedTo());
				}
			}
			else if(holder.get_HasNew())
			{
				// An update without a loaded object is written straight from the holder's fields
				// and its XML. The culture is resolved from the holder's perspective.
				if(holder.get_New() != null)
				{
					adrDbLiaison.UpdateDefinition(holder.get_New(), super.get_Mdr().GetCultureName(holder.get_New().get_Perspective()));
				}
				else
				{
					adrDbLiaison.UpdateDefinition(holder.get_DefType(), holder.get_Name(), holder.get_Id(), holder.get_Scope(), holder.get_ScopeOwner(), holder.get_Perspective(), holder.get_LinkedTo(), holder.get_Category(), holder.get_Alias(), holder.get_Desc(), holder.get_Folder(), super.get_Mdr().GetCultureName(holder.get_Perspective()), holder.get_Flags(), holder.get_AssociatedImage(), holder.get_NewXml(), false);
				}
			}
			this.CustomDefinitionOperations(holder);
		}
	}

	/**
	 * Changes the table or linked view of one business-object group at most once per commit. The
	 * group is identified by the upper-cased base name, whichever member's holder arrives first.
	 * Table work is announced through a table change event carrying the progress counters before
	 * the schema manager call.
	 */
	private Boolean UpdateDatabaseSchema(VersionHolder holder, ICollection colVersionHolders, SchemaChangeManager schmMgr, FieldCreationDefaults defaults, Integer nCurrentDefNumber, Integer nTotalDefs, MessageInfoList msgList, ArrayList alLinkedViewsToRemove, ArrayList alLinkedViewsToCreate)
	{
		Boolean bResult = true;
		BusinessObjectDef oldDef = null;
		String strBaseName = BusinessObjectDef.BaseName(holder.get_Name());
		if(!m_htDBSchemaUpdated.Contains(strBaseName.toUpperCase()))
		{
			ICollection oldColl = null;
			// Only deleting the base member itself counts as removing the group. Deleting any
			// other member falls through to the rebuild branch below.
			Boolean bIsDeleteOfBase = false;
			if(holder.get_DeleteDef())
			{
				bIsDeleteOfBase = (StringStaticWrapper.Compare(strBaseName, holder.get_Name()) == 0);
			}
			if(bIsDeleteOfBase)
			{
				oldDef = (BusinessObjectDef)holder.get_Old();
				// A linked table is queued for view removal instead of being dropped here. A
				// missing old def leaves nothing to remove.
				if(oldDef != null)
				{
					if(oldDef.get_IsLinkedTable())
					{
						alLinkedViewsToRemove.Add(oldDef);
					}
					else
					{
						TableChangeEventArgs args = new TableChangeEventArgs(oldDef.get_StorageName(), TableChangeEventType.TableRemove, nCurrentDefNumber, nTotalDefs, false);
						m_busOrch.get_InteractionHandler().FireTableChangeEvent(args);
						MessageInfoList[] msgListOut = {msgList};
						bResult = schmMgr.TableRemove(oldDef, msgListOut);
						msgList = msgListOut[0];
					}
				}
			}
			else
			{
				BusinessObjectDef newDef = null;
				//Build the old combined BusObjectDef and fetch the component definitions that comprise it as well.
				String strBaseOldName = BusinessObjectDef.BaseName("".equals(holder.get_OldName()) ? holder.get_New().get_Name() : holder.get_OldName());
				ICollection[] oldCollOut = new ICollection[1];
				oldDef = this.BuildOldGroupBusinessObject(strBaseOldName, oldCollOut);
				oldColl = oldCollOut[0];
				//Now build the New combined BusObjectDef from those that made up the old AND the updated collection of version holders.
				newDef = this.BuildNewGroupBusinessObject(strBaseName, colVersionHolders, oldColl);
				// No stored group means the table or view is new.
				if(oldDef == null)
				{
					if(newDef.get_IsLinkedTable())
					{
						alLinkedViewsToCreate.Add(newDef);
					}
					else
					{
						TableChangeEventArgs args = new TableChangeEventArgs(newDef.get_StorageName(), TableChangeEventType.TableCreate, nCurrentDefNumber, nTotalDefs, false);
						m_busOrch.get_InteractionHandler().FireTableChangeEvent(args);
						MessageInfoList[] msgListOut = {msgList};
						bResult = schmMgr.CreateTable(newDef, defaults, msgListOut);
						msgList = msgListOut[0];
					}
				}
				else if(oldDef.get_IsLinkedTable() && newDef.get_IsLinkedTable())
				{
					//Need to drop and recreate the view.
					alLinkedViewsToRemove.Add(oldDef);
					alLinkedViewsToCreate.Add(newDef);
				}
				else
				{
					TableChangeEventArgs args = new TableChangeEventArgs(oldDef.get_StorageName(), TableChangeEventType.TableModifyStructure, nCurrentDefNumber, nTotalDefs, false);
					m_busOrch.get_InteractionHandler().FireTableChangeEvent(args);
					MessageInfoList[] msgListOut = {msgList};
					bResult = schmMgr.UpdateTableStructure(oldDef, newDef, m_busOrch, m_busMdr, defaults, msgListOut);
					msgList = msgListOut[0];
				}
			}
			// The group is marked as done even when the schema call reported failure, so later
			// members of the same group are not retried.
			m_htDBSchemaUpdated.Add(strBaseName.toUpperCase(), true);
		}
		return bResult;
	}

	/**
	 * Only base-perspective external connection definitions are handled, and both type and
	 * perspective are matched ignoring case.
	 */
	protected void UpdateExternalConnectionsIfAny(ICollection colVersionHolders, DatabaseConnection dbConn)
	{
		IEnumerator enumHolders = colVersionHolders.GetEnumerator();
		while(enumHolders.MoveNext())
		{
			VersionHolder holder = (VersionHolder)enumHolders.get_Current();
			if(StringStaticWrapper.Compare(holder.get_DefType(), "ExternalDbConnectionDef", true) != 0)
			{
				continue;
			}
			if(StringStaticWrapper.Compare(holder.get_Perspective(), "(Base)", true) != 0)
			{
				continue;
			}
			if(holder.get_DeleteDef())
			{
				IDefinition defOld = holder.get_Old() == null ? holder.get_New() : holder.get_Old();
				if(defOld != null)
				{
					// Drop the connection type and the linked server of the deleted connection.
					super.get_DatabaseConnectionManager().UnregisterConnectionType(((ExternalDbConnectionDef)defOld).get_Name());
					dbConn.get_DatabaseSpecifics().RemoveLinkedServer((ExternalDbConnectionDef)defOld);
				}
			}
			else
			{
				// Add and update share one call. The old definition is passed along and is null
				// for a new connection.
				dbConn.get_DatabaseSpecifics().AddOrUpdateLinkedServer((ExternalDbConnectionDef)holder.get_New(), (ExternalDbConnectionDef)holder.get_Old());
			}
		}
	}

	/**
	 * A missing external connection for a view is recorded as a critical error and the loop moves
	 * on. All collected errors are thrown together only after every view has been tried.
	 */
	protected void UpdateLinkedViews(SchemaChangeManager schmMgr, ArrayList alLinkedViewsToRemove, ArrayList alLinkedViewsToCreate)
	{
		String strMessage = "";
		MessageInfoList msgList = new MessageInfoList();
		//This must be done first...  need to drop the old view, if there is one, before creating a new one with the same name.
		IEnumerator enumRemove = alLinkedViewsToRemove.GetEnumerator();
		while(enumRemove.MoveNext())
		{
			FieldDefContainer fldDefContainer = (FieldDefContainer)enumRemove.get_Current();
			MessageInfoList[] msgListOut = {msgList};
			schmMgr.LinkedViewRemove(fldDefContainer, msgListOut);
			msgList = msgListOut[0];
		}
		IEnumerator enumCreate = alLinkedViewsToCreate.GetEnumerator();
		while(enumCreate.MoveNext())
		{
			BusinessObjectDef newDef = (BusinessObjectDef)enumCreate.get_Current();
			// The view is created through the admin connection of its external source, looked up
			// by that source's name.
			DatabaseConnection extDb = super.get_DatabaseConnectionManager().GetAdminConnection(newDef.get_ExternalSourceName());
			if(extDb == null)
			{
				strMessage = String.format(Res.get_Default().GetString("SimpleCommitController.ExternalConnectionNotFound"), newDef.get_ExternalSourceName());
				msgList.AddError(strMessage, "SimpleCommitController.UpdateLinkedViews", ErrorSeverity.Critical);
				continue;
			}
			MessageInfoList[] msgListOut = {msgList};
			schmMgr.CreateLinkedView(newDef, extDb, msgListOut);
			msgList = msgListOut[0];
		}
		if(msgList.get_HasErrors())
		{
			throw new SiteviewException(msgList.GetErrorsAsString(), "CommitController.Commit", null);
		}
	}

	/**
	 * First pass of the commit, over the metadata holders in order. Business objects first get
	 * their schema change, and then every holder whose last result was true has its definition row
	 * added, updated or deleted. Errors gathered in msgList are thrown together after the loop,
	 * not at the first failure.
	 */
	protected void UpdateMdrDefs(SchemaChangeManager schemaChangeManager, ICollection colVersionHolders, DatabaseConnection dbConn, ArrayList alLinkedViewsToRemove, ArrayList alLinkedViewsToCreate)
	{
		Boolean bResult = true;
		MessageInfoList msgList = new MessageInfoList();
		m_htDBSchemaUpdated = new Hashtable();
		FieldCreationDefaults defaults = new FieldCreationDefaults(super.get_SettingsService());
		//Stores the definitions themselves in the database.
		DefinitionDbLiaison definitionDbLiaison = new DefinitionDbLiaison(super.get_DatabaseConnectionManager());
		// Counts every holder, not just business objects, so the progress numbers in the table
		// change events run from 1 to the full total.
		Integer nCurrentDefNumber = 0;
		Integer nTotalDefs = colVersionHolders.get_Count();
		IEnumerator enumHolders = colVersionHolders.GetEnumerator();
		while(enumHolders.MoveNext())
		{
			VersionHolder holder = (VersionHolder)enumHolders.get_Current();
			String storageSource = null;
			BusinessObjectDef oldDef = null;
			nCurrentDefNumber++;
			//Only base-perspective business objects change the database schema; the result of the last one is kept otherwise.
			if(StringStaticWrapper.Compare(holder.get_DefType(), "BusinessObjectDef", true) == 0
				&& StringStaticWrapper.Compare(holder.get_Perspective(), "(Base)", true) == 0)
			{
				storageSource = this.GetBusObStorageSource(holder);
                // A null source is reported through the same unsupported-storage message as an
                // unknown one.
                if (storageSource == null)
                {
                    throw new NotSupportedException(StringUtils.SetToken(Res.get_Default().GetString("Commit.StorageSourceNotSupported"), "STORAGE", storageSource));
                }
                if (storageSource.equals("Internal"))
                {
                    // Updates the internal table schema.
                    bResult = this.UpdateDatabaseSchema(holder, colVersionHolders, schemaChangeManager, defaults, nCurrentDefNumber, nTotalDefs, msgList, alLinkedViewsToRemove, alLinkedViewsToCreate);
                }
                else if (storageSource.equals("ExternalTable"))
                {
                    //Table storage (linked view or linked table) so get ready to update the view.
                    oldDef = (BusinessObjectDef)holder.get_Old();
                    BusinessObjectDef newDef = (BusinessObjectDef)holder.get_New();
                    // A new external-table object only queues a view when it is a linked table. A
                    // pair that is not linked on both sides queues nothing.
                    if (oldDef == null)
                    {
                        if (newDef.get_IsLinkedTable())
                        {
                            alLinkedViewsToCreate.Add(newDef);
                        }
                    }
                    else if (oldDef.get_IsLinkedTable() && newDef.get_IsLinkedTable())
                    {
                        alLinkedViewsToRemove.Add(oldDef);
                        alLinkedViewsToCreate.Add(newDef);
                    }
                    // External storage never blocks the definition update.
                    bResult = true;
                }
                else
                {
                    throw new NotSupportedException(StringUtils.SetToken(Res.get_Default().GetString("Commit.StorageSourceNotSupported"), "STORAGE", storageSource));
                }
			}
			if(bResult)
			{
				if(holder.get_DeleteDef())
				{
					if(holder.get_Old() != null)
					{
						definitionDbLiaison.DeleteDefinition((DefinitionObject)holder.get_Old());
						// After the row is deleted, the definition is also reverted in the
						// definition set.
						super.get_DefSet().RevertDefinition(holder.get_Old());
					}
					else if(holder.get_New() != null)
					{
						definitionDbLiaison.DeleteDefinition((DefinitionObject)holder.get_New());
						super.get_DefSet().RevertDefinition(holder.get_New());
					}
				}
				else
				{
					//Note: make sure all defs are added/updated in database.
					if(holder.get_Old() == null)
					{
						definitionDbLiaison.AddDefinition((DefinitionObject)holder.get_New(), super.get_Mdr().GetCultureName(holder.get_New().get_Perspective()));
						//At this point the Old version can be set to New.
						holder.set_Old(holder.get_New());
					}
					else
					{
						definitionDbLiaison.UpdateDefinition((DefinitionObject)holder.get_Old(), (DefinitionObject)holder.get_New(), super.get_Mdr().GetCultureName(holder.get_New().get_Perspective()));
						//At this point the Old version can be set to New.
						holder.set_Old(holder.get_New());
					}
				}
				// Runs only when the definition was stored, so a failed schema change also skips
				// counter and connection side effects.
				this.CustomDefinitionOperations(holder);
			}
		}
		if(msgList.get_HasErrors())
		{
			throw new SiteviewException(msgList.GetErrorsAsString(), "CommitController.Commit", null);
		}
	}

	protected BllMdr get_BusMdr()
	{
		return m_busMdr;
	}

	/**
	 * Built on first use from the stored metadata and definitions, then reused. Its contents
	 * reflect the store as it was when it was first built.
	 */
	protected BllMdr get_LiveBusMdr()
	{
		//This is the live (pre-merge) Bus Ob collection.
		if(m_liveBusMdr == null)
		{
			LiveDefinitionLibrary library = new LiveDefinitionLibrary(super.get_Mdr(), super.get_Adr(), m_busOrch);
			m_liveBusMdr = new BllMdr(library);
		}
		return m_liveBusMdr;
	}
}
