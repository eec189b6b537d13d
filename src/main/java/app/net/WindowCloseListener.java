/*
 * Forwards the window-closing event of an AppFrame to onWindowClosing on that frame's launcher,
 * without using the event object itself.
 */
package app.net;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloseListener extends WindowAdapter {

    private final AppFrame appFrame;

    public WindowCloseListener(final AppFrame appFrame) {
        this.appFrame = appFrame;
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        appFrame.launcher.onWindowClosing();
    }
}
