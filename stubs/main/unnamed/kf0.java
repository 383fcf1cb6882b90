// Stand-in for kotlin's Function2 under its obfuscated name: invoke is named f.
package unnamed;

public interface kf0 extends SuspendAction {
    Object f(Object a, Object b);

    @Override
    default Object invoke(Object a, Object b) {
        return f(a, b);
    }
}
