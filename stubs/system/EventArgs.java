// Small replacement for the .NET type System.EventArgs: only the members this project calls.
package system;

public class EventArgs {
    public EventArgs() {
    }
}
