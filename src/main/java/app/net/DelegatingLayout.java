/*
 * Wraps another Binding, copying its kind, owner and parent into the superclass at construction
 * and keeping it for getDelegate. buildHandler always returns the shared Handler2.anchor without
 * consulting the delegate.
 */
package app.net;

public class DelegatingLayout extends Binding {
   // Always zero; the guard loop below only proceeds while it stays zero.
   public static int decodeGuard = 0;
   private final Binding delegate;

   public Binding getDelegate() {
      return this.delegate;
   }

   public DelegatingLayout(Binding delegate) {
      super(delegate.getKind(), delegate.getOwner(), delegate.getParent());
      this.delegate = delegate;

      int guard;
      do {
         try {
            guard = decodeGuard;
         } catch (InternalError e) {
            e.printStackTrace();
            throw new IllegalStateException();
         }
      } while (guard != 0);
   }

   @Override
   public Handler2 buildHandler() {
      return Handler2.anchor;
   }
}
