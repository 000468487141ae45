// Small replacement for the .NET type System.Exception: only the members this project calls.
package system;

public class Exception extends RuntimeException {
    public Exception() {
        super();
    }

    public Exception(String strMessage) {
        super(strMessage);
    }

    public Exception(String strMessage, Throwable cause) {
        super(strMessage, cause);
    }
}
