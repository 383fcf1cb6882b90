// Stand-in for Compose's TransformedText (a type only: the result of
// MaterializeAndFilter.filterWithValidation, passed to the scroll modifiers).
package unnamed;

public interface TransformedText {
}
