package app.net;

/**
 * The tag a TagNode carries.
 */
public class Tag {
}
