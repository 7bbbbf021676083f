/*
 * Runs the same callback for every display event, whether a display is added, removed or changed.
 * The display id is dropped, so the callback gets no hint of which display changed or how.
 */
package nz.co.obretor.ondemand.support.bccplayer.util;

import android.hardware.display.DisplayManager;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final VideoDisplayManagerUtils.Callback2 listener;

    public DisplayChangeListener(VideoDisplayManagerUtils.Callback2 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        listener.run();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        listener.run();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        listener.run();
    }
}
