/*
 * Exercises DefinitionSet validation and the commit gate in CommitController. Definitions are
 * either written straight into the repository by Store, through DefinitionDbLiaison followed by a
 * reload, or registered in a DefinitionSet by New, so stored, new and edited definitions can be
 * told apart. Validating events fired on the InteractionHandler's CommitStatus are collected to
 * see which definitions had their own rules run, in what order and with what counters. Message
 * lists are split into errors and warnings. The ValidationLevel passed to Validate decides which
 * of those definitions are checked.
 */
package Siteview.DefinitionTransformation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.CommitEventArgs;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.InteractionHandler;
import Siteview.BusinessLogic.SystemDefinitionManager;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.DbLiaison.DefinitionDbLiaison;
import Siteview.DefinitionObject;
import Siteview.ErrorInfo;
import Siteview.ErrorSeverity;
import Siteview.MessageInfoList;
import Siteview.Server.DbOrchestrator;
import Siteview.SiteviewException;
import Siteview.SiteviewValidationException;
import Siteview.StringUtils;
import Siteview.ValidationLevel;
import Siteview.ValidationStatus;

import system.Collections.IEnumerator;

/**
 * Validating a set, and the commit gate.
 */
public class ValidationTest
{
    private static BusinessObjectDef Bo(BusinessObjectDef def, String strName, boolean bMaster, String... fields)
    {
        // Ensures an id, so definitions made with new BusinessObjectDef() have one before Store
        // writes them; the fields are added with no type set.
        def.AssignIdIfRequired();
        def.set_Name(strName);
        def.set_MasterObject(bMaster);
        for (String strField : fields)
        {
            Field field = new Field();
            field.set_Name(strField);
            def.AddField(field);
        }
        return def;
    }

    private static List<BusinessObjectDef> Store(DbOrchestrator orch, BusinessObjectDef... defs)
    {
        // Writes each definition with the "en-US" culture string, then reloads the repository once
        // for the whole batch, so sets made afterwards see these as existing definitions.
        DefinitionDbLiaison liaison = new DefinitionDbLiaison(orch.get_DatabaseConnectionManager());
        for (BusinessObjectDef def : defs)
        {
            liaison.AddDefinition(def, "en-US");
        }
        orch.get_MetaDataRepository().Reload();
        return List.of(defs);
    }

    private static BusinessObjectDef New(DefinitionSet set, String strName, boolean bMaster, String... fields)
    {
        // Creates the definition and registers it with UpdateDefinition, so the set counts it as
        // new.
        BusinessObjectDef def = Bo((BusinessObjectDef) set.GetNewDefinitionForEditing("BusinessObjectDef", "", "(Base)"), strName, bMaster, fields);
        set.UpdateDefinition(def);
        return def;
    }

    private static List<ErrorInfo> Messages(MessageInfoList list)
    {
        List<ErrorInfo> result = new ArrayList<ErrorInfo>();
        IEnumerator it = list.GetEnumerator();
        while (it.MoveNext())
        {
            result.add((ErrorInfo) it.get_Current());
        }
        return result;
    }

    private static List<ErrorInfo> Errors(MessageInfoList list)
    {
        // Errors are the messages whose IsWarning flag is false.
        return Messages(list).stream().filter(m -> !m.get_IsWarning()).collect(Collectors.toList());
    }

    private static List<String> Texts(MessageInfoList list)
    {
        // Puts the warning flag in front of each text, for example "true" followed by the message,
        // so two lists compare equal only if flags, texts and order all match.
        return Messages(list).stream().map(m -> m.get_IsWarning() + m.get_Message()).collect(Collectors.toList());
    }

    private static List<CommitEventArgs> Events(DbOrchestrator orch)
    {
        List<CommitEventArgs> events = new ArrayList<CommitEventArgs>();
        // The list only fills while the handler is attached, so it must be added before Validate
        // is called; earlier events are not in it.
        orch.get_BllOrchestrator().get_InteractionHandler().CommitStatus.add(events::add);
        return events;
    }

    /** Ids of the definitions whose own rules ran, in order. */
    private static List<String> Validated(List<CommitEventArgs> events)
    {
        // Only Validating events mark a definition whose own rules ran; each one is mapped to the
        // id of its placeholder.
        return events.stream().filter(e -> e.get_Status() == ValidationStatus.Validating).map(e -> e.get_PlaceHolder().get_Id()).collect(Collectors.toList());
    }

    /** The gate alone, without the database work of a real commit. */
    private static CommitController Gate(DbOrchestrator orch)
    {
        // The empty {} makes an anonymous subclass that adds nothing, so Commit runs only the base
        // controller's validation gate.
        return new CommitController(orch.get_DatabaseConnectionManager(), orch.get_SettingsService()) {};
    }

    @Test
    public void ValidateAllWalksRepositoryAndSetReportingEachBreach()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        BusinessObjectDef customer = Store(orch, Bo(new BusinessObjectDef(), "Customer", true, "Name")).get(0);
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef order = New(set, "Order", true, "Amount");
        // The empty name is the set's only error; Order and the stored Customer are valid.
        BusinessObjectDef unnamed = New(set, "", true);
        List<CommitEventArgs> events = Events(orch);

        List<ErrorInfo> errors = Errors(set.Validate(ValidationLevel.All));

        assertEquals(1, errors.size());
        assertEquals(ErrorSeverity.Critical, errors.get(0).get_Severity());
        // At level All the stored Customer is checked too. The order is the unnamed definition,
        // then Customer, then Order, and each event counts its position out of 3.
        assertEquals(List.of(unnamed.get_Id(), customer.get_Id(), order.get_Id()), Validated(events));
        assertEquals(List.of("1/3", "2/3", "3/3"), events.stream().filter(e -> e.get_Status() == ValidationStatus.Validating).map(e -> e.get_Current() + "/" + e.get_Total()).collect(Collectors.toList()));
    }

    @Test
    public void CommitRefusesSetWithErrorsCarryingWholeListAndAcceptsItMended()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        Store(orch, Bo(new BusinessObjectDef(), "Customer", true));
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef unnamed = New(set, "", true);
        // The new Customer clashes with the stored one, adding duplicate-name errors to the
        // empty-name error.
        BusinessObjectDef dup = New(set, "Customer", true);

        // In Commit(set, false, false) the second argument aborts on warnings and the third skips
        // validation, as the next case shows.
        SiteviewValidationException ex = assertThrows(SiteviewValidationException.class, () -> Gate(orch).Commit(set, false, false));
        assertTrue(ex.get_MessageInfoList().get_Count() >= 2);
        // The exception carries the same messages, with the same flags and in the same order, as a
        // new validation at level All.
        assertEquals(Texts(set.Validate(ValidationLevel.All)), Texts(ex.get_MessageInfoList()));
        SimpleCommitController scc = new SimpleCommitController(orch.get_DatabaseConnectionManager(), new ChangeMonitor(orch.get_MetaDataRepository()), orch.get_SettingsService(), orch.get_BllOrchestrator(), new SystemDefinitionManager());
        // SimpleCommitController wraps the validation failure in a SiteviewException and keeps it
        // as the cause.
        assertInstanceOf(SiteviewValidationException.class, assertThrows(SiteviewException.class, () -> scc.Commit(set, false, false)).getCause());

        // Naming the unnamed definition and renaming the duplicate clears both errors, so the gate
        // passes.
        unnamed.set_Name("Product");
        set.UpdateDefinition(unnamed);
        dup.set_Name("Client");
        set.UpdateDefinition(dup);
        assertDoesNotThrow(() -> Gate(orch).Commit(set, false, false));
    }

    @Test
    public void WarningsPassTheGateUnlessAbortOnWarningAndSkippingValidationPassesErrors()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        Store(orch, Bo(new BusinessObjectDef(), "Incident", true));
        DefinitionSet set = new DefinitionSet(orch);
        // A standard member added to a master group yields warnings only, with no errors.
        New(set, "Incident.Task", false);
        CommitController gate = Gate(orch);

        // Warnings pass while abort-on-warning is false; with it true the gate throws, and the
        // list has warnings but no errors.
        assertDoesNotThrow(() -> gate.Commit(set, false, false));
        MessageInfoList list = assertThrows(SiteviewValidationException.class, () -> gate.Commit(set, true, false)).get_MessageInfoList();
        assertTrue(list.get_HasWarnings());
        assertFalse(list.get_HasErrors());

        // The unnamed definition would be an error, yet the third argument skips validation, so
        // the gate passes even with abort-on-warning set.
        New(set, "", true);
        assertDoesNotThrow(() -> gate.Commit(set, true, true));
    }

    @Test
    public void DuplicateNamesAgainstRepositoryAndWithinSetButNeverWithItself()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        Store(orch, Bo(new BusinessObjectDef(), "Customer", true, "Name"), Bo(new BusinessObjectDef(), "Incident", true));

        DefinitionSet set = new DefinitionSet(orch);
        // Names compare without regard to case: "customer" clashes with the stored Customer.
        New(set, "customer", true);
        List<ErrorInfo> errors = Errors(set.Validate(ValidationLevel.All));
        // Each side of the pair reports the other once.
        assertEquals(2, errors.size());
        assertTrue(errors.stream().allMatch(m -> m.get_Severity() == ErrorSeverity.Critical));

        DefinitionSet within = new DefinitionSet(orch);
        New(within, "Widget", true);
        New(within, "widget", true);
        // Two new definitions clash with each other too, at NewAndModified, even though neither is
        // in the repository.
        errors = Errors(within.Validate(ValidationLevel.NewAndModified));
        assertEquals(2, errors.size());
        assertTrue(errors.stream().allMatch(m -> m.get_Severity() == ErrorSeverity.Critical));

        DefinitionSet edit = new DefinitionSet(orch);
        // Editing the stored Customer keeps its name, and the edit is not reported as a duplicate
        // of its own stored version.
        BusinessObjectDef edited = (BusinessObjectDef) edit.GetDefinitionForEditing("BusinessObjectDef", "Customer", "(Base)");
        Field field = new Field();
        field.set_Name("Phone");
        edited.AddField(field);
        edit.UpdateDefinition(edited);
        assertEquals(0, Errors(edit.Validate(ValidationLevel.All)).size());

        // A PerspectiveDef is stored, then deleted and re-created under the same name in one set;
        // the deleted one does not count as a clash.
        new DefinitionDbLiaison(orch.get_DatabaseConnectionManager()).AddDefinition(DefinitionObject.CreateFromXml("PerspectiveDef", "<PerspectiveDef ID='P1' Name='P'/>"), "en-US");
        orch.get_MetaDataRepository().Reload();
        DefinitionSet replace = new DefinitionSet(orch);
        replace.DeleteDefinition(replace.GetDefinitionForEditing("PerspectiveDef", "P", "(Base)"));
        DefinitionObject perspective = (DefinitionObject) replace.GetNewDefinitionForEditing("PerspectiveDef", "", "(Base)");
        perspective.set_Name("P");
        replace.UpdateDefinition(perspective);
        assertEquals(0, Errors(replace.Validate(ValidationLevel.All)).size());
    }

    private static List<ErrorInfo> Group(MessageInfoList list)
    {
        // Keeps only the messages raised by the group check, identified by their source string.
        return Messages(list).stream().filter(m -> m.get_Source().equals("DefinitionSet.ValidateBusObGroup")).collect(Collectors.toList());
    }

    @Test
    public void GroupMixingMasterAndStandardIsOneLowWarningWhereItsBaseIsSeen()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        Store(orch, Bo(new BusinessObjectDef(), "Incident", true), Bo(new BusinessObjectDef(), "Incident.Note", true));
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef base = (BusinessObjectDef) set.GetDefinitionForEditing("BusinessObjectDef", "Incident", "(Base)");
        // The base becomes standard while the stored Incident.Note stays master, so the group now
        // mixes both kinds.
        base.set_MasterObject(false);
        set.UpdateDefinition(base);
        // The expected text fills the GROUPNAME and TYPE tokens of the resource with the group
        // name and the resource word for standard.
        String strExpected = StringUtils.SetToken(StringUtils.SetToken(Res.get_Default().GetString("DefinitionValidation.MasterStandard"), "GROUPNAME", "Incident"), "TYPE", Res.get_Default().GetString("DefinitionValidation.Type.Standard"));
        for (ValidationLevel level : new ValidationLevel[] {ValidationLevel.All, ValidationLevel.NewAndModified})
        {
            // Both levels reach the group through the modified base, and each gives exactly one
            // Low warning for the whole group.
            List<ErrorInfo> group = Group(set.Validate(level));
            assertEquals(1, group.size(), level.toString());
            assertTrue(group.get(0).get_IsWarning());
            assertEquals(ErrorSeverity.Low, group.get(0).get_Severity());
            assertEquals(strExpected, group.get(0).get_Message());
        }

        DefinitionSet uniform = new DefinitionSet(orch);
        // Adding another master member to the all-master Incident group gives no group message.
        New(uniform, "Incident.Task", true);
        assertEquals(0, Group(uniform.Validate(ValidationLevel.All)).size());
    }

    @Test
    public void LevelNewTakesOnlyNewDefinitionsAndModifiedEveryChangedOne()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        BusinessObjectDef customer = Store(orch, Bo(new BusinessObjectDef(), "Customer", true), Bo(new BusinessObjectDef(), "Incident", true)).get(0);
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef edited = (BusinessObjectDef) set.GetDefinitionForEditing("BusinessObjectDef", "Customer", "(Base)");
        // Customer's name is cleared, while Incident is only fetched for editing and never
        // updated.
        edited.set_Name("");
        set.UpdateDefinition(edited);
        set.GetDefinitionForEditing("BusinessObjectDef", "Incident", "(Base)");
        BusinessObjectDef order = New(set, "Order", true);
        List<CommitEventArgs> events = Events(orch);

        // New checks only Order, so Customer's empty name goes unreported.
        assertEquals(0, Errors(set.Validate(ValidationLevel.New)).size());
        assertEquals(List.of(order.get_Id()), Validated(events));

        events.clear();
        // Modified checks the edited Customer and the new Order but not the untouched Incident;
        // the single error is Customer's empty name.
        assertEquals(1, Errors(set.Validate(ValidationLevel.Modified)).size());
        assertEquals(List.of(customer.get_Id(), order.get_Id()), Validated(events));
    }

    @Test
    public void ColumnMissingInDatabaseIsOneLowWarning()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        // The table is created directly with only colour, so weight is the one column missing.
        orch.get_DatabaseConnectionManager().GetAdminConnection().Execute("CREATE TABLE crate (colour varchar(255))");
        DefinitionSet set = new DefinitionSet(orch);
        New(set, "crate", true, "colour", "weight");

        List<ErrorInfo> msgs = Messages(set.Validate(ValidationLevel.All));

        // Every message is a Low warning, and weight is reported exactly once while colour is
        // never mentioned.
        assertTrue(msgs.stream().allMatch(m -> m.get_IsWarning() && m.get_Severity() == ErrorSeverity.Low), msgs.toString());
        assertEquals(1, msgs.stream().filter(m -> m.get_Message().toLowerCase().contains("weight")).count());
        assertFalse(msgs.stream().anyMatch(m -> m.get_Message().toLowerCase().contains("colour")));
    }

    @Test
    public void CancelFromProgressHandlerStopsWithOneCanceledMessage()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        Store(orch, Bo(new BusinessObjectDef(), "Customer", true), Bo(new BusinessObjectDef(), "Incident", true));
        DefinitionSet set = new DefinitionSet(orch);
        New(set, "Order", true);
        New(set, "", true);
        String strCanceled = Res.get_Default().GetString("DefinitionValidation.Canceled");
        InteractionHandler ih = orch.get_BllOrchestrator().get_InteractionHandler();
        List<CommitEventArgs> events = new ArrayList<CommitEventArgs>();
        // The handler records each event and cancels straight away, so validation stops after the
        // first definition's own rules.
        InteractionHandler.CommitStatusHandler canceller = e -> { events.add(e); ih.FireCancelOperation(); };
        ih.CommitStatus.add(canceller);
        for (ValidationLevel level : new ValidationLevel[] {ValidationLevel.All, ValidationLevel.NewAndModified})
        {
            events.clear();
            List<ErrorInfo> msgs = Messages(set.Validate(level));
            // At both levels, cancelling leaves exactly one error-level Canceled message and one
            // Validating event.
            assertEquals(1, msgs.stream().filter(m -> m.get_Message().equals(strCanceled) && !m.get_IsWarning()).count(), level.toString());
            assertEquals(1, Validated(events).size(), level.toString());
        }

        ih.CommitStatus.remove(canceller);
        // With the handler removed, the same set reports only its real error, the empty name, so
        // the earlier cancels left no trace in the set.
        List<ErrorInfo> errors = Errors(set.Validate(ValidationLevel.All));
        assertEquals(1, errors.size());
        assertNotEquals(strCanceled, errors.get(0).get_Message());
    }

    @Test
    public void ValidateDefinitionAppliesOwnRulesAtEveryCall()
    {
        DbOrchestrator orch = Siteview.TestDatabase.Start();
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef unnamed = New(set, "", true);

        // A second call reports the same single error, so the rules run again and their result is
        // not skipped after the first call.
        assertEquals(1, Errors(set.ValidateDefinition(unnamed)).size());
        assertEquals(1, Errors(set.ValidateDefinition(unnamed)).size());
    }
}
