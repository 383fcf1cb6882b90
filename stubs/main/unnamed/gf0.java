// Stand-in for kotlin's Function1 under its obfuscated name: invoke is named i.
package unnamed;

import kotlin.jvm.functions.Function1;

public interface gf0 extends Function1<Object, Object> {
    Object i(Object a);

    @Override
    default Object invoke(Object a) {
        return i(a);
    }
}
