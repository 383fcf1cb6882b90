// Stand-in for kotlin's Function2 as the decompiled code names it (a suspend lambda taking a
// receiver and its continuation); run(continuation) calls a stored suspend action with no receiver.
package unnamed;

import kotlin.jvm.functions.Function2;

public interface SuspendAction extends Function2<Object, Object, Object> {
    default Object run(Object continuation) {
        return invoke(kotlin.Unit.INSTANCE, continuation);
    }
}
