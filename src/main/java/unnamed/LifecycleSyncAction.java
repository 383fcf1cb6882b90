/*
 * Walks one observer's lifecycle state toward the syncer's target state h, one event per step, for
 * a single map entry of observer to ObserverWithState holder. direction 0 walks downward and any other value
 * walks upward. Both walks stop once the target is reached, when syncer.f is set, or when the
 * observer is no longer in syncer.b. Each event goes through observerState.a with the observers
 * owner. parentStates gains an element before each dispatch and loses its last one after it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class LifecycleSyncAction implements Function1<Object, Object> {
    /**
     * 0 selects the downward walk, and every other byte selects the upward walk.
     */
    public final byte direction;
    public final LifecycleRegistry syncer;
    public final LifecycleOwner observers;

    public LifecycleSyncAction(LifecycleRegistry syncer, LifecycleOwner observers, byte direction) {
        this.direction = direction;
        this.syncer = syncer;
        this.observers = observers;
    }

    @Override
    public final Object invoke(Object obj) {
        LifecycleOwner observers = this.observers;
        LifecycleRegistry syncer = this.syncer;
        Map.Entry entry = (Map.Entry) obj;
        switch (this.direction) {
            case 0: {
                LifecycleObserver observer = (LifecycleObserver) entry.getKey();
                ObserverWithState observerState = (ObserverWithState) entry.getValue();
                // observerState.a is read again on every pass, so the loop relies on the dispatch
                // to move it. From ordinal 4 toward 2 it sends ON_PAUSE, then ON_STOP.
                while (true) {
                    LifecycleState state = observerState.a;
                    LifecycleState targetState = syncer.h;
                    ArrayList parentStates = syncer.g;
                    if (state.compareTo(targetState) <= 0 || syncer.f) {
                        return Unit.INSTANCE;
                    }
                    ObserverMapHolder observerMap = syncer.b;
                    // An observer removed during a dispatch ends the walk without any further
                    // events.
                    if (!((FastSafeIterableMap) observerMap.a).c(observer)) {
                        return Unit.INSTANCE;
                    }
                    int ordinal = observerState.a.ordinal();
                    LifecycleEvent event;
                    if (ordinal == 2) {
                        event = LifecycleEvent.ON_DESTROY;
                    } else if (ordinal == 3) {
                        event = LifecycleEvent.ON_STOP;
                    } else if (ordinal == 4) {
                        event = LifecycleEvent.ON_PAUSE;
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
                    CollectionsKt.removeLast(parentStates);
                }
                // A state with no down event is passed to Failures.illegalStateFor with this message, and null is
                // returned instead of Unit.
                Failures.illegalStateFor(observerState.a, "no event down from ");
                return null;
            }
            default: {
                LifecycleObserver observer = (LifecycleObserver) entry.getKey();
                ObserverWithState observerState = (ObserverWithState) entry.getValue();
                while (true) {
                    LifecycleState state = observerState.a;
                    LifecycleState targetState = syncer.h;
                    ArrayList parentStates = syncer.g;
                    if (state.compareTo(targetState) >= 0 || syncer.f) {
                        return Unit.INSTANCE;
                    }
                    ObserverMapHolder observerMap = syncer.b;
                    if (!((FastSafeIterableMap) observerMap.a).c(observer)) {
                        return Unit.INSTANCE;
                    }
                    parentStates.add(observerState.a);
                    int ordinal = observerState.a.ordinal();
                    LifecycleEvent event;
                    // Ordinals 1, 2 and 3 step up through ON_CREATE, ON_START and ON_RESUME. Any
                    // other state ends the loop and reaches Failures.illegalStateFor below.
                    if (ordinal == 1) {
                        event = LifecycleEvent.ON_CREATE;
                    } else if (ordinal == 2) {
                        event = LifecycleEvent.ON_START;
                    } else if (ordinal == 3) {
                        event = LifecycleEvent.ON_RESUME;
                    } else {
                        event = null;
                    }
                    if (event == null) {
                        break;
                    }
                    observerState.a(observers, event);
                    CollectionsKt.removeLast(parentStates);
                }
                Failures.illegalStateFor(observerState.a, "no event up from ");
                return null;
            }
        }
    }
}
