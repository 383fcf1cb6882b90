// Stand-in for Compose UI's LookaheadCapablePlaceable (the base of LookaheadDelegate): the members
// LookaheadDelegate overrides or calls. Compile-level: nothing reaches it.
package unnamed;

public abstract class NodeWrapper {
    public boolean isPlaced;
    public boolean isShallow;
    public boolean placedUnderMotionFrame;
    /** Width in the high and height in the low 32 bits. */
    protected long measuredSize;

    public abstract float getDensity();

    public abstract float getFontScale();

    public abstract MeasureResult getMeasureResult();

    public abstract LayoutCoordinates getCoordinates();

    public abstract LayoutDirection getLayoutDirection();

    public abstract LayoutCoordinator getLayoutNode();

    public abstract NodeWrapper getPrevious();

    public abstract NodeWrapper getChild();

    public abstract long getPosition();

    public abstract void placeSelf();

    public abstract boolean hasMeasureResult();

    public abstract boolean isLookingAhead();

    public abstract void placeAt(long position, float zIndex, ClickHandler layerBlock);

    public abstract Object getParentData();

    public abstract void updateAlignment(MeasureResult result);

    protected void setMeasuredSize(long size) {
        this.measuredSize = size;
    }

    // No placement listeners are registered in this stand-in, so there is no one to tell.
    static void onPositionChanged(Coordinator coordinator) {
    }
}
