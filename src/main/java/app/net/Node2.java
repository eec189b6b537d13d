package app.net;

/**
 * One item of a binding's lists (others, extras and children).
 */
public class Node2 {
}
