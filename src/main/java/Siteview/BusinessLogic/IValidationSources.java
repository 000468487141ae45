package Siteview.BusinessLogic;

import Siteview.SerializableDef;

/**
 * Where a validation runs: each definition that validates itself is recorded here.
 */
public interface IValidationSources
{
    void AddValidateObject(SerializableDef def);
}
