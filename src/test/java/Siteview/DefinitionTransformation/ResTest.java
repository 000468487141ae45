/*
 * Checks that Res returns the stored text for known keys, both through its default instance and
 * through its exception helper, and returns an unknown key unchanged.
 */
package Siteview.DefinitionTransformation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ResTest
{
    @Test
    public void GivesTextOrTheKey()
    {
        assertEquals("master", Res.get_Default().GetString("DefinitionValidation.Type.Master"));
        assertEquals("The definitions could not be committed.", Res.GetExceptionString("Commit.CommitFailed"));
        assertEquals("No.Such.Key", Res.GetExceptionString("No.Such.Key"));
    }
}
