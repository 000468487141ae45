// Small replacement for the .NET type System.NotSupportedException: only the members this project calls.
package system;

public class NotSupportedException extends Exception {
    public NotSupportedException(String strMessage) {
        super(strMessage);
    }
}
