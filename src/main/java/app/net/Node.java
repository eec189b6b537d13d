package app.net;

/**
 * Describes a type the nodes are built into.
 */
public class Node {
}
