/*
 * Drives a real ImageViewer window with synthetic mouse and wheel events to check scaling, the
 * title, click and drag reporting, pan limits, resize handling, startup from the command line and
 * image replacement. Before each test a new viewer showing a red 40x30 image is opened and its
 * first resize is awaited; after each test it is disposed. Widgets are touched only through
 * SwingUtilities.invokeAndWait, so every assertion reads state after the event thread has
 * finished.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The image viewer under Xvfb: a 40x30 image shown at divider 2, so the panel is 20x15. */
@SuppressWarnings("deprecation")
@Timeout(30)
class ImageViewerTest {
    /**
     * Both are set in open and used by the helpers; panel is the viewer's content pane.
     */
    private ImageViewer viewer;
    private JPanel panel;

    /**
     * Makes a 40x30 RGB image in one color; the size checks below depend on this size.
     */
    static BufferedImage image(Color color) {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        return image;
    }

    /** Loads MouseEvent before any window: loading it on the event thread while X delivers a
     *  pointer crossing can deadlock the JDK's toolkit. */
    @BeforeAll
    static void loadMouseEvent() {
        new MouseEvent(new JPanel(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
    }

    /** Opens the viewer and waits (bounded) for the window system's first resize, which resets the pan. */
    @BeforeEach
    void open() throws Exception {
        CountDownLatch resized = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> {
            viewer = new ImageViewer(image(Color.RED), 2.0);
            viewer.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    resized.countDown();
                }
            });
        });
        // The wait is bounded and its result is ignored, so a missing resize cannot hang the test;
        // the empty invokeAndWait then runs any events queued before it.
        resized.await(2, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(() -> { });
        panel = (JPanel) viewer.getContentPane();
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(viewer::dispose);
    }

    private void mouse(int id, int x, int y) throws Exception {
        // Sends a button-1 event with a click count of 1 straight to the panel, in panel
        // coordinates.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(
                new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Paints the panel on the event thread, which Swing's shared paint buffer needs. */
    private int pixel(int x, int y) throws Exception {
        BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics2D g = shot.createGraphics();
            panel.paint(g);
            g.dispose();
        });
        // Masks off the alpha byte so results compare as 0xRRGGBB.
        return shot.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void showsImageScaledByDividerAndTitlesIt() throws Exception {
        assertTrue(viewer.isShowing());
        assertEquals(new Dimension(20, 15), panel.getSize());
        // At divider 2 the 40x30 image fills a 20x15 panel, so the bottom-right panel pixel is
        // red.
        assertEquals(0xFF0000, pixel(19, 14));
        // panel / image (percent) for both sides
        String title = viewer.getTitle();
        // The only digit runs allowed are 20, 40, 50, then 15, 30, 50, in that order.
        assertTrue(title.matches("\\D*20\\D+40\\D+50\\D+15\\D+30\\D+50\\D*"), title);
    }

    @Test
    void clickReportsImagePixel() throws Exception {
        List<Integer> got = new ArrayList<>();
        viewer.setOnClick((x, y) -> { got.add(x); got.add(y); });
        mouse(MouseEvent.MOUSE_CLICKED, 10, 6);
        // Panel point (10, 6) times divider 2 gives image pixel (20, 12).
        assertEquals(List.of(20, 12), got);
    }

    @Test
    void dragPansWithinImageBounds() throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, 10, 10);
        mouse(MouseEvent.MOUSE_DRAGGED, -100, -100);
        // A drag of (-110, -110) is clamped to -20 and -15, which are the panel size minus the
        // image size: 20-40 and 15-30.
        assertEquals(List.of(-20, -15), List.of(viewer.offsetX, viewer.offsetY));
        // the clamp re-anchors, so dragging back moves at once
        mouse(MouseEvent.MOUSE_DRAGGED, -95, -97);
        // Measured from (-100, -100) at -20,-15, a move of (+5, +3) gives -15 and -12.
        assertEquals(List.of(-15, -12), List.of(viewer.offsetX, viewer.offsetY));
        mouse(MouseEvent.MOUSE_DRAGGED, 200, 200);
        // A large positive drag stops at 0, the other limit.
        assertEquals(List.of(0, 0), List.of(viewer.offsetX, viewer.offsetY));
        mouse(MouseEvent.MOUSE_DRAGGED, 195, 190);
        mouse(MouseEvent.MOUSE_RELEASED, 195, 190);
        // The drag re-anchored at (200, 200) with offset 0,0, so the move to (195, 190) gives
        // -5,-10, and the release keeps this as the shift.
        assertEquals(List.of(-5, -10), List.of(viewer.shiftX, viewer.shiftY));
    }

    @Test
    void dragWithOnDragReportsSegmentsWithoutPanning() throws Exception {
        List<Point> got = new ArrayList<>();
        viewer.setOnDrag((from, to) -> { got.add(from); got.add(to); });
        mouse(MouseEvent.MOUSE_PRESSED, 1, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 3, 4);
        mouse(MouseEvent.MOUSE_DRAGGED, -6, 8);
        // Each step reports the previous point and the new one, so consecutive segments share an
        // end; the offsets stay 0 while onDrag is set.
        assertEquals(List.of(new Point(1, 1), new Point(3, 4), new Point(3, 4), new Point(-6, 8)), got);
        assertEquals(List.of(0, 0), List.of(viewer.offsetX, viewer.offsetY));
    }

    @Test
    void wheelReachesOnScroll() throws Exception {
        List<Integer> got = new ArrayList<>();
        viewer.setOnScroll(got::add);
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
                0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -2)));
        // Only the wheel rotation, -2, reaches the callback; the scroll amount 3 does not.
        assertEquals(List.of(-2), got);
    }

    @Test
    void resizeResetsPanAndRetitles() throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, 10, 10);
        mouse(MouseEvent.MOUSE_DRAGGED, 0, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 0, 0);
        assertNotEquals(0, viewer.shiftX);
        // Growing the frame by 20 by 15 takes the panel from 20x15 to 40x30.
        SwingUtilities.invokeAndWait(() -> viewer.setSize(viewer.getWidth() + 20, viewer.getHeight() + 15));
        // Polls up to 100 times, 50 ms apart, until the 50 percent figure leaves the title,
        // because the resize event arrives later through the event queue.
        for (int i = 0; i < 100 && viewer.getTitle().contains("50"); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
        }
        assertEquals(List.of(0, 0, 0, 0), List.of(viewer.offsetX, viewer.offsetY, viewer.shiftX, viewer.shiftY));
        // the 40x30 panel now matches the image: only its sizes are shown
        assertEquals(new Dimension(40, 30), panel.getSize());
        assertTrue(viewer.getTitle().matches("\\D*40\\D+30\\D*"), viewer.getTitle());
    }

    @Test
    void mainOpensTheImageFileNamedOnTheCommandLine(@TempDir Path dir) throws Exception {
        File file = dir.resolve("blue.png").toFile();
        ImageIO.write(image(Color.BLUE), "png", file);
        // main opens its own window, so the loop looks for a showing ImageViewer other than the
        // test's viewer and disposes of it.
        ImageViewer.main(new String[] {file.getPath()});
        SwingUtilities.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            if (frame != viewer && frame instanceof ImageViewer && frame.isShowing()) {
                assertEquals(new Dimension(40, 30), ((ImageViewer) frame).getContentPane().getSize());
                // Blue, read back from the PNG, shows that the file was loaded rather than the
                // test's red image.
                assertEquals(0x0000FF, ((ImageViewer) frame).image.getRGB(0, 0) & 0xFFFFFF);
                SwingUtilities.invokeAndWait(frame::dispose);
                return;
            }
        }
        fail("no viewer window opened");
    }

    @Test
    void setImageShowsNewImage() throws Exception {
        SwingUtilities.invokeAndWait(() -> viewer.setImage(image(Color.GREEN)));
        // Painting after setImage shows green, so the new image has replaced the red one.
        assertEquals(0x00FF00, pixel(5, 5));
    }
}
