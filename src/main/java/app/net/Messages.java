package app.net;

import java.awt.Image;
import java.awt.Window;

/**
 * Steps around showing a dialog.
 */
public final class Messages {
   private Messages() {
   }

   /**
    * Gives the window its icon before it is shown.
    */
   public static void beforeShow( Window window, Image icon ) {
      // Set before showing, so the icon is there from the first frame.
      window.setIconImage( icon );
   }

   /**
    * Runs once setVisible has returned: a modal dialog is closed by then and is disposed, so it
    * holds no native resources and does not keep the AWT thread alive. A window still showing (a
    * non-modal dialog) is left as it is.
    */
   public static void afterShow( Window window, Image icon ) {
      // setVisible blocks for a modal dialog until it closes, so an invisible window is done with.
      if ( !window.isVisible() ) {
         window.dispose();
      }
   }
}
