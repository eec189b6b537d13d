package app.net;

/**
 * The index a retention policy applies to.
 */
public class IndexSpec {
}
