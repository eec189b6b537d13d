/*
 * Immutable holder for two values of independent types, exposed through generated getters.
 */
package app.net;

import lombok.Getter;

public final class Pair<T, K> {

   @Getter
   private final K second;
   @Getter
   private final T first;

   public Pair( T first, K second ) {
      this.first = first;
      this.second = second;
   }
}
