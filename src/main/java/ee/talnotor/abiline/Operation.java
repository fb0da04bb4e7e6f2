package ee.talnotor.abiline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/** Thread-bound cancellation token with registered stop actions. */
final class Operation {
    private static final ThreadLocal<Operation> CURRENT = new ThreadLocal<>();
    volatile boolean cancelled;
    private final List<Runnable> close = new ArrayList<>();

    /**
     * Checks right after binding, so an operation cancelled before it is entered fails at once
     * instead of starting work.
     */
    void enter() { CURRENT.set(this); check(); }
    void leave() {
        CURRENT.remove();
        // Registered actions that never ran are dropped here; a later cancel() then has nothing to
        // stop.
        synchronized (this) { close.clear(); }
    }
    static void check() {
        Operation op = CURRENT.get();
        // With no current operation, only the thread's interrupt flag counts.
        if (Thread.currentThread().isInterrupted() || (op != null && op.cancelled)) throw new CancellationException();
    }
    /** Registers a stop action for the current operation; throws if the
     * operation is already cancelled, so the action is never left unregistered. */
    static void register(Runnable stop) {
        Operation op = CURRENT.get();
        if (op == null) return;
        synchronized (op) {
            // cancel() sets the flag under this same lock, so the action either lands in cancel's
            // copy or this call throws.
            check();
            op.close.add(stop);
        }
    }
    void cancel() {
        List<Runnable> copy;
        synchronized (this) {
            // A repeated cancel returns here, so each stop action runs at most once.
            if (cancelled) return;
            cancelled = true;
            copy = new ArrayList<>(close);
            close.clear();
        }
        // Run the stop actions on a daemon thread so cancel() does not block.
        Thread shutdown = new Thread(() -> {
            for (Runnable r : copy) {
                // One failing action must not keep the later ones from running.
                try { r.run(); } catch (Exception ignored) {}
            }
        }, "cancel-network");
        shutdown.setDaemon(true);
        shutdown.start();
    }
}
