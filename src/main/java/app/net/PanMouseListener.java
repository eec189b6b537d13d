package app.net;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A mouse listener to allow to pan across the image and call a callback
 * when the user clicks on the image.
 */
public class PanMouseListener extends MouseAdapter {
        /**
         * Used to track the dragging of the image.
         */
        private int anchorX, anchorY;

        /**
         * Used to record the drag start and end points used for the consumer.
         */
        private int lastX, lastY;

        /**
         * A reference to the image panel.
         */
        final ImagePanel imagePanel;

        /**
         * The constructor.
         * @param imagePanel The image panel.
         */
        public PanMouseListener(ImagePanel imagePanel) {
            this.imagePanel = imagePanel;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (imagePanel.imageViewer.onClick == null) {
                return;
            }

            // get x and y coordinates before the scaling
            double x = e.getX();
            // This maps the panel coordinate to an image pixel by proportion. For example, x = 100
            // in a 400-wide panel over an 800-wide image gives 200. The cast truncates toward
            // zero.
            x /= imagePanel.getWidth();
            x *= imagePanel.imageViewer.image.getWidth();
            int showX = (int)x;

            double y = e.getY();
            y /= imagePanel.getHeight();
            y *= imagePanel.imageViewer.image.getHeight();
            int showY = (int)y;

            imagePanel.imageViewer.onClick.accept(showX, showY);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The press point seeds both the onDrag start point and the pan anchor.
            this.lastX = e.getX();
            this.lastY = e.getY();

            anchorX = e.getX();
            anchorY = e.getY();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            /**
             * let the user take control over the on-drag action.
             */
            if (imagePanel.imageViewer.onDrag != null) {
                Point from = new Point(lastX, lastY);
                Point to = new Point(e.getX(), e.getY());

                imagePanel.imageViewer.onDrag.accept(from, to);

                // This moves the start point forward, so successive onDrag calls report
                // consecutive segments rather than one growing span from the press.
                lastX = e.getX();
                lastY = e.getY();

                return;
            }

            // compute offset of mouse dragging relative to starting point
            imagePanel.imageViewer.offsetX = imagePanel.imageViewer.shiftX + e.getX() - anchorX;
            imagePanel.imageViewer.offsetY = imagePanel.imageViewer.shiftY + e.getY() - anchorY;

            int minOffsetX;
            if (imagePanel.imageViewer.offsetX > 0) {
                minOffsetX = 0;

                // The offset is clamped at 0. Re-anchoring here and committing the shift means
                // that dragging back moves the image at once, rather than first having to undo the
                // overshoot.
                imagePanel.imageViewer.offsetX = 0;
                anchorX = e.getX();
                imagePanel.imageViewer.shiftX = imagePanel.imageViewer.offsetX;
            } else {
                // too far to the left?
                int widthDiff = imagePanel.imageViewer.image.getWidth() - imagePanel.getWidth();
                // The lowest offset is the panel width minus the image width. For example, an
                // 800-wide image in a 500-wide panel gives -300. If the panel is wider, minOffsetX is
                // positive and the offset is raised to it.
                minOffsetX = -(0 + widthDiff);
                if (imagePanel.imageViewer.offsetX < minOffsetX) {
                    imagePanel.imageViewer.offsetX = minOffsetX;
                    anchorX = e.getX();
                    imagePanel.imageViewer.shiftX = imagePanel.imageViewer.offsetX;
                }
            }

            int minOffsetY;

            if (imagePanel.imageViewer.offsetY > 0) {
                minOffsetY = 0;

                imagePanel.imageViewer.offsetY = 0;
                anchorY = e.getY();
                imagePanel.imageViewer.shiftY = imagePanel.imageViewer.offsetY;
            } else {
                // too far up?
                int heightDiff = imagePanel.imageViewer.image.getHeight() - imagePanel.getHeight();
                minOffsetY = -(0 + heightDiff);
                // The body runs at most once, because the assignment makes offsetY equal to
                // minOffsetY.
                while (imagePanel.imageViewer.offsetY < minOffsetY) {
                    imagePanel.imageViewer.offsetY = minOffsetY;
                    anchorY = e.getY();
                    imagePanel.imageViewer.shiftY =
                            imagePanel.imageViewer.offsetY;
                }
            }

            // schedule a repaint
            imagePanel.repaint();
        }

        /**
         * Updates the shift values based on the offsets
         * @param e The mouse release event. Not needed
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // This commits the drag result as the base for the next drag. When onDrag is set, the
            // offsets are unchanged here.
            imagePanel.imageViewer.shiftX = imagePanel.imageViewer.offsetX;
            imagePanel.imageViewer.shiftY = imagePanel.imageViewer.offsetY;
        }

        /**
         * Propagates the scroll information to the caller via the onScroll
         * callback if it was provided.
         * @param e The information coming from the OS.
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (imagePanel.imageViewer.onScroll != null) {
                // A positive rotation means scrolling down, toward the user, and a negative one
                // means scrolling up.
                imagePanel.imageViewer.onScroll.accept(e.getWheelRotation());
            }
        }
    }
