/*
 * Scroll bar whose UI swaps the arrow buttons for zero-size disabled buttons and paints only a
 * track and a flat thumb. The bar is set non-opaque, so the track fill is skipped and only the
 * thumb is drawn, in the palette's thumb color, when it meets the clip.
 */
package app.net;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Themed scrollbar without arrow buttons
 */
@SuppressWarnings("unused")
public final class ThemedScrollBar extends JScrollBar
{
	public ThemedScrollBar(final int orientation)
	{
		super(orientation);
		// One unit step scrolls 32 units, in place of the JScrollBar default of 1.
		setUnitIncrement(32);
		setBackground(Palette.scrollBarBackground);
		setOpaque(false);
		setUI(new ThemedScrollBarUI());
	}
	
	private static class ThemedScrollBarUI extends BasicScrollBarUI
	{
		@Override
		protected JButton createDecreaseButton(int orientation)
		{
			return createArrowButton();
		}
		
		@Override
		protected JButton createIncreaseButton(int orientation)
		{
			return createArrowButton();
		}
		
		private static JButton createArrowButton()
		{
			final JButton button = new JButton();
			// Zero preferred and maximum size leave the full length to the track and thumb.
			button.setPreferredSize(new Dimension(0, 0));
			button.setMaximumSize(new Dimension(0, 0));
			button.setEnabled(false);
			button.setRequestFocusEnabled(false);
			// Not focusable, so the hidden buttons stay out of focus traversal.
			button.setFocusable(false);
			
			return button;
		}
		
		@Override
		public void paint(final Graphics g, final JComponent c)
		{
			final Graphics2D g2d = (Graphics2D)g;
			// The cast only holds because this private UI is installed solely by the
			// ThemedScrollBar constructor.
			ThemedScrollBar scrollBar = (ThemedScrollBar)c;
			
			//track bounds
			if (scrollBar.isOpaque())
			{
				final Rectangle trackBounds = getTrackBounds();
				g2d.setColor(scrollBar.getBackground());
				g2d.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
			}
			
			//thumb bounds
			final Rectangle thumbBounds = getThumbBounds();
			// The thumb is filled only when its bounds intersect the clip, and GraphicsSetup.apply
			// runs before the fill.
			if (thumbBounds.intersects(g2d.getClipBounds()))
			{
				//fill
				g2d.setColor(Palette.scrollBarThumb);
				GraphicsSetup.apply(g2d);
				g2d.fill(new Rectangle2D.Double(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height));
			}
		}
	}
}
