// Stand-in for AndroidX Lifecycle's LifecycleRegistry internals as LifecycleSyncAction uses them: the
// registry's sync state, the observer map (ObserverMapHolder, FastSafeIterableMap), LifecycleObserver,
// LifecycleOwner, ObserverWithState, Lifecycle.State (LifecycleState) and Lifecycle.Event (LifecycleEvent).
// Compile-level: nothing reaches them.
package unnamed;

import java.util.ArrayList;

interface LifecycleObserver {
}

interface LifecycleOwner {
}

// The observer map's membership test.
interface FastSafeIterableMap {
    boolean c(Object key);
}

// Holder of the observer map.
final class ObserverMapHolder {
    public final Object a;

    ObserverMapHolder(Object a) {
        this.a = a;
    }
}

// The registry state a sync pass reads: target state h, parent states g, newEventOccurred f, observers b.
final class LifecycleRegistry {
    public LifecycleState h;
    public final ArrayList g = new ArrayList();
    public boolean f;
    public ObserverMapHolder b;
}

// An observer with its current state; a(owner, event) dispatches the event to the observer.
abstract class ObserverWithState {
    public LifecycleState a;

    abstract void a(LifecycleOwner owner, LifecycleEvent event);
}

enum LifecycleState {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}

enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY;

    // The state the lifecycle is in right after this event.
    LifecycleState a() {
        switch (this) {
            case ON_CREATE:
            case ON_STOP:
                return LifecycleState.CREATED;
            case ON_START:
            case ON_PAUSE:
                return LifecycleState.STARTED;
            case ON_RESUME:
                return LifecycleState.RESUMED;
            default:
                return LifecycleState.DESTROYED;
        }
    }
}
