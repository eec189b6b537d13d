/*
 * Holds the themed controls' colours as shared static constants given as 0xRRGGBB values. The
 * private constructor keeps the class from being instantiated.
 */
package app.net;

import java.awt.Color;

/**
 * The colours of the themed controls.
 */
public final class Palette
{
	public static final Color BACKGROUND = new Color(0x2B2B2B);
	public static final Color foreground = new Color(0xDDDDDD);
	public static final Color invalidForeground = new Color(0xFF6B68);
	public static final Color textFieldBackground = new Color(0x3C3F41);
	public static final Color textFieldBorder = new Color(0x5E6060);
	public static final Color scrollBarBackground = new Color(0x313335);
	public static final Color scrollBarThumb = new Color(0x5B5E60);
	public static final Color fillColor = new Color(0x4A88C7);
	
	private Palette()
	{
	}
}
