/*
 * Callback that receives the reporting Watcher, the affected path and the event kind.
 */
package app.net;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

public interface FileChangeListener {
    void onChange(Watcher watcher, Path path, WatchEvent.Kind<?> kind);
}
