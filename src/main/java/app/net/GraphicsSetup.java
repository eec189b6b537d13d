package app.net;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering settings for the themed controls' shapes.
 */
public final class GraphicsSetup
{
	private GraphicsSetup()
	{
	}
	
	/**
	 * Turns on anti-aliasing and quality rendering on the given graphics.
	 */
	public static void apply(final Graphics2D g)
	{
		// Smooths shape edges; the hints stay set on this Graphics2D for everything drawn with it
		// afterwards.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}
}
