/*
 * Tests DefinitionSet against a database seeded afresh before each test, with business objects, a
 * perspective and counters written straight into both repositories. It checks that edits held in
 * the set shadow the repositories in lookups, statuses and lists without writing back to them.
 * Helpers build definitions, apply a fixed batch of edits and flatten collections into
 * space-separated strings, so each whole result is compared in one assertion. Saving, loading and
 * the version check of the set's XML are covered too.
 */
package Siteview.DefinitionTransformation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.FieldDefContainer;
import Siteview.DbLiaison.AdrDbLiaison;
import Siteview.DbLiaison.DefinitionDbLiaison;
import Siteview.DefStatus;
import Siteview.DefinitionObject;
import Siteview.DefinitionStatus;
import Siteview.PlaceHolder;
import Siteview.Server.DbOrchestrator;
import Siteview.SiteviewException;
import Siteview.TestDatabase;
import Siteview.Xml.XmlScope;

import system.Collections.ICollection;
import system.Collections.IEnumerator;

public class DefinitionSetTest
{
    /**
     * Short names for the two definition types and the (Base) perspective; GLOBAL and USER are the
     * scope bits 0x10 and 0x40.
     */
    private static final String BO = "BusinessObjectDef", CTR = "CounterDef", BASE = "(Base)";
    private static final int GLOBAL = XmlScope.Global, USER = XmlScope.User;
    private DbOrchestrator m_orch;
    private DefinitionSet m_set;

    // Incident (Summary) and Incident.Task (Due) form a group; perspective P overrides Change.
    @BeforeEach
    public void Start()
    {
        m_orch = TestDatabase.Start();
        DefinitionDbLiaison mdr = new DefinitionDbLiaison(m_orch.get_DatabaseConnectionManager());
        // Business-object rows go straight into the metadata tables. Change is added twice under
        // the one id C, once for Base and once for perspective P.
        mdr.AddDefinition(Bo("I", "Incident", BASE, "<Field ID='F1' Name='Summary' FieldType='Text' Size='0'/>"), "en-US");
        mdr.AddDefinition(Bo("T", "Incident.Task", BASE, "<Field ID='F2' Name='Due' FieldType='Date' Size='0'/>"), "en-US");
        mdr.AddDefinition(Bo("C", "Change", BASE, ""), "en-US");
        mdr.AddDefinition(Bo("C", "Change", "P", ""), "en-US");
        mdr.AddDefinition(DefinitionObject.CreateFromXml("PerspectiveDef", "<PerspectiveDef ID='P1' Name='P'><View Key='BusinessObjectDef.C' Behavior='Override'/></PerspectiveDef>"), "en-US");
        AdrDbLiaison adr = new AdrDbLiaison(m_orch.get_DatabaseConnectionManager(), true);
        // Ticket has no scope attributes and is the one the tests find at Global scope; Mine is at
        // User scope, owned by bob.
        adr.UpdateDefinition(DefinitionObject.CreateFromXml(CTR, "<CounterDef ID='K' Name='Ticket' ResetFrequency='Never' StartResetsFrom='1'/>"), "en-US");
        adr.UpdateDefinition(DefinitionObject.CreateFromXml(CTR, "<CounterDef ID='U' Name='Mine' Scope='User' ScopeOwner='bob' ResetFrequency='Never' StartResetsFrom='1'/>"), "en-US");
        // The metadata repository reloads so it sees the rows written behind it before the set is
        // built on it.
        m_orch.get_MetaDataRepository().Reload();
        m_set = new DefinitionSet(m_orch);
    }

    private static DefinitionObject Bo(String strId, String strName, String strPerspective, String strFields)
    {
        // The alias is the name plus the perspective: Bo("C", "Change", "P", "") gives "Change in
        // P". This lets lookups show which perspective's version they returned.
        return DefinitionObject.CreateFromXml(BO, "<BusinessObjectDef ID='" + strId + "' Name='" + strName + "' Perspective='" + strPerspective + "' Alias='" + strName + " in " + strPerspective + "' MasterObject='true'>" + strFields + "</BusinessObjectDef>");
    }

    private DefinitionObject Edit(String strName)
    {
        // Returns an editing copy; changes to it reach the set only when passed to
        // UpdateDefinition.
        return (DefinitionObject) m_set.GetDefinitionForEditing(BO, strName, BASE);
    }

    private void AddPriorityToTask()
    {
        // Leaves Incident.Task modified in the set, with Priority added beside its seeded Due.
        BusinessObjectDef task = (BusinessObjectDef) Edit("Incident.Task");
        Field field = new Field();
        field.set_Name("Priority");
        task.AddField(field);
        m_set.UpdateDefinition(task);
    }

    // New Problem, Change renamed Alteration, Incident.Task modified, Incident deleted, P only read for editing, new counter Order.
    private void Changes()
    {
        DefinitionObject problem = (DefinitionObject) m_set.GetNewDefinitionForEditing(BO, "", BASE);
        problem.set_Name("Problem");
        m_set.UpdateDefinition(problem);
        DefinitionObject change = Edit("Change");
        change.set_Name("Alteration");
        m_set.UpdateDefinition(change);
        AddPriorityToTask();
        m_set.DeleteDefinition(Edit("Incident"));
        // P is only fetched, with no update, so its status must stay Existing.
        m_set.GetDefinitionForEditing("PerspectiveDef", "P", BASE);
        // The new counter Order at Global scope, through the overload that takes scope and owner.
        DefinitionObject order = (DefinitionObject) m_set.GetNewDefinitionForEditing(GLOBAL, "GLOBAL", CTR, "", BASE);
        order.set_Name("Order");
        m_set.UpdateDefinition(order);
    }

    private static String Join(ICollection coll, boolean bSort, Function<Object, String> fn)
    {
        // Maps each item through fn. Sorting in natural string order is used where the
        // collection's order is not what is being checked.
        List<String> list = new java.util.ArrayList<String>();
        IEnumerator it = coll.GetEnumerator();
        while (it.MoveNext())
        {
            list.add(fn.apply(it.get_Current()));
        }
        if (bSort)
        {
            list.sort(null);
        }
        return String.join(" ", list);
    }

    private static String Names(ICollection coll)
    {
        return Join(coll, true, o -> ((PlaceHolder) o).get_Name());
    }

    private static String Statuses(DefinitionSet set)
    {
        // Name:status for each MDR version holder in the set's own order, looked up as a business
        // object by id. Then the same for each ADR holder, looked up as a Global counter.
        return Join(set.GetOrderedListOfMdrVersionHolders(false), false, o -> ((VersionHolder) o).get_Name() + ":" + set.GetDefinitionStatusById(BO, ((VersionHolder) o).get_Id()).get_Status())
            + " " + Join(set.GetOrderedListOfAdrVersionHolders(false), false, o -> ((VersionHolder) o).get_Name() + ":" + set.GetAdrDefinitionStatusById(GLOBAL, "GLOBAL", CTR, ((VersionHolder) o).get_Id(), false).get_Status());
    }

    private static String SetXml(String strVersion)
    {
        // One MDR entry adds business object Problem, id X, with an empty old version and no
        // application definitions.
        return "<Siteview Version='" + strVersion + "'><MDRDefs><Version><DefinitionDetails Type='BusinessObjectDef' Name='Problem' ID='X' Perspective='(Base)'/><OldVersion/>"
            + "<NewVersion><BusinessObjectDef ID='X' Name='Problem'/></NewVersion></Version></MDRDefs><AppDefs/></Siteview>";
    }

    @Test
    public void SavedSetLoadsBackTheSame() throws Exception
    {
        Changes();
        File file = File.createTempFile("set", ".xml");
        file.deleteOnExit();
        // The set is written to a temp file, and a second set over the same orchestrator reads it
        // back.
        m_set.Save(file.getPath());
        DefinitionSet loaded = new DefinitionSet(m_orch);
        loaded.Load(file.getPath());
        assertEquals("Alteration:Renamed Incident.Task:Modified Problem:New Incident:Deleted Order:New", Statuses(loaded));
        assertEquals(Statuses(m_set), Statuses(loaded));
        // Content survives too, not only statuses: the loaded Incident.Task still has Priority.
        assertNotNull(((FieldDefContainer) loaded.GetDefinitionObject(BO, "Incident.Task", BASE)).GetFieldOrSubfield("Priority"));
    }

    @Test
    public void LoadTakesVersionsOneToTwo()
    {
        // 0.9 and 2.1 must throw, with the version text in the message.
        for (String strVersion : new String[] { "0.9", "2.1" })
        {
            SiteviewException e = assertThrows(SiteviewException.class, () -> m_set.LoadXml(SetXml(strVersion)));
            assertTrue(e.getMessage().contains(strVersion));
        }
        for (String strVersion : new String[] { "2.0", "1.5" })
        {
            // Each accepted version loads into a fresh set, so one load cannot carry over into the
            // next check.
            DefinitionSet set = new DefinitionSet(m_orch);
            set.LoadXml(SetXml(strVersion));
            assertEquals(DefStatus.New, set.GetDefinitionStatusByName(BO, "Problem").get_Status());
        }
    }

    @Test
    public void LooksUpTheSetThenTheRepositories()
    {
        // The set's edit of Incident.Task must be merged by the group lookup below.
        AddPriorityToTask();
        // Name lookup ignores case: "change" finds id C.
        assertEquals("C", m_set.GetDefinitionObject(BO, "change", BASE).get_Id());
        assertEquals("Change in P", m_set.GetDefinitionObjectById(BO, "C", "P").get_Alias());
        assertEquals("Incident in (Base)", m_set.GetDefinitionObjectById(BO, "I", "P").get_Alias());
        // Unsorted on purpose: C's placeholders come P first, then (Base).
        assertEquals("P (Base)", Join(m_set.GetPlaceHolderListByIdAndAllPerspectives(BO, "C"), false, o -> ((PlaceHolder) o).get_Perspective()));
        // Owner and name match regardless of case, so "BOB" and "mine" find U.
        assertEquals("U", m_set.GetDefinition(USER, "BOB", "", CTR, "mine", BASE, false).get_Id());
        assertEquals("Mine", m_set.GetDefinitionById(USER, "bob", "", CTR, "U", BASE, false).get_Name());
        // With the final flag false, a Global lookup misses bob's counter; with it true, bob's
        // User lookup also reaches the Global counter Ticket.
        assertNull(m_set.GetDefinition(GLOBAL, "GLOBAL", "", CTR, "Mine", BASE, false));
        assertEquals("K", m_set.GetDefinition(USER, "bob", "", CTR, "Ticket", BASE, true).get_Id());
        assertEquals("Ticket", m_set.GetDefinitionById(USER, "bob", "", CTR, "K", BASE, true).get_Name());
        // The Incident group gathers the fields of both objects, including Priority, which so far
        // exists only in the set.
        FieldDefContainer group = (FieldDefContainer) m_set.GetDefinitionObject("GroupBusinessObjectDef", "Incident", BASE);
        assertEquals("Incident", group.get_Name());
        assertEquals("Due Priority Summary", Join(group.get_Fields(), true, o -> ((Field) o).get_Name()));
        // The flag true gives two derived definitions; false gives one.
        assertEquals(2, m_set.GetDerivedDefsFromStore(BO, "Incident", true, BASE).get_Count());
        assertEquals(1, m_set.GetDerivedDefsFromStore(BO, "Incident", false, BASE).get_Count());
        assertTrue(m_set.DefinitionObjectExistsForName(BO, "Change") && m_set.DefinitionObjectExistsForId(BO, "T"));
        assertFalse(m_set.DefinitionObjectExistsForName(BO, "Nothing") || m_set.DefinitionObjectExistsForId(BO, "N"));
        // Once deleted in the set, Change disappears from name and id lookups and from existence
        // checks, yet stays readable as a deleted definition.
        m_set.DeleteDefinition(Edit("Change"));
        assertNull(m_set.GetDefinitionObject(BO, "Change", BASE));
        assertNull(m_set.GetDefinitionObjectById(BO, "C", BASE));
        assertFalse(m_set.DefinitionObjectExistsForName(BO, "Change"));
        assertEquals("Change", m_set.GetDeletedMdrDefinitionObject(BO, "C", BASE).get_Name());
        // A deleted counter is hidden from ordinary lookup by id, but the editing lookup by id
        // still returns it.
        m_set.DeleteDefinition(m_set.GetDefinitionForEditing(GLOBAL, "GLOBAL", "", CTR, "Ticket", BASE));
        assertNull(m_set.GetDefinitionById(GLOBAL, "GLOBAL", "", CTR, "K", BASE, false));
        assertEquals("Ticket", m_set.GetDefinitionForEditingById(GLOBAL, "GLOBAL", "", CTR, "K", BASE).get_Name());
    }

    private String Storage(String strName)
    {
        return ((BusinessObjectDef) m_set.GetDefinitionObject(BO, strName, BASE)).get_StorageName();
    }

    @Test
    public void EditsAreStoredMovedDeletedAndReverted()
    {
        BusinessObjectDef change = (BusinessObjectDef) Edit("Change");
        change.set_StorageName("changes");
        // Editing the copy alone leaves the set showing the old storage name.
        assertEquals("Change", Storage("Change"));
        m_set.UpdateDefinition(change);
        assertEquals("changes", Storage("Change"));
        // The repository keeps the original, so the update lives only in the set.
        assertEquals("Change", ((BusinessObjectDef) m_orch.get_MetaDataRepository().GetDefinitionObject(BO, "Change")).get_StorageName());
        m_set.DeleteDefinition(change);
        assertNull(m_set.GetDefinitionObject(BO, "Change", BASE));
        assertEquals("Change", m_set.GetDefinitionForEditingById(BO, "C", BASE).get_Name());
        // Undelete restores the edited "changes" version. Revert then drops the set's change, so
        // the repository's "Change" shows again.
        m_set.UndeleteDefinitionById(BO, "C", BASE);
        assertEquals("changes", Storage("Change"));
        m_set.RevertDefinition(BO, "C", BASE);
        assertEquals("Change", Storage("Change"));
        DefinitionObject problem = (DefinitionObject) m_set.GetNewDefinitionForEditing(BO, "", BASE);
        problem.set_Name("Problem");
        // A new definition stays invisible until it is updated into the set, and then keeps the id
        // it was given.
        assertNull(m_set.GetDefinitionObject(BO, "Problem", BASE));
        m_set.UpdateDefinition(problem);
        assertEquals(problem.get_Id(), m_set.GetDefinitionObject(BO, "Problem", BASE).get_Id());
        DefinitionObject counter = (DefinitionObject) m_set.GetDefinitionForEditing(GLOBAL, "GLOBAL", "", CTR, "Ticket", BASE);
        // Moving Ticket to User scope for bob takes it out of the Global lookup and makes it found
        // under bob, still as K.
        counter.set_Scope(USER);
        counter.set_ScopeOwner("bob");
        m_set.UpdateDefinition(counter);
        assertNull(m_set.GetDefinition(GLOBAL, "GLOBAL", "", CTR, "Ticket", BASE, false));
        assertEquals("K", m_set.GetDefinition(USER, "bob", "", CTR, "Ticket", BASE, false).get_Id());
        // Matching ignores case, and passing a definition's own id keeps it from counting against
        // itself.
        assertTrue(m_set.IsDuplicateName(CTR, "", USER, "bob", "TICKET"));
        assertFalse(m_set.IsDuplicateName(CTR, "K", USER, "bob", "Ticket"));
        // Reverting by the new User key puts Ticket back at Global and removes it from bob.
        m_set.RevertDefinition(USER, "bob", CTR, "K", BASE);
        assertEquals("K", m_set.GetDefinition(GLOBAL, "GLOBAL", "", CTR, "Ticket", BASE, false).get_Id());
        assertNull(m_set.GetDefinition(USER, "bob", "", CTR, "Ticket", BASE, false));
    }

    private static String Status(DefinitionStatus status)
    {
        return status.get_Status().toString();
    }

    @Test
    public void ReportsStatuses()
    {
        Changes();
        // The old name Change, the new name Alteration and the id C all report Renamed. P, only
        // fetched for editing, stays Existing.
        assertEquals("New Renamed Renamed Renamed Modified Deleted Existing NotFound", String.join(" ", Status(m_set.GetDefinitionStatusByName(BO, "Problem")), Status(m_set.GetDefinitionStatusByName(BO, "Change")),
            Status(m_set.GetDefinitionStatusByName(BO, "Alteration")), Status(m_set.GetDefinitionStatusById(BO, "C")), Status(m_set.GetDefinitionStatusByName(BO, "Incident.Task")),
            Status(m_set.GetDefinitionStatusByName(BO, "Incident")), Status(m_set.GetDefinitionStatusByName("PerspectiveDef", "P")), Status(m_set.GetDefinitionStatusByName(BO, "Nothing"))));
        // Ticket asked at User scope for bob with the flag false is NotFound, although it exists
        // at Global.
        assertEquals("New Existing NotFound", String.join(" ", Status(m_set.GetAdrDefinitionStatusByName(GLOBAL, "GLOBAL", CTR, "Order", false)), Status(m_set.GetAdrDefinitionStatusById(GLOBAL, "GLOBAL", CTR, "K", false)),
            Status(m_set.GetAdrDefinitionStatusByName(USER, "bob", CTR, "Ticket", false))));
        // A field path is the object name then the field name. Priority itself is Existing, while
        // its parent Incident.Task is Modified.
        DefinitionStatus field = m_set.GetFieldStatus("Incident.Task.Priority");
        assertEquals("Existing Modified", Status(field) + " " + Status(field.get_ParentStatus()));
        assertEquals("NotFound", Status(m_set.GetFieldStatus("Incident.Task.Nothing")));
        // The part after ":Link:" is resolved, here to Priority, with the same statuses as asking
        // for it directly.
        DefinitionStatus link = m_set.GetFieldStatus("Incident.Task.Due:Link:Incident.Task.Priority");
        assertEquals("Priority Existing Modified", link.get_Definition().get_Name() + " " + Status(link) + " " + Status(link.get_ParentStatus()));
    }

    @Test
    public void ListsMergeTheSetWithTheRepositories()
    {
        assertTrue(m_set.get_IsEmpty());
        // Only fetching P neither marks it new nor fills the set.
        assertFalse(m_set.IsNewDefinition(m_set.GetDefinitionForEditing("PerspectiveDef", "P", BASE)));
        assertTrue(m_set.get_IsEmpty());
        // q counts as new before it is stored. After the update the set is not empty and q no
        // longer reports new, and a perspective does not count as a business-object change.
        DefinitionObject q = (DefinitionObject) m_set.GetNewDefinitionForEditing("PerspectiveDef", "", BASE);
        q.set_Name("Q");
        assertTrue(m_set.IsNewDefinition(q));
        m_set.UpdateDefinition(q);
        assertFalse(m_set.get_IsEmpty() || m_set.HasBusinessObjectChanges() || m_set.IsNewDefinition(q));
        Changes();
        assertTrue(m_set.HasBusinessObjectChanges());
        // The no-argument list spans business objects and perspectives but no counters. The
        // deleted Incident is left out, while Change still appears.
        assertEquals("Alteration Change Incident.Task P Problem Q", Names(m_set.GetAllPlaceHolders()));
        assertEquals("Alteration Incident.Task Problem", Names(m_set.GetAllPlaceHolders(BO, BASE)));
        // The set's new Order and the Global Ticket are listed; bob's User counter Mine is not.
        assertEquals("Order Ticket", Names(m_set.GetAllPlaceHolders(CTR, BASE)));
        assertEquals("Alteration Incident.Task Problem", Join(m_set.GetAllDefObjects(BO, BASE), true, o -> ((DefinitionObject) o).get_Name()));
        // Deleted Incident and new Q count as modified; P, which was only read, does not.
        assertEquals("Alteration Incident Incident.Task Problem Q", Names(m_set.GetListOfModifiedDefs()));
        // Unsorted: this checks the set's own order of MDR version holders.
        assertEquals("Alteration Incident.Task Problem Incident Q", Join(m_set.GetOrderedListOfMdrVersionHolders(false), false, o -> ((VersionHolder) o).get_Name()));
        // Read from the database catalog: the primary-key index of adr_definitions.
        assertEquals("adr_definitions_pkey", m_set.get_AllTableKeyIndexNames().get_Item("adr_definitions"));
        m_set.DeleteDefinition(m_set.GetDefinitionForEditing("PerspectiveDef", "P", BASE));
        assertEquals("Change Incident.Task", Names(m_set.GetPlaceHolderList(BO, "P")));
        // Once the ADR table is renamed, only the counter the set itself holds is listed, so the
        // list reflects the repository as it is now.
        m_orch.get_DatabaseConnectionManager().GetAdminConnection().Execute("ALTER TABLE adr_definitions RENAME TO adr_gone");
        assertEquals("Order", Names(m_set.GetAllPlaceHolders(CTR, BASE)));
    }
}
