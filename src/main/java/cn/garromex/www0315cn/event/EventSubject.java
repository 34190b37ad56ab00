/*
 * A process-wide registry that maps event names to lists of observers and fans each notification
 * out to them. Observers register per event name with addObserver and leave with removeObserver.
 * notifyObservers calls postEvent on each listed observer in registration order, which defers each
 * onEvent to the main thread.
 */
package cn.garromex.www0315cn.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventSubject {

    private static volatile EventSubject instance;

    /**
     * Holds one list per event name, created on the first registration for that name; a list stays
     * in the map after it becomes empty.
     */
    private Map<String, ArrayList<EventObserver>> observers = new HashMap<String, ArrayList<EventObserver>>();

    private EventSubject() {
    }

    public static synchronized EventSubject getInstance() {
        if (instance == null) {
            instance = new EventSubject();
        }
        return instance;
    }

    public void addObserver(String eventType, EventObserver eventObserver) {
        synchronized (observers) {
            ArrayList<EventObserver> eventObservers = observers.get(eventType);
            if (eventObservers == null) {
                eventObservers = new ArrayList<EventObserver>();
                observers.put(eventType, eventObservers);
            }
            // contains relies on equals, so an observer that is already listed for this event name
            // is not added a second time.
            if (!eventObservers.contains(eventObserver)) {
                eventObservers.add(eventObserver);
            }
        }
    }

    public void removeObserver(String eventType, EventObserver eventObserver) {
        synchronized (observers) {
            final ArrayList<EventObserver> eventObservers = observers.get(eventType);
            final int exist = eventObservers.indexOf(eventObserver);
            if (exist >= 0) {
                eventObservers.remove(eventObserver);
            }
        }
    }

    public void notifyObservers(String eventType) {
        // Returns early when nothing has ever registered or the name is null.
        if (observers == null || observers.size() <= 0 || eventType == null) {
            return;
        }
        ArrayList<EventObserver> eventObservers = observers.get(eventType);
        if (eventObservers != null) {
            for (EventObserver eventObserver : observers.get(eventType)) {
                eventObserver.postEvent(eventType);
            }
        } else {
            // Reached only when no observer ever registered for this name. A name whose observers
            // have all left still has an empty list, so it is skipped silently.
            Log.e("EventSubject", "eventObservers is null," + eventType + " may be not register");
        }
    }
}
