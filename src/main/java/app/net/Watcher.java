package app.net;

/**
 * Watches files and reports their changes to a FileChangeListener.
 */
public class Watcher {
}
