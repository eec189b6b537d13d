/*
 * Ties a kind key to two positions and carries a flag, a name, three Node2 lists and a target
 * class, while subclasses supply the handler through buildHandler. The constructor routes the kind
 * through setKind, so a null kind throws before any field is set. matchesTarget combines kind,
 * resolved state, target class and an optional override into one yes-or-no answer.
 */
package app.net;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public abstract class Binding {
   private final Position start;
   private boolean flag;
   /**
    * Name of the component.
    */
   @Getter
   @Setter
   private String name;

   public boolean isFlag() {
      return flag;
   }

   public void setFlag( boolean flag ) {
      this.flag = flag;
   }

   /**
    * Both methods are final and defer to Object, so every Binding compares by identity and
    * subclasses cannot change that.
    */
   public final int hashCode() {
      return super.hashCode();
   }

   public final boolean equals( Object object ) {
      return super.equals( object );
   }

   @Getter
   protected Position parent;
   private List<Node2> others;
   @Getter
   private List<Node2> extras;
   @Getter
   private List<Node2> children;
   protected boolean resolved;
   @Getter
   private Class<? extends Object> targetClass = Object.class;
   @Getter
   private Key kind;
   protected Boolean override = null;

   public void setTargetClass( Class<? extends Object> targetClass ) {
      // The class only ever narrows: with Object stored, passing String stores String, but passing
      // Object afterwards is ignored because Object is assignable from String; a null argument
      // throws from isAssignableFrom.
      if ( !targetClass.isAssignableFrom( this.targetClass ) ) {
         this.targetClass = targetClass;
      }
   }

   public void setKind( Key kind ) {
      if ( null == kind ) {
         throw new NullPointerException( kindNullMessage() );
      }
      this.kind = kind;
   }

   // Obfuscated message for a null kind argument.
   private static String kindNullMessage() {
      long[] data = new long[] {
            -5743717337242248198L,
            -6772435758954023762L,
            -5469568287070336850L,
            -3356771709502155542L
      };
      // Four longs decode to 32 bytes, and copyOf keeps only the first 26 for the message.
      byte[] bytes = Arrays.copyOf( decode( data, -3356771709502145906L ), 26 );
      return new String( bytes, 0, 26 );
   }

   // XORs every long with the key and unpacks it into little-endian bytes.
   private static byte[] decode( long[] data, long key ) {
      byte[] bytes = new byte[data.length * 8];
      for ( int i = 0; i < data.length; i++ ) {
         for ( int j = 0; j < 8; j++ ) {
            // Shifting by j * 8 takes the j-th lowest byte first, so each long unpacks
            // little-endian.
            bytes[i * 8 + j] = ( byte ) ( ( data[i] ^ key ) >> j * 8 & 0xffL );
         }
      }
      return bytes;
   }

   public Position getOwner() {
      return start;
   }

   public Binding( Key kind, Position start, Position end ) {
      setKind( kind );
      this.start = start;
      this.parent = end;
      // Bindings start resolved, so only subclasses writing the protected field can turn off the
      // first matchesTarget shortcut.
      this.resolved = true;
   }

   public abstract Handler2 buildHandler();

   public void setChildren( List<Node2> children ) {
      this.children = children;
   }

   public List<Node2> getOthers() {
      return others;
   }

   public void setOthers( List<Node2> others ) {
      this.others = others;
   }

   public void setExtras( List<Node2> extras ) {
      this.extras = extras;
   }

   public void setOverride( Boolean override ) {
      this.override = override;
   }

   public boolean matchesTarget() {
      // A non-null override decides alone; otherwise a resolved, non-universal, non-default kind
      // with a narrowed target matches, and anything else falls back to kind.accepts.
      if ( null == override ) {
         if ( !kind.isUniversal() &&
               resolved &&
               !Object.class.equals( targetClass ) &&
               !kind.equals( Key.DEFAULT )
         ) {
            return true;
         }
         return kind.accepts( getTargetClass() );
      }
      return override;
   }
}
