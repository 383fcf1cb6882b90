// Stand-in for Compose UI's layout-node internals that LookaheadDelegate uses (NodeCoordinator,
// LayoutNode and its lookahead pass delegate, MeasureResult, LayoutCoordinates, IntOffset helpers).
// Compile-level: nothing reaches them.
package unnamed;

import java.util.Map;

interface LayoutCoordinates {
}

// LayoutCoordinates view of a lookahead delegate.
final class CoordinatesWrapper implements LayoutCoordinates {
    public final LookaheadDelegate delegate;

    CoordinatesWrapper(LookaheadDelegate delegate) {
        this.delegate = delegate;
    }
}

// Placement scope handed to children.
final class LayoutScope {
}

interface MeasureResult {
    int getWidth();

    int getHeight();

    Map getAlignmentLines();

    void placeChildren();
}

// A node coordinator: its layout node, the coordinator chain and what it reads from the node.
abstract class Coordinator {
    public LayoutCoordinator layoutNode;
    public Coordinator parent;
    public Coordinator child;

    abstract float getDensity();

    abstract float getFontScale();

    abstract LookaheadDelegate toNodeWrapper();

    abstract Object getParentData();
}

// The layout node: its direction and its layout delegate.
final class LayoutCoordinator {
    public LayoutDirection layoutDirection = LayoutDirection.Ltr;
    public final Delegate layoutDelegate = new Delegate();

    static final class Delegate {
        public LookaheadPass lookaheadPass;
    }
}

// The lookahead pass delegate of a layout node.
abstract class LookaheadPass {
    public final Alignments alignments = new Alignments();

    abstract void notifyChildrenOfPlacement();

    // Alignment-lines owner: a change marks them dirty so they are recomputed.
    static final class Alignments {
        public boolean dirty;

        void onAlignmentsChanged() {
            dirty = true;
        }
    }
}

enum LayoutDirection {
    Ltr,
    Rtl
}

// The placement layer block (a graphics-layer lambda).
interface ClickHandler {
}

// IntOffset arithmetic on packed longs: x in the high and y in the low 32 bits.
final class OffsetUtils {
    static boolean equal(long a, long b) {
        return a == b;
    }

    static long plus(long a, long b) {
        int x = (int) (a >> 32) + (int) (b >> 32);
        int y = (int) a + (int) b;
        return ((long) x << 32) | (y & 0xffffffffL);
    }
}
