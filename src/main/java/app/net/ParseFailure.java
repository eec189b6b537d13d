package app.net;

/**
 * Parse failure.
 *
 */
public class ParseFailure extends ParseFailure2 {
	private static final long serialVersionUID = -8816339931365239910L;

	/**
	 * Initializes a new instance of the {@code ParseFailure} class.
	 *
	 * @param message       Error message.
	 * @param position      Start position.
	 * @param valueString   Value string.
	 * @param valuePosition Value position.
	 */
	protected ParseFailure(String message, Position position, String valueString, Position valuePosition) {
		// Same as the five-argument constructor, with no cause.
		this(message, position, valueString, valuePosition, null);
	}

	/**
	 * Initializes a new instance of the {@code ParseFailure} class.
	 *
	 * @param message       Error message.
	 * @param position      Start position.
	 * @param valueString   Value string.
	 * @param valuePosition Value position.
	 * @param cause         The exception that caused this exception.
	 */
	protected ParseFailure(String message, Position position, String valueString, Position valuePosition, Throwable cause) {
		// All four values go to ParseFailure2. Both constructors are protected, so only this
		// package and subclasses create this type.
		super(message, position, valueString, valuePosition, cause);
	}
}
