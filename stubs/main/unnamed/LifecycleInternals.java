// Stand-in for AndroidX Lifecycle's LifecycleRegistry internals under their obfuscated names, as
// LifecycleSyncAction uses them: qt0 = the registry's sync state, af/h31 = the observer map, mt0 =
// LifecycleObserver, nt0 = LifecycleOwner, pt0 = ObserverWithState, ft0 = Lifecycle.State, et0 =
// Lifecycle.Event, qo.c0 = removeLast. Compile-level: nothing reaches them.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

interface mt0 {
}

interface nt0 {
}

// The observer map's membership test.
interface h31 {
    boolean c(Object key);
}

// Holder of the observer map.
final class af {
    public final Object a;

    af(Object a) {
        this.a = a;
    }
}

// The registry state a sync pass reads: target state h, parent states g, newEventOccurred f, observers b.
final class qt0 {
    public ft0 h;
    public final ArrayList g = new ArrayList();
    public boolean f;
    public af b;
}

// An observer with its current state; a(owner, event) dispatches the event to the observer.
abstract class pt0 {
    public ft0 a;

    abstract void a(nt0 owner, et0 event);
}

enum ft0 {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}

enum et0 {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY;

    // The state the lifecycle is in right after this event.
    ft0 a() {
        switch (this) {
            case ON_CREATE:
            case ON_STOP:
                return ft0.CREATED;
            case ON_START:
            case ON_PAUSE:
                return ft0.STARTED;
            case ON_RESUME:
                return ft0.RESUMED;
            default:
                return ft0.DESTROYED;
        }
    }
}

final class qo {
    static Object c0(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.remove(list.size() - 1);
    }
}
