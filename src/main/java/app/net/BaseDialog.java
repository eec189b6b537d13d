package app.net;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JPanel;

import lombok.NonNull;
import lombok.val;

/**
 * Base class for platform dialog classes.
 */
public abstract class BaseDialog extends JDialog {
   protected final Font font;

   public BaseDialog( @NonNull Window window ) {
      // The super call must come first, so a Frame or Dialog owner gives a modal dialog it owns,
      // any other window (which cannot own a dialog) an ownerless, non-modal one, and a null
      // window reaches the super call before the explicit check throws.
      super( window instanceof Frame || window instanceof Dialog ? window : null,
            window instanceof Frame || window instanceof Dialog ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS );
      if ( null == window ) {
         throw new NullPointerException( windowNullMessage() );
      }
      // Font size is fixed at 18 points, derived from the frame's base font when the owner is an
      // AppFrame, otherwise from the dialog's content pane font (the dialog's own is still null).
      this.font = window instanceof AppFrame ?
            ( ( AppFrame ) window ).getBaseFont().deriveFont( 18f ) :
            getContentPane().getFont().deriveFont( 18f );
   }

   // Obfuscated message for a null window argument.
   private static String windowNullMessage() {
      long[] data = new long[] {
            -8341496373299172715L,
            -9117517506857899114L,
            -8545554465865456187L,
            -7605355858253616247L,
            -1937258964629838395L
      };
      // The decoded buffer holds 40 bytes for five longs; only the first 37 form the message, the
      // trailing bytes are dropped.
      byte[] bytes = Arrays.copyOf( decode( data, -1937258879201489947L ), 37 );
      return new String( bytes, 0, 37 );
   }

   // Obfuscated message for a null content factory argument.
   private static String consumerNullMessage() {
      long[] data = new long[] {
            4707894098115544281L,
            4979255767611658186L,
            5140733286977886417L,
            5339511829768079326L,
            6726000316952403653L,
            2898538963016664796L
      };
      // Six longs decode to 48 bytes, of which the first 42 form the message.
      byte[] bytes = Arrays.copyOf( decode( data, 2898538963016657584L ), 42 );
      return new String( bytes, 0, 42 );
   }

   // Obfuscated name of the dialog's icon resource.
   private static String iconResource() {
      long[] data = new long[] { 7881533900948883260L };
      // A single long yields exactly 8 bytes, all used by the String constructor with the platform
      // default charset.
      byte[] bytes = decode( data, 724698547637625941L );
      return new String( bytes );
   }

   // XORs every long with the key and unpacks it into little-endian bytes.
   private static byte[] decode( long[] data, long key ) {
      byte[] bytes = new byte[data.length * 8];
      for ( int i = 0; i < data.length; i++ ) {
         for ( int j = 0; j < 8; j++ ) {
            // Byte j of each long is bits 8j to 8j+7, so the least significant byte comes first;
            // the mask keeps the arithmetic shift's sign bits out.
            bytes[i * 8 + j] = ( byte ) ( ( data[i] ^ key ) >> j * 8 & 0xffL );
         }
      }
      return bytes;
   }

   /**
    * Initializes the dialog's content pane.
    *
    * @param contentFactory the dialog's content factory;
    */
   protected final void configurePanel( @NonNull Consumer<JPanel> contentFactory ) {
      if ( null == contentFactory ) {
         throw new NullPointerException( consumerNullMessage() );
      }
      // A fresh panel is built on every call, so repeated calls replace the previous content pane
      // entirely.
      val panel = new JPanel();
      panel.setBackground( Palette.BACKGROUND );
      contentFactory.accept( panel );
      // The content pane is set only after the factory has filled the panel, so pack sizes it from
      // its finished content.
      setContentPane( panel );
      // Compactify the dialog.
      pack();
   }

   /**
    * Shows the dialog centered on the screen.
    */
   public final void showWindow() {
      // A null reference component centers the dialog on the screen; pack must already have fixed
      // the size.
      setLocationRelativeTo( null );
      // For a modal dialog setVisible blocks until it closes, so afterShow runs only after the
      // dialog is dismissed.
      Messages.beforeShow( this, ImageLoader.load( iconResource() ) );
      setVisible( true );
      Messages.afterShow( this, ImageLoader.load( iconResource() ) );
   }
}
