/*
 * Holds one Scope; the constructor rejects null by dereferencing it.
 */
package unnamed;

public final class ScopeHolder {
   public final Scope scope;

   public ScopeHolder(Scope scope) {
      scope.getClass();
      this.scope = scope;
   }
}
