// Stand-in for Compose's VisualTransformation (a type that ListSection
// stores and MaterializeAndFilter.filterWithValidation takes), with the static b() that ResettableViewModel calls after removing an item.
// Compile-level: nothing reaches it.
package unnamed;

public interface VisualTransformation {
    // No transformation state is kept, so there is nothing to reset.
    static void b() {
    }
}
