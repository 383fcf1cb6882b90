// Stand-in for Compose's AnnotatedString under its obfuscated name (a type only: the text of a
// text-field value, passed to vy0.p).
package unnamed;

public interface vb {
}
