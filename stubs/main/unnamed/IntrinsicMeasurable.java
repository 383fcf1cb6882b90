// Stand-in for Compose UI's IntrinsicMeasurable under the obfuscated method names: c0 = minIntrinsicWidth,
// Z = maxIntrinsicWidth, g = minIntrinsicHeight, S = maxIntrinsicHeight. Compile-level.
package unnamed;

public interface IntrinsicMeasurable {
    int c0(int height);

    int Z(int height);

    int g(int width);

    int S(int width);
}
