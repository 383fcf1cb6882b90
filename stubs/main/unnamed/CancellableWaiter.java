// Stand-in for kotlinx's CancellableContinuationImpl as a state-flow collector parks it.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public class CancellableWaiter<T> extends CancellableContinuationImpl<T> {
    public CancellableWaiter(int resumeMode, Continuation<? super T> delegate) {
        // Takes resumeMode first, the reverse of kotlinx's constructor order.
        super(delegate, resumeMode);
    }

    public final void prepareCancellation() {
        initCancellability();
    }

    public final Object resultOrSuspend() {
        return getResult();
    }
}
