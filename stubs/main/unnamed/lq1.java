// Stand-in for Compose's VisualTransformation under its obfuscated name (a type that ListSection
// stores and vy0.p takes), with the static b() that ResettableViewModel calls after removing an item.
// Compile-level: nothing reaches it.
package unnamed;

public interface lq1 {
    // No transformation state is kept, so there is nothing to reset.
    static void b() {
    }
}
