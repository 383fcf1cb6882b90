// Stand-in for kotlinx's FlowCollector as Java implements it: emit takes the Java-visible
// Continuation, and the kotlinx form forwards to it.
package unnamed;

import kotlin.Unit;

public interface FlowCollector<T> extends kotlinx.coroutines.flow.FlowCollector<T> {
    Object emit(T value, Continuation<? super Unit> continuation);

    @Override
    default Object emit(T value, kotlin.coroutines.Continuation<? super Unit> continuation) {
        return emit(value, CoreRuntimeKt.asUnnamed(continuation));
    }
}
