/*
 * Swing text field that recolors its text after each key release by whether the whole text matches
 * a pattern, and reports the result to an optional callback. The constructor applies palette
 * colors and a plain basic UI, then checks the initial value once. paint fills the background
 * itself because the field is non-opaque.
 */
package app.net;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;

import lombok.Setter;

/**
 * Themed text field that colors its text by whether it matches a regular expression
 */
public final class RegexTextField extends JTextField
{
	private final Pattern regex;
	
	public RegexTextField(String value, Pattern regex)
	{
		super(value);
		this.regex = regex;
		setBackground(Palette.textFieldBackground);
		setCaretColor(Palette.foreground);
		setHorizontalAlignment(CENTER);
		setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, Palette.textFieldBorder));
		// Non-opaque, so the UI skips its background fill and paint below supplies it.
		setOpaque(false);
		setUI(new BasicTextFieldUI());
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				checkInput();
			}
		});
		// Runs before any callback can be set, so this first check only sets the color.
		checkInput();
	}
	
	private void checkInput()
	{
		// A null pattern accepts every text; matches() requires the entire text to match, not a
		// substring.
		final boolean validInput = regex == null || regex.matcher(getText()).matches();
		if (validInput)
			setForeground(Palette.foreground);
		else
			setForeground(Palette.invalidForeground);
		
		
		if (callback != null)
			callback.accept(validInput);
	}
	
	/**
	 * Lombok generates setCallback; the callback gets the result of every check after it is set.
	 */
	@Setter
	private Consumer<Boolean> callback;
	
	@SuppressWarnings("UseJBColor")
	@Override
	public void paint(Graphics g)
	{
		//super.paint() doesn't paint background, so we do it ourselves
		Color oldColor = g.getColor();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(oldColor);
		
		super.paint(g);
	}
}
