/*
 * All instances are equal to each other, share one constant hash and print one fixed name, so any
 * instance matches any other.
 */
package unnamed;

public final class InvalidationTrackerRefreshName extends ContextElementBase {
    public static final CoroutineNameKey Key = new CoroutineNameKey((byte) 5);

    public InvalidationTrackerRefreshName(ContextKey dispatcher) {
        super(dispatcher);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof InvalidationTrackerRefreshName);
    }

    @Override
    public final int hashCode() {
        return 1115242006;
    }

    @Override
    public final String toString() {
        return "CoroutineName(Room Invalidation Tracker Refresh)";
    }
}
