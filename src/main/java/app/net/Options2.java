/*
 * An immutable holder of a label and six flags, each set once in the constructor and exposed
 * through a getter.
 */
package app.net;

public final class Options2 {
	private final String label;
	public static int guard;
	private final boolean locked;
	private final boolean strict;
	private final boolean quiet;
	private final boolean enabled;
	private final boolean visible;
	private final boolean hidden;

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * The parameter order differs from the field and getter order: quiet comes second and strict
	 * third, so callers must pass the flags by position exactly as listed here.
	 */
	public Options2(String label, boolean quiet, boolean strict, boolean enabled, boolean visible, boolean locked, boolean hidden) {
		this.label = label;
		this.quiet = quiet;
		this.strict = strict;
		this.enabled = enabled;
		this.visible = visible;
		this.locked = locked;
		this.hidden = hidden;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isStrict() {
		return strict;
	}

	public boolean isQuiet() {
		return quiet;
	}
}
