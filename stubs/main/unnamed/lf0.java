// Stand-in for kotlin's Function3 under its obfuscated name: invoke is named c.
package unnamed;

import kotlin.jvm.functions.Function3;

public interface lf0 extends Function3<Object, Object, Object, Object> {
    Object c(Object a, Object b, Object c);

    @Override
    default Object invoke(Object a, Object b, Object c) {
        return c(a, b, c);
    }
}
