/*
 * Paints the viewer's image stretched over the whole panel, shifted by the viewer's offsetX and
 * offsetY; PanMouseListener changes those offsets during drags and then asks for a repaint.
 */
package app.net;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A panel in which the image is painted
 */
public class ImagePanel extends JPanel {
        final ImageViewer imageViewer;
        private final double divider;

        public ImagePanel(ImageViewer imageViewer, double divider) {
            this.imageViewer = imageViewer;
            this.divider = divider;

            // Reads the image here, so the viewer must already hold one; for example, 800x600 with
            // divider 2 gives 400x300, with fractions truncated.
            setPreferredSize(new Dimension((int)(imageViewer.image.getWidth() / divider),
                    (int)(imageViewer.image.getHeight() / divider)));

            // add mouse listener to allow panes & zoom
            PanMouseListener mouseListener = new PanMouseListener(this);
            // One listener takes motion, button and wheel events, so the anchor it records on
            // press is the one drags use.
            addMouseMotionListener(mouseListener);
            addMouseListener(mouseListener);

            addMouseWheelListener(mouseListener);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D)g;

            BufferedImage image = imageViewer.image;
            int width = image.getWidth();
            int height = image.getHeight();

            int panelWidth = this.getWidth();
            int panelHeight = this.getHeight();

            // The offset moves the drawing origin, while the drawn size always stays the panel's
            // size.
            g2.drawImage(image, imageViewer.offsetX, imageViewer.offsetY,
                    panelWidth, panelHeight, null);
        }
    }
