// Stand-in for Compose runtime internals: ChangeFlags.update = updateChangedFlags, Scheduler.render =
// the restartable composable that IndexedFunction re-invokes, StateRecord, MutableVector and an
// animation spec (AnimationSpec).
// Compile-level: nothing reaches them.
package unnamed;

final class ChangeFlags {
    private static final int LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001_0;
    private static final int HIGH_BITS = LOW_BITS << 1;
    private static final int CHANGED_MASK = ~(LOW_BITS | HIGH_BITS);

    // Turns the "same" bits of a restart's changed flags into "different" bits, as a recomposition
    // from a restart must treat its arguments as possibly changed.
    static int update(int flags) {
        int low = flags & LOW_BITS;
        int high = flags & HIGH_BITS;
        return (flags & CHANGED_MASK) | (low | (high >> 1)) | ((low << 1) & high);
    }
}

final class Scheduler {
    // The composable that IndexedFunction restarts; its body is not part of this app, so it emits
    // nothing.
    static void render(int slot, long key, Composer composer, int changed) {
    }
}

// A snapshot state record: the id of the snapshot it belongs to; a copies another record's value,
// b makes a copy for another snapshot.
abstract class StateRecord {
    public final long key;

    StateRecord(long key) {
        this.key = key;
    }

    public abstract void a(StateRecord other);

    public abstract StateRecord b(long key);
}

// A growable array: g holds the items, h the count; d removes and returns the item at an index.
final class MutableVector {
    public Object[] g;
    public int h;

    MutableVector(int capacity) {
        this.g = new Object[capacity];
    }

    Object d(int index) {
        if (index < 0 || index >= h) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + h);
        }
        Object item = g[index];
        System.arraycopy(g, index + 1, g, index, h - index - 1);
        h--;
        g[h] = null;
        return item;
    }
}

// An animation spec chosen by its tag.
final class AnimationSpec {
    public final byte tag;

    AnimationSpec(byte tag) {
        this.tag = tag;
    }
}
