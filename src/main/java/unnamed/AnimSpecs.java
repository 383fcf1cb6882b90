/*
 * Holds two shared AnimationSpec instances, each built once with its own byte tag.
 */
package unnamed;

public final class AnimSpecs {
    public static final AnimationSpec specA = new AnimationSpec((byte) 13);
    public static final AnimationSpec specB = new AnimationSpec((byte) 14);
}
