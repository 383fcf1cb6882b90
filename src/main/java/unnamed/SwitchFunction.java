/*
 * Runs one of many unrelated two-argument operations, chosen by the opcode byte fixed at
 * construction. The branches complete a data store job with a failure, compare values, pack pairs
 * into lists, encode fields through Serializers with the first argument as scope, call TileHelper
 * on a Composer, forward intrinsic measurements, and merge scatter-table entries into a map. The
 * first argument is usually a scope, composer or measurable, and the second is the value to act
 * on. Each branch casts both arguments to the types it expects, so a mismatched pair throws
 * ClassCastException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

// Two-argument callback whose behaviour is chosen by the opcode byte.
public final class SwitchFunction implements SuspendAction {
    public final byte $opcode;

    public SwitchFunction(byte opcode) {
        this.$opcode = opcode;
    }

    /**
     * The index argument is not stored; only the opcode decides behaviour.
     */
    public SwitchFunction(int index, byte opcode) {
        this.$opcode = opcode;
    }

    @Override
    public final Object invoke(Object input, Object raw) {
        byte opcode = this.$opcode;
        switch (opcode) {
            case 0: {
                DataStoreScope dataStoreScope = (DataStoreScope) input;
                Throwable th = (Throwable) raw;
                dataStoreScope.getClass();
                CancellableJob cancellableJob = dataStoreScope.job;
                // A null throwable means the scope ended without a cause, so a
                // CancellationException takes its place; a non-null one is passed on unchanged.
                Throwable failure = th == null
                        ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                        : th;
                cancellableJob.complete(new ResultFailure(failure, false));
                return Unit.INSTANCE;
            }
            case 1:
                return Intrinsics.areEqual(input, raw);
            case 2: {
                Integer[] ints = new Integer[2];
                Pair pair = (Pair) raw;
                // Both IntBox values of the pair are unboxed into a two-element list in first,
                // second order.
                ints[0] = ((IntBox) pair.values.first).get();
                ints[1] = ((IntBox) pair.values.second).get();
                return CollectionsKt.listOf(ints);
            }
            case 3: {
                Map map = ((MapHolder) raw).getMap();
                // An empty map is reported as null, so callers never receive an empty map from
                // this branch.
                return !map.isEmpty() ? map : null;
            }
            case 4: {
                Named entries = (Named) raw;
                ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
                ListIterator iterator = entries.listIterator();
                while (iterator.hasNext()) {
                    names.add(((Option) iterator.next()).name());
                }
                return names;
            }
            case 5:
                // Branches 5 to 8 all pass update(1) and the composer, and ignore the second
                // argument; 8 repeats 5.
                TileHelper.addTile(ChangeFlags.update(1), (Composer) input);
                return Unit.INSTANCE;
            case 6:
                TileHelper.removeTile(ChangeFlags.update(1), (Composer) input);
                return Unit.INSTANCE;
            case 7:
                TileHelper.updateTile(ChangeFlags.update(1), (Composer) input);
                return Unit.INSTANCE;
            case 8:
                TileHelper.addTile(ChangeFlags.update(1), (Composer) input);
                return Unit.INSTANCE;
            case 9:
                return ((IntrinsicMeasurable) input).c0((Integer) raw);
            case 10:
                return ((IntrinsicMeasurable) input).Z((Integer) raw);
            case 11:
                return ((IntrinsicMeasurable) input).g((Integer) raw);
            case 12:
                return ((IntrinsicMeasurable) input).S((Integer) raw);
            case 13:
                // Unboxes the input, so a null input throws NullPointerException.
                return (Integer) input + 1;
            case 14: {
                MapTable mapTable = (MapTable) raw;
                Map map = mapTable.map;
                ScatterTable table = mapTable.table;
                // Each control long covers eight slots, one byte per slot. A slot byte below 128
                // (high bit clear) marks a live entry whose key and value share the index
                // group*8+slot.
                Object[] keys = table.keys;
                Object[] values = table.values;
                long[] control = table.control;
                // Groups 0 through last are scanned, so a control array shorter than two longs
                // skips the loop.
                int last = control.length - 2;
                if (last >= 0) {
                    int group = 0;
                    while (true) {
                        long word = control[group];
                        // Skips groups whose slots are all empty or deleted.
                        if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                            // Gives 8 slots for every group before last and 7 for the last group:
                            // with group 2 and last 2, ~(0) is -1, >>>31 gives 1, and slots
                            // becomes 7.
                            int slots = 8 - (~(group - last) >>> 31);
                            for (int slot = 0; slot < slots; slot++) {
                                if ((0xffL & word) < 128L) {
                                    // For example, group 1 and slot 3 give index 11.
                                    int index = (group << 3) + slot;
                                    Object key = keys[index];
                                    // A live entry whose saved map is empty removes its key from
                                    // the target map; otherwise it replaces the key's value.
                                    Map saved = ((Value) values[index]).getMap();
                                    if (saved.isEmpty()) {
                                        map.remove(key);
                                    } else {
                                        map.put(key, saved);
                                    }
                                }
                                // Shifts the next slot's byte into the low eight bits for the next
                                // test.
                                word >>= 8;
                            }
                            // A partial group can only be the last one, so the scan ends there.
                            if (slots != 8) {
                                break;
                            }
                        }
                        if (group == last) {
                            break;
                        }
                        group++;
                    }
                }
                return !map.isEmpty() ? map : null;
            }
            case 15:
                return raw;
            case 16: {
                Object[] objArr = new Object[2];
                Serializer scope = (Serializer) input;
                KeyedValue keyedValue = (KeyedValue) raw;
                objArr[0] = keyedValue.key;
                // The key is kept as is; only the value is encoded with the STRING saver under the
                // given scope.
                objArr[1] = Serializers.encode(keyedValue.value, Serializers.STRING, scope);
                return CollectionsKt.listOf(objArr);
            }
            case 17:
                return ((BooleanHolder) raw).value;
            case 18: {
                Float[] floatArr = new Float[2];
                Float2 floatPair = (Float2) raw;
                floatArr[0] = floatPair.first;
                floatArr[1] = floatPair.second;
                return CollectionsKt.listOf(floatArr);
            }
            case 19: {
                Object[] objArr2 = new Object[2];
                Serializer scope = (Serializer) input;
                LongPair longPair = (LongPair) raw;
                ValueSaver saver = Serializers.LONG;
                // Each long is boxed before encoding with the LONG saver.
                objArr2[0] = Serializers.encode(new LongBox(longPair.first), saver, scope);
                objArr2[1] = Serializers.encode(new LongBox(longPair.second), saver, scope);
                return CollectionsKt.listOf(objArr2);
            }
            case 20:
                return ((ValueHolder) raw).value;
            case 21: {
                Object[] objArr3 = new Object[2];
                Serializer scope = (Serializer) input;
                NameData nameData = (NameData) raw;
                objArr3[0] = nameData.name;
                objArr3[1] = Serializers.encode(nameData.data, Serializers.BYTES, scope);
                return CollectionsKt.listOf(objArr3);
            }
            case 22:
                return ((DataHolder) raw).value;
            case 23: {
                Serializer scope = (Serializer) input;
                List list = (List) raw;
                // Encodes every item in list order, so the result has the same size and order as
                // the input.
                ArrayList saved = new ArrayList<>(list.size());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    saved.add(Serializers.encode((Item) list.get(i), Serializers.ITEM, scope));
                }
                return saved;
            }
            case 24: {
                Integer[] ints = new Integer[2];
                LongHolder holder = (LongHolder) raw;
                // Splits the 64-bit value into its high and low 32-bit halves; 0x0000000500000007
                // gives [5, 7]. A low half above Integer.MAX_VALUE comes out negative.
                ints[0] = (int) (holder.value >> 32);
                ints[1] = (int) (holder.value & 0xffffffffL);
                return CollectionsKt.listOf(ints);
            }
            case 25: {
                Object[] objArr4 = new Object[3];
                Serializer scope = (Serializer) input;
                TripleRecord record = (TripleRecord) raw;
                // The first two fields are encoded with the COLOR and OFFSET savers; the third is
                // passed through unencoded.
                objArr4[0] = Serializers.encode(new ColorValue(record.first), Serializers.COLOR, scope);
                objArr4[1] = Serializers.encode(new OffsetValue(record.second), Serializers.OFFSET, scope);
                objArr4[2] = record.third;
                return CollectionsKt.listOf(objArr4);
            }
            case 26:
                return ((ValueCell) raw).value;
            case 27:
                return ((ValueSlot) raw).value;
            case 28:
                return ((ValueWrapper) raw).value;
            default:
                // Reached for every opcode not listed above, including negative bytes.
                return ((ValueContainer) raw).value;
        }
    }
}
