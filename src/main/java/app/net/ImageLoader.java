package app.net;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads the application's art from the class path.
 */
public final class ImageLoader {
   /**
    * Size of the blank image that stands in for missing art.
    */
   private static final int PLACEHOLDER_SIZE = 16;

   private ImageLoader() {
   }

   /**
    * Loads an image resource, resolved as {@link Class#getResource} does from this package.
    *
    * @param resourceName the resource's name
    * @return the image, or a blank (transparent) placeholder when the resource is not there
    */
   public static Image load( String resourceName ) {
      // A leading "/" resolves from the class path root, any other name relative to this package.
      URL url = ImageLoader.class.getResource( resourceName );
      try {
         // ImageIO.read returns null when no reader can decode the data, so undecodable art also
         // gets the placeholder.
         Image image = url == null ? null : ImageIO.read( url );
         return image != null ? image :
               new BufferedImage( PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB );
      } catch ( IOException e ) {
         // A read failure is not hidden behind the placeholder; it is rethrown unchecked.
         throw new UncheckedIOException( e );
      }
   }
}
