/*
 * Base class for event listeners: it hands each event name to onEvent on the Android main thread,
 * whichever thread posts it.
 */
package cn.garromex.www0315cn.event;

import android.os.Handler;
import android.os.Looper;

public abstract class EventObserver {

    /**
     * Bound to the main looper when the observer is constructed, so even a post made on the main
     * thread runs onEvent later rather than inline.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Delivers the event to onEvent on the main thread.
    public void postEvent(String eventName) {
        handler.post(new MainThreadRunnable(eventName));
    }

    /**
     * Runs on the main thread when reached through postEvent, so long work here blocks the UI.
     */
    public abstract void onEvent(String eventName);

    private final class MainThreadRunnable implements Runnable {
        private String eventName;

        public MainThreadRunnable(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public void run() {
            onEvent(eventName);
        }
    }

}
