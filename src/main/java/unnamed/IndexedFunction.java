/*
 * Restart callback that treats its first argument as a Composer and calls Scheduler.render with
 * the captured slot number and key, using flags built from the group id. Both opcode branches do
 * the same thing.
 */
package unnamed;

import kotlin.Unit;

// Restart callback that calls a composable again with its captured arguments.
public final class IndexedFunction implements SuspendAction {
    public final byte $opcode;
    public final int $slotNumber;
    public final long $key;
    public final int $groupId;

    /**
     * Arguments arrive as slot number, key, group id and then opcode.
     */
    public IndexedFunction(int i, long j2, int i2, byte b) {
        this.$opcode = b;
        this.$slotNumber = i;
        this.$key = j2;
        this.$groupId = i2;
    }

    @Override
    public final Object invoke(Object input, Object raw) {
        byte opcode = this.$opcode;
        Composer composer = (Composer) input;
        // Sets the low bit of the group id: 6 becomes 7, and an odd value is unchanged.
        int flags = this.$groupId | 1;
        switch (opcode) {
            case 0:
                Scheduler.render(this.$slotNumber, this.$key, composer, ChangeFlags.update(flags));
                return Unit.INSTANCE;
            default:
                Scheduler.render(this.$slotNumber, this.$key, composer, ChangeFlags.update(flags));
                return Unit.INSTANCE;
        }
    }
}
