package app.net;

/**
 * One rule of a retention policy.
 */
public class Rule {
}
