package app.net;

import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * <p>
 * A swing based image viewer class which allows to zoom and pane the image.
 *
 */
@Deprecated
public class ImageViewer extends JFrame {

    /**
     * The image to view.
     */
    BufferedImage image;

    /**
     * The x offset of the visible area.
     */
    int offsetX = 0;

    /**
     * The y offset of the visible area.
     */
    int offsetY = 0;

    /**
     * Additional x shift. Changed only after a panning operation. This may
     * result in a situation that we have a negative offset and still need to
     * shift the image to the right. So we introduce this shift to avoid
     * overwriting the negative offset, which is used for cropping.
     */
    int shiftX = 0;

    /**
     * Additional y shift. Changed only after a panning operation.
     */
    int shiftY = 0;

    /**
     * Function for a click on the image.
     */
    BiConsumer<Integer, Integer> onClick;

    /**
     * Function for a drag on the image.
     */
    BiConsumer<Point, Point> onDrag;

    /**
     * Function for a scroll-wheel event. Can be used for zooming.
     */
    Consumer<Integer> onScroll;


    /**
     * Sets the onScroll handler.
     * @param onScroll The handler for mouse scroll-wheel event. A positive
     * parameter means scrolling down. A negative parameter means scrolling
     * up.
     */
    public void setOnScroll(Consumer<Integer> onScroll) {
        this.onScroll = onScroll;
    }

    /**
     * Sets the onDrag event handler.
     * @param onDrag The handler for the drag event. The parameters are the
     * start and end point of the drag respectively.
     */
    public void setOnDrag(BiConsumer<Point, Point> onDrag) {
        this.onDrag = onDrag;
    }

    /**
     * Sets the on-click event handler.
     * @param onClick The handler for the click event.
     */
    public void setOnClick(BiConsumer<Integer, Integer> onClick) {
        this.onClick = onClick;
    }

    /**
     * Sets up a JFrame with an image.
     *
     * @param image   The image to display.
     * @param divider This is used to resize the image. The width and height
     *                of the image are divided by this parameter.
     */
    public ImageViewer(BufferedImage image, double divider) {
        // exit when the image window is closed
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The image must be set before the panel is built, because the ImagePanel constructor
        // reads its width and height to size itself.
        this.image = image;

        ImagePanel imagePanel = new ImagePanel(this, divider);

        setContentPane(imagePanel);
        // This must come after setContentPane: pack sizes the frame to the panel's preferred size,
        // which is the image size divided by divider.
        pack();
        setLocationRelativeTo(null);

        // update the title when the image window is resized.
        ComponentListener resizeListener = new TitleUpdater(this, imagePanel);
        addComponentListener(resizeListener);
        // This is called once by hand with a null event so the title is set and the pan state is
        // reset before the window is shown. componentResized never reads its event.
        resizeListener.componentResized(null);

        setVisible(true);
    }

    /**
     * Constructor for a non-resized image.
     * @param image The image to display
     */
    public ImageViewer(BufferedImage image) {
        // A divider of 1.0 keeps the panel at the image's own pixel size.
        this(image, 1.0);
    }

    /**
     * Replaces an existing image with the given one.
     * @param image The image to replace the old one.
     */
    public void setImage(BufferedImage image) {
        // Offsets and shifts are kept, so the new image is drawn at the current pan position.
        this.image = image;
        repaint();
    }

    /**
     * Opens the image file named by the first argument in a viewer window.
     * @param args The image file's path.
     * @throws IOException If the file cannot be read.
     */
    public static void main(String[] args) throws IOException {
        BufferedImage image = ImageIO.read(new File(args[0]));
        SwingUtilities.invokeLater(() -> new ImageViewer(image));
    }

}
