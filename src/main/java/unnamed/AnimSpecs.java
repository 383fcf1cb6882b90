/*
 * Holds two shared ye1 instances, each built once with its own byte tag.
 */
package unnamed;

public final class AnimSpecs {
    public static final ye1 specA = new ye1((byte) 13);
    public static final ye1 specB = new ye1((byte) 14);
}
