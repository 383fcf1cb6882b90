/*
 * A long value stored under a key. a copies another record's value in place, and b clones this
 * value under a new key.
 */
package unnamed;

public final class LongValueRecord extends StateRecord {
    public long value;

    public LongValueRecord(long key, long value) {
        super(key);
        this.value = value;
    }

    @Override
    public final void a(StateRecord other) {
        this.value = ((LongValueRecord) other).value;
    }

    @Override
    public final StateRecord b(long key) {
        return new LongValueRecord(key, this.value);
    }
}
