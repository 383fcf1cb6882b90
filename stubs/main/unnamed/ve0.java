// Stand-in for kotlin's Function0 under its obfuscated name.
package unnamed;

import kotlin.jvm.functions.Function0;

public interface ve0 extends Function0<Object> {
}
