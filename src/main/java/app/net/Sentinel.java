package app.net;

/**
 * Marks a constructor meant for one caller only.
 */
public class Sentinel {
}
