// Small replacement for the .NET type System.Resources.MissingManifestResourceException: only the members this project calls.
package system.Resources;

public class MissingManifestResourceException extends system.Exception {
    public MissingManifestResourceException(String strMessage) {
        super(strMessage);
    }
}
