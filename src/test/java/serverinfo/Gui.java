/*
 * Test helpers that run every lookup and check on the Swing event thread: onEdt hands work there
 * and back, waitFor polls a condition through it for up to 20 seconds, and closeDialog uses both
 * to find a showing dialog by title, read its option pane message and dispose it.
 */
package serverinfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds and drives the program's Swing components as a user would, on the event thread. */
class Gui {

    /**
     * Searches depth-first in component order and returns the first match at any depth, or null; c
     * itself is never tested.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, p);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Blocks until the task ran on the event thread; an exception it throws is rethrown on the
     * caller's thread.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    static void waitFor(BooleanSupplier cond) throws Exception {
        // Checks every 50 ms and fails with an AssertionError once 20 s pass without the condition
        // holding.
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(cond::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }

    /** Waits for the showing dialog with this title, closes it and returns its message. */
    static String closeDialog(String title) throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    dialog.set((JDialog) w);
            return dialog.get() != null;
        });
        return onEdt(() -> {
            String text = find(dialog.get(), JOptionPane.class, p -> true).getMessage().toString();
            dialog.get().dispose();
            return text;
        });
    }
}
