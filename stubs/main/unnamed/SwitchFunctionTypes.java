// Stand-in for the library types whose lambdas SwitchFunction stands for: DataStore's scope holder
// (DataStoreScope), Compose's Saver machinery (Serializer = SaverScope, ValueSaver = Saver,
// Serializers.encode = save(value, saver, scope), and the holders of the values the savers split
// up), androidx.collection's scatter map (MapTable/ScatterTable) and small value holders.
// Compile-level: nothing reaches them.
package unnamed;

import java.util.List;
import java.util.Map;

final class DataStoreScope {
    public final CancellableJob job;

    DataStoreScope(CancellableJob job) {
        this.job = job;
    }
}

// A pair whose halves are read as fields.
final class Pair {
    public final Values values;

    Pair(Values values) {
        this.values = values;
    }

    static final class Values {
        public final Object first;
        public final Object second;

        Values(Object first, Object second) {
            this.first = first;
            this.second = second;
        }
    }
}

final class IntBox {
    private final int value;

    IntBox(int value) {
        this.value = value;
    }

    int get() {
        return value;
    }
}

interface MapHolder {
    Map getMap();
}

interface Option {
    String name();
}

interface Named extends List<Option> {
}

interface Value {
    Map getMap();
}

// A scatter map's storage: keys and values by slot, control bytes packed eight to a long.
final class ScatterTable {
    public final Object[] keys;
    public final Object[] values;
    public final long[] control;

    ScatterTable(Object[] keys, Object[] values, long[] control) {
        this.keys = keys;
        this.values = values;
        this.control = control;
    }
}

final class MapTable {
    public final Map map;
    public final ScatterTable table;

    MapTable(Map map, ScatterTable table) {
        this.map = map;
        this.table = table;
    }
}

// SaverScope: decides what the saved-state registry can store.
interface Serializer {
}

// Saver: turns a value into a form the registry can store.
interface ValueSaver {
    Object save(Serializer scope, Object value);
}

final class Serializers {
    static final ValueSaver STRING = (scope, value) -> value.toString();
    static final ValueSaver LONG = (scope, value) -> ((LongBox) value).value;
    static final ValueSaver BYTES = (scope, value) -> value;
    static final ValueSaver ITEM = (scope, value) -> value;
    static final ValueSaver COLOR = (scope, value) -> ((ColorValue) value).value;
    static final ValueSaver OFFSET = (scope, value) -> ((OffsetValue) value).value;

    // A null value is saved as false, as Compose's save() does.
    static Object encode(Object value, ValueSaver saver, Serializer scope) {
        return value == null ? Boolean.FALSE : saver.save(scope, value);
    }
}

final class KeyedValue {
    public final Object key;
    public final Object value;

    KeyedValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}

interface Item {
}

final class LongBox {
    public final long value;

    LongBox(long value) {
        this.value = value;
    }
}

final class ColorValue {
    public final long value;

    ColorValue(long value) {
        this.value = value;
    }
}

final class OffsetValue {
    public final long value;

    OffsetValue(long value) {
        this.value = value;
    }
}

final class BooleanHolder {
    public final boolean value;

    BooleanHolder(boolean value) {
        this.value = value;
    }
}

final class Float2 {
    public final Float first;
    public final Float second;

    Float2(Float first, Float second) {
        this.first = first;
        this.second = second;
    }
}

final class LongPair {
    public final long first;
    public final long second;

    LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}

final class LongHolder {
    public final long value;

    LongHolder(long value) {
        this.value = value;
    }
}

final class TripleRecord {
    public final long first;
    public final long second;
    public final Object third;

    TripleRecord(long first, long second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}

final class NameData {
    public final Object name;
    public final Object data;

    NameData(Object name, Object data) {
        this.name = name;
        this.data = data;
    }
}

final class ValueHolder {
    public final Object value;

    ValueHolder(Object value) {
        this.value = value;
    }
}

final class DataHolder {
    public final Object value;

    DataHolder(Object value) {
        this.value = value;
    }
}

final class ValueCell {
    public final Object value;

    ValueCell(Object value) {
        this.value = value;
    }
}

final class ValueSlot {
    public final Object value;

    ValueSlot(Object value) {
        this.value = value;
    }
}

final class ValueWrapper {
    public final Object value;

    ValueWrapper(Object value) {
        this.value = value;
    }
}

final class ValueContainer {
    public final Object value;

    ValueContainer(Object value) {
        this.value = value;
    }
}
