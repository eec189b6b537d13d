package app.net;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * Updates the window title based on information from the image and the
 * image viewer.
 */
public class TitleUpdater extends ComponentAdapter {

        /**
         * A reference to the container for the GUI elements.
         */
        final ImageViewer imageViewer;

        /**
         * The image panel actually drawing the image.
         */
        private final JPanel panel;


        public TitleUpdater(ImageViewer imageViewer, JPanel panel) {
            this.imageViewer = imageViewer;
            this.panel = panel;
        }

        /**
         * Is called whenever the image frame is resized.
         * @param e This will contain information about the new size, but we
         *          don't need it in this implementation because we can query
         *          the panel directly to get the new size.
         */
        @Override
        public void componentResized(ComponentEvent e) {
            // Any resize resets panning to the top-left corner, because the old offsets were
            // bounded by the old panel size.
            imageViewer.offsetX = 0;
            imageViewer.offsetY = 0;
            imageViewer.shiftX = 0;
            imageViewer.shiftY = 0;

            String newTitle = emptyString();

            // This requires imageViewer.image to be set, because both branches below read its
            // size.
            BufferedImage image = imageViewer.image;

            // Add the panel width, and if it is different from the image
            // width, also the image width and the percentage
            if (this.panel.getWidth() != image.getWidth()) {
                newTitle += widthMismatchText();
                newTitle += this.panel.getWidth();

                newTitle += widthSeparator();

                newTitle += image.getWidth();

                newTitle += heightSeparator();

                // 100.0 forces floating-point division before rounding. For example, a panel 400
                // wide over an image 800 wide gives Math.round(50.0) = 50.
                newTitle += Math.round(100.0 * this.panel.getWidth() /
                        image.getWidth());

                newTitle += percentSuffix();
            } else {
                // When the sizes match, only the panel width is shown, with no ratio.
                newTitle += this.panel.getWidth();
            }

            // ADD the title suffix
            newTitle += titleSuffix();

            // Add the panel height, if it is different from the image height
            if (this.panel.getHeight() != image.getHeight()) {
                // The height part is built from the same helper strings as the width part.
                newTitle += widthMismatchText();
                newTitle += this.panel.getHeight();

                newTitle += widthSeparator();

                newTitle += image.getHeight();

                newTitle += heightSeparator();
                newTitle += Math.round(100.0 * this.panel.getHeight() /
                        image.getHeight());
                newTitle += percentSuffix();
            } else {
                newTitle += this.panel.getHeight();
            }

            imageViewer.setTitle(newTitle);
        }

        /**
         * Each long is XORed with the key, and its eight bytes are written least significant
         * first: j = 0 takes bits 0 to 7, and j = 7 takes bits 56 to 63. The output is always 8
         * bytes per input long.
         */
        private static byte[] xorBytes(long[] longs, long key) {
            byte[] bytes = new byte[longs.length * 8];
            for (int i = 0; i < longs.length; i++) {
                for (int j = 0; j < 8 ; j++) {
                    bytes[i * 8 + j] = (byte)(((longs[i] ^ key) >> j * 8 & 0xFFL));
                }
            }

            return bytes;
        }

        private static String percentSuffix() {
            long[] bytes = new long[]{-8642226254342860769L};
            // Only the first bytes up to the given length are kept. new String(byte[]) decodes
            // them with the platform default charset.
            return new String(Arrays.copyOf(xorBytes(bytes, -8642226254347765446L), 3));
        }

        private static String heightSeparator() {
            long[] bytes = new long[]{-3895069896122815078L};
            return new String(Arrays.copyOf(xorBytes(bytes, -3895069896122825286L), 2));
        }

        private static String widthSeparator() {
            long[] bytes = new long[]{439039254261579811L};
            return new String(Arrays.copyOf(xorBytes(bytes, 439039254259494659L), 3));
        }

        private static String widthMismatchText() {
            long[] bytes = new long[]{-2892850348945420024L};

            return new String(Arrays.copyOf(xorBytes(bytes, -2892850348945419949L), 1));
        }

        private static String titleSuffix() {
            long[] bytes = new long[]{7130975022399729224L};

            return new String(Arrays.copyOf(xorBytes(bytes, 7130975022401836648L), 3));
        }

        private static String emptyString() {

            return new String();
        }
    }
