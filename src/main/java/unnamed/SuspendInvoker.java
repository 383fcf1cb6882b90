/*
 * For each collected event, runs a processing block on the shared dispatcher and suspends the
 * collector until that block finishes.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

// Handles each collected event in another coroutine context and suspends until it is done.
public final class SuspendInvoker implements FlowCollector {
    public static final SuspendInvoker INSTANCE = new SuspendInvoker();

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Event event = (Event) value;
        Object obj = SuspendCall.call(
                DispatcherHolder.dispatcher,
                new ProcessingBlock(event, null, (byte) 1),
                continuation);
        // While the call is pending, the suspension marker is passed up; once it finishes, Unit is
        // returned.
        if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return obj;
        }
        return Unit.INSTANCE;
    }
}
