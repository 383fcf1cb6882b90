/*
 * The type converters the block log DAO needs (Room's getRequiredConverters): none.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class BlockLogDaoFactory {
    public static final List<Object> INSTANCE = Collections.emptyList();

    private BlockLogDaoFactory() {
    }
}
