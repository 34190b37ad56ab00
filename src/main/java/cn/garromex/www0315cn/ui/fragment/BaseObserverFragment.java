/*
 * Links fragments to the app-wide EventSubject by message type. onCreate wraps the fragment in a
 * weakly referencing observer and adds it under every type the subclass returns from
 * getMessageTypes, and onDestroy removes that same observer under those types. Each event the
 * observer receives is passed on to the subclass's handleMessage.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.garromex.www0315cn.event.EventObserver;
import cn.garromex.www0315cn.event.EventSubject;

import java.lang.ref.WeakReference;

public abstract class BaseObserverFragment extends Fragment {
    /**
     * One observer per fragment instance; removal needs the same object that was added, so it is
     * kept here rather than created again.
     */
    private WeakFragmentListener messageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageListener = new WeakFragmentListener(this);
        registerListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListener(messageListener);
    }

    public void registerListener(EventObserver observer) {
        String[] types = getMessageTypes();
        if (types != null && types.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            for (String type : types) {
                subject.addObserver(type, observer);
            }
        }
    }

    public void unregisterListener(EventObserver observer) {
        // Reads getMessageTypes again, so it must return the same types as at registration or some
        // subscriptions stay in the subject.
        String[] types = getMessageTypes();
        if (types != null && types.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            for (String type : types) {
                subject.removeObserver(type, observer);
            }
        }
    }

    protected abstract void handleMessage(String type);

    protected abstract String[] getMessageTypes();

    /**
     * Holds the fragment only weakly, so the subject's reference does not keep a destroyed
     * fragment alive; once the fragment is collected, events reaching this observer are dropped.
     */
    private static class WeakFragmentListener extends EventObserver {
        private final WeakReference<BaseObserverFragment> objRef;

        public WeakFragmentListener(BaseObserverFragment obj) {
            this.objRef = new WeakReference<BaseObserverFragment>(obj);
        }

        @Override
        public void onEvent(String type) {
            BaseObserverFragment obj = this.objRef.get();
            if (obj != null) {
                obj.handleMessage(type);
            }
        }
    }
}
