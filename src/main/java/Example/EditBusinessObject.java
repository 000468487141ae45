/*
 * Adds fields to a business object and carries the edit through to the database. It takes the
 * stored definition named by the first argument, or starts a new one under that name, and adds the
 * other arguments as fields. The edit goes into a definition set, which is saved to a temporary
 * XML file and read into a second set. That second set is validated and then committed. Status is
 * printed before and after the commit, and table progress is printed while it runs.
 */
package Example;

import java.io.File;
import java.io.IOException;

import Siteview.BusinessLogic.BusinessObjectDef;
import Siteview.BusinessLogic.Field;
import Siteview.BusinessLogic.SystemDefinitionManager;
import Siteview.ChangeManager.ChangeMonitor;
import Siteview.DefinitionTransformation.DefinitionSet;
import Siteview.DefinitionTransformation.SimpleCommitController;
import Siteview.ErrorInfo;
import Siteview.FileSettings;
import Siteview.Server.DbOrchestrator;
import Siteview.SiteviewException;
import Siteview.ValidationLevel;

import system.Collections.IEnumerator;

/**
 * Adds fields to a business object, new or stored, through a definition set: the set goes to an
 * XML file and back, is validated and committed. Arguments: the business object's name, then the
 * fields to add.
 */
public class EditBusinessObject
{
    public static void main(String[] args) throws IOException
    {
        // With no arguments the name is empty, and that empty string is used both for the look-up
        // and as the new definition's name.
        String strName = (args.length > 0) ? args[0] : "";
        DbOrchestrator orch = new DbOrchestrator(new FileSettings());
        DefinitionSet set = new DefinitionSet(orch);
        BusinessObjectDef def = (BusinessObjectDef) set.GetDefinitionForEditing("BusinessObjectDef", strName, "(Base)");
        // Null means the set returned no definition of this type and name in "(Base)", so a new
        // one is started and given the name.
        if (def == null)
        {
            // A new definition in "(Base)" with an empty category; its name is set on the next
            // line.
            def = (BusinessObjectDef) set.GetNewDefinitionForEditing("BusinessObjectDef", "", "(Base)");
            def.set_Name(strName);
        }
        // Starts at 1 because args[0] is the object's name; a name already present as a field or
        // subfield is skipped, so repeating an argument adds only one field.
        for (int i = 1; i < args.length; i++)
        {
            if (def.GetFieldOrSubfield(args[i]) == null)
            {
                Field field = new Field();
                field.set_Name(args[i]);
                def.AddField(field);
            }
        }
        // Stores the edit in the set; the file saved next is written from the set.
        set.UpdateDefinition(def);

        File file = File.createTempFile("DefinitionSet", ".xml");
        set.Save(file.getPath());
        // A fresh set on the same orchestrator, so what gets validated and committed is what the
        // XML file held.
        DefinitionSet loaded = new DefinitionSet(orch);
        loaded.Load(file.getPath());
        System.out.println("Saved to and loaded from " + file.getPath());
        // Status as the loaded set reports it, before any commit.
        System.out.println("Status: " + loaded.GetDefinitionStatusByName("BusinessObjectDef", strName).get_Status());
        // Every ErrorInfo is printed as a warning or an error, and the commit below is tried
        // either way.
        IEnumerator it = loaded.Validate(ValidationLevel.All).GetEnumerator();
        while (it.MoveNext())
        {
            ErrorInfo info = (ErrorInfo) it.get_Current();
            System.out.println((info.get_IsWarning() ? "Warning: " : "Error: ") + info.get_Message());
        }

        // Registered before the commit so table progress prints while the commit runs.
        orch.get_BllOrchestrator().get_InteractionHandler().TableChange.add(e -> System.out.println("Table " + e.get_TableName() + ": " + e.get_Type() + " (" + e.get_Current() + " of " + e.get_Total() + ")"));
        try
        {
            // The controller is built from the orchestrator's services, and Commit is given the
            // loaded set, not the one edited above.
            new SimpleCommitController(orch.get_DatabaseConnectionManager(), new ChangeMonitor(orch.get_MetaDataRepository()), orch.get_SettingsService(), orch.get_BllOrchestrator(), new SystemDefinitionManager()).Commit(loaded);
        }
        catch (SiteviewException e)
        {
            // A SiteviewException from the commit is printed rather than thrown, so the final
            // status line still runs.
            System.out.println("Nothing committed: " + e.getMessage());
        }
        // A new set asks again, so this shows the status after the commit attempt.
        System.out.println("Status now: " + new DefinitionSet(orch).GetDefinitionStatusByName("BusinessObjectDef", strName).get_Status());
    }
}
