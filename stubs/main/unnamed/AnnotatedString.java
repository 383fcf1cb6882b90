// Stand-in for Compose's AnnotatedString (a type only: the text of a
// text-field value, passed to MaterializeAndFilter.filterWithValidation).
package unnamed;

public interface AnnotatedString {
}
