/*
 * Holds three public listener lists, one per event, and a Fire method for each that calls every
 * listener in list order on the caller's thread. Callers subscribe by adding to the list directly.
 */
package Siteview.BusinessLogic;

import java.util.ArrayList;
import java.util.List;

import system.EventArgs;

/**
 * Events between the library and whoever drives it: handlers are added to the public lists.
 */
public class InteractionHandler
{
    public interface CancelOperationHandler
    {
        void Handler(EventArgs args);
    }

    public interface TableChangeHandler
    {
        void Handler(TableChangeEventArgs args);
    }

    public interface CommitStatusHandler
    {
        void Handler(CommitEventArgs args);
    }

    /**
     * The lists are final but their contents are not; a handler must not add to or remove from a
     * list while it is firing, or the for-each loop over the ArrayList throws
     * ConcurrentModificationException.
     */
    public final List<CancelOperationHandler> CancelOperation = new ArrayList<CancelOperationHandler>();
    public final List<TableChangeHandler> TableChange = new ArrayList<TableChangeHandler>();
    public final List<CommitStatusHandler> CommitStatus = new ArrayList<CommitStatusHandler>();

    /**
     * Asks a running operation, such as a validation, to stop.
     */
    public void FireCancelOperation()
    {
        for (CancelOperationHandler handler : this.CancelOperation)
        {
            // Each handler gets its own new EventArgs.
            handler.Handler(new EventArgs());
        }
    }

    public void FireTableChangeEvent(TableChangeEventArgs args)
    {
        for (TableChangeHandler handler : this.TableChange)
        {
            // The same args instance goes to every handler in turn.
            handler.Handler(args);
        }
    }

    public void FireCommitStatusEvent(CommitEventArgs args)
    {
        for (CommitStatusHandler handler : this.CommitStatus)
        {
            handler.Handler(args);
        }
    }
}
