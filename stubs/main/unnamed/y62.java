// Stand-in for Compose's TransformedText under its obfuscated name (a type only: the result of
// vy0.p, passed to the scroll modifiers).
package unnamed;

public interface y62 {
}
