// Small replacement for the .NET type System.ArgumentNullException: only the members this project calls.
package system;

public class ArgumentNullException extends Exception {
    public ArgumentNullException(String strParamName) {
        super(strParamName);
    }
}
