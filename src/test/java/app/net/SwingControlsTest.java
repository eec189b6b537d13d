/*
 * Tests the themed Swing controls: RegexTextField validation colours, BaseDialog layout, modality
 * and blocking show, ParentedPanel, and the custom painting of ThemedScrollBar and ProgressBar,
 * checked by sampling pixels from off-screen images. Each test gets a fresh AppFrame whose close
 * callback counts closings, and disposeFrame releases it afterwards. Showing and painting run on
 * the event dispatch thread through invokeLater and invokeAndWait, while the test thread waits on
 * latches or polls.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The themed Swing controls, under Xvfb. */
@Timeout(30)
class SwingControlsTest {
    /**
     * Counts calls of the frame's close callback. It is atomic because the callback runs on the
     * event thread while the test thread reads the count.
     */
    private final AtomicInteger closings = new AtomicInteger();
    /**
     * Dialogs built on this frame are expected to have the same family and style at size 18.
     */
    private final AppFrame frame = new AppFrame(closings::incrementAndGet, new Font(Font.SERIF, Font.BOLD, 12));

    /**
     * The smallest BaseDialog subclass possible: it places one label through configurePanel.
     */
    static class Dialog extends BaseDialog {
        final JLabel label = new JLabel("hello");

        Dialog(Window window) {
            super(window);
            configurePanel(panel -> panel.add(label));
        }
    }

    /** Paints on the event thread, which Swing's shared paint buffer needs. */
    static BufferedImage paint(JComponent c, int width, int height) throws Exception {
        // ARGB keeps unpainted pixels at 0, fully transparent, which the paint tests use to tell
        // painted areas from empty ones.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> {
            // A new component has zero size, so it is sized and laid out before painting.
            c.setSize(width, height);
            c.doLayout();
            c.paint(image.createGraphics());
        });
        return image;
    }

    @Test
    void regexFieldColoursAndTellsCallback() {
        // "12" matches \d+, so the field starts with the normal foreground colour.
        RegexTextField field = new RegexTextField("12", Pattern.compile("\\d+"));
        assertEquals(Palette.foreground, field.getForeground());
        List<Boolean> got = new ArrayList<>();
        field.setCallback(got::add);
        for (String text : new String[] {"1a", "7"}) {
            field.setText(text);
            // Validation happens on key release. The test calls each key listener directly, so the
            // field needs neither focus nor a visible window.
            KeyEvent key = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
            for (KeyListener listener : field.getKeyListeners()) {
                listener.keyReleased(key);
            }
            // "1a" does not match \d+ and gets the invalid colour, while "7" matches.
            assertEquals(text.equals("7") ? Palette.foreground : Palette.invalidForeground, field.getForeground());
        }
        // The callback is told the outcome once per release: false for "1a", then true for "7".
        assertEquals(List.of(false, true), got);
        assertEquals(Palette.foreground, new RegexTextField("any", null).getForeground());
    }

    @Test
    void dialogShowsItsPanelWithIconAndReturnsWhenClosed() throws Exception {
        Dialog dialog = new Dialog(frame);
        assertSame(dialog.label, dialog.getContentPane().getComponent(0));
        assertEquals(Palette.BACKGROUND, dialog.getContentPane().getBackground());
        assertEquals(new Font(Font.SERIF, Font.BOLD, 18), dialog.font);
        assertTrue(dialog.isModal());
        CountDownLatch returned = new CountDownLatch(1);
        // showWindow runs on the event thread. A modal show blocks there until the dialog closes,
        // and only then does the latch count down.
        SwingUtilities.invokeLater(() -> {
            dialog.showWindow();
            returned.countDown();
        });
        // Polls at most 200 × 25 ms = 5 s for the dialog to appear.
        for (int i = 0; i < 200 && !dialog.isShowing(); i++) {
            Thread.sleep(25);
        }
        assertTrue(dialog.isShowing());
        // The latch is still at 1, so showWindow has not returned while the dialog is showing.
        assertEquals(1, returned.getCount());
        // Posting WINDOW_CLOSING to the system queue acts like the user closing the dialog, which
        // lets the blocked showWindow return.
        dialog.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        assertTrue(returned.await(10, TimeUnit.SECONDS));
        assertFalse(dialog.getIconImages().isEmpty());
        assertFalse(dialog.isDisplayable());
        assertThrows(NullPointerException.class, () -> new Dialog(null));
    }

    @Test
    void dialogOfNonFrameWindowIsModelessAndStaysShown() throws Exception {
        // A JWindow is not a Frame, so the dialog is expected to be modeless and showWindow
        // returns at once inside invokeAndWait.
        JWindow window = new JWindow();
        Dialog dialog = new Dialog(window);
        assertFalse(dialog.isModal());
        assertEquals(18, dialog.font.getSize());
        SwingUtilities.invokeAndWait(dialog::showWindow);
        assertTrue(dialog.isShowing());
        // The modeless dialog stays shown, so the test must dispose both windows itself.
        dialog.dispose();
        window.dispose();
    }

    @Test
    void parentedPanelKeepsFrameAndRefusesNull() {
        assertSame(frame, new ParentedPanel(frame) { }.parent);
        assertThrows(NullPointerException.class, () -> new ParentedPanel(null) { });
    }

    @Test
    void scrollBarPaintsThumbAndTrackWhenOpaque() throws Exception {
        ThemedScrollBar bar = new ThemedScrollBar(JScrollBar.VERTICAL);
        // Value 0, extent 25 and range 0–100 put the thumb at the top quarter of the 100-pixel
        // height. So y = 10 falls inside the thumb and y = 80 on the bare track.
        bar.setValues(0, 25, 0, 100);
        BufferedImage image = paint(bar, 12, 100);
        assertEquals(Palette.scrollBarThumb.getRGB(), image.getRGB(6, 10));
        // The bar is not opaque, so its track is left unpainted and stays transparent.
        assertEquals(0, image.getRGB(6, 80));
        bar.setOpaque(true);
        assertEquals(Palette.scrollBarBackground.getRGB(), paint(bar, 12, 100).getRGB(6, 80));
    }

    @Test
    void progressBarFillFollowsValue() throws Exception {
        ProgressBar bar = new ProgressBar();
        bar.setMinimum(100);
        bar.setMaximum(300);
        // Value 200 in the range 100–300 is halfway, so on a 200-pixel bar the fill ends near x =
        // 100. Pixel 95 is filled and pixel 105 is empty.
        bar.setValue(200);
        bar.setBorder(BorderFactory.createLineBorder(Color.BLUE));
        BufferedImage image = paint(bar, 200, 20);
        assertEquals(Palette.fillColor.getRGB(), image.getRGB(95, 10));
        assertEquals(0, image.getRGB(105, 10));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(199, 10), "the border is painted after the bar");
        bar.setValue(300);
        // At the maximum, the fill reaches x = 195, just inside the 1-pixel border at x = 199.
        assertEquals(Palette.fillColor.getRGB(), paint(bar, 200, 20).getRGB(195, 10));
    }

    @Test
    void windowClosingGoesToLauncher() throws Exception {
        // dispatchEvent on the event thread handles the event synchronously, so the counter is
        // final once invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals(1, closings.get());
    }

    @AfterEach
    void disposeFrame() {
        frame.dispose();
    }
}
