package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.garromex.www0315cn.event.EventObserver;
import cn.garromex.www0315cn.event.EventSubject;

import java.lang.ref.WeakReference;

public abstract class BaseObserverActivity extends AppCompatActivity {

	/**
	 * Holds the activity weakly, so the long-lived EventSubject does not keep a destroyed activity
	 * alive. Events after collection are dropped.
	 */
	private static class WeakObserver extends EventObserver{
		private final WeakReference<BaseObserverActivity> activityRef;

		public WeakObserver(BaseObserverActivity activity) {
			this.activityRef = new WeakReference<BaseObserverActivity>(activity);
		}

		@Override
		public void onEvent(String name) {
			BaseObserverActivity activity = activityRef.get();
			if (activity != null){
				activity.onObserved(name);
			}
		}
	}

	private WeakObserver observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		observer = new WeakObserver(this);
		registerObserver(observer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeObserver(observer);
	}

	protected abstract void onObserved(String name);

	/**
	 * 注册的Key
	 */
	protected abstract String[] getObserverKeys();

	/**
	 * A null or empty key array registers nothing.
	 */
	public void registerObserver(EventObserver listener){
		String[] keys = getObserverKeys();
		if (keys != null && keys.length >0){
			EventSubject subject = EventSubject.getInstance();
			for(String key:keys){
				subject.addObserver(key,listener);
			}
		}
	}

	/**
	 * Must see the same keys as registerObserver, or the observer stays registered under the keys
	 * that differ.
	 */
	public void removeObserver(EventObserver listener) {
		String[] keys = getObserverKeys();
		if(keys != null && keys.length > 0){
			EventSubject subject = EventSubject.getInstance();
			for(String key: keys){
				subject.removeObserver(key, listener);
			}
		}
	}

}
