package app.net;

import java.awt.Font;

import javax.swing.JFrame;

import lombok.Getter;
import lombok.NonNull;

/**
 * The application's main window. Closing it is handed to its launcher through a
 * {@link WindowCloseListener}; the frame itself does nothing on close.
 */
public class AppFrame extends JFrame {
   /**
    * Implemented by the window's owner, which decides what closing the window means.
    */
   public interface Launcher {
      void onWindowClosing();
   }

   /**
    * Public so that the close listener can reach the launcher through the frame.
    */
   public final Launcher launcher;

   /**
    * The font dialogs owned by this frame derive theirs from.
    */
   @Getter
   private final Font baseFont;

   public AppFrame( @NonNull Launcher launcher, @NonNull Font baseFont ) {
      this.launcher = launcher;
      this.baseFont = baseFont;
      // Closing is left entirely to the WindowCloseListener, so the launcher decides; Swing's
      // default for a JFrame would hide it.
      setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
      addWindowListener( new WindowCloseListener( this ) );
   }
}
