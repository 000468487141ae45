/*
 * Keeps a set of pending definition edits on top of the live metadata repository and the
 * application definition repository. Each edited definition gets a VersionHolder with its original
 * and new versions. Metadata holders are keyed by id and perspective, and application holders by
 * scope category, owner, id and perspective. Lookups check these tables first, where one shared
 * sentinel object stands for a deletion, and fall back to the repositories otherwise. Editing
 * calls record the original before handing out a clone, update calls record the new version, and
 * revert calls drop the holder. The set can be saved to and loaded from XML, and it validates its
 * contents; a cancel event from the interaction handler stops validation.
 */
package Siteview.DefinitionTransformation;

import Siteview.Application.ApplicationDefinitionRepository;
import Siteview.BusinessLogic.BllMdr;
import Siteview.BusinessLogic.BllMdrFactory;
import Siteview.BusinessLogic.BllOrchestrator;
import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.CommitEventArgs;
import Siteview.BusinessLogic.DefinitionLibrary;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.FieldDefContainer;
import Siteview.BusinessLogic.IOrchestratorDefinition;
import Siteview.BusinessLogic.IPerspectiveDef;
import Siteview.BusinessLogic.IValidateDefinition;
import Siteview.BusinessLogic.IValidationSources;
import Siteview.BusinessLogic.InteractionHandler;
import Siteview.BusinessLogic.MetaDataRepository;
import Siteview.BusinessLogic.PerspectiveDef;
import Siteview.Database.DatabaseConnection;
import Siteview.DbLiaison.SchemaChangeManager;
import Siteview.DefStatus;
import Siteview.DefinitionObject;
import Siteview.DefinitionStatus;
import Siteview.ErrorInfo;
import Siteview.ErrorSeverity;
import Siteview.FieldCreationDefaults;
import Siteview.IDefinition;
import Siteview.MessageInfoList;
import Siteview.PlaceHolder;
import Siteview.ResourceInfo;
import Siteview.SerializableDef;
import Siteview.Server.DbOrchestrator;
import Siteview.Services.IOrchestrator;
import Siteview.SiteviewException;
import Siteview.StringUtils;
import Siteview.ValidationLevel;
import Siteview.ValidationStatus;
import Siteview.Xml.ViewBehavior;
import Siteview.Xml.XmlScope;
import Siteview.XmlReaderUtils;
import Siteview.XmlUtils;

import clr.System.StringStaticWrapper;

import system.Collections.ArrayList;
import system.Collections.Hashtable;
import system.Collections.ICollection;
import system.Collections.IComparer;
import system.Collections.IDictionary;
import system.Collections.IEnumerator;
import system.EventArgs;
import system.IO.TextReader;
import system.Xml.XmlDeclaration;
import system.Xml.XmlDocument;
import system.Xml.XmlElement;
import system.Xml.XmlNodeList;
import system.Xml.XmlReader;

/**
 * The set passes itself as the second argument to definitions' Validate and ReportConflicts calls,
 * so those definitions can look things up through it.
 */
public class DefinitionSet extends DefinitionLibrary implements IValidationSources
{
	/**
	 * The newest file version Load accepts and the version Save writes.
	 */
	public Integer SITEVIEW_MAJOR_VERSION = 2;
	/**
	 * Load refuses a file whose major version is higher than SITEVIEW_MAJOR_VERSION, or whose
	 * major version is equal and minor version is higher than this value. With 2 and 0, a file at
	 * 2.1 or 3.0 is refused, while 1.7 or 2.0 loads.
	 */
	public Integer SITEVIEW_MINOR_VERSION = 0;
	
	/**
	 * Element and attribute names of the serialized form. They match the literal strings that Load
	 * and Save write inline.
	 */
	private class Tags
	{
		public String AppDefs = "AppDefs";
		public String Siteview = "Siteview";
		public String MdrDefs = "MDRDefs";
		public String Version = "Version";
	}

	/**
	 * Repository consulted by the Adr lookups whenever the set itself has no entry.
	 */
	private ApplicationDefinitionRepository m_adr;
	/**
	 * Makes sure the cancellation message goes into a result list at most once per validation run.
	 * Validate, ValidateAndReportOnDefinitionSet and ValidatePlaceHolderList reset it.
	 */
	private Boolean m_bCancelationErrorAdded = false;
	/**
	 * Set by OnStopValidation when the interaction handler raises its cancel event. The validation
	 * loops check it between items and stop early.
	 */
	private Boolean m_bStopValidation = false;
	/**
	 * Sentinel matched by reference. The CheckSet lookups return it for a holder flagged as
	 * deleted, and the public getters turn it into null, so a deletion in the set hides the
	 * repository copy.
	 */
	private DefinitionSet.DeletedDefinition m_DeletedDef = new DefinitionSet.DeletedDefinition();
	/**
	 * Filled on first use by get_AllTableKeyIndexNames and cached after that.
	 */
	private IDictionary m_dictDbNames;
	/**
	 * Application definition holders keyed by BuildScopeIdKey, so the same id under another scope
	 * or owner is a separate entry.
	 */
	private Hashtable m_htAppDefs = new Hashtable();
	/**
	 * Metadata definition holders keyed by BuildIdPerspectiveKey; id X in perspective (Base) is
	 * stored under X.(Base).
	 */
	private Hashtable m_htMetaDefs = new Hashtable();
	/**
	 * Keys in id.perspective form whose own ValidateDefinition step ValidateAndReportOnDefinition
	 * skips. It is cleared at the start of ValidatePlaceHolderList and of the public
	 * ValidateDefinition.
	 */
	private ArrayList m_listValidatedObjs = new ArrayList();
	private MetaDataRepository m_mdr;
	private IOrchestrator m_orch;
	/**
	 * Clone of the business logic orchestrator whose metadata repository reads through this set.
	 * get_Orchestrator returns it.
	 */
	private BllOrchestrator m_orchDefSet;
	
	/**
	 * Wiring order matters: the repositories are cached from the given orchestrator, the cancel
	 * subscription is added, then the clone is made and given a BllMdr built on this set.
	 */
	public DefinitionSet(IOrchestrator orch)
	{
		this.m_orch = orch;
		this.m_mdr = orch.get_MetaDataRepository();
		this.m_adr = orch.get_ApplicationDefinitionRepository();
		this.m_orch.get_BllOrchestrator().get_InteractionHandler().CancelOperation.add(new InteractionHandler.CancelOperationHandler(){
			public void Handler(EventArgs args)
			{
				// The anonymous handler passes itself as the sender; OnStopValidation only sets
				// the stop flag and ignores its arguments.
				OnStopValidation(this, args);
			}
		});
		this.m_orchDefSet = this.m_orch.get_BllOrchestrator().Clone();
		this.m_orchDefSet.set_MetaDataRepository(new BllMdr(this));
		
	}
		  
	/**
	 * errList is a one-element array standing in for an out parameter. The message is added only
	 * when a stop was requested and no cancel message exists yet, so repeated calls in the same
	 * run add nothing more.
	 */
	private void AddCancelError(String strSource, MessageInfoList[] errList)
	{
		if(this.m_bStopValidation && !this.m_bCancelationErrorAdded)
		{
			this.m_bCancelationErrorAdded = true;
			String strMessage = Res.get_Default().GetString("DefinitionValidation.Canceled");
			ErrorInfo msgInfo = new ErrorInfo();
			msgInfo.set_Source("BllDefinitionObject.ReportConflicts");
			msgInfo.set_Severity(ErrorSeverity.Normal);
			msgInfo.set_Message(strMessage);
			errList[0].Add(msgInfo);
		}
	}

	/**
	 * A holder flagged for deletion adds nothing, so the deleted definition disappears from the
	 * merged list. Otherwise set_Item overwrites any repository placeholder already stored under
	 * the same key.
	 */
	private void AddHolder(Hashtable ht, String strKey, VersionHolder verHolder)
	{
		if(!verHolder.get_DeleteDef())
		{
			PlaceHolder holder = verHolder.MakePlaceHolder();
			ht.set_Item(strKey, holder);
		}
	}
   	
	/**
	 * Definitions that are not DefinitionObject count as (Base). A key already in the list is not
	 * added twice.
	 */
	public void AddValidateObject(SerializableDef def)
	{
		String id = def.get_Id();
		String strPerspective = "(Base)";
		if (def instanceof DefinitionObject)
		{
			DefinitionObject defObject = (DefinitionObject) def;
			strPerspective = defObject.get_Perspective();
		}
		String item = BuildIdPerspectiveKey(id, strPerspective);
		if(!this.m_listValidatedObjs.Contains(item))
		{
			this.m_listValidatedObjs.Add(item);
		}
	}

	/**
	 * For id X and perspective (Base) the result is X.(Base). The metadata table and the validated
	 * list both use this form.
	 */
	protected String BuildIdPerspectiveKey(String strId, String strPerspective)
	{  
		system.Text.StringBuilder builder = new system.Text.StringBuilder();
		builder.AppendFormat("{0}.{1}", strId, strPerspective);
		return builder.toString();
	}
        
	/**
	 * Four parts joined by dots: the XML category name for scopeType, the owner, the id and the
	 * perspective. Load, the Store methods and the lookups must all build keys through this method
	 * for entries to match.
	 */
	protected String BuildScopeIdKey(int scopeType, String strScopeOwner, String strId, String strPerspective)
	{
		system.Text.StringBuilder builder = new system.Text.StringBuilder();
		builder.AppendFormat("{0}.{1}.{2}.{3}", new Object[] { XmlScope.CategoryToXmlCategory(scopeType), strScopeOwner, strId, strPerspective });
		return builder.toString();
	}
    
	/**
	 * Returns null when the set has no holder, so the caller falls back to the repository. Returns
	 * the sentinel when the holder is deleted. Otherwise returns the new version, first building
	 * it from the stored XML and caching it in the holder. A holder that records only an original
	 * and has no new XML returns null, which also sends callers to the repository.
	 */
	protected IDefinition CheckSetForAdrDefById(int scopeType, String strScopeOwner, String strId, String strPerspective)
	{
		String str = BuildScopeIdKey(scopeType, strScopeOwner, strId, strPerspective);
		VersionHolder holder = (VersionHolder) this.m_htAppDefs.get_Item(str);
		if(holder == null)
		{
			return null;
		}
		if(holder.get_DeleteDef())
		{
			return this.get_DeletedDef();
		}
		if ((holder.get_New() == null) && !holder.get_NewXml().equals(""))
		{
			holder.set_New(this.get_ApplicationDefinitionRepository().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
		}
		return holder.get_New();
	}

	/**
	 * Linear scan with every comparison ignoring case. A deleted match is remembered but the scan
	 * goes on, so a live holder with the same name wins. The sentinel is returned only when every
	 * match is deleted.
	 */
	protected IDefinition CheckSetForAdrDefByName(int scopeType, String strScopeOwner, String strDefClassName, String strName, String strPerspective)
	{
		IDefinition deletedDef = null;
		IEnumerator it1 = this.m_htAppDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(((holder.get_Scope() == scopeType) && (StringStaticWrapper.Compare(holder.get_ScopeOwner(), strScopeOwner, true) == 0)) && (((StringStaticWrapper.Compare(holder.get_DefType(), strDefClassName, true) == 0) && (StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0)) && (StringStaticWrapper.Compare(holder.get_Perspective(), strPerspective, true) == 0)))
			{
				if(holder.get_DeleteDef())
				{
					deletedDef = this.get_DeletedDef();
					continue;
				}
				if ((holder.get_New() == null) && !holder.get_NewXml().equals(""))
				{
					holder.set_New(this.get_ApplicationDefinitionRepository().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
				}
				return holder.get_New();
			}
		}
		return deletedDef;
	}

	/**
	 * Returns the definition stored in a deleted holder, which StoreMdrDeleteVersion puts in New,
	 * rather than the sentinel. Returns null when the holder is missing or not deleted. The
	 * perspective is resolved before the key is built.
	 */
	protected IDefinition CheckSetForDeletedDefById(String strType, String strId, String strPerspective)
	{
		IDefinition definition = null;
		strPerspective = this.get_Mdr().ResolvePerspective(strType, strPerspective);
		String str = BuildIdPerspectiveKey(strId, strPerspective);
		VersionHolder holder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if((holder != null) && holder.get_DeleteDef())
		{
			definition = holder.get_New();
		}
		return definition;
	}
    
	/**
	 * Both the requested perspective and each holder's own perspective pass through
	 * ResolvePerspective before they are compared, so holders stored under an unresolved name
	 * still match.
	 */
	protected IDefinition CheckSetForMdrDef(String strType, String strName, String strPerspective)
	{
		IDefinition deletedDef = null;
		strPerspective = this.get_Mdr().ResolvePerspective(strType, strPerspective);
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(((StringStaticWrapper.Compare(holder.get_DefType(), strType, true) == 0) && (StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0)) && (StringStaticWrapper.Compare(this.get_Mdr().ResolvePerspective(strType, holder.get_Perspective()), strPerspective, true) == 0))
			{
				if(holder.get_DeleteDef())
				{
					deletedDef = this.get_DeletedDef();
					continue;
				}
				if ((holder.get_New() == null) && !holder.get_NewXml().equals(""))
				{
					holder.set_New(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
				}
				return holder.get_New();
			}
		}
		return deletedDef;
	}

	/**
	 * The perspective can redirect which id and which perspective actually hold its view of the
	 * definition. GetViewInfoForDefinitionById rewrites both through the one-element arrays, and
	 * the lookup then uses the rewritten values.
	 */
	protected IDefinition CheckSetForMdrDefById(String strType, String strId, IPerspectiveDef ipDef)
	{
		PerspectiveDef def = (PerspectiveDef) ipDef;
		String name = def.get_Name();
		String[] strIdOut = {strId};
		String[] strPerspectiveOut = {name};
		ViewBehavior[] behaviorOut = new ViewBehavior[1];
		def.GetViewInfoForDefinitionById(strType, strIdOut, strPerspectiveOut, behaviorOut);
		strId = strIdOut[0];
		name = strPerspectiveOut[0];
		return this.CheckSetForMdrDefById(strType, strId, name);
	}
	
	/**
	 * Same three outcomes as CheckSetForAdrDefById: null, the sentinel or the new version. The
	 * perspective is resolved first so the key matches what the Store methods built.
	 */
	protected IDefinition CheckSetForMdrDefById(String strType, String strId, String strPerspective)
	{
		strPerspective = this.get_Mdr().ResolvePerspective(strType, strPerspective);
		String str = BuildIdPerspectiveKey(strId, strPerspective);
		VersionHolder holder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if(holder == null)
		{
			return null;
		}
		if(holder.get_DeleteDef())
		{
			return this.get_DeletedDef();
		}
		if ((holder.get_New() == null) && !holder.get_NewXml().equals(""))
		{
			holder.set_New(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
		}
		return holder.get_New();
	}

	/**
	 * A perspective deleted in this set counts as not in the set.
	 */
	private PerspectiveDef CheckSetForPerspectiveDef(String strPerspective)
	{
		IDefinition def = this.CheckSetForMdrDef("PerspectiveDef", strPerspective, "(Base)");
		// CheckSetForMdrDef can give null, the sentinel or a definition, and only a definition
		// passes through. Callers that get null then ask the repository for the perspective.
		return (def != this.get_DeletedDef()) ? (PerspectiveDef) def : null;
	}

	/**
	 * Reverting removes the holder at the current key. It can also remove one more holder at the
	 * original location, as described at the condition below.
	 */
	protected void ClearAdrVersion(int scopeType, String strScopeOwner, String strId, String strPerspective)
	{
		String key = BuildScopeIdKey(scopeType, strScopeOwner, strId, strPerspective);
		VersionHolder holder = (VersionHolder) this.m_htAppDefs.get_Item(key);
		if(holder != null)
		{
			// A new version whose scope or owner differs from its original is a move.
			// StoreNewAdrVersion flagged the holder at the original key as deleted, so that
			// flagged holder is removed too, and the original shows again from the repository.
			if(holder.get_HasNew() && ((holder.get_Scope() != holder.get_OriginalScope()) || (StringStaticWrapper.Compare(holder.get_ScopeOwner(), holder.get_OriginalScopeOwner()) != 0)))
			{
				String originalKey = BuildScopeIdKey(holder.get_OriginalScope(), holder.get_OriginalScopeOwner(), strId, strPerspective);
				VersionHolder holder2 = (VersionHolder) this.m_htAppDefs.get_Item(originalKey);
				if((holder2 != null) && holder2.get_DeleteDef())
				{
					this.m_htAppDefs.Remove(originalKey);
				}
			}
			this.m_htAppDefs.Remove(key);
		}
	}
		    
	/**
	 * The key is built from the perspective exactly as given, without ResolvePerspective, so the
	 * caller must pass the same perspective the holder was stored under.
	 */
	protected void ClearMdrVersion(String strId, String strPerspective)
	{
		this.m_htMetaDefs.Remove(BuildIdPerspectiveKey(strId, strPerspective));
	}

	public Boolean DefinitionObjectExistsForId(String strType, String strId)
	{
		return this.DefinitionObjectExistsForId(strType, strId, "(Base)");
	}

	/**
	 * A live definition in the set answers true straight away. Otherwise the repository
	 * placeholders are searched by id, ignoring case. This search also runs when the set marks the
	 * id as deleted, so a deleted id still counts as existing while the repository lists it.
	 */
	public Boolean DefinitionObjectExistsForId(String strType, String strId, String strPerspective)
	{
		IDefinition definition = this.CheckSetForMdrDefById(strType, strId, strPerspective);
		if((definition != null) && (definition != this.get_DeletedDef()))
		{
			return true;
		}
		IEnumerator it1 = this.m_mdr.GetPlaceHolderList(strType, strPerspective).GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder holder = (PlaceHolder) it1.get_Current();
			if(StringStaticWrapper.Compare(holder.get_Id(), strId, true) == 0)
			{
				return true;
			}
		}
		return false;
	}

	public Boolean DefinitionObjectExistsForName(String strType, String strName)
	{
		return this.DefinitionObjectExistsForName(strType, strName, "(Base)");
	}

	/**
	 * Unlike the id check, the repository is searched only when the set has no entry at all. A
	 * name whose holder is flagged deleted therefore reports false even if the repository still
	 * has it.
	 */
	public Boolean DefinitionObjectExistsForName(String strType, String strName, String strPerspective)
	{
		IDefinition definition = this.CheckSetForMdrDef(strType, strName, strPerspective);
		if((definition != null) && (definition != this.get_DeletedDef()))
		{
			return true;
		}
		if(definition == null)
		{
			IEnumerator it1 = this.m_mdr.GetPlaceHolderList(strType, strPerspective).GetEnumerator();
			while(it1.MoveNext())
			{
				PlaceHolder holder = (PlaceHolder) it1.get_Current();
				if(StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The field name is split into its business object and field parts. The business object's
	 * status is copied into ParentStatus, and the returned object is reset to NotFound with no
	 * definition. The field or subfield is then looked up on the parent's definition; the status
	 * becomes Existing only if that lookup finds it. A missing business object leaves NotFound
	 * with the parent status still attached.
	 */
	public DefinitionStatus DetermineFieldStatus(String strField, String strPerspective)
	{
		FieldDefContainer definition = null;
		String strBusOb = "";
		String strFieldName = "";
		String[] busObOut = new String[1];
		String[] fieldOut = new String[1];
		Field.SplitBusObField(strField, busObOut, fieldOut);
		strBusOb = busObOut[0];
		strFieldName = fieldOut[0];
		DefinitionStatus status = this.GetDefinitionStatusByName(BusinessObjectDef.get_ClassName(), strBusOb, strPerspective);
		status.set_ParentStatus(status.Clone());
		status.set_Status(DefStatus.NotFound);
		status.set_Definition(null);
		if(status.get_ParentStatus().get_Definition() != null)
		{
			definition = (FieldDefContainer) status.get_ParentStatus().get_Definition();
		}
		if(definition != null)
		{
			status.set_Definition(definition.GetFieldOrSubfield(strFieldName));
			if(status.get_Definition() != null)
			{
				status.set_Status(DefStatus.Existing);
				return status;
			}
			status.set_Status(DefStatus.NotFound);
		}
		return status;
	}    
    
	/**
	 * Old and new versions are built from their XML when not yet present. A deleted holder reports
	 * Deleted ahead of everything else. A changed holder with no original reports New. A changed
	 * holder whose old and new names differ, ignoring case, reports Renamed; for example OldName A
	 * and Name B give Renamed. Any other changed holder reports Modified. An unchanged holder
	 * keeps the status a fresh DefinitionStatus holds, with Definition set to the new version.
	 */
	private DefinitionStatus DetermineStatus(VersionHolder holder)
	{
		DefinitionStatus status = new DefinitionStatus();
		if ((holder.get_Old() == null) && !StringUtils.IsEmpty(holder.get_OldXml()))
		{
			holder.set_Old(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_OldXml()));
		}
		if ((holder.get_New() == null) && !StringUtils.IsEmpty(holder.get_NewXml()))
		{
			holder.set_New(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
		}
		status.set_Definition(holder.get_New());
		if(holder.get_DeleteDef())
		{
			status.set_Status(DefStatus.Deleted);
			return status;
		}
		if(holder.get_HasChanged())
		{
			if(!holder.get_HasOld())
			{
				status.set_Status(DefStatus.New);
			}
			else
			{
				if(StringStaticWrapper.Compare(holder.get_OldName(), holder.get_Name(), true) != 0)
				{
					status.set_Status(DefStatus.Renamed);
					return status;
				}
				status.set_Status(DefStatus.Modified);
				return status;
			}           
		}
		return status;
	}
	
	protected IDefinition GetAdrDefForEditing(PlaceHolder holder)
	{
		return this.GetAdrDefForEditingById(holder.get_Scope(), holder.get_ScopeOwner(), holder.get_LinkedTo(), holder.get_DefClassName(), holder.get_Id(), holder.get_Perspective());
	}

	/**
	 * Lookup order: the set by name in the given perspective. Then, for a specific perspective,
	 * the set again under the resolved perspective's name, taking the PerspectiveDef from the set
	 * first and the repository second. Then the repository. Whatever was found after the first
	 * step is recorded as the original version. The caller gets a CloneForEdit copy, not the
	 * stored instance.
	 */
	protected IDefinition GetAdrDefForEditing(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String sName, String strPerspective)
	{
		PerspectiveDef iPerspectiveDef = null;
		IDefinition def = this.CheckSetForAdrDefByName(scopeType, strScopeOwner, strType, sName, strPerspective);
		if((def == null) || (def == this.get_DeletedDef()))
		{
			if(!"".equals(strPerspective) && !"(Base)".equals(strPerspective))
			{
				iPerspectiveDef = this.CheckSetForPerspectiveDef(strPerspective);
				if(iPerspectiveDef == null)
				{
					iPerspectiveDef = (PerspectiveDef) this.get_Mdr().GetPerspectiveDef(strPerspective);
				}
				if(iPerspectiveDef != null)
				{
					def = this.CheckSetForAdrDefByName(scopeType, strScopeOwner, strType, sName, iPerspectiveDef.get_Name());
				}
			}
			// A sentinel left by the set lookups counts as missing here, so a deleted definition
			// is fetched again from the repository for editing.
			if((def == null) || (def == this.get_DeletedDef()))
			{
				if(iPerspectiveDef != null)
				{
					def = this.get_Adr().GetDefinitionForEditing(scopeType, strScopeOwner, strLinkedTo, strType, sName, "", iPerspectiveDef, false);
				}
				else
				{
					def = this.get_Adr().GetDefinitionForEditing(scopeType, strScopeOwner, strLinkedTo, strType, sName, "", strPerspective, false);
				}
			}
			if(def != null)
			{
				this.StoreOriginalAdrVersion(def);
			}
		}
		IDefinition defForEdit = null;
		if(def != null)
		{
			defForEdit = def.CloneForEdit();
		}
		return defForEdit;
	}
	
	/**
	 * Follows the same steps as the by-name version but matches on id, passing an empty name to
	 * the repository instead of an empty id.
	 */
	protected IDefinition GetAdrDefForEditingById(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strId, String strPerspective)
	{
		PerspectiveDef iPerspectiveDef = null;
		IDefinition def = this.CheckSetForAdrDefById(scopeType, strScopeOwner, strId, strPerspective);
		if((def == null) || (def == this.get_DeletedDef()))
		{
			if(!"".equals(strPerspective) && !"(Base)".equals(strPerspective))
			{
				iPerspectiveDef = this.CheckSetForPerspectiveDef(strPerspective);
				if(iPerspectiveDef == null)
				{
					iPerspectiveDef = (PerspectiveDef) this.get_Mdr().GetPerspectiveDef(strPerspective);
				}
				if(iPerspectiveDef != null)
				{
					def = this.CheckSetForAdrDefById(scopeType, strScopeOwner, strId, iPerspectiveDef.get_Name());
				}
			}
			if((def == null) || (def == this.get_DeletedDef()))
			{
				if(iPerspectiveDef != null)
				{
					def = this.get_Adr().GetDefinitionForEditing(scopeType, strScopeOwner, strLinkedTo, strType, "", strId, iPerspectiveDef, false);
				}
				else
				{
					def = this.get_Adr().GetDefinitionForEditing(scopeType, strScopeOwner, strLinkedTo, strType, "", strId, strPerspective, false);
				}
			}
			if(def != null)
			{
				this.StoreOriginalAdrVersion(def);
			}
		}
		IDefinition defForEdit = null;
		if(def != null)
		{
			defForEdit = def.CloneForEdit();
		}
		return defForEdit;
	}

	/**
	 * Looks the placeholder up by id with no linked-to value and without stepping up the chain.
	 */
	protected IDefinition GetAdrDefinition(PlaceHolder holder)
	{
		return this.GetAdrDefinitionById(holder.get_Scope(), holder.get_ScopeOwner(), "", holder.get_DefClassName(), holder.get_Id(), holder.get_Perspective(), false);
	}

	/**
	 * Only a null result from the set falls through to the repository. The sentinel stops there
	 * and becomes null, so a definition deleted in the set reads as absent even while the
	 * repository still has it.
	 */
	protected IDefinition GetAdrDefinition(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strName, String strPerspective, Boolean bStepUpChain)
	{
		IDefinition definition = this.CheckSetForAdrDefByName(scopeType, strScopeOwner, strDefClassName, strName, strPerspective);
		if(definition == null)
		{
		    definition = this.get_ApplicationDefinitionRepository().GetDefinition(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strName, "", strPerspective, bStepUpChain);
		}
		if(definition == this.get_DeletedDef())
		{
		    definition = null;
		}
		return definition;
	}

	protected IDefinition GetAdrDefinitionById(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strId, String strPerspective, Boolean bStepUpChain)
	{
		IDefinition definition = this.CheckSetForAdrDefById(scopeType, strScopeOwner, strId, strPerspective);
		if(definition == null)
		{
			definition = this.get_ApplicationDefinitionRepository().GetDefinitionById(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strId, strPerspective, bStepUpChain);
		}
		if(definition == this.get_DeletedDef())
		{
		    definition = null;
		}
		return definition;
	}

	/**
	 * A PerspectiveDef edited in the set is used in preference to the repository's, so the
	 * placeholder list reflects pending perspective changes. The result is then merged with the
	 * set's own holders.
	 */
	protected ICollection GetAdrDefinitionPlaceHolderList(int scopeType, String strScopeOwner, String strLinkedTo, String strDefClassName, String strPerspective)
	{
		ICollection collection = null;
		PerspectiveDef iPerspectiveDef = this.CheckSetForPerspectiveDef(strPerspective);
		if(iPerspectiveDef != null)
		{
			collection = this.get_Adr().GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strDefClassName, iPerspectiveDef);
		}
		else
		{
			collection = this.get_Adr().GetDefinitionPlaceHolderList(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strPerspective);
		}
		return this.ScopedMergeList(scopeType, strScopeOwner, strLinkedTo, strDefClassName, strPerspective, collection, this.m_htAppDefs);
	}

	public DefinitionStatus GetAdrDefinitionStatusById(int scope, String strScopeOwner, String strType, String strId, Boolean bStepUpChain)
	{
		return this.GetAdrDefinitionStatusById(scope, strScopeOwner, strType, strId, "(Base)", bStepUpChain);
	}

	/**
	 * The first holder matching scope, owner, type, id and perspective, all ignoring case, decides
	 * the status. When that status still reads NotFound, the definition is fetched through
	 * GetAdrDefinitionById and counts as Existing only if it has a non-empty id.
	 */
	public DefinitionStatus GetAdrDefinitionStatusById(int scope, String strScopeOwner, String strType, String strId, String strPerspective, Boolean bStepUpChain)
	{
		DefinitionStatus status = new DefinitionStatus();
		IEnumerator it1 = this.m_htAppDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(((holder.get_Scope() == scope) && (StringStaticWrapper.Compare(holder.get_ScopeOwner(), strScopeOwner, true) == 0)) && (((StringStaticWrapper.Compare(holder.get_DefType(), strType, true) == 0) && (StringStaticWrapper.Compare(holder.get_Id(), strId, true) == 0)) && (StringStaticWrapper.Compare(holder.get_Perspective(), strPerspective, true) == 0)))
			{
				status = this.DetermineStatus(holder);
				break;
			}
		}
		if(status.get_Status() == DefStatus.NotFound)
		{
			status.set_Definition(this.GetAdrDefinitionById(scope, strScopeOwner, "", strType, strId, strPerspective, bStepUpChain));
			if((status.get_Definition() != null) && !StringUtils.IsEmpty(status.get_Definition().get_Id()))
			{
				status.set_Status(DefStatus.Existing);
			}
		}
		return status;
	}
    
	
	public DefinitionStatus GetAdrDefinitionStatusByName(int scope, String strScopeOwner, String strType, String strName, Boolean bStepUpChain)
	{
		return this.GetAdrDefinitionStatusByName(scope, strScopeOwner, strType, strName, "(Base)", bStepUpChain);
	}

	/**
	 * Same steps as the by-id version but matches holders by name and fetches through
	 * GetAdrDefinition.
	 */
	public DefinitionStatus GetAdrDefinitionStatusByName(int scope, String strScopeOwner, String strType, String strName, String strPerspective, Boolean bStepUpChain)
	{
		DefinitionStatus status = new DefinitionStatus();
		IEnumerator it1 = this.m_htAppDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(((holder.get_Scope() == scope) && (StringStaticWrapper.Compare(holder.get_ScopeOwner(), strScopeOwner, true) == 0)) && (((StringStaticWrapper.Compare(holder.get_DefType(), strType, true) == 0) && (StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0)) && (StringStaticWrapper.Compare(holder.get_Perspective(), strPerspective, true) == 0)))
			{
				status = this.DetermineStatus(holder);
				break;
			}
		}
		if(status.get_Status() == DefStatus.NotFound)
		{
			status.set_Definition(this.GetAdrDefinition(scope, strScopeOwner, "", strType, strName, strPerspective, bStepUpChain));
			if((status.get_Definition() != null) && !StringUtils.IsEmpty(status.get_Definition().get_Id()))
			{
				status.set_Status(DefStatus.Existing);
			}
		}
		return status;
	}
        
       
	protected IDefinition GetAdrInternalDefinition(String strDefClassName, ResourceInfo ri)
	{
		return this.get_ApplicationDefinitionRepository().GetInternalDefinition(strDefClassName, ri);
	}

	/**
	 * Live definitions are merged with the set, so edited versions replace live ones and new set
	 * definitions of the type are added.
	 */
	protected ICollection GetAllMdrDefObjects(String strType, String strPerspective)
	{
		ICollection allDefObjects = this.get_Mdr().GetAllDefObjects(strType, strPerspective);
		return this.MergeLiveAndDefSetObjects(allDefObjects, this.m_htMetaDefs, strType);
	}

	public system.Collections.ICollection GetAllPlaceHolders()
	{
		// The base class result is cast to ArrayList before the merge, so the base class must
		// return that type.
		system.Collections.ArrayList collHolders = (system.Collections.ArrayList) super.GetAllPlaceHolders();
		return this.MergeAllHolderList(collHolders, this.m_htMetaDefs);
	}

	/**
	 * If the repository throws SiteviewException, an empty list is used instead, so the set's own
	 * definitions of the type still come back. Metadata types merge with the metadata table and
	 * all other types with the application table.
	 */
	public system.Collections.ICollection GetAllPlaceHolders(String strType, String strPerspective)
	{
		ICollection collHolders = null;
		try
		{
			collHolders = super.GetAllPlaceHolders(strType, strPerspective);
		}
		catch(SiteviewException exception)
		{
			collHolders = new ArrayList();
		}
		if(super.IsMdrType(strType))
		{
			return this.MergeList(collHolders, this.m_htMetaDefs, strType, strPerspective);
		}
		return this.MergeList(collHolders, this.m_htAppDefs, strType, strPerspective);
	}

	public DefinitionStatus GetDefinitionStatusById(String strType, String strId)
	{
		return this.GetDefinitionStatusById(strType, strId, "(Base)");
	}

	/**
	 * The first metadata holder matching type, id and perspective decides the status. If the
	 * status still reads NotFound, the definition is fetched by id and counts as Existing only
	 * when its id is non-empty.
	 */
	public DefinitionStatus GetDefinitionStatusById(String strType, String strId, String strPerspective)
	{
		DefinitionStatus status = new DefinitionStatus();
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(((StringStaticWrapper.Compare(holder.get_DefType(), strType, true) == 0) && (StringStaticWrapper.Compare(holder.get_Id(), strId, true) == 0)) && (StringStaticWrapper.Compare(holder.get_Perspective(), strPerspective, true) == 0))
			{
				status = this.DetermineStatus(holder);
				break;
			}
		}
		if(status.get_Status() == DefStatus.NotFound)
		{
			status.set_Definition(this.GetMdrDefinitionObjectById(strType, strId, strPerspective));
			if((status.get_Definition() != null) && !StringUtils.IsEmpty(status.get_Definition().get_Id()))
			{
				status.set_Status(DefStatus.Existing);
			}
		}
		return status;
	}

	public DefinitionStatus GetDefinitionStatusByName(String strType, String strName)
	{
		return this.GetDefinitionStatusByName(strType, strName, "(Base)");
	}

	/**
	 * Three stages: the current name, then a holder whose old name matches, then the repository.
	 * For example, after renaming A to B, a query for A finds no current-name match; the second
	 * stage finds OldName A and reports Renamed with the B definition.
	 */
	public DefinitionStatus GetDefinitionStatusByName(String strType, String strName, String strPerspective)
	{
		DefinitionStatus status = new DefinitionStatus();
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(((StringStaticWrapper.Compare(holder.get_DefType(), strType, true) == 0) && (StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0)) && (StringStaticWrapper.Compare(holder.get_Perspective(), strPerspective, true) == 0))
			{
				status = this.DetermineStatus(holder);
				break;
			}
		}
		// Not found by current name: look for a definition that was renamed from this name
		l2:
		{
			if(status.get_Status() == DefStatus.NotFound)
			{
				IEnumerator it2 = this.m_htMetaDefs.get_Values().GetEnumerator();
				VersionHolder holder2;
				while(true)
				{
					if(!it2.MoveNext())
					{
						// When the scan runs out without a match, breaking out of the labelled
						// block skips the DetermineStatus call and leaves the status NotFound for
						// the repository stage.
						break l2;
					}
					holder2 = (VersionHolder) it2.get_Current();
					if(((StringStaticWrapper.Compare(holder2.get_DefType(), strType, true) == 0) && (StringStaticWrapper.Compare(holder2.get_OldName(), strName, true) == 0)) && (StringStaticWrapper.Compare(holder2.get_Perspective(), strPerspective, true) == 0))
					{
						break;
					}
				}
				status = this.DetermineStatus(holder2);
						
			}
		}
		if(status.get_Status() == DefStatus.NotFound)
		{
			// Unlike the by-id lookup, any non-null repository definition counts as Existing,
			// whether or not its id is set.
			status.set_Definition(this.GetMdrDefinitionObject(strType, strName, strPerspective));
			if(status.get_Definition() != null)
			{
				status.set_Status(DefStatus.Existing);
			}            
		}
		return status;
	}

	public IDefinition GetDeletedMdrDefinitionObject(String strType, String strId, String strPerspective)
	{
		return this.CheckSetForDeletedDefById(strType, strId, strPerspective);
	}
	
	/**
	 * Collects definitions whose name starts with the name plus a dot, such as G.A and G.B for G.
	 * The prefix test is case-sensitive. When bRetrieveBaseDef is true, the definition named
	 * exactly G is included as well, matched ignoring case. Each one is fetched through
	 * GetMdrDefinitionObject, so pending edits and deletions in the set apply.
	 */
	public ICollection GetDerivedDefsFromStore(String strType, String strName, Boolean bRetrieveBaseDef, String strPerspective)
	{
		strPerspective = this.GetMdrPerspectiveIfNeeded(strType, strPerspective);
		ArrayList list = new ArrayList();
		ICollection mdrPlaceHolderList = this.GetMdrPlaceHolderList(strType, strPerspective);
		IDefinition definition = null;
		String strPrefix = strName + ".";
		IEnumerator it1 = mdrPlaceHolderList.GetEnumerator();
		while(true)
		{
			if(it1.MoveNext())
			{
				PlaceHolder holder = (PlaceHolder) it1.get_Current();
				if(((StringStaticWrapper.Compare(holder.get_Name(), strName, true) == 0) && bRetrieveBaseDef) || (StringStaticWrapper.Compare(strPrefix, StringUtils.Left(holder.get_Name(), Integer.valueOf(strPrefix.length()))) == 0))
				{
					definition = this.GetMdrDefinitionObject(strType, holder.get_Name(), strPerspective);
					if(definition != null)
					{
						list.Add(definition);
					}
				}   
				continue;
			}
			else
			{
				break;
			}
		}  
		return list;
	}

	public DefinitionStatus GetFieldStatus(String strField)
	{
		return this.GetFieldStatus(strField, "(Base)");
	}

	/**
	 * The name is split into business object, field, relationship and link field parts. When both
	 * business object and field are present, the field's status is computed. If that status is
	 * fully resolved, or nothing was computed, and a link field is present, the link field's
	 * status replaces it. The parent counts as resolved unless it is NotFound, Renamed or Deleted,
	 * and the field must not be NotFound. Null is returned when neither part applies.
	 */
	public DefinitionStatus GetFieldStatus(String strField, String strPerspective)
	{
		DefinitionStatus status = null;
		String field = null;
		String strBusOb = "";
		String strLinkField = "";
		String[] busObOut = new String[1];
		String[] fieldOut = new String[1];
		String[] relationshipOut = new String[1];
		String[] linkFieldOut = new String[1];
		Field.SplitBusObField(strField, busObOut, fieldOut, relationshipOut, linkFieldOut);
		strBusOb = busObOut[0];
		field = fieldOut[0];
		strLinkField = linkFieldOut[0];
		if(((strBusOb != null) && (field != null)) && (!"".equals(strBusOb) && !"".equals(field)))
		{
			status = this.DetermineFieldStatus(strField, strPerspective);
		}
		if(((status != null) && (status.get_ParentStatus().get_Status() != DefStatus.NotFound) && (status.get_ParentStatus().get_Status() != DefStatus.Renamed) && (status.get_ParentStatus().get_Status() != DefStatus.Deleted) && (status.get_Status() != DefStatus.NotFound)) || (status == null))
		{
			if((strLinkField != null) && !"".equals(strLinkField))
			{
				status = this.DetermineFieldStatus(strLinkField, strPerspective);
			}
		}
		return status;
	}
    
	public int GetHashCode()
	{
		return this.hashCode();
	}

	/**
	 * The hash is taken from the full saved XML, so each call serializes the whole set. Its value
	 * changes with any pending edit, so the set should not be used as a hashtable key while it is
	 * being edited.
	 */
	public int hashCode()
	{
		return this.Save().get_OuterXml().hashCode();
	}

	/**
	 * Every changed metadata holder is included, whatever its delete flag. Application holders are
	 * not part of this list.
	 */
	public ICollection GetListOfModifiedDefs()
	{
		ArrayList list = new ArrayList();
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(holder.get_HasChanged())
			{
				list.Add(holder.MakePlaceHolder());
			}                 
		}
		return list;
	}

	public ICollection GetListOfModifiedDefs(String strType)
	{
		ArrayList list = new ArrayList();
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if((StringStaticWrapper.Compare(holder.get_DefType(), strType, true) == 0) && holder.get_HasChanged())
			{
				list.Add(holder.MakePlaceHolder());
			}
		}
		return list;
	}
	
	protected IDefinition GetMdrDefForEditing(PlaceHolder holder)
	{
		return this.GetMdrDefForEditingById(holder.get_DefClassName(), holder.get_Id(), holder.get_Perspective());
	}

	/**
	 * Uses the same lookup order as GetAdrDefForEditingById, but the perspective-aware set lookup
	 * lets the perspective redirect the id. Definitions that implement IOrchestratorDefinition are
	 * cloned against the set's orchestrator clone, so edits resolve through this set; others use
	 * the plain CloneForEdit.
	 */
	protected IDefinition GetMdrDefForEditingById(String strType, String strId, String strPerspective)
	{
		PerspectiveDef ipDef = null;
		IDefinition def = this.CheckSetForMdrDefById(strType, strId, strPerspective);
		if((def == null) || (def == this.get_DeletedDef()))
		{
			if(!"".equals(strPerspective) && !"(Base)".equals(strPerspective))
			{
				ipDef = this.CheckSetForPerspectiveDef(strPerspective);
				if(ipDef == null)
				{
					ipDef = (PerspectiveDef) this.get_Mdr().GetPerspectiveDef(strPerspective);
				}
				if(ipDef != null)
				{
					def = this.CheckSetForMdrDefById(strType, strId, ipDef);
				}
			}
			if((def == null) || (def == this.get_DeletedDef()))
			{
				if(ipDef != null)
				{
					def = this.get_Mdr().GetDefinitionObjectById(strType, strId, ipDef);
				}
				else
				{
					def = this.get_Mdr().GetDefinitionObjectById(strType, strId, strPerspective);
				}
			}
			if(def != null)
			{
				this.StoreOriginalMdrVersion(def);
			}
		}
		IDefinition defForEdit = null;
		if (def instanceof IOrchestratorDefinition)
		{
			return ((IOrchestratorDefinition) def).CloneForEdit(this.get_Orchestrator());
		}
		if(def != null)
		{
			defForEdit = def.CloneForEdit();
		}
		return defForEdit;
	}
	
	/**
	 * Unlike the by-id version, the perspective comes only from the set, so a perspective not
	 * edited here falls back to the plain name. The original is recorded whenever the version is
	 * above 1, including for a definition that came from the set, which then replaces that
	 * holder's Old.
	 */
	protected IDefinition GetMdrDefForEditingByName(String strType, String strName, String strPerspective)
	{
		PerspectiveDef pDef = null;
		IDefinition def = this.CheckSetForMdrDef(strType, strName, strPerspective);
		if((def == null) || (def == this.get_DeletedDef()))
		{
			if(!"".equals(strPerspective) && !"(Base)".equals(strPerspective))
			{
				pDef = this.CheckSetForPerspectiveDef(strPerspective);
			}
			if(pDef != null)
			{
				def = this.get_Mdr().GetDefinitionObject(strType, strName, pDef);
			}
			else
			{
				def = this.get_Mdr().GetDefinitionObject(strType, strName, strPerspective);
			}
		}
		if((def != null) && (def.get_Version().intValue() > 1))
		{
			this.StoreOriginalMdrVersion(def);
		}
		if (def == this.get_DeletedDef())
		{
		    def = null;
		}
		IDefinition defForEdit = null;
		if (def instanceof IOrchestratorDefinition)
		{
			return ((IOrchestratorDefinition) def).CloneForEdit(this.get_Orchestrator());
		}
		if(def != null)
		{
			defForEdit = def.CloneForEdit();
		}
		return defForEdit;
	}
	
	/**
	 * SpecialDefinitionHandling answers group requests first. Otherwise the set is checked, then
	 * the repository. If the repository throws for a non-base perspective, the lookup is retried
	 * in (Base); a failure in (Base) itself is rethrown. Repository results that implement
	 * IOrchestratorDefinition are cloned against the set's orchestrator. A sentinel from either
	 * path becomes null.
	 */
	protected IDefinition GetMdrDefinitionObject(String strType, String strName, String strPerspective)
	{
		IDefinition defReturn = null;
		IDefinition[] defHolder = {defReturn};  
		Boolean bHandled = this.SpecialDefinitionHandling(strType, strName, strPerspective, defHolder);
		defReturn = defHolder[0];
		if(!bHandled)
		{
			defReturn = this.CheckSetForMdrDef(strType, strName, strPerspective);
			if (defReturn == null)
			{
				try
				{
					defReturn = this.get_Mdr().GetDefinitionObject(strType, strName, strPerspective);
				}
				catch(SiteviewException exception)
				{
					if(strPerspective.equals("(Base)"))
					{
						throw exception;
					}
					defReturn = this.get_Mdr().GetDefinitionObject(strType, strName, "(Base)");
				}
				if ((defReturn != null) && (defReturn != this.get_DeletedDef()) && (defReturn instanceof IOrchestratorDefinition))
				{
					defReturn = ((IOrchestratorDefinition) defReturn).Clone(this.get_Orchestrator());
				}
			}
		}
		if(defReturn == this.get_DeletedDef()) {
		    defReturn = null;
		}
		return defReturn;
	}
	
	/**
	 * A deleted entry in the set becomes null instead of falling back to the repository.
	 */
	protected IDefinition GetMdrDefinitionObjectById(String strType, String strId, String strPerspective)
	{
		IDefinition definition = this.CheckSetForMdrDefById(strType, strId, strPerspective);
		if(definition == null)
		{
			definition = this.get_Mdr().GetDefinitionObjectById(strType, strId, strPerspective);
		}
		if(definition == this.get_DeletedDef()) {
		    definition = null;
		}
		return definition;
	}
	 
	/**
	 * Leading and trailing spaces are trimmed first. Types that do not use perspectives are forced
	 * to (Base). The token (Role), compared ignoring case so that (role) also matches, is replaced
	 * with the perspective taken from the role.
	 */
	protected String GetMdrPerspectiveIfNeeded(String strType, String strPerspective)
	{
		strPerspective = strPerspective.trim();
		if (this.get_Mdr().IsPerspectiveUsedForDefinition(strType))
		{
			if (StringStaticWrapper.Compare(strPerspective, "(Role)", true) == 0)
			{
				strPerspective = this.get_Mdr().GetPerspectiveFromRole();
			}
			return strPerspective;
		}
		strPerspective = "(Base)";
		return strPerspective;
	}
	
	/**
	 * Picks up a PerspectiveDef pending in the set in the same way as the Adr placeholder list,
	 * then merges the set's metadata holders.
	 */
	protected system.Collections.ICollection GetMdrPlaceHolderList(String strType, String strPerspective)
	{
		ICollection placeHolderList = null;
		PerspectiveDef pDef = this.CheckSetForPerspectiveDef(strPerspective);
		if(pDef != null)
		{
			placeHolderList = this.get_Mdr().GetPlaceHolderList(strType, pDef);
		}
		else
		{
			placeHolderList = this.get_Mdr().GetPlaceHolderList(strType, strPerspective);
		}
		return this.MergeList(placeHolderList, this.m_htMetaDefs, strType, strPerspective);
	}
	
	/**
	 * Nothing is stored in the set here. The definition is put in edit mode, given an id if it
	 * needs one and placed in the requested perspective; a later UpdateAdrDefinition records it as
	 * a new version.
	 */
	protected IDefinition GetNewAdrDefForEditing(int scopeType, String strScopeOwner, String strType, String strCategory, String strPerspective)
	{
		IDefinition definition = this.get_ApplicationDefinitionRepository().CreateDefinitionForEditing(scopeType, strScopeOwner, strType, strCategory);
		if(definition != null)
		{
			((DefinitionObject) definition).set_EditMode(true);
			definition.AssignIdIfRequired();
			definition.set_Perspective(strPerspective);
		}
		return definition;
	}

	/**
	 * The new definition is created with the set's orchestrator clone. As with the Adr
	 * counterpart, it enters the set only when UpdateMdrDefinition is called.
	 */
	protected IDefinition GetNewMdrDefForEditing(String strType, String strCategory, String strPerspective)
	{
		IDefinition definition = this.get_Mdr().CreateNewDefinition(strType, strCategory, this.get_Orchestrator());
		if(definition != null)
		{
			((DefinitionObject) definition).set_EditMode(true);
			definition.AssignIdIfRequired();
			definition.set_Perspective(strPerspective);
		}
		return definition;
	}
	
	/**
	 * Only changed holders are returned. When bCreateObjects is true, their old and new versions
	 * are built from XML first. DefSorter fixes the order.
	 */
	public system.Collections.ICollection GetOrderedListOfAdrVersionHolders(Boolean bCreateObjects)
	{
		ArrayList list = new ArrayList();
		IEnumerator it1 = this.m_htAppDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(!holder.get_HasChanged())
			{
				continue;
			}
			if(bCreateObjects)
			{
				if (((holder.get_Old() == null) && !holder.get_OldXml().equals("")))
				{
					holder.set_Old(this.get_ApplicationDefinitionRepository().CreateDefFromXml(holder.get_DefType(), holder.get_OldXml()));
				}
				if (((holder.get_New() == null) && !holder.get_NewXml().equals("")))
				{
					holder.set_New(this.get_ApplicationDefinitionRepository().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
				}
			}
			list.Add(holder);
		}
		list.Sort(new DefinitionSet.DefSorter());
		return list;
	}

	/**
	 * Metadata counterpart of the Adr list, with the same filtering, building and sorting.
	 */
	public system.Collections.ICollection GetOrderedListOfMdrVersionHolders(Boolean bCreateObjects)
	{
		ArrayList list = new ArrayList();
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(!holder.get_HasChanged())
			{
				continue;
			}
			if(bCreateObjects)
			{
				if ((holder.get_Old() == null) && !holder.get_OldXml().equals(""))
				{
					holder.set_Old(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_OldXml()));
				}
				if ((holder.get_New() == null) && !holder.get_NewXml().equals(""))
				{
					holder.set_New(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
				}
			}
			list.Add(holder);
		}
		list.Sort(new DefinitionSet.DefSorter());
		return list;
	}

	/**
	 * A live holder gives its own placeholder. A holder that is missing or flagged deleted falls
	 * back to the repository placeholder, so a deletion pending in the set is not hidden here.
	 */
	public PlaceHolder GetPlaceHolderForDefinitionById(String strDefinitionType, String strId, String strPerspective)
	{
		PlaceHolder holder = null;
		VersionHolder holder2 = null;
		String str = BuildIdPerspectiveKey(strId, strPerspective);
		holder2 = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if((holder2 == null) || holder2.get_DeleteDef())
		{
			return this.get_Mdr().GetPlaceHolderForDefinitionById(strDefinitionType, strId, strPerspective);
		}
		if(!holder2.get_DeleteDef())
		{
			holder = holder2.MakePlaceHolder();
		}
		return holder;
	}

	/**
	 * Each perspective is loaded through GetMdrDefForEditing, which also records an original
	 * version in the set for any perspective that came from the repository. A perspective
	 * contributes a placeholder only when its view of the definition is not Base. The base
	 * placeholder, if any, is appended last.
	 */
	public system.Collections.ICollection GetPlaceHolderListByIdAndAllPerspectives(String strType, String strId)
	{
		PlaceHolder holder = null;
		ArrayList list = new ArrayList();
		ICollection perspectiveHolders = this.GetMdrPlaceHolderList(PerspectiveDef.get_ClassName(), "(Base)");
		IEnumerator it1 = perspectiveHolders.GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder perspectiveHolder = (PlaceHolder) it1.get_Current();
			PerspectiveDef perspectiveDef = (PerspectiveDef) this.GetMdrDefForEditing(perspectiveHolder);
			if (perspectiveDef.GetViewForDefinitionById(strType, strId).get_ViewBehavior() != ViewBehavior.Base)
			{
				if(this.GetPlaceHolderForDefinitionById(strType, strId, perspectiveDef.get_Name()) != null)
				{
					list.Add(this.GetPlaceHolderForDefinitionById(strType, strId, perspectiveDef.get_Name()));
				}
			}
		}
		holder = this.GetPlaceHolderForDefinitionById(strType, strId, "(Base)");
		if(holder != null)
		{
			list.Add(holder);
		}
		return list;
	}

	/**
	 * A deleted holder is considered only when bReturnDeletedDefs is set. All and NewAndModified
	 * take any holder. Modified takes changed holders. New takes changed holders with no original.
	 * Any other level also takes changed holders. A deleted holder resolves to the sentinel, which
	 * the final check turns into null.
	 */
	private IValidateDefinition GetValidationDef(VersionHolder verHolder, ValidationLevel valLevel, Boolean bReturnDeletedDefs)
	{
		IValidateDefinition definition = null;
		if(((verHolder != null) && (!verHolder.get_DeleteDef() || (bReturnDeletedDefs && verHolder.get_DeleteDef()))))
		{
			if(valLevel == ValidationLevel.All)
			{
				definition = (IValidateDefinition) this.CheckSetForMdrDefById(verHolder.get_DefType(), verHolder.get_Id(), verHolder.get_Perspective());
			}
			else if(valLevel == ValidationLevel.NewAndModified)
			{
				definition = (IValidateDefinition) this.CheckSetForMdrDefById(verHolder.get_DefType(), verHolder.get_Id(), verHolder.get_Perspective());
			}
			else if(valLevel == ValidationLevel.Modified)
			{
				if(verHolder.get_HasChanged())
				{
					definition = (IValidateDefinition) this.CheckSetForMdrDefById(verHolder.get_DefType(), verHolder.get_Id(), verHolder.get_Perspective());
				}
			}
			else if(valLevel == ValidationLevel.New)
			{
				if(verHolder.get_HasChanged() && !verHolder.get_HasOld())
				{
					definition = (IValidateDefinition) this.CheckSetForMdrDefById(verHolder.get_DefType(), verHolder.get_Id(), verHolder.get_Perspective());
				}
			}
			else if(verHolder.get_HasChanged())
			{
				definition = (IValidateDefinition) this.CheckSetForMdrDefById(verHolder.get_DefType(), verHolder.get_Id(), verHolder.get_Perspective());
			}
		}        
		if(definition == this.get_DeletedDef()) {
		    definition = null;
		}
		return definition;
	}


	public Boolean HasBusinessObjectChanges()
	{
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			// The type name is compared with a literal ignoring case, and deleted business objects
			// count as changes.
			if((StringStaticWrapper.Compare(holder.get_DefType(), "BusinessObjectDef", true) == 0) && holder.get_HasChanged())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Names are checked among (Base) placeholders for the scope, owner and class, ignoring case. A
	 * holder with the same id is the definition itself and is not a duplicate. An empty strId, as
	 * for an unsaved definition, treats any placeholder with that name as a duplicate.
	 */
	protected Boolean IsAdrDuplicateName(String strDefClassName, String strId, int scopeType, String strScopeOwner, String strNameToCheck)
	{
		IEnumerator it1 = this.GetAdrDefinitionPlaceHolderList(scopeType, strScopeOwner, "", strDefClassName, "(Base)").GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder holder = (PlaceHolder) it1.get_Current();
			if((StringStaticWrapper.Compare(strNameToCheck, holder.get_Name(), true) == 0) && (strId.length() == 0 || (StringStaticWrapper.Compare(strId, holder.get_Id(), true) != 0)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A definition is new when neither table holds it. The Adr key uses the original scope and
	 * owner, so a definition moved to another scope is still found where it came from.
	 */
	public Boolean IsNewDefinition(IDefinition def)
	{
		if(def == null)
		{
			return false;
		}
		String str = BuildIdPerspectiveKey(def.get_Id(), def.get_Perspective());
		if((this.m_htMetaDefs.get_Item(str) instanceof VersionHolder))
		{
			return false;
		}
		String adrKey = BuildScopeIdKey(def.get_OriginalScope(), def.get_OriginalScopeOwner(), def.get_Id(), def.get_Perspective());
		if((this.m_htAppDefs.get_Item(adrKey) instanceof VersionHolder))
		{
			return false;
		}
		return true;
	}

	/**
	 * Each overload parses its input into an XmlDocument and hands it to the common Load.
	 */
	public void Load(system.IO.Stream s)
	{
		XmlDocument doc = new XmlDocument();
		doc.Load(s);
		this.Load(doc);
	}

	public void Load(TextReader reader)
	{
		XmlDocument doc = new XmlDocument();
		doc.Load(reader);
		this.Load(doc);
	}

	public void Load(String strFileName)
	{
		XmlDocument doc = new XmlDocument();
		doc.Load(strFileName);
		this.Load(doc);
	}

	/**
	 * The version is checked only when a Siteview element with a non-empty Version attribute
	 * exists. A major version of 0 or less, or a negative minor version, is refused as malformed.
	 * After the check the metadata section is loaded, then the application section, and each
	 * loader clears its table first, so Load replaces the set's contents.
	 */
	protected void Load(XmlDocument doc)
	{
		XmlElement element = XmlUtils.GetElementAsElement(doc, "Siteview");
		if(element != null)
		{
			String strVersion = element.GetAttribute("Version");
			if((strVersion != null) && (strVersion.length() > 0))
			{
				Integer nMajor = null;
				Integer nMinor = null;
				Integer[] majorVersionOut = new Integer[1];
				Integer[] minorVersionOut = new Integer[1];
				XmlReaderUtils.GetVersionFromString(strVersion, majorVersionOut, minorVersionOut);
				nMajor = majorVersionOut[0];
				nMinor = minorVersionOut[0];
				if((nMajor.intValue() <= 0) || (nMinor.intValue() < 0))
				{
					throw new SiteviewException(String.format(Res.get_Default().GetString("DefinitionSet.IncorrectReaderVersion"), new Object[] { strVersion }), "DefinitionSet.Load", null);
				}
				if((nMajor.intValue() > this.SITEVIEW_MAJOR_VERSION) || ((nMajor.intValue() == this.SITEVIEW_MAJOR_VERSION) && (nMinor.intValue() > this.SITEVIEW_MINOR_VERSION)))
				{
					String strNewestVersion = XmlReaderUtils.GetStringFromVersion(this.SITEVIEW_MAJOR_VERSION, this.SITEVIEW_MINOR_VERSION);
					throw new SiteviewException(String.format(Res.get_Default().GetString("DefinitionSet.ReaderVersionNotSupport"), new Object[] { strVersion, strNewestVersion }), "DefinitionSet.Load", null);
				}
			}
		}
		element = XmlUtils.GetElementAsElement(doc, "MDRDefs");
		this.LoadAddMdrDefs(element);
		element = XmlUtils.GetElementAsElement(doc, "AppDefs");
		this.LoadAddAdrDefs(element);
	}

	public void Load(XmlReader reader)
	{
		XmlDocument doc = new XmlDocument();
		doc.Load(reader);
		this.Load(doc);
	}

	/**
	 * Each child element becomes a holder under its scope key. Hashtable.Add throws on a repeated
	 * key, so two entries for the same scope, owner, id and perspective make the load fail.
	 */
	protected void LoadAddAdrDefs(XmlElement element)
	{
		this.m_htAppDefs.Clear();
		String key = "";
		IEnumerator it1 = element.get_ChildNodes().GetEnumerator();
		while(it1.MoveNext())
		{
			XmlElement versionElement = (XmlElement) it1.get_Current();
			VersionHolder holder = new VersionHolder(versionElement);
			key = BuildScopeIdKey(holder.get_Scope(), holder.get_ScopeOwner(), holder.get_Id(), holder.get_Perspective());
			this.m_htAppDefs.Add(key, holder);
		}
	}

	/**
	 * Same as the Adr loader but keyed by id and perspective.
	 */
	protected void LoadAddMdrDefs(XmlElement element)
	{
		this.m_htMetaDefs.Clear();
		XmlNodeList childNodes = element.get_ChildNodes();
		String key = "";
		IEnumerator it1 = childNodes.GetEnumerator();
		while(it1.MoveNext())
		{
			XmlElement versionElement = (XmlElement) it1.get_Current();
			VersionHolder holder = new VersionHolder(versionElement);
			key = BuildIdPerspectiveKey(holder.get_Id(), holder.get_Perspective());
			this.m_htMetaDefs.Add(key, holder);
		}
	}

	public void LoadXml(String strXml)
	{
		XmlDocument doc = new XmlDocument();
		doc.LoadXml(strXml);
		this.Load(doc);
	}

	/**
	 * Deletion goes through StoreAdrDeleteVersion, which can fetch and record the original first.
	 */
	protected void MarkAdrObjectForDeletion(IDefinition def)
	{
		this.StoreAdrDeleteVersion(def);
	}

	/**
	 * Marks only a holder that already exists, since StoreMdrDeleteVersion creates none.
	 */
	protected void MarkMdrObjectForDeletion(IDefinition def)
	{
		this.StoreMdrDeleteVersion(def);
	}
    
	protected system.Collections.ICollection MergeAllADRHolderList(system.Collections.ICollection collHolders, Hashtable htDefs)
	{
		return null;
	}

	/**
	 * The table is copied so that removing matched keys does not touch the set. Each repository
	 * placeholder is replaced by a changed holder's placeholder, or dropped if that holder is
	 * deleted; unchanged holders leave the repository entry in place. Changed, non-deleted holders
	 * left over are added at the end.
	 */
	protected system.Collections.ICollection MergeAllHolderList(system.Collections.ICollection collHolders, Hashtable htDefs)
	{
		ArrayList list = new ArrayList();
		Hashtable hashtable = new Hashtable(htDefs);
		PlaceHolder holder = null;
		VersionHolder verHolder = null;
		IEnumerator it1 = collHolders.GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder repoHolder = (PlaceHolder) it1.get_Current();
			String key = BuildIdPerspectiveKey(repoHolder.get_Id(), repoHolder.get_Perspective());
			verHolder = (VersionHolder) hashtable.get_Item(key);
			if((verHolder != null) && verHolder.get_HasChanged())
			{
				if(!verHolder.get_DeleteDef())
				{
					holder = verHolder.MakePlaceHolder();
					list.Add(holder);
				}            
			}
			else
			{
				list.Add(repoHolder);
			}
			if(verHolder != null)
			{
				hashtable.Remove(key);
			}
		}
		IEnumerator it2 = hashtable.get_Values().GetEnumerator();
		while(it2.MoveNext())
		{
			VersionHolder setHolder = (VersionHolder) it2.get_Current();
			if(setHolder.get_HasChanged() && !setHolder.get_DeleteDef())
			{
				list.Add(setHolder.MakePlaceHolder());
			}
		}
		return list;
	}

	/**
	 * Holders are keyed by id and perspective, so the result follows hashtable order rather than
	 * repository order. Extra set holders are added only when the type matches exactly,
	 * case-sensitively, and the perspective matches ignoring case. A key already present is not
	 * added again.
	 */
	protected system.Collections.ICollection MergeList(system.Collections.ICollection collHolders, Hashtable htDefs, String strType, String strPerspective)
	{
		Hashtable hashtable = new Hashtable();
		PlaceHolder holder = null;
		VersionHolder verHolder = null;
		IEnumerator it1 = collHolders.GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder repoHolder = (PlaceHolder) it1.get_Current();
			String key = BuildIdPerspectiveKey(repoHolder.get_Id(), repoHolder.get_Perspective());
			verHolder = (VersionHolder) htDefs.get_Item(key);
			if((verHolder != null) && verHolder.get_HasChanged())
			{
				if(!verHolder.get_DeleteDef())
				{
					holder = verHolder.MakePlaceHolder();
					key = BuildIdPerspectiveKey(holder.get_Id(), holder.get_Perspective());
					hashtable.Add(key, holder);
				}
			}
			else
			{
				hashtable.Add(key, repoHolder);
			}
		}
		IEnumerator it2 = htDefs.get_Values().GetEnumerator();
		while(it2.MoveNext())
		{
			VersionHolder setHolder = (VersionHolder) it2.get_Current();
			if((setHolder.get_HasChanged() && !setHolder.get_DeleteDef()) && setHolder.get_DefType().equals(strType))
			{
				holder = setHolder.MakePlaceHolder();
				if(StringStaticWrapper.Compare(holder.get_Perspective(), strPerspective, true) == 0)
				{
					String str2 = BuildIdPerspectiveKey(holder.get_Id(), holder.get_Perspective());
					if(!hashtable.Contains(str2))
					{
						hashtable.Add(str2, holder);
					}
				}
			}
		}
		return hashtable.get_Values();
	}

	/**
	 * The result is keyed by id alone. Changed holders supply their new version, built from XML if
	 * needed, in place of the live definition, and deleted ones drop it. Changed set definitions
	 * of the exact type that are not yet present are then added.
	 */
	protected system.Collections.ICollection MergeLiveAndDefSetObjects(system.Collections.ICollection collLive, Hashtable htDefs, String strType)
	{
		Hashtable hashtable = new Hashtable();
		VersionHolder holder = null;
		IEnumerator it1 = collLive.GetEnumerator();
		while(it1.MoveNext())
		{
			IDefinition definition = (IDefinition) it1.get_Current();
			String str = BuildIdPerspectiveKey(definition.get_Id(), definition.get_Perspective());
			holder = (VersionHolder) htDefs.get_Item(str);
			if((holder != null) && holder.get_HasChanged())
			{
				if(!holder.get_DeleteDef())
				{
					if((holder.get_New() == null) && !holder.get_NewXml().equals(""))
					{
					    holder.set_New(this.get_Mdr().CreateDefFromXml(holder.get_DefType(), holder.get_NewXml()));
					}
					hashtable.Add(holder.get_Id(), holder.get_New());
				}            
			}
			else
			{
				hashtable.Add(definition.get_Id(), definition);
			}
		}
		IEnumerator it2 = htDefs.get_Values().GetEnumerator();
		while(it2.MoveNext()) {
			VersionHolder holder2 = (VersionHolder) it2.get_Current();
			if((holder2.get_HasChanged() && !holder2.get_DeleteDef()) && (holder2.get_DefType().equals(strType) && !hashtable.Contains(holder2.get_Id())))
			{
				if((holder2.get_New() == null) && !holder2.get_NewXml().equals(""))
				{
					holder2.set_New(this.get_Mdr().CreateDefFromXml(holder2.get_DefType(), holder2.get_NewXml()));
				}
				hashtable.Add(holder2.get_Id(), holder2.get_New());
			}
		}
		return hashtable.get_Values();
	}


	public void OnStopValidation(Object sender, EventArgs e)
	{
		this.m_bStopValidation = true;
	}

	/**
	 * Resolves the holder's definition with bReturnDeletedDefs false, so a deleted holder gives
	 * null and ReportConflicts returns an empty list.
	 */
	private MessageInfoList ReportConflicts(VersionHolder vhValidate, ValidationLevel valLevel, String strPerspective, Integer nCurrentPos, Integer nTotal)
	{
		return this.ReportConflicts(this.GetValidationDef(vhValidate, valLevel, false), vhValidate.MakePlaceHolder(), valLevel, strPerspective, nCurrentPos, nTotal);
	}

	/**
	 * Two passes over the same type. The first runs against the live repository's placeholders
	 * that this set does not delete. The second runs against every holder in this set that is not
	 * deleted. Business objects are compared as full definitions, other types by placeholder or name.
	 */
	private MessageInfoList ReportConflicts(IValidateDefinition valDef, PlaceHolder plHolder, ValidationLevel valLevel, String strPerspective, Integer nCurrentPos, Integer nTotal)
	{
		MessageInfoList errList = new MessageInfoList();
		if(valDef != null)
		{   
			if(!this.m_bStopValidation)
			{
				DefinitionObject defObject = (DefinitionObject) valDef;
				// The first pass takes the repository placeholders of the definition's type with
				// no perspective filter.
				IEnumerator it1 = this.m_mdr.GetPlaceHolderList(defObject.get_DefinitionType()).GetEnumerator();
				while(it1.MoveNext())
				{
					PlaceHolder holder = (PlaceHolder) it1.get_Current();
					if(this.m_bStopValidation)
					{
						MessageInfoList[] errListOut = {errList};
						this.AddCancelError("DefinitionSet.ReportConflicts", errListOut);
						errList = errListOut[0];
						break;
					}
					// A definition this set deletes is no longer a rival.
					if(this.CheckSetForMdrDefById(holder.get_DefClassName(), holder.get_Id(), holder.get_Perspective()) == this.get_DeletedDef())
					{
						continue;
					}
					if (valDef instanceof BusinessObjectDef)
					{
						// Business objects are fetched in full by name and compared definition
						// against definition. The reference check skips the validated object
						// itself. The message list is cleared before each comparison.
						IDefinition definitionObject = this.m_mdr.GetDefinitionObject(holder.get_DefClassName(), holder.get_Name());
						if((definitionObject != null) && (definitionObject != (IDefinition) valDef))
						{
							valDef.get_MessageList().Clear();
							if(valDef.ReportConflicts(definitionObject, this))
							{
								errList.Add(valDef.get_MessageList());
							}
						}                        
					}
					else if(valDef.ReportConflicts(holder))
					{
						errList.Add(valDef.get_MessageList());
					}
				}
			}
			if(!this.m_bStopValidation)
			{
				IEnumerator it3 = this.m_htMetaDefs.get_Values().GetEnumerator();
				while(it3.MoveNext())
				{
					VersionHolder holder2 = (VersionHolder) it3.get_Current();
					if(this.m_bStopValidation)
					{
						MessageInfoList[] errListOut = {errList};
						this.AddCancelError("DefinitionSet.ReportConflicts", errListOut);
						errList = errListOut[0];
						break;
					}   
					IDefinition def = null;
					if (valDef instanceof BusinessObjectDef)
					{
						// Each set holder is looked up by id in the perspective passed in, not the
						// holder's own perspective, so a holder stored under another perspective
						// usually resolves to nothing.
						def = this.CheckSetForMdrDefById(holder2.get_DefType(), holder2.get_Id(), strPerspective);
						if((def != null) && ((def != this.get_DeletedDef()) && (def != (IDefinition) valDef)))
						{
							valDef.get_MessageList().Clear();
							if(valDef.ReportConflicts(def, this))
							{
								errList.Add(valDef.get_MessageList());
							}
						}
					}
					else 
					{
						def = (IDefinition) valDef;
						// A duplicate needs the same class name, compared case-sensitively, a
						// different id and the same name ignoring case, and is not deleted in this
						// set. Such a pair is reported as a critical error.
						if((StringStaticWrapper.Compare(def.get_InstanceClassName(), holder2.get_DefType()) == 0) && !holder2.get_DeleteDef()) {
							if(StringStaticWrapper.Compare(def.get_Id(), holder2.get_Id(), true) != 0) {
								if(StringStaticWrapper.Compare(def.get_Name(), holder2.get_Name(), true) == 0)
								{
									String message = StringUtils.SetToken(StringUtils.SetToken(Res.get_Default().GetString("DefinitionValidation.DuplicateName"), "CLASSNAME", holder2.get_DefType()), "NAME", def.get_Name());
									ErrorInfo msgInfo = new ErrorInfo();
									msgInfo.set_Source("BllDefinitionObject.ReportConflicts");
									msgInfo.set_Severity(ErrorSeverity.Critical);
									msgInfo.set_Message(message);
									errList.Add(msgInfo);
								}
							}  
						}                       
					}
				}
			}
		}
		return errList;
	}
	
	/**
	 * Runs only when the orchestrator supplies an admin connection. A SchemaChangeManager compares
	 * the business object's table definition under its storage name with the actual database, and
	 * its messages are returned.
	 */
	private MessageInfoList ReportConflictsWithDatabase(BusinessObjectDef defValidate)
	{
		MessageInfoList list = new MessageInfoList();
		DbOrchestrator orch = (DbOrchestrator) this.m_orch;
		DatabaseConnection connection = (orch != null) ? orch.get_DatabaseConnectionManager().GetAdminConnection() : null;
		if((connection != null) && (defValidate != null))
		{
			SchemaChangeManager manager = new SchemaChangeManager(connection, this.m_orch.get_SettingsService(), this.m_orch.get_DataStoreService(), this.m_orch.get_EncryptionService(), this.m_orch.get_BllOrchestrator().get_InteractionHandler());            
			FieldCreationDefaults fldDefaults = new FieldCreationDefaults(this.m_orch.get_SettingsService());
			MessageInfoList errList = new MessageInfoList();
			errList.Clear();
			ArrayList[] schemaChangeTypesOut = new ArrayList[1];
			MessageInfoList[] errListOut = {errList};
			manager.CompareTableDefToActualDatabase(defValidate, this.m_orch.get_BllOrchestrator(), this.m_orch.get_BllMdr(), defValidate.get_StorageName(), fldDefaults, schemaChangeTypesOut, errListOut);
			errList = errListOut[0];
			list.Add(errList);
		}
		return list;
	}
    
	/**
	 * Reverting by definition uses its current scope and owner, matching the key
	 * StoreNewAdrVersion used.
	 */
	protected void RevertAdrObject(IDefinition def)
	{
		this.ClearAdrVersion(def.get_Scope(), def.get_ScopeOwner(), def.get_Id(), def.get_Perspective());
	}

	protected void RevertAdrObject(int scopeType, String strScopeOwner, String strType, String strId, String strPerspective)
	{
		this.ClearAdrVersion(scopeType, strScopeOwner, strId, strPerspective);
	}

	/**
	 * Uses the definition's perspective exactly as given, without resolving it.
	 */
	protected void RevertMdrObject(IDefinition def)
	{
		this.ClearMdrVersion(def.get_Id(), def.get_Perspective());
	}

	protected void RevertMdrObject(String strType, String strId, String strPerspective)
	{
		this.ClearMdrVersion(strId, strPerspective);
	}

	/**
	 * The skeleton is a Siteview element with the Version attribute and empty MDRDefs and AppDefs
	 * children, with a UTF-8 declaration added in front. Only changed holders are written, so
	 * holders that record only an original version are lost in a Save and Load round trip.
	 */
	protected XmlDocument Save()
	{
		system.Text.StringBuilder builder = new system.Text.StringBuilder();
		String strVersion = XmlReaderUtils.GetStringFromVersion(this.SITEVIEW_MAJOR_VERSION, this.SITEVIEW_MINOR_VERSION);
		builder.AppendFormat("<{0} {1}='{2}'><{3}/><{4}/></{0}>", new Object[] { "Siteview", "Version", strVersion, "MDRDefs", "AppDefs" });
		XmlDocument doc = new XmlDocument();
		doc.LoadXml(builder.toString());
		XmlDeclaration declaration = doc.CreateXmlDeclaration("1.0", "UTF-8", null);
		XmlElement documentElement = doc.get_DocumentElement();
		doc.InsertBefore(declaration, documentElement);
		XmlElement element = XmlUtils.GetElementAsElement(doc, "MDRDefs");
		this.SaveAddDefs(element, this.m_htMetaDefs.get_Values());
		element = XmlUtils.GetElementAsElement(doc, "AppDefs");
		this.SaveAddDefs(element, this.m_htAppDefs.get_Values());
		return doc;
	}

	public void Save(system.IO.Stream s)
	{
		this.Save().Save(s);
	}

	public void Save(system.IO.TextWriter writer)
	{
		this.Save().Save(writer);
	}

	public void Save(String strFileName)
	{
		this.Save().Save(strFileName);
	}

	public void Save(system.Xml.XmlWriter writer)
	{
		this.Save().Save(writer);
	}

	/**
	 * Each holder's XML becomes the inner XML of its own Version element, which is the child
	 * element the loaders read back.
	 */
	protected void SaveAddDefs(XmlElement element, system.Collections.ICollection aDefs)
	{
		IEnumerator it1 = aDefs.GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(holder.get_HasChanged())
			{
				String strXml = holder.ToXml();
				XmlElement versionElement = element.get_OwnerDocument().CreateElement("Version");
				versionElement.set_InnerXml(strXml);
				element.AppendChild(versionElement);
			}
		}
	}

	public String SaveXml()
	{
		return this.Save().get_OuterXml();
	}

	/**
	 * Merges repository placeholders with the set for one scope, owner, type and perspective,
	 * keyed by scope key. Repository entries pass only when linked-to is (Alllinked) or an exact
	 * match, case-sensitively. A changed holder replaces its entry only when its own linked-to
	 * matches exactly; otherwise the repository entry is used unless the key is already present.
	 */
	protected system.Collections.ICollection ScopedMergeList(int scopeType, String strScopeOwner, String strLinkedTo, String strType, String strPerspective, system.Collections.ICollection collHolders, Hashtable htDefs)
	{
		Hashtable ht = new Hashtable();
		Hashtable htSetDefs = new Hashtable(htDefs);
		String strKey = "";
		VersionHolder verHolder = null;
		IEnumerator it1 = collHolders.GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder repoHolder = (PlaceHolder) it1.get_Current();
			if(strLinkedTo.equals("(Alllinked)") || (StringStaticWrapper.Compare(strLinkedTo, repoHolder.get_LinkedTo()) == 0))
			{
				strKey = this.BuildScopeIdKey(repoHolder.get_Scope(), repoHolder.get_ScopeOwner(), repoHolder.get_Id(), repoHolder.get_Perspective());
				verHolder = (VersionHolder) htSetDefs.get_Item(strKey);
				if((verHolder != null) && verHolder.get_HasChanged())
				{
					if(StringStaticWrapper.Compare(strLinkedTo, verHolder.get_LinkedTo()) == 0)
					{
						this.AddHolder(ht, strKey, verHolder);
					}
				}
				else if(!ht.ContainsKey(strKey))
				{
					ht.Add(strKey, repoHolder);
				}
			}            
		}
		IEnumerator it2 = htSetDefs.get_Values().GetEnumerator();
		while(it2.MoveNext())
		{
			VersionHolder setHolder = (VersionHolder) it2.get_Current();
			if((((StringStaticWrapper.Compare(setHolder.get_DefType(), strType, true) == 0) && (setHolder.get_Scope() == scopeType)) && (StringStaticWrapper.Compare(setHolder.get_ScopeOwner(), strScopeOwner, true) == 0)) && (strLinkedTo.equals("(Alllinked)") || (StringStaticWrapper.Compare(strLinkedTo, setHolder.get_LinkedTo()) == 0)))
			{
				// A base-perspective edit stands in for a specific perspective that has no holder
				// of its own for that id. For example, with (Base) X edited and no X holder in P,
				// a request for P includes the base edit. When P has its own holder, that holder
				// is added when the loop reaches it.
				if(((StringStaticWrapper.Compare(setHolder.get_Perspective(), "(Base)") == 0) && (StringStaticWrapper.Compare(strPerspective, "(Base)") != 0)) && !strPerspective.equals(""))
				{
					strKey = this.BuildScopeIdKey(setHolder.get_Scope(), setHolder.get_ScopeOwner(), setHolder.get_Id(), strPerspective);
					if(!(htSetDefs.get_Item(strKey) instanceof VersionHolder))
					{
						strKey = this.BuildScopeIdKey(setHolder.get_Scope(), setHolder.get_ScopeOwner(), setHolder.get_Id(), "(Base)");
						verHolder = (VersionHolder) htSetDefs.get_Item(strKey);
						if((verHolder != null) && verHolder.get_HasChanged())
						{
							this.AddHolder(ht, strKey, verHolder);
						}
					}
				}
				else if(StringStaticWrapper.Compare(setHolder.get_Perspective(), strPerspective, true) == 0)
				{
					strKey = this.BuildScopeIdKey(setHolder.get_Scope(), setHolder.get_ScopeOwner(), setHolder.get_Id(), setHolder.get_Perspective());
					if(setHolder.get_HasChanged())
					{
						this.AddHolder(ht, strKey, setHolder);
					}                    
				}                
			}      
		}
		return ht.get_Values();
	}
		   
	/**
	 * Only the GroupBusinessObjectDef type is handled: it combines the base business object and
	 * its dotted derivatives into one definition, which is returned through defReturn. Every other
	 * type returns false and is looked up normally.
	 */
	protected Boolean SpecialDefinitionHandling(String strType, String strName, String strPerspective, IDefinition[] defReturn)
	{
		Boolean bHandled = false;
		if(StringStaticWrapper.Compare("GroupBusinessObjectDef", strType, true) == 0)
		{
			ICollection colBusObs = this.GetDerivedDefsFromStore("BusinessObjectDef", strName, true, strPerspective);
			defReturn[0] = BllMdrFactory.CombineBusinessObjectDefs(strName, colBusObs);
			bHandled = true;
		}
		return bHandled;
	}

	/**
	 * Returns true once a cancel is pending, adding the single cancel message on the first such
	 * call.
	 */
	private Boolean StopValidation(String strSource, MessageInfoList[] errList)
	{
		Boolean bStopped = false;
		if(this.m_bStopValidation)
		{
			this.AddCancelError(strSource, errList);
			bStopped = true;
		}
		return bStopped;
	}
	
	/**
	 * When the set has no holder yet, the editing lookup is called only for its side effect of
	 * recording the original, and its clone is discarded. If the definition exists nowhere,
	 * nothing is marked.
	 */
	protected void StoreAdrDeleteVersion(IDefinition def)
	{
		String str = BuildScopeIdKey(def.get_Scope(), def.get_ScopeOwner(), def.get_Id(), def.get_Perspective());
		VersionHolder holder = (VersionHolder) this.m_htAppDefs.get_Item(str);
		if(holder == null)
		{
			this.GetAdrDefForEditingById(def.get_Scope(), def.get_ScopeOwner(), def.get_LinkedTo(), def.get_InstanceClassName(), def.get_Id(), def.get_Perspective());
			holder = (VersionHolder) this.m_htAppDefs.get_Item(str);
		}
		if(holder != null)
		{
			holder.set_New(def);
			holder.set_DeleteDef(true);
		}
	}

	/**
	 * Unlike the Adr variant, nothing is fetched, so deleting a definition never opened for
	 * editing records no change.
	 */
	protected void StoreMdrDeleteVersion(IDefinition def)
	{
		String str = BuildIdPerspectiveKey(def.get_Id(), def.get_Perspective());
		VersionHolder holder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if(holder != null)
		{
			holder.set_New(def);
			holder.set_DeleteDef(true);
		}        
	}
    
	/**
	 * Either updates the existing holder and clears its delete flag, or creates a holder with no
	 * original.
	 */
	protected void StoreNewAdrVersion(IDefinition def, Boolean bCreateNewOnScopeChange)
	{
		String str = BuildScopeIdKey(def.get_Scope(), def.get_ScopeOwner(), def.get_Id(), def.get_Perspective());
		VersionHolder holder = (VersionHolder) this.m_htAppDefs.get_Item(str);
		if(holder != null)
		{
			holder.set_New(def);
			holder.set_DeleteDef(false);
		}
		else
		{
			holder = new VersionHolder(null, def);
			this.m_htAppDefs.set_Item(str, holder);
		}
		// When the scope or owner differs from the original and bCreateNewOnScopeChange is false,
		// the holder at the original location is flagged deleted, which turns the change into a
		// move. With the flag true, the original stays, giving a copy. ClearAdrVersion undoes the
		// move.
		if(!bCreateNewOnScopeChange && ((def.get_Scope().intValue() != def.get_OriginalScope()) || (StringStaticWrapper.Compare(def.get_ScopeOwner(), def.get_OriginalScopeOwner()) != 0)))
		{
			String originalKey = BuildScopeIdKey(def.get_OriginalScope(), def.get_OriginalScopeOwner(), def.get_Id(), def.get_Perspective());
			VersionHolder holder2 = (VersionHolder) this.m_htAppDefs.get_Item(originalKey);
			if(holder2 != null)
			{
				holder2.set_DeleteDef(true);
			}
		}
	}

	/**
	 * Reusing an existing holder clears its delete flag and sets IsNewDef false. A first store
	 * creates a holder whose original is null, which later reads as New.
	 */
	protected void StoreNewMdrVersion(IDefinition def)
	{
		String str = BuildIdPerspectiveKey(def.get_Id(), def.get_Perspective());
		VersionHolder holder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if(holder != null)
		{
			holder.set_DeleteDef(false);
			holder.set_New(def);
			holder.set_IsNewDef(false);
		}
		else
		{
			holder = new VersionHolder(null, def);
			this.m_htMetaDefs.set_Item(str, holder);
		}
	}

	/**
	 * For an existing holder, Old is replaced and New is kept, so repeated editing lookups do not
	 * discard pending edits.
	 */
	protected void StoreOriginalAdrVersion(IDefinition def)
	{
		String str = BuildScopeIdKey(def.get_Scope(), def.get_ScopeOwner(), def.get_Id(), def.get_Perspective());
		VersionHolder holder = (VersionHolder) this.m_htAppDefs.get_Item(str);
		if(holder != null)
		{
			holder.set_Old(def);
		}
		else
		{
			holder = new VersionHolder(def, null);
			this.m_htAppDefs.set_Item(str, holder);
		}
	}

	protected void StoreOriginalMdrVersion(IDefinition def)
	{
		String str = BuildIdPerspectiveKey(def.get_Id(), def.get_Perspective());
		VersionHolder holder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if(holder != null)
		{
			holder.set_Old(def);
		}
		else
		{
			holder = new VersionHolder(def, null);
			this.m_htMetaDefs.set_Item(str, holder);
		}
	}

	/**
	 * Only the flag is cleared, so the holder's New remains the definition stored when it was
	 * deleted.
	 */
	protected void UndeleteDefinition(String strType, String strId, String strPerspective)
	{
		String str = BuildIdPerspectiveKey(strId, strPerspective);
		VersionHolder holder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
		if(holder != null)
		{
			holder.set_DeleteDef(false);
		}        
	}
	
	protected void UpdateAdrDefinition(IDefinition def, Boolean bCreateNewOnScopeChange)
	{
		this.StoreNewAdrVersion(def, bCreateNewOnScopeChange);
	}

	protected void UpdateMdrDefinition(IDefinition def)
	{
		this.StoreNewMdrVersion(def);
	}

	/**
	 * Resets the cancel state for a fresh run. Level All validates every repository placeholder
	 * plus new set definitions; other levels validate only the set's holders.
	 */
	public MessageInfoList Validate(ValidationLevel valLevel)
	{
		this.m_bStopValidation = false;
		this.m_bCancelationErrorAdded = false;
		if(valLevel == ValidationLevel.All)
		{
			return this.ValidateAndReportOnAll(valLevel);
		}
		return this.ValidateAndReportOnDefinitionSet(valLevel);
	}

	public MessageInfoList Validate(String strType, ValidationLevel valLevel)
	{
		this.m_bStopValidation = false;
		this.m_bCancelationErrorAdded = false;
		if(valLevel == ValidationLevel.All)
		{
			return this.ValidateAndReportOnAll(strType, valLevel);
		}
		return this.ValidateAndReportOnDefinitionSet(strType, valLevel);
	}
	
	/**
	 * Raises the progress event with the current position and total before comparing against the
	 * database.
	 */
	private MessageInfoList ValidateAgainstDatabase(BusinessObjectDef def, PlaceHolder plHolder, Integer nCurrent, Integer nTotal)
	{
		MessageInfoList list = new MessageInfoList();
		if(def != null)
		{
			CommitEventArgs args = new CommitEventArgs(plHolder, ValidationStatus.FindingConflictsWithDb);
			args.SetCount(nTotal, nCurrent);
			this.m_orch.get_BllOrchestrator().get_InteractionHandler().FireCommitStatusEvent(args);
			list.Add(this.ReportConflictsWithDatabase(def));
		}
		return list;
	}

	/**
	 * Only holders that are changed, not deleted, have no original and already hold a built New
	 * version are added, so new definitions loaded from XML but not yet built are left out. The
	 * combined list is sorted with PlaceHolderComparer before validation.
	 */
	private MessageInfoList ValidateAndReportOnAll(ValidationLevel valLevel)
	{
		system.Collections.ArrayList allPlaceHolders = (system.Collections.ArrayList) this.get_Mdr().GetAllPlaceHolders("(All)");
		PlaceHolder holder = null;
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder2 = (VersionHolder) it1.get_Current();
			if((holder2.get_HasChanged() && !holder2.get_DeleteDef()) && ((holder2.get_Old() == null) && (holder2.get_New() != null)))
			{
				holder = holder2.MakePlaceHolder();
				allPlaceHolders.Add(holder);
			}
		}
		allPlaceHolders.Sort(new MetaDataRepository.PlaceHolderComparer(true));
		return this.ValidatePlaceHolderList(allPlaceHolders, valLevel);
	}

	private MessageInfoList ValidateAndReportOnAll(String strType, ValidationLevel valLevel)
	{
		return this.ValidateAndReportOnAll(strType, "(Base)", valLevel);
	}

	private MessageInfoList ValidateAndReportOnAll(String strType, String strPerspective, ValidationLevel valLevel)
	{
		ArrayList placeHolderList = (ArrayList) this.get_Mdr().GetPlaceHolderList(strType, strPerspective);
		PlaceHolder holder = null;
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder2 = (VersionHolder) it1.get_Current();
			if((holder2.get_HasChanged() && !holder2.get_DeleteDef()) && (((holder2.get_Old() == null) && (holder2.get_New() != null)) && (StringStaticWrapper.Compare(strType, holder2.get_DefType(), true) == 0)))
			{
				holder = holder2.MakePlaceHolder();
				placeHolderList.Add(holder);
			}
		}
		placeHolderList.Sort(new MetaDataRepository.PlaceHolderComparer(true));
		return this.ValidatePlaceHolderList(placeHolderList, valLevel);
	}

	/**
	 * A set version of the definition, taken at NewAndModified level, is used when present;
	 * otherwise the given definition is used. A definition not in the set is wrapped in a
	 * temporary holder that is not stored. Deleted holders yield nothing. Otherwise the definition
	 * is validated unless its key is in the validated list, then checked for conflicts, then
	 * checked against the database when it is a business object.
	 */
	private MessageInfoList ValidateAndReportOnDefinition(IDefinition def, ValidationLevel valLevel, Integer nCurrent, Integer nTotal)
	{
		MessageInfoList list = new MessageInfoList();
		String item = BuildIdPerspectiveKey(def.get_Id(), def.get_Perspective());
		VersionHolder verHolder = (VersionHolder) this.m_htMetaDefs.get_Item(item);
		IValidateDefinition definition = ((def != null) && (def instanceof IValidateDefinition)) ? ((IValidateDefinition) def) : null;
		if(verHolder != null)
		{
			definition = this.GetValidationDef(verHolder, ValidationLevel.NewAndModified, false);
			if(definition == null)
			{
				definition = (IValidateDefinition) def;
			}
		}
		else
		{
			verHolder = new VersionHolder(def, null);
		}
		if(!verHolder.get_DeleteDef())
		{
			PlaceHolder plHolder = verHolder.MakePlaceHolder();
			if(!this.m_listValidatedObjs.Contains(item))
			{
				list.Add(this.ValidateDefinition(definition, plHolder, nCurrent, nTotal));
			}
			list.Add(this.ReportConflicts(definition, plHolder, valLevel, verHolder.get_Perspective(), nCurrent, nTotal));
			list.Add(this.ValidateAgainstDatabase((definition  instanceof BusinessObjectDef)? ((BusinessObjectDef) definition) : null, plHolder, nCurrent, nTotal));
		}
		return list;
	}
	
	private MessageInfoList ValidateAndReportOnDefinitionSet(ValidationLevel valLevel)
	{
		return this.ValidateAndReportOnDefinitionSet("", valLevel);
	}

	private MessageInfoList ValidateAndReportOnDefinitionSet(String strType, ValidationLevel valLevel)
	{
		return this.ValidateAndReportOnDefinitionSet(strType, "(Base)", valLevel);
	}

	/**
	 * An empty strType validates every holder. Otherwise holders are filtered by type and
	 * perspective, ignoring case. The position counts only holders that get this far, while the
	 * total is the whole table count, so with a filter the progress can stop short of the total.
	 */
	private MessageInfoList ValidateAndReportOnDefinitionSet(String strType, String strPerspective, ValidationLevel valLevel)
	{
		MessageInfoList errList = new MessageInfoList();
		this.m_bStopValidation = false;
		this.m_bCancelationErrorAdded = false;
		Integer nCurrentPos = 0;
		IEnumerator it1 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it1.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it1.get_Current();
			if(!strType.equals("") && ((StringStaticWrapper.Compare(strType, holder.get_DefType(), true) != 0) || (StringStaticWrapper.Compare(strPerspective, holder.get_Perspective(), true) != 0)))
			{
				continue;
			}
			MessageInfoList[] errListOut = {errList};
			Boolean bStopped = this.StopValidation("DefinitionSet.ValidateReportDefinitionSet", errListOut);
			errList = errListOut[0];
			if(bStopped)
			{
				return errList;
			}
			if(!holder.get_DeleteDef())
			{
				IValidateDefinition def = this.GetValidationDef(holder, valLevel, false);
				errList.Add(this.ValidateDefinition(def, holder.MakePlaceHolder(), nCurrentPos = (nCurrentPos.intValue() + 1), m_htMetaDefs.get_Count()));
				errList.Add(this.ReportConflicts(holder, valLevel, holder.get_Perspective(), nCurrentPos, m_htMetaDefs.get_Count()));
				IDefinition definition = (IDefinition) def;
				// Dotless business object names are group bases and get the master and standard
				// mix check.
				if(((definition != null) && (definition instanceof BusinessObjectDef)) && (definition.get_Name().indexOf(".") == -1) )
				{
					ErrorInfo msgInfo = this.ValidateBusObGroup(definition);
					if(msgInfo != null)
					{
						errList.Add(msgInfo);
					}
				}
			}
		}
		return errList;
	}

	/**
	 * Counts masters and standards among the base and its dotted derivatives. A group of one, or a
	 * group of only one kind, gives null. A mixed group gives a low-severity message naming the
	 * group and the base's kind. For example, master G with standard G.A gives a message with TYPE
	 * Master, taken from the dotless G.
	 */
	private ErrorInfo ValidateBusObGroup(IDefinition def)
	{
		ErrorInfo info = null;
		if (def instanceof BusinessObjectDef)
		{
			Integer nMasters = 0;
			Integer nStandards = 0;
			Boolean masterObject = false;
			ICollection derivedDefs = this.GetDerivedDefsFromStore(def.get_DefinitionType(), def.get_Name(), true, def.get_Perspective());
			if(derivedDefs.get_Count() <= 1)
			{
				return info;
			}
			IEnumerator it1 = derivedDefs.GetEnumerator();
			while(it1.MoveNext())
			{
				IDefinition definition = (IDefinition) it1.get_Current();
				BusinessObjectDef def2 = (BusinessObjectDef) definition;
				if(def2 != null)
				{
					if(def2.get_MasterObject())
					{
						nMasters = nMasters.intValue() + 1;
					}
					else
					{
						nStandards = nStandards.intValue() + 1;
					}
					if (def2.get_Name().indexOf(".") == -1)
					{
						masterObject = def2.get_MasterObject();
					}
				}
			}
			if ((nMasters.intValue() >= derivedDefs.get_Count()) || (nStandards.intValue() >= derivedDefs.get_Count()))
			{
				return info;
			}
			String strText = StringUtils.SetToken(Res.get_Default().GetString("DefinitionValidation.MasterStandard"), "GROUPNAME", def.get_Name());
			String strValue = masterObject.booleanValue() ? Res.get_Default().GetString("DefinitionValidation.Type.Master") : Res.get_Default().GetString("DefinitionValidation.Type.Standard");
			strText = StringUtils.SetToken(strText, "TYPE", strValue);
			info = new ErrorInfo(true);
			info.set_Source("DefinitionSet.ValidateBusObGroup");
			info.set_Severity(ErrorSeverity.Low);
			info.set_Message(strText);
			return info;
		}
		return info;
	}

	/**
	 * The validated list is cleared so that this single definition gets its own check. Types the
	 * repository supports get full validation at level All with position 1 of 1; any other type is
	 * only validated.
	 */
	public MessageInfoList ValidateDefinition(IDefinition defObj)
	{
		MessageInfoList list = new MessageInfoList();
		IValidateDefinition def = (IValidateDefinition) defObj;
		if(def != null)
		{
			def.get_MessageList().Clear();
			this.m_listValidatedObjs.Clear();
			Boolean bSupported = false;
			IEnumerator it1 = this.get_Mdr().GetSupportedDefinitionTypes().GetEnumerator();
			while(it1.MoveNext())
			{
				String strSupportedType = (String) it1.get_Current();
				if(StringStaticWrapper.Compare(strSupportedType, defObj.get_DefinitionType(), true) == 0)
				{
					bSupported = true;
					break;
				}                    
			}
			if(bSupported)
			{
				list.Add(this.ValidateAndReportOnDefinition(defObj, ValidationLevel.All, 1, 1));
			}
			else
			{
				list.Add(this.ValidateDefinition(def, new PlaceHolder(defObj), 1, 1));
			}
		}
		return list;
	}

	/**
	 * Messages are collected only when Validate returns false. The list is cleared first so
	 * earlier results do not leak in.
	 */
	private MessageInfoList ValidateDefinition(IValidateDefinition def, PlaceHolder plHolder, Integer nCurrent, Integer nTotal)
	{
		MessageInfoList list = new MessageInfoList();
		if(def != null)
		{
			CommitEventArgs args = new CommitEventArgs(plHolder, ValidationStatus.Validating);
			args.SetCount(nTotal, nCurrent);
			this.m_orch.get_BllOrchestrator().get_InteractionHandler().FireCommitStatusEvent(args);
			def.get_MessageList().Clear();
			if(!def.Validate(null, this))
			{
				list.Add(def.get_MessageList());
			}
		}
		return list;
	}

	/**
	 * For each placeholder, the set version is used when GetValidationDef gives one; otherwise the
	 * definition is loaded from the metadata or application repository by type. Placeholders that
	 * resolve to nothing are skipped without counting. When a cancel is seen, the messages
	 * gathered so far are returned.
	 */
	private MessageInfoList ValidatePlaceHolderList(system.Collections.ICollection collPlaceHolders, ValidationLevel valLevel)
	{
		MessageInfoList errList = new MessageInfoList();
		this.m_bStopValidation = false;
		this.m_bCancelationErrorAdded = false;
		Integer num = 0;
		this.m_listValidatedObjs.Clear();
		String str = "";
		VersionHolder verHolder = null;
		IEnumerator it1 = collPlaceHolders.GetEnumerator();
		while(it1.MoveNext())
		{
			PlaceHolder holder2 = (PlaceHolder) it1.get_Current();
			try
			{
				str = this.BuildIdPerspectiveKey(holder2.get_Id(), holder2.get_Perspective());
				verHolder = (VersionHolder) this.m_htMetaDefs.get_Item(str);
				IDefinition def = (verHolder != null) ? ((IDefinition) this.GetValidationDef(verHolder, valLevel, false)) : null;
				if(def == null)
				{
					if(this.get_Mdr().IsMdrType(holder2.get_DefClassName()))
					{
						def = this.GetMdrDefinitionObject(holder2.get_DefClassName(), holder2.get_Name(), holder2.get_Perspective());
					}
					else
					{
						def = this.GetAdrDefinition(holder2);
					}
				}
				if(def == null)
				{
					continue;
				}
				
				MessageInfoList[] errListOut = {errList};
				Boolean bStopped = this.StopValidation("DefinitionSet.ValidatePlaceHolderList", errListOut);
				errList = errListOut[0];
				if(!bStopped)
				{
					errList.Add(this.ValidateAndReportOnDefinition(def, valLevel, num = (num.intValue() + 1), collPlaceHolders.get_Count()));
					if (def instanceof BusinessObjectDef && def.get_Name().indexOf(".") == -1)
					{
						ErrorInfo msgInfo = this.ValidateBusObGroup(def);
						if (msgInfo != null)
						{
							errList.Add(msgInfo);
						}
					}
				}
				else
				{
					return errList;
				}
			}
			catch(system.Exception exception)
			{
				throw exception;
			}
		}
		return errList;
	}

    /**
     * Sorting key prefixes: AA for business objects, AZ for a deleted dotless group base, Z for
     * everything else, followed by type, name and id, compared ignoring case.
     */
    private class DefSorter implements IComparer
	{
		// Business objects sort first, with whole groups being deleted after the others
		public int Compare(Object x, Object y)
		{
			VersionHolder holder = (VersionHolder) x;
		    VersionHolder holder2 = (VersionHolder) y;
		    // Example: a modified G.A gets AABusinessObjectDefG.A plus its id, a deleted group G
		    // gets AZBusinessObjectDefG plus its id, and any other type starts with Z. Members
		    // therefore sort before their deleted group, and every business object sorts before
		    // other types.
		    String str = (this.IsBusOb(holder) ? (this.IsBusObGroupBeingDeleted(holder) ? "AZ" : "AA") : "Z") + holder.get_DefType() + holder.get_Name() + holder.get_Id();
		    String str2 = (this.IsBusOb(holder2) ? (this.IsBusObGroupBeingDeleted(holder2) ? "AZ" : "AA") : "Z") + holder2.get_DefType() + holder2.get_Name() + holder2.get_Id();
		    return StringStaticWrapper.Compare(str, str2, true);
		}

		private Boolean IsBusOb(VersionHolder holder)
		{
			return (StringStaticWrapper.Compare(holder.get_DefType(), "BusinessObjectDef", true) == 0);
		}

		private Boolean IsBusObGroupBeingDeleted(VersionHolder holder)
		{
			return (holder.get_DeleteDef() && (holder.get_Name().indexOf(".") < 0));
		}
	}

	/**
	 * Has no members of its own; only the identity of the single instance in m_DeletedDef matters.
	 */
	private class DeletedDefinition extends DefinitionObject
	{
		
	}

	protected ApplicationDefinitionRepository get_Adr()
	{
		return this.m_adr;
	}

	public ICollection get_AdrDefVersionHolders()
	{
		return this.m_htAppDefs.get_Values();
	}

	/**
	 * Fetched once for the Internal store and cached, so later calls do not see database changes.
	 */
	public IDictionary get_AllTableKeyIndexNames()
	{
		if(this.m_dictDbNames == null)
		{
		    this.m_dictDbNames = this.m_orch.get_DataStoreService().GetAllTableKeyIndexNames("Internal");
		}
		return this.m_dictDbNames;
	}

	public ApplicationDefinitionRepository get_ApplicationDefinitionRepository()
	{
		return this.m_adr;
	}

	private DeletedDefinition get_DeletedDef()
	{
		return this.m_DeletedDef;
	}

	/**
	 * True when no holder in either table is changed. Holders that only record an original still
	 * count as empty. The metadata table is checked first, and the application table only if that
	 * finds nothing.
	 */
	public Boolean get_IsEmpty()
	{
		Boolean bEmpty = true;
		IEnumerator it4 = this.m_htMetaDefs.get_Values().GetEnumerator();
		while(it4.MoveNext())
		{
			VersionHolder holder = (VersionHolder) it4.get_Current();
			bEmpty = !holder.get_HasChanged();
			if(!bEmpty)
			{
				break;
			}
		}
		if(bEmpty)
		{
			IEnumerator it5 = this.m_htAppDefs.get_Values().GetEnumerator();
			while(it5.MoveNext())
			{
				VersionHolder holder2 = (VersionHolder) it5.get_Current();
				bEmpty = !holder2.get_HasChanged();
				if(!bEmpty)
				{                    
					return bEmpty;
				}
			}
		}
		return bEmpty;
	}

	protected MetaDataRepository get_Mdr()
	{
		return this.m_mdr;
	}

	public ICollection get_MdrDefVersionHolders()
	{
		return this.m_htMetaDefs.get_Values();
	}

	public MetaDataRepository get_MetaDataRepository()
	{
		return this.m_mdr;
	}
    
	/**
	 * Returns the clone built in the constructor, not the orchestrator passed in.
	 */
	public BllOrchestrator get_Orchestrator()
	{
		return this.m_orchDefSet;
	}
}
