// Stand-in for LibVLC for Android (not served by any registry): only the members this app calls.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * The shared player event bus: a player calls callback(event, data) and every added Handler gets a
 * Message with what = event and the data bundle.
 */
public class EventHandler {
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerVout = 0x112;
    public static final int MediaPlayUnsupport = 0x1001;

    private static final EventHandler INSTANCE = new EventHandler();
    private final ArrayList<Handler> handlers = new ArrayList<>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized void callback(int event, Bundle data) {
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler, event);
            msg.setData(data == null ? new Bundle() : new Bundle(data));
            msg.sendToTarget();
        }
    }
}
