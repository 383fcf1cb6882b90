/*
 * Holds the lookahead measure result and position for a wrapped Coordinator. Density, font scale,
 * layout direction, layout node and parent data are all read from that coordinator. Parent and
 * child links are found by converting the coordinator's parent and child with toNodeWrapper.
 * setMeasureResult records the measured size and copies alignment lines, notifying the lookahead
 * pass only when they change; placeAt stores the position and then places children.
 * getMeasureResult throws until a non-null result is set, so measuring must come before placement.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

// Lookahead counterpart of a coordinator: holds its lookahead measure result and position.
public abstract class LookaheadDelegate extends NodeWrapper implements IntrinsicMeasurable {
    public final CoordinatesWrapper coordinates;
    public final LayoutScope layoutScope;
    public MeasureResult measureResult;
    public long position;
    public final Coordinator wrappedNode;

    /**
     * Copy of the alignment lines from the last accepted result. It stays null until lines first
     * change, and is then reused.
     */
    public LinkedHashMap alignmentLines;

    @Override
    public final float getDensity() {
        return this.wrappedNode.getDensity();
    }

    @Override
    public final float getFontScale() {
        return this.wrappedNode.getFontScale();
    }


    public LookaheadDelegate(Coordinator coordinator) {
        this.wrappedNode = coordinator;
        this.position = 0L;
        this.coordinates = new CoordinatesWrapper(this);
        this.layoutScope = new LayoutScope();
    }

    @Override
    public final MeasureResult getMeasureResult() {
        MeasureResult measureResult = this.measureResult;
        if (measureResult == null) {
            throw Util.stateError("LookaheadDelegate has not been measured yet when measureResult is requested.");
        }
        return measureResult;
    }

    @Override
    public final LayoutCoordinates getCoordinates() {
        return this.coordinates;
    }

    @Override
    public final LayoutDirection getLayoutDirection() {
        return this.wrappedNode.layoutNode.layoutDirection;
    }

    @Override
    public final LayoutCoordinator getLayoutNode() {
        return this.wrappedNode.layoutNode;
    }

    @Override
    public final NodeWrapper getPrevious() {
        Coordinator parent = this.wrappedNode.parent;
        if (parent != null) {
            return parent.toNodeWrapper();
        }
        return null;
    }

    @Override
    public final NodeWrapper getChild() {
        Coordinator child = this.wrappedNode.child;
        if (child != null) {
            return child.toNodeWrapper();
        }
        return null;
    }

    @Override
    public final long getPosition() {
        return this.position;
    }

    @Override
    public final void placeSelf() {
        // Places at the stored position with a zero float and no layer block.
        placeAt(this.position, 0.0f, (ClickHandler) null);
    }

    public void placeChildren() {
        getMeasureResult().placeChildren();
    }

    public final void setPosition(long j) {
        // The lookahead pass and the position-change callback are notified only when the position
        // really changes.
        if (!OffsetUtils.equal(this.position, j)) {
            this.position = j;
            Coordinator coordinator = this.wrappedNode;
            LookaheadPass lookaheadPass = coordinator.layoutNode.layoutDelegate.lookaheadPass;
            if (lookaheadPass != null) {
                lookaheadPass.notifyChildrenOfPlacement();
            }
            NodeWrapper.onPositionChanged(coordinator);
        }
        // While the delegate is not yet placed, alignment is recomputed from the current result;
        // this throws if no result has been set.
        if (!this.isPlaced) {
            updateAlignment(getMeasureResult());
        }
    }

    // Sums positions up the lookahead chain until the given ancestor is reached.
    public final long distanceTo(LookaheadDelegate ancestor, boolean excludingMotionFrame) {
        LookaheadDelegate current = this;
        long offset = 0L;
        while (!current.equals(ancestor)) {
            if (!current.placedUnderMotionFrame || !excludingMotionFrame) {
                offset = OffsetUtils.plus(offset, current.position);
            }
            Coordinator parent = current.wrappedNode.parent;
            parent.getClass();
            current = parent.toNodeWrapper();
            current.getClass();
        }
        return offset;
    }

    public final void setMeasureResult(MeasureResult measureResult) {
        if (measureResult != null) {
            // Packs width into the high 32 bits and height into the low 32 bits; width 10 and
            // height 20 give (10<<32)|20. A null result gives size 0.
            setMeasuredSize((((long) measureResult.getWidth()) << 32) | (measureResult.getHeight() & 4294967295L));
        } else {
            setMeasuredSize(0L);
        }
        if (!Intrinsics.areEqual(this.measureResult, measureResult) && measureResult != null) {
            Map map = this.alignmentLines;
            // Notifies only when at least one side has lines and the two sets differ, so repeated
            // empty results cause no change events.
            if ((map != null && !map.isEmpty() || !measureResult.getAlignmentLines().isEmpty())
                    && !Intrinsics.areEqual(measureResult.getAlignmentLines(), this.alignmentLines)) {
                LookaheadPass lookaheadPass = this.wrappedNode.layoutNode.layoutDelegate.lookaheadPass;
                // A lookahead pass must exist here; a null one throws.
                lookaheadPass.getClass();
                lookaheadPass.alignments.onAlignmentsChanged();
                LinkedHashMap map2 = this.alignmentLines;
                if (map2 == null) {
                    map2 = new LinkedHashMap<>();
                    this.alignmentLines = map2;
                }
                // The map is cleared and refilled rather than replaced, so the instance stays the
                // same.
                map2.clear();
                map2.putAll(measureResult.getAlignmentLines());
            }
        }
        // Assigned last so that the comparisons above still see the previous result.
        this.measureResult = measureResult;
    }

    @Override
    public final boolean hasMeasureResult() {
        return this.measureResult != null;
    }

    @Override
    public final boolean isLookingAhead() {
        return true;
    }

    @Override
    public final void placeAt(long j, float f, ClickHandler layerBlock) {
        setPosition(j);
        // A shallow placement updates only the position and does not place children.
        if (this.isShallow) {
            return;
        }
        placeChildren();
    }

    @Override
    public final Object getParentData() {
        return this.wrappedNode.getParentData();
    }
}
