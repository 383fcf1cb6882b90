/*
 * Walks one observer's lifecycle state toward the syncer's target state h, one event per step, for
 * a single map entry of observer to pt0 holder. direction 0 walks downward and any other value
 * walks upward. Both walks stop once the target is reached, when syncer.f is set, or when the
 * observer is no longer in syncer.b. Each event goes through observerState.a with the observers
 * owner. parentStates gains an element before each dispatch and is passed to qo.c0 after it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class LifecycleSyncAction implements Function1<Object, Object> {
    /**
     * 0 selects the downward walk, and every other byte selects the upward walk.
     */
    public final byte direction;
    public final qt0 syncer;
    public final nt0 observers;

    public LifecycleSyncAction(qt0 syncer, nt0 observers, byte direction) {
        this.direction = direction;
        this.syncer = syncer;
        this.observers = observers;
    }

    @Override
    public final Object invoke(Object obj) {
        g92 unit = g92.a;
        nt0 observers = this.observers;
        qt0 syncer = this.syncer;
        Map.Entry entry = (Map.Entry) obj;
        switch (this.direction) {
            case 0: {
                mt0 observer = (mt0) entry.getKey();
                pt0 observerState = (pt0) entry.getValue();
                // observerState.a is read again on every pass, so the loop relies on the dispatch
                // to move it. From ordinal 4 toward 2 it sends ON_PAUSE, then ON_STOP.
                while (true) {
                    ft0 state = observerState.a;
                    ft0 targetState = syncer.h;
                    ArrayList parentStates = syncer.g;
                    if (state.compareTo(targetState) <= 0 || syncer.f) {
                        return unit;
                    }
                    af observerMap = syncer.b;
                    // An observer removed during a dispatch ends the walk without any further
                    // events.
                    if (!((h31) observerMap.a).c(observer)) {
                        return unit;
                    }
                    int ordinal = observerState.a.ordinal();
                    et0 event;
                    if (ordinal == 2) {
                        event = et0.ON_DESTROY;
                    } else if (ordinal == 3) {
                        event = et0.ON_STOP;
                    } else if (ordinal == 4) {
                        event = et0.ON_PAUSE;
                    } else {
                        event = null;
                    }
                    if (event == null) {
                        break;
                    }
                    // Going down pushes the target state of the event, while going up pushes the
                    // current state.
                    parentStates.add(event.a());
                    observerState.a(observers, event);
                    qo.c0(parentStates);
                }
                // A state with no down event is passed to gf.s with this message, and null is
                // returned instead of unit.
                gf.s(observerState.a, "no event down from ");
                return null;
            }
            default: {
                mt0 observer = (mt0) entry.getKey();
                pt0 observerState = (pt0) entry.getValue();
                while (true) {
                    ft0 state = observerState.a;
                    ft0 targetState = syncer.h;
                    ArrayList parentStates = syncer.g;
                    if (state.compareTo(targetState) >= 0 || syncer.f) {
                        return unit;
                    }
                    af observerMap = syncer.b;
                    if (!((h31) observerMap.a).c(observer)) {
                        return unit;
                    }
                    parentStates.add(observerState.a);
                    int ordinal = observerState.a.ordinal();
                    et0 event;
                    // Ordinals 1, 2 and 3 step up through ON_CREATE, ON_START and ON_RESUME. Any
                    // other state ends the loop and reaches gf.s below.
                    if (ordinal == 1) {
                        event = et0.ON_CREATE;
                    } else if (ordinal == 2) {
                        event = et0.ON_START;
                    } else if (ordinal == 3) {
                        event = et0.ON_RESUME;
                    } else {
                        event = null;
                    }
                    if (event == null) {
                        break;
                    }
                    observerState.a(observers, event);
                    qo.c0(parentStates);
                }
                gf.s(observerState.a, "no event up from ");
                return null;
            }
        }
    }
}
