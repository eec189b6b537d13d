package app.net;

import lombok.Getter;
import lombok.Setter;

/**
 * Denotes the basic, atomic model element.
 */
@Deprecated
public abstract class Element implements Copyable<Element> {
   /**
    * Free-form label; not used by the rendering methods.
    */
   @Getter
   @Setter
   protected String label;

   /**
    * Returns the nesting rank of the element.
    *
    * @return the element's nesting rank.
    */
   public abstract int getRank();

   /**
    * Returns the weight of the element.
    *
    * @return the element's weight.
    */
   public abstract int getWeight();

   /**
    * Returns the element's textual representation for the specified depth.
    *
    * @param depth allowed recursion depth;
    * @return the element's textual representation.
    */
   public abstract String render( int depth );

   /**
    * Returns the textual representation of the element, which is the equivalent to the invocation
    * of the {@code render( -1 )} method.
    *
    * @return the element's textual representation;
    */
   public String toString() {
      // A depth of -1 is the convention for an unbounded rendering.
      return render( -1 );
   }
}
