package Siteview.BusinessLogic;

import Siteview.IDefinition;
import Siteview.MessageInfoList;
import Siteview.PlaceHolder;

/**
 * A definition that checks itself. Each check leaves its findings in get_MessageList() and
 * answers whether it found a problem.
 */
public interface IValidateDefinition
{
    MessageInfoList get_MessageList();

    boolean ReportConflicts(IDefinition def, IValidationSources sources);

    boolean ReportConflicts(PlaceHolder holder);

    boolean Validate(Object context, IValidationSources sources);
}
