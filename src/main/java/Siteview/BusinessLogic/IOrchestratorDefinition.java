package Siteview.BusinessLogic;

import Siteview.IDefinition;

/**
 * A definition whose copies must resolve references through a given orchestrator.
 */
public interface IOrchestratorDefinition
{
    IDefinition Clone(BllOrchestrator orch);

    IDefinition CloneForEdit(BllOrchestrator orch);
}
